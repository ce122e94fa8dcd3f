/*
 * Ties the StandardHIDController listener to the activity lifecycle. It pauses the listener before
 * the activity pauses and resumes it after the activity resumes. attach does nothing and activity
 * results are not consumed.
 */
package com.solsatra.android.GLUtils.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.PackageUtils.plugins.PluginListener;

public class HidControllerPlugin implements PluginListener
{

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void onPrePause()
	{
		StandardHIDController.PauseControllerListener();
	}

	@Override
	public void onPostPause()
	{
	}

	@Override
	public void onPreResume()
	{
	}

	@Override
	public void onPostResume()
	{
		StandardHIDController.ResumeControllerListener();
	}

	@Override
	public void attach(Activity activity, ViewGroup rootView)
	{
	}
}
