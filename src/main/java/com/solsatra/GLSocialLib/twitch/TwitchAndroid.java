package com.solsatra.GLSocialLib.twitch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.solsatra.android.GLUtils.SUtils;

//this class handles all the android related activities like web views etc

public class TwitchAndroid{	
	/**
	 * Stays null until the StartWebView runnable has run on the UI thread.
	 */
	WebView webView = null;	
	Button xButton = null;	
	/**
	 * Static, so the activity and parent view are shared by every instance.
	 */
	static Activity activity;
	static ViewGroup parentView;	
	/**
	 * Opaque handle from native code, passed back unchanged with the redirect URL.
	 */
	long nativeClassRef;	
	static boolean  userCanceled;

	public TwitchAndroid(long peer) {
		super();
		nativeClassRef = peer;
		StartWebView();
	}
	
	public static native void NativeSetRedirectResponse(String url, long nativePeer);

	public static native void NativeOnCloseWebView();

	//Static method in order to access via JNI
	public static void SetActivity(Activity activity)
	{
		TwitchAndroid.activity = activity;
	}
	
	//Static method in order to access via JNI
	public static void SetParentView(ViewGroup parentView)
	{
		TwitchAndroid.parentView= parentView;
	}
	
	//Static method in order to access via JNI
	public static Boolean SetRedirectResponse(String url,  long nativePeer)
	{	
		if(url!=null && !url.isEmpty())
		{
			TwitchAndroid.NativeSetRedirectResponse(url,nativePeer);	
			return true;
		}	
		return false;
	}

	/**
	 * webView is read when the runnable runs, not when Login is called.
	 */
	public void Login(final String url) {
		SUtils.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				//run login on the UI thread
				webView.loadUrl(url);
			}
		});

	}

	public void StartWebView() {
		SUtils.runOnUiThread(new Runnable()
		{
			public void run() 
			{
				webView = new WebView(activity);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setAppCacheEnabled(true);
				webView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
					
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}
					
					// Matching uses contains, so that text anywhere in the URL counts. Returning
					// true stops the view from loading it, and any other URL returns false and
					// loads normally.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						boolean handled = false;
						if (url.contains("http://localhost")) {
							handled = true;
							//Localhost?
							TwitchAndroid.SetRedirectResponse(url, nativeClassRef);
							//Unload webview view
							webView.loadUrl("about:blank");
							webView.setVisibility(View.GONE);
							parentView.removeView(webView);
							webView.destroy();
						}					
						return handled;
					}
				});

				webView.setWebChromeClient(new WebChromeClient());
				//make the view full screen
				parentView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				//create the "close" button
				xButton = new Button(activity);
				xButton.setText("X");
				// The button is a child of the web view itself, placed at its top-left corner (0,
				// 0).
				webView.addView(xButton, new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
				xButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Same teardown as the redirect path, but it reports a close to native
						// code instead of a URL.
						webView.setVisibility(View.GONE);
						webView.loadUrl("about:blank");
						parentView.removeView(webView);
						webView.destroy();
						NativeOnCloseWebView();
					}
				});
				
			}
		});
	}
	
}
