/*
 * Hooks push-notification and deep-link tracking into the plugin lifecycle. attach initialises
 * SimplifiedAndroidUtils with the activity, and onPreResume runs a pending tracking reset once.
 * onPostResume first reports an unhandled ACTION_VIEW launch intent, then turns any opened push's
 * fields into a type and text for tracking and clears them. The other callbacks do nothing.
 */
package com.solsatra.PushNotification;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.MainActivity;
import com.solsatra.android.PackageUtils.plugins.PluginListener;

import java.util.Iterator;

public class PushNotificationPlugin implements PluginListener{

	@Override
	public void attach(Activity act, ViewGroup layout)
	{
		SimplifiedAndroidUtils.Init(act);
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
		return false;
	}
	
	@Override
	public void onPreResume() {
		// The flag is cleared right after the reset, so each time it is set the reset runs once.
		if(SimplifiedAndroidUtils.resetTrackingPending)
        {
			SimplifiedAndroidUtils.nativeResetPNDataTracking();
			
			SimplifiedAndroidUtils.resetTrackingPending=false;
        }
	}

	@Override
	public void onPostResume()
	{
		// MainActivity.instance must already be set when this runs; its intentHandled flag stops
		// later resumes from reporting the same launch intent again.
		Intent intent = MainActivity.instance.launchIntent;
		

        String pnText = "";

		// Handle deep linking
		if(!MainActivity.instance.intentHandled && intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW))
		{
			// Handle the deep link directly here
			if(intent.getDataString() != null && !intent.getDataString().isEmpty())
			{
				MainActivity.instance.intentHandled = true;
				String url = intent.getDataString();
				
				// Type 3 is the value sent for a deep link, with the full link string as text; the
				// push path below sends 1 or 2.
				SimplifiedAndroidUtils.nativeResetPNDataTracking();
				
				SimplifiedAndroidUtils.nativeSendPNDataToTracking(3, url);
			}
		}

		if(SimplifiedAndroidUtils.openedPushFields == null) return;
		
		try {
			
			Iterator<String> keys = SimplifiedAndroidUtils.openedPushFields.keySet().iterator();

	        int type = 1;
	        int gameToLaunch = -1;
            boolean hasId = false;
            boolean hasRoundRobinID= false;


            while( keys.hasNext() )
	        {
	            String key = keys.next();

                // If a subject_en field exists it is used whatever the key order; otherwise the
                // subject or title value is used, and when both exist the one iterated last wins.
                if(key.equals("subject") || key.equals("title"))
	            {
	            	pnText = (SimplifiedAndroidUtils.openedPushFields.containsKey("subject_en") ? SimplifiedAndroidUtils.openedPushFields.get("subject_en") : SimplifiedAndroidUtils.openedPushFields.get(key)).toString();
	              }

	            if(key.equals("pn_launch_game"))
	            {
	            	// A non-numeric value throws here; the catch below then skips sending and
	            	// leaves openedPushFields set.
	            	gameToLaunch = Integer.parseInt(SimplifiedAndroidUtils.openedPushFields.get(key).toString());
	             }
	            
	            if (key.equals("id"))
	            {
	            	hasId = true;
	            }
	            
	            if(key.equals("pn_group_ID"))
	            {
	                hasRoundRobinID = true;
	            }


	          }


            // For example, fields with pn_launch_game "4" and an id give type 2, while adding
            // pn_group_ID, omitting id, or having no pn_launch_game leaves type 1.
            if(gameToLaunch >=0 && hasId && !hasRoundRobinID)
            {
              type = 2;
           }

            SimplifiedAndroidUtils.nativeSendPNDataToTracking(type, pnText);
            // Told once: a later resume has no push to tell.
            SimplifiedAndroidUtils.openedPushFields = null;
		        
	    } catch(Exception e)
		{
            
	       }

	}

	@Override
	public void onPrePause()
	{
	}

	@Override
	public void onPostPause()
	{
	}

}
