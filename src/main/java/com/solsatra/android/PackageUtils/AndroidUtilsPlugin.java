/*
 * Holds activity-wide helper state behind static methods. attach stores the activity in a static
 * field, which the orientation and loading-overlay helpers later use, so those static calls need
 * attach to have run first. Startup flags are read once from a raw text resource by getArguments
 * and then served by plain getters. The loading overlay is inflated lazily, then added to and
 * removed from the content view on the UI thread. After hiding it is dropped, so the next show
 * inflates a fresh one. Lifecycle callbacks other than attach do nothing, and onActivityResult
 * reports false.
 */
package com.solsatra.android.PackageUtils;

import com.solsatra.android.PackageUtils.plugins.PluginListener;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AndroidUtilsPlugin implements PluginListener
{
	/**
	 * Static, so it holds whichever activity was attached last and is shared by every static
	 * helper here; it stays null until attach runs.
	 */
	private static Activity activity;
	private static boolean useDlc = false;
	private static String logCategoryFilter = "";
	private static LinearLayout loadingView;

	public AndroidUtilsPlugin()
	{
	}

	public static void checkOrientationSettings()
	{		
		if (android.provider.Settings.System.getInt(SUtils.getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
		{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else 
		{			
			// Reached when the system auto-rotate setting is not 1 (a missing setting reads as 0).
			// The cast requires the attached activity to be a MainActivity, and its target is kept
			// only if it is a landscape variant. Example: auto-rotate off with a portrait target
			// falls through to plain landscape.
			int orientation = ((MainActivity)activity).getTargetOrientation();
			
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || 
					orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
						activity.setRequestedOrientation(orientation);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onPrePause() {
	
	}

	@Override
	public void onPostPause() {
		
	}

	@Override
	public void onPreResume() {
		
	}

	@Override
	public void onPostResume() {
		
	}

	@Override
	public void attach(Activity activity, ViewGroup viewGroup) 
	{
		this.activity = activity;
		
		// Each attach deletes this package's obb directory under external storage, whatever it
		// holds.
		SUtils.removeDirectoryRecursively(Environment.getExternalStorageDirectory() + "/Android/obb/com.solsatra.android.ANMP.GloftD6HM");
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	/**
	 * Scans the raw args resource, one argument per line, on every call. Flags not present keep
	 * their previous values, and any read failure is swallowed, leaving the defaults false and
	 * empty.
	 */
	public static void getArguments()
	{
		InputStream is = SUtils.getApplicationContext().getResources().openRawResource(R.raw.args);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		String line;

	    try 
	    {
	        while (( line = br.readLine()) != null)
	        {
	            // -UseDlc must match the whole line, while the filter test is a substring match
	            // that stores the entire line, flag text included; a later matching line replaces
	            // an earlier one.
	            if (line.equals("-UseDlc"))
	            	useDlc = true;
	            else if (line.contains("-LogCategoryFilter"))
	            	logCategoryFilter = line;
	        }
	        
	        br.close();
	    } 
	    catch (Exception e) 
	    {
			
		}
	}
	
	public static boolean getUseDlc()
	{
		return useDlc;
	}

	public static String getLogCategoryFilter()
	{
		return logCategoryFilter;
	}
	
	/**
	 * The view is inflated only when none is held, then added full size over the content on the UI
	 * thread unless it is there already.
	 */
	public static void showNativeLoading()
	{
		if (loadingView == null)
			inflateNativeLoading();
		
		// Inflation above runs on the calling thread; only attaching the view is posted to the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
					
				android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The parent check keeps a second show from adding the same view again while it is
				// still on screen.
				if (loadingView.getParent() == null)
					activity.addContentView(loadingView, params);

			}
		});	
	}
	
	public static void hideNativeLoading()
	{
		if (loadingView == null)
			return;
		
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				// An earlier hide may have dropped the view already.
				if (loadingView == null)
					return;
				((ViewGroup) loadingView.getParent()).removeView(loadingView);
				// Clearing the reference makes the next show inflate a new view instead of reusing
				// this one.
				loadingView = null;
			}
		});		
	}
	
	private static void inflateNativeLoading()
	{
		// Inflated without a parent, so no layout params come from a root; showNativeLoading
		// supplies full-size params when adding it.
		loadingView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.loading, null);
	}
	
	// Crashlytics Function
	public static void            CrashlyticStart() {}
	public static void 			  CrashlyticRecordCustomException(String ExceptionName){}
	public static void 			  CrashlyticLog(String CrashlyticMessage){}
	public static void            CrashlyticSetBoolValue(boolean value,String key){}
	public static void            CrashlyticSetFloatValue(float value,String key){}
	public static void            CrashlyticSetIntValue(int value,String key){}
	public static void            CrashlyticSetObjectValue(final String value,final String key){}
	public static void            CrashlyticSetStringValue(String value,String key){}
	public static boolean         CrashlyticAvailable()
	{
		return false;
	}
	
	// Answer Logging 
	public static void            AnswerLogCustomEventWithName(String EventName,String CustomAttributes){}
	public static void            AnswerLogLevelEnd(final String levelName, final float score, final boolean success, String customAttributes){}
	public static void            AnswerLogLevelStart(String levelName, String customAttributes){}

	/*
	 * Check whether the file was found in the specified folder.
	 * Return:	
	 *			isFound - present a status is file was found. Value is false by default.  
	 */
	public static boolean isDataExist(String data, String fileName) {
		boolean isFound = false;
		 try
		 {
		  // Names must match exactly and case-sensitively. A path that is not a listable directory
		  // makes listFiles return null, the loop throws, and the catch yields false.
		  File fArr[] = new File(data).listFiles();
		  for(File f : fArr)
		  {
			  if (f.getName().equals(fileName))
			  {
				  isFound = true; 
				  break;
			  }
		  }
		 }
		 catch(Exception ex)
		 {
		 }
		 
		 return isFound;
	}
}
