/*
 * Refreshes the advertising ID state each time the activity resumes, by resetting Device's stored
 * status and then initialising it again. Every other callback does nothing.
 */
package com.solsatra.android.PackageUtils;

import com.solsatra.android.PackageUtils.plugins.PluginListener;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GLUtils.Device;

public class GoogleAdIdPlugin implements PluginListener
{
	public GoogleAdIdPlugin()
	{
	}

	@Override
	public void onPreResume()
	{
		Device.resetGoogleAdIdStatus();
		Device.initGoogleAdId();
	}

	@Override
	public void onPostPause() 
	{
	}
	
	@Override
	public void attach(Activity activity, ViewGroup viewGroup) 
	{ 
	}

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
