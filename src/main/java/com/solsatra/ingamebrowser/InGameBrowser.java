/*
 * showInGameBrowserWithUrl starts this activity from the game's activity and passes the URL as an
 * extra. onCreate builds a JavaScript-enabled WebView and loads that URL. onKeyDown walks back
 * through the WebView's history before Back closes the activity, and onDestroy destroys the
 * WebView.
 */
package com.solsatra.ingamebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.GLUtils.SUtils;

/**
 * A browser inside the game: shows one page in a WebView above the game, follows its links in
 * place, and returns to the game on Back once there is no page to go back to.
 */
public class InGameBrowser extends Activity
{
    public static final String EXTRA_URL = "url";

    private WebView webView;

    /** Opens the browser over the game's activity; does nothing without a URL or an activity. */
    public static void showInGameBrowserWithUrl(String url)
    {
        Activity game = SUtils.getActivity();
        // An empty or null URL, or no current game activity, opens nothing and reports nothing.
        if (url == null || url.isEmpty() || game == null) return;

        // Started from the game's activity rather than an application context, so no new-task flag
        // is needed.
        Intent intent = new Intent(game, InGameBrowser.class);
        intent.putExtra(EXTRA_URL, url);
        game.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing links to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        // The extra is always set by showInGameBrowserWithUrl; starting this activity any other
        // way would load a null URL.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first undoes page navigation, and only closes the activity once no history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        webView.destroy();
        super.onDestroy();
    }
}
