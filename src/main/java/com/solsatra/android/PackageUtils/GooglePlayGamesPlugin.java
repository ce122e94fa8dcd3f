/*
 * Connects the activity lifecycle to GooglePlayGames. attach stores the activity and view group in
 * static fields exposed by getActivityRef and getViewRef, which return null before attach. Each
 * resume calls GooglePlayGames.OnResume, and activity results are passed on, with their boolean
 * returned unchanged.
 */
package com.solsatra.android.PackageUtils;

import com.solsatra.android.PackageUtils.plugins.PluginListener;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.PackageUtils.GooglePlay.GooglePlayGames;

public class GooglePlayGamesPlugin implements PluginListener
{
    private static Activity activity;
    private static ViewGroup viewGroup;

    public static Activity getActivityRef()
    {
    	return activity;
    }
    
    public static ViewGroup getViewRef()
    {
    	return viewGroup;
    }

	public GooglePlayGamesPlugin()
	{
	}
	
	@Override
	public void onPreResume() 
	{
		GooglePlayGames.OnResume();
	}

	@Override
	public void attach(Activity activity, ViewGroup viewGroup) 
	{
		this.activity = activity;
		this.viewGroup = viewGroup;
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
		return GooglePlayGames.OnActivityResult(requestCode, resultCode, data);
	}
}
