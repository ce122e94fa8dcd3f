/*
 * Callbacks a plugin implements so PluginDispatcher can attach it and send it pause, resume and
 * activity-result events.
 */
package com.solsatra.android.PackageUtils.plugins;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

public interface PluginListener
{
	public void attach(Activity activity, ViewGroup root);
	
	public void onPrePause();
	public void onPostPause();
    public void onPreResume();
	public void onPostResume();

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent);
}
