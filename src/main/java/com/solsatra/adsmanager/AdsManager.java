/*
 * Stores the game activity and root view from the plugin attach call in static fields for the ad
 * code. The root is also kept as a RelativeLayout when it is one, and that field is null
 * otherwise. Each attach replaces the earlier values, and the lifecycle hooks do nothing.
 */
package com.solsatra.adsmanager;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsatra.android.PackageUtils.plugins.PluginListener;

/**
 * The game's activity and root layout, which the ad providers show their ads with. As a plugin
 * it takes them when the game attaches its plugins.
 */
public class AdsManager implements PluginListener {

	public static Activity mainActivity = null;
	public static ViewGroup parentViewGroup = null;
	public static RelativeLayout relativeLayout = null;

	@Override
	public void attach(Activity activity, ViewGroup root) {
		mainActivity = activity;
		parentViewGroup = root;
		relativeLayout = root instanceof RelativeLayout ? (RelativeLayout) root : null;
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
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Returns false, so the result is left for other handlers.
		return false;
	}
}
