/*
 * Runs pause, resume and activity-result through AndroidUtils and one PluginDispatcher, with
 * plugin pre and post steps placed inside AndroidUtils' own pre and post hooks around the core
 * call. attach must run first: the dispatcher loads its plugins there, and before that the
 * lifecycle loops reach no plugin.
 */
package com.solsatra.android.PackageUtils.input;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.PackageUtils.AndroidUtils;
import com.solsatra.android.PackageUtils.plugins.PluginDispatcher;

public class LifecycleHandler
{
	private PluginDispatcher dispatcher = new PluginDispatcher();

	public void pause ()
    {
    	AndroidUtils.onPreNativePause();
    	dispatcher.prePause();
    	
        AndroidUtils.onPause();
        
        dispatcher.postPause();
        AndroidUtils.onPostNativePause();
    }

    public void activityResult (int requestCode, int resultCode, Intent data)
    {
    	// The dispatcher's consumed/not-consumed result is dropped here.
    	dispatcher.dispatchActivityResult(requestCode,resultCode,data);
    }
    
    public void attach (Activity activity, ViewGroup viewGroup)
    {
    	// Set the current activity for the AndroidUtils
    	AndroidUtils.SetActivityRef(activity);
    	dispatcher.attach(activity,viewGroup);
    }

    public void resume ()
    {
        AndroidUtils.onPreNativeResume();
        dispatcher.preResume();
        
        AndroidUtils.onResume();
        
        dispatcher.postResume();
        AndroidUtils.onPostNativeResume();
    }
}
