/*
 * Shows one popup, a local HTML file, in a WebView placed inside a container layered over the host
 * layout. loadPopUp with shown true discards any earlier WebView, builds a fresh one at the stored
 * bounds and loads the file with size and extra query parameters. The page is revealed only when
 * it finishes loading and a show was requested. Every link the page follows goes through
 * handleUrl, which reports it, dismisses the popup and acts on its scheme. Dismissing loads with
 * shown false, which leaves a new hidden WebView in place.
 */
package com.solsatra.popupslib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solsatra.android.GLUtils.TopLayer;
import com.solsatra.ingamebrowser.InGameBrowser;

import java.io.File;
import java.util.Locale;

public class PopUpsViewComponent {

	RelativeLayout.LayoutParams layoutParams;
	private WebView webView;
	private PopUpsWebViewClient webViewClient;
	private RelativeLayout container;
	
	/**
	 * The offsets become the container's padding, and the width and height become the WebView's
	 * size in pixels.
	 */
	private class ViewBounds{
		public int offsetX, offsetY;
		public int width, height;
		public ViewBounds(int offsetX, int offsetY, int width, int height) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.width = width;
			this.height = height;
		};			
	}
	private ViewBounds bounds;
	private PopUpsManager manager;
	
	/**
	 * showRequested holds the last shown argument to loadPopUp, and visible tracks the WebView's
	 * actual visibility. loadFailed and pageLoaded describe the current page load.
	 */
	private boolean showRequested = false;
	private boolean visible = false;
	private boolean loadFailed = false;
	private boolean pageLoaded = false;
	
	
	/**
	 * Appended to survey: links before they open; set through setSurveySuffix.
	 */
	String surveySuffix = "";
	
	/**
	 * One client per WebView, recreated in showWebView; its flags describe the page loading in
	 * that view.
	 */
	private class PopUpsWebViewClient extends WebViewClient
	{
		public boolean hasError;
		public boolean exitRequested = false;
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			handleLoadError(this, view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			handlePageStarted(this, view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			handlePageFinished(this, view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Defers to the default handling, which cancels the load.
			super.onReceivedSslError(view, handler, error);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(this, view, url);
		}
	}
	
	private void configureWebView(WebView view)
	{
		view.getSettings().setJavaScriptEnabled(true);
		// The popups are local files, which a WebView reads only when allowed (off by default from API 30).
		view.getSettings().setAllowFileAccess(true);
		view.getSettings().setAppCacheEnabled(false);
		view.getSettings().setSupportZoom(false);
		view.getSettings().setDefaultTextEncodingName("utf-8");
		view.getSettings().setLightTouchEnabled(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        
        view.setWebViewClient(webViewClient);
        // Returning true consumes page console messages, so they are not logged.
        view.setWebChromeClient(new WebChromeClient() {
        	
        	@Override
        	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        		return true;
        	}
        });

        view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        view.setHorizontalScrollBarEnabled(false);
        view.setVerticalScrollBarEnabled(false);
        //Support transparent background
        view.setBackgroundColor(Color.TRANSPARENT);
        
        //Hide the webView
        view.setVisibility(View.GONE);
        
        if (Build.VERSION.SDK_INT >= 11) {
            // Uses software rendering for the WebView on API 11 and later, where layer types
            // exist.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
	}
	
	//handlers
	private void handleLoadError(PopUpsWebViewClient client, WebView view, int errorCode, String description, String failingUrl)
	{
		// Reports E_UNDEFINED to native code; the popup is dismissed only if it was on screen.
		client.hasError = true;
		pageLoaded = false;
		loadFailed = true;
		
		PopUpsBridgeClass.OnErrorMessage(PopUpsManager.PopUpsError.E_UNDEFINED.getCode());
		
		if(visible)
		{
			dismiss();
		}
	}
	
	private void handlePageStarted(PopUpsWebViewClient client, WebView view, String url, Bitmap favicon)
	{
		// A new load clears the previous load's error and exit flags.
		client.hasError = false;
		client.exitRequested = false;
		loadFailed = false;
	}
	
	private void handlePageFinished(PopUpsWebViewClient client, WebView view, String url)
	{
		// A page whose exit was requested is never revealed.
		if(client.exitRequested)
			return;
		
		// Native code hears the visible state once any page finishes, including a page kept hidden
		// because no show was requested.
		PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_VISIBLE.getCode());
		
		int newVis = View.GONE;
		
		if(!showRequested)
		{
			visible = false;
			newVis = View.GONE;
			
		}
		else
		{
			visible = true;
			newVis = View.VISIBLE;
		}

		pageLoaded=true;
		view.setVisibility(newVis);
	}

	private boolean handleUrl(PopUpsWebViewClient client, WebView view, String url) 
	{        
        // Always true: the WebView never navigates on its own, and each link is handled below.
        boolean override = true;
        String inAppBrowserUrl = "";
        
        // Every link is reported for tracking and closes the popup before its scheme is acted on.
        PopUpsBridgeClass.OnAssetTracking(url);
        
    	dismiss();
        
        // goto: does nothing beyond the dismissal.
        if(url.startsWith("goto:"))
        {
        }
        else if (url.startsWith("exit:") || url.startsWith("autoexit:"))
        {
        	client.exitRequested = true;
        } 
        else if(url.startsWith("xpromo:"))
        {
        	// The xpromo: prefix is stripped and the rest is opened outside the app, like plain
        	// http and https links.
        	url = url.replace("xpromo:", "");
        	
        	manager.openUrl(url);
        }
        else if(url.startsWith("http:") || url.startsWith("https:"))
        {
        	manager.openUrl(url);
        }
        else if(url.startsWith("browser:"))
        {
        	inAppBrowserUrl = url.replace("browser:", "");
        }
        else if (url.startsWith("survey:"))
        {
        	//Add parameters to the url
        	inAppBrowserUrl =  url.replace("survey:", "") + surveySuffix;
        }
        else
        {
        	 // Unknown schemes are treated like exit:.
        	 client.exitRequested = true;
        }
        
        // Only browser: and survey: set this. For example, survey:abc with suffix &u=7 opens
        // abc&u=7 in the in-game browser.
        if(inAppBrowserUrl != "")
        	InGameBrowser.showInGameBrowserWithUrl(inAppBrowserUrl);
        
		return override;
    }
	
    public PopUpsViewComponent(PopUpsManager manager) 
    {
    	this.manager = manager;
    }

	private RelativeLayout.LayoutParams buildLayoutParams()
	{
		// Requires setBounds to have run. The view is pinned to the container's top left, and the
		// container's padding applies the offset.
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(bounds.width, bounds.height);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		return rParams;
	}

    private void showWebView()
    {
    	// Order matters: the container is added to the manager's layout first, then the WebView is
    	// added to it and the container is handed to TopLayer.Present. bringToFront keeps the
    	// WebView on top within the container.
    	createContainer();
    	webViewClient = new PopUpsWebViewClient();
        webView = new WebView(manager.getActivity());
        
        configureWebView(webView);

    	layoutParams = buildLayoutParams();
    	container.addView(webView, layoutParams);
    	TopLayer.Present(container);
    	webView.bringToFront();
    }
    
    private void tearDownWebView()
    {
    	// Removing the container from the layout before destroying the WebView takes the popup off
    	// screen first.
    	if(webView != null)
        {
            webView.setVisibility(View.GONE);
        	manager.getLayout().removeView(container);
        	container=null;
            webView.destroy();
            webView = null;
        }
        
        if(webViewClient != null)
        {
        	webViewClient = null;
        }

    }
    
    private void createContainer()
    {
    	container = new RelativeLayout(manager.getActivity());
    	// A full-screen container whose start and top padding shift the WebView by the offsets.
    	container.setPaddingRelative(bounds.offsetX, bounds.offsetY, 0, 0);
    	RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);    	
    	manager.getLayout().addView(container, layoutParam);
    }
    
    //* Set the URL for loading to the WebView*
    public PopUpsManager.PopUpsError loadPopUp(boolean shown, String filePath, String params)
    {
    	// Stored before any early return, so getViewState and handlePageFinished see the latest
    	// request even when nothing else changes.
    	showRequested = shown;
    	PopUpsManager.PopUpsError err = PopUpsManager.PopUpsError.E_UNDEFINED;
    	
    	// Dismissing when no WebView exists does nothing and returns E_UNDEFINED.
    	if(!shown && webView == null)
    		return err;
    	
    	if(shown)
    	{
    		tearDownWebView();
        	showWebView();
    	}
    	
    	
    	if(shown)
    	{
    		File popUpFile = new File(filePath); 
	    	//Check if the file doesn't Exist
	    	if(!popUpFile.exists())
	        {
	    		err = PopUpsManager.PopUpsError.E_FILE_NOT_VALID;
	    		// A missing file falls through to the hidden rebuild below, so no popup is left
	    		// showing.
	    		shown = false;
	    		PopUpsBridgeClass.OnErrorMessage(PopUpsManager.PopUpsError.E_FILE_NOT_VALID.getCode());
	        }
	    	else
	    	{
	    		if(webView != null)
	    		{
	    			if(manager != null)
	    			{
			    		String fullPath = "file:///"+filePath+"?OS=android&width="+Integer.toString(bounds.width)+"&height="+Integer.toString(bounds.height);
			    		if(params != null && !params.isEmpty())
			    			fullPath += "&"+params;
			    		webView.loadUrl(fullPath);
			    		err = PopUpsManager.PopUpsError.E_SUCCESSFUL;
	    			}
	    		}
	    		else
	    			err = PopUpsManager.PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
	    	}	
    	}
    	
    	//Set the action now
    	
    	if(!shown)
    	{
            // Hiding also rebuilds: the old WebView is discarded and a hidden new one waits for
            // the next load.
            tearDownWebView();
            showWebView();
    	}
    	
    	
    	final boolean finalShown = shown;

    	// Visibility changes on the UI thread. A page not yet loaded stays hidden here;
    	// handlePageFinished reveals it later if a show was requested.
    	manager.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(pageLoaded)
				{
					webView.setVisibility(finalShown? View.VISIBLE : View.GONE);
					visible = finalShown;
				}
				else
				{
					webView.setVisibility(View.GONE);
					visible = false;				
				}
			}
		});
    	
    	return err;
    }
	
	public void dismiss() {
    	loadPopUp(false, "", "");
    	// The bridge flag is cleared here too, because links and load errors dismiss the popup
    	// from inside the component.
    	PopUpsBridgeClass.popUpsShowing = false;
    	try
    	{
    		if(container != null)
    			container.setClickable(false);
    	}
    	catch (Exception e) {
		}
    	
    	PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_INVISIBLE.getCode());
    }

	public void sendControllerEvent(int key, double value) {
		// Locale.US keeps a dot as the decimal separator, so key 16 with 0.5 becomes
		// onControllerEvent(16, 0.500000).
		evaluateJs(String.format(Locale.US, "onControllerEvent(%d, %f)", key, value));
	}

	public void setBackgroundColor(int alpha, int red, int green, int blue) {
		webView.setBackgroundColor(Color.argb(alpha, red, green, blue));
		
	}
	
	public void evaluateJs(final String js)
	{
		if(webView == null)
			return;
		final String url = "javascript:"+js;
		// Posted to the WebView's queue; the check inside covers a WebView that was destroyed
		// after posting.
		webView.post(new Runnable() {
			@Override
			public void run() {
				if(webView != null)
					webView.loadUrl(url);
			}
		});
		
	}
	
	// Removes the container and destroys the WebView.
	public void destroy() 
	{
	    if (webView != null) 
	    {
	    	webView.setVisibility(View.GONE);
	    	manager.getLayout().removeView(container);
	    	container.removeView(webView);
	        webView.destroy();
	        webView = null;
	        container = null;
	    }
	    if(webViewClient != null) {
	    	webViewClient = null;
	    }
	}

	public void setBounds(int offsetX, int offsetY, int width, int height) {
		bounds = new ViewBounds(offsetX, offsetY, width, height);
	}
	
	public void setSurveySuffix(String data)
	{
		surveySuffix = data;
	}
	
	//compute the view state
	public int getViewState()
	{
		PopUpsManager.ViewState res = PopUpsManager.ViewState.E_VS_UNDEFINED;
		// A requested show counts as visible even before the page loads. Otherwise the || binds
		// loosest, so any failed or unfinished load reads as invisible, as does a loaded page
		// hidden in a live WebView. Other cases, such as no WebView after a finished load, give
		// E_VS_UNDEFINED.
		if(webView != null && showRequested)
		{
			res = PopUpsManager.ViewState.E_VS_VISIBLE;
		}
		else if(webView != null && !visible && pageLoaded || loadFailed || !pageLoaded)
			res = PopUpsManager.ViewState.E_VS_INVISIBLE;

		return res.getCode();
	}

	public Boolean handleBackKey() {
		// Only a popup whose show was requested takes the back key. Tracking hears exit:, and the
		// client is marked so the page is not revealed. On the WebView's queue the page then gets
		// controller event 16 before the popup is dismissed. True tells the caller the key was
		// consumed.
		if(webView != null && showRequested)
		{
			PopUpsBridgeClass.OnAssetTracking("exit:");
			webViewClient.exitRequested = true;
			webView.post(new Runnable() {
				@Override
				public void run() {
					if(webView == null) // destroyed before this ran
						return;
					webView.loadUrl(String.format(Locale.US, "javascript:onControllerEvent(%d, %f)", 16, 0.0));
					dismiss();
				}
			});
			return true;
		}
		
		return false;
	}
	
	
}
