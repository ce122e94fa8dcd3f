/*
 * Connects the social libraries to the host activity's plugin lifecycle. attach builds the
 * Facebook and Game API wrappers and hands the activity and view to TwitchAndroid.
 * onActivityResult routes each result to the wrapper that owns its request code, and onPostResume
 * forwards to the Game API wrapper. Both of those use fields set in attach, so attach must run
 * first.
 */
package com.solsatra.GLSocialLib;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib;
import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.GLSocialLib.twitch.TwitchAndroid;
import com.solsatra.android.PackageUtils.plugins.PluginListener;

public class SocialPlugin implements PluginListener 
{
	private FacebookAndroidGLSocialLib facebookLib = null;
	private GameAPIAndroidGLSocialLib gameApiLib = null;

    @Override
    public void onPreResume() {}

    @Override
    public void attach(Activity activity, ViewGroup controlLocation)
    {
    	facebookLib = new FacebookAndroidGLSocialLib(activity, activity, controlLocation);
    	gameApiLib = new GameAPIAndroidGLSocialLib(activity, controlLocation);
    	
    	TwitchAndroid.SetActivity(activity);
    	TwitchAndroid.SetParentView(controlLocation);
    }
    
    /**
     * Returns false for request codes that neither library claims, telling the caller the result
     * was not handled here. Code 1001 is the one showAchievements uses to start the achievements
     * screen.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	boolean processed = true;
    	switch (requestCode) {
            
    		// handled by the Facebook library

    		case 64206:
            case 64207:
            case 64208:
    		case 64210:
    		case 64209:
                facebookLib.onActivityResult(requestCode, resultCode, data);
                break;
            
            // google game api
            case 9001:
            case 1001:
            case 1002:
            case 1004:
                gameApiLib.onActivityResult(requestCode, resultCode, data);
            	break;
            default:
            	processed = false;
        }
    	
    	return processed;

    }
    
    @Override
    public void onPrePause() {}
    
    @Override
    public void onPostPause() {}
    
    @Override
    public void onPostResume()
    {
    	gameApiLib.onResume();
    }
}
