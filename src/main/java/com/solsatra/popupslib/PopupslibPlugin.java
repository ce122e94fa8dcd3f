/*
 * Plugin that ties the popup bridge to the host activity's lifecycle: attach initializes the
 * bridge, pause hides a showing popup, and resume shows it again from the saved path and params.
 */
package com.solsatra.popupslib;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsatra.android.PackageUtils.plugins.PluginListener;

public class PopupslibPlugin implements PluginListener {

	@Override
	public void onPreResume() 
	{
                if (PopUpsBridgeClass.popUpsShowing)
                	PopUpsBridgeClass.ShowPopUpsView(PopUpsBridgeClass.pendingPath, PopUpsBridgeClass.pendingParams);
        }      

	@Override
	public void onPostResume() { 
	}

	@Override
	public void onPrePause() { 
	}

	@Override
	public void onPostPause() {
		if (PopUpsBridgeClass.popUpsShowing)
		{
			PopUpsBridgeClass.HidePopUpsView();
                         	// HidePopUpsView clears the flag, so it is set back here for
                         	// onPreResume to show the popup again.
                         	PopUpsBridgeClass.popUpsShowing = true;
		}
        }

	@Override
	public void attach(Activity activity, ViewGroup layout) {
		// Initialize the plugin here.
		PopUpsBridgeClass.InitBridgeLibrary(activity, (RelativeLayout)layout);
	}

	@Override
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		return false;
	}	
}
