/*
 * Hands the activity to AppDetection.init when attached; every other lifecycle callback is empty,
 * and activity results are never claimed.
 */
package com.solsatra.android.PackageUtils;

import com.solsatra.android.PackageUtils.plugins.PluginListener;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.AppDetection;

public class AppDetectionPlugin implements PluginListener
{
	public AppDetectionPlugin()
	{
	}

	@Override
	public void onPreResume() { }

	@Override
	public void attach(Activity activity, ViewGroup viewGroup) 
	{ 
		AppDetection.init(activity);
	}

	@Override
	public void onPostPause() { }
	@Override
	public void onPrePause() { }
	@Override
	public void onPostResume() { }
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		return false;
	}
}
