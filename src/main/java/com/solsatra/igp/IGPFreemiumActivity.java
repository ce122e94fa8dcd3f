/*
 * Builds a WebView with JavaScript on, locks the orientation from the isPortrait extra, and loads
 * the promotion URL with lang and orientation query parameters. RESULT_OK is set before anything
 * loads, so every way of leaving reports it. Load progress and errors reach the static callback
 * only while one is set. The WebViewClient takes over every link: the exit: scheme finishes the
 * activity, and any other link goes out as ACTION_VIEW.
 */
package com.solsatra.igp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.ANMP.GloftD6HM.R;

/**
 * The in-game promotion screen: the promotion page of the server that R.string.igp_url names, in
 * the language and orientation it is started with ("language", "isPortrait"). A link to a
 * promoted game opens outside the game; "exit:" or Back returns to the game with RESULT_OK.
 */
public class IGPFreemiumActivity extends Activity
{
    public interface Callback
    {
        void onProgress(int percentage, String fileName);

        void onResult(int resultCode, String requestId, int packageHandleId, int appVersion, String fsurl, String packageName);

        void onError(String error, String requestId);
    }

    /** Told how the page loads; InGamePromotionPlugin registers it. */
    public static Callback callback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int language = getIntent().getIntExtra("language", 0);
        boolean portrait = getIntent().getBooleanExtra("isPortrait", false);
        // The SENSOR_ variants still allow the 180-degree flip within the chosen orientation.
        setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setResult(RESULT_OK);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Passes WebView's 0 to 100 progress, with the view's current URL in the fileName
                // slot.
                if (callback != null) callback.onProgress(progress, view.getUrl());
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failing URL goes in the requestId slot and the description in error.
                if (callback != null) callback.onError(description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("exit:")) {
                    finish();
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true keeps the WebView itself from loading any link, including an
                // exit: one.
                return true;
            }
        });
        setContentView(webView);
        // Example: language 2 in portrait loads igp_url followed by ?lang=2&orientation=portrait.
        // Because '?' is always appended, the resource string must carry no query of its own.
        webView.loadUrl(getString(R.string.igp_url) + "?lang=" + language + "&orientation=" + (portrait ? "portrait" : "landscape"));
    }
}
