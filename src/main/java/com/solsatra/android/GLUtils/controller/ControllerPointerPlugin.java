/*
 * Connects ControllerPointer to the activity lifecycle. attach builds the cursor in the given root
 * view, after-pause hides a visible pointer, and after-resume shows it again. Activity results are
 * never consumed.
 */
package com.solsatra.android.GLUtils.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.PackageUtils.plugins.PluginListener;

public class ControllerPointerPlugin implements PluginListener
{

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void onPrePause()
	{
	}

	@Override
	public void onPostPause()
	{
		ControllerPointer.pointerOnPause();
	}

	@Override
	public void onPreResume()
	{
	}

	@Override
	public void onPostResume()
	{
		ControllerPointer.pointerOnResume();
	}

	@Override
	public void attach(Activity activity, ViewGroup rootView)
	{
		ControllerPointer.initCursor(activity, rootView);
	}
}
