/*
 * Static entry points through which native code drives the popup system, plus Java-side calls that
 * forward events back to native code. Calls go to the PopUpsManager singleton. InitBridgeLibrary
 * stores the activity, and InitPopUps and SetPopUpsViewSize must run before ShowPopUpsView,
 * because loading needs a view component and its bounds. Work that touches views is sent to the
 * activity's UI thread, and ShowPopUpsView waits for its result.
 */
package com.solsatra.popupslib;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PopUpsBridgeClass {

	static Activity activity = null;
	/**
	 * Set while a popup is meant to be on screen; PopupslibPlugin reads it across pause and resume
	 * to decide whether to show the popup again.
	 */
	public static boolean popUpsShowing = false;
	
	/**
	 * Last path and params given to ShowPopUpsView, which PopupslibPlugin replays on resume.
	 */
	static String pendingPath;
	static String pendingParams;
	
	//log
	public native static void nativeLog(int level, String tag, String message, int mbSize);
	
	public native static void nativeOnAssetTracking(String url);
	public native static void nativeOnErrorMessage(int errorCode);
	public native static void nativeOnDownloadState(int state);
	public native static void nativeOnViewState(int state);
	
	//create the bridge library
	public static void InitBridgeLibrary(final Activity act, final RelativeLayout layout)
	{
		PopUpsManager.GetInstance().initLayout(act, layout);
		activity = act;
	}
	
	
	//create popups view
	public static boolean InitPopUps()
	{
		return PopUpsManager.GetInstance().createViewComponent();
	}
	
	//set bounds
	public static void SetPopUpsViewSize(int offsetX, int offsetY, int width, int height)
	{
		PopUpsManager.GetInstance().setViewSize(offsetX, offsetY, width, height);
	}

	//show Popups view
	
	public static int ShowPopUpsView(final String path, final String params)
	{
		PopUpsManager.PopUpsError err = PopUpsManager.PopUpsError.E_UNDEFINED;
		pendingPath = path;
		pendingParams = params;
		popUpsShowing = true;
		
		try
		{
			// The load runs on the UI thread, and get() blocks the caller until it finishes. When
			// called from the UI thread itself, runOnUiThread runs the task at once, so get()
			// returns without waiting.
			FutureTask<PopUpsManager.PopUpsError>resultTask = new FutureTask<PopUpsManager.PopUpsError>(new Callable<PopUpsManager.PopUpsError>() {
				@Override
				public PopUpsManager.PopUpsError call() {
					return PopUpsManager.GetInstance().loadPopUp(true, path, params);
				}
			});
			
			activity.runOnUiThread(resultTask);
			err = resultTask.get();			
		} 
		catch (Exception e) 
		{
		}
	
		// If InitBridgeLibrary never ran, activity is null, the exception is swallowed and -1
		// (E_UNDEFINED) is returned. A popup that did not load is not showing.
		if (err != PopUpsManager.PopUpsError.E_SUCCESSFUL) popUpsShowing = false;
		return err.getCode();
	}
	
	//Hide popups view
	public static void HidePopUpsView()
	{
		if(activity != null)
		{		
			// Cleared before the hide is posted, so the flag reads false even while the hide is
			// still queued.
			popUpsShowing = false;
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					PopUpsManager.GetInstance().hideView();
				}
			});		
		}
	}
	
	public static void CallJavascript(String js)
	{
		// Runs on the caller's thread; the view component posts the script to the WebView itself.
		PopUpsManager.GetInstance().evaluateJs(js);
	}
	
	//Set the Background Color
	public static void SetBackgroundColor(int alpha, int red, int green, int blue)
	{
		PopUpsManager.GetInstance().setBackgroundColor(alpha, red, green, blue);
	}
	
	//view state
	public static int PopUpsViewState()
	{
		return PopUpsManager.GetInstance().getViewState();
	}
	
	public static void DestroyPopUps()
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PopUpsManager.GetInstance().destroy();
			}
		});
	}
	
	public static void Log(int level, String tag, String msg, int size)
	{
		nativeLog(level, tag, msg, size);
	}
	
	public static void OnAssetTracking(String url)
	{
		nativeOnAssetTracking(url);
	}
	
	public static void OnControllerEvent(int key, double value)
	{
		PopUpsManager.GetInstance().sendControllerEvent(key, value);
	}
	
	public static void OnErrorMessage(int errorCode)
	{
		nativeOnErrorMessage(errorCode);
	}
	
	public static void OnDownloadState(int state)
	{
		nativeOnDownloadState(state);
	}
	
	public static void OnViewState(int state)
	{
		nativeOnViewState(state);
	}
	
	public static void SetDataSurvey(String data)
	{
		PopUpsManager.GetInstance().setSurveyData(data);
	}
}
