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
		// One-shot flag: tracking is reset once, then the flag is cleared.
		if(SimplifiedAndroidUtils.b)
        {
			SimplifiedAndroidUtils.nativeResetPNDataTracking();
			
			SimplifiedAndroidUtils.b=false;
        }
	}

	@Override
	public void onPostResume()
	{
		Intent inte = MainActivity.instance.launchIntent;
		

        String pn_text = "";

		// Handle deep linking
		if(!MainActivity.instance.intentHandled && inte != null && inte.getAction() != null && inte.getAction().equals(Intent.ACTION_VIEW))
		{
			// Handle the deep link directly here
			if(inte.getDataString() != null && !inte.getDataString().isEmpty())
			{
				// Marked handled before tracking so the same launch intent is reported only once.
				MainActivity.instance.intentHandled = true;
				String url = inte.getDataString();
				
				SimplifiedAndroidUtils.nativeResetPNDataTracking();
				
				// Tracking is reset before the deep-link event (type 3) is sent.
				SimplifiedAndroidUtils.nativeSendPNDataToTracking(3, url);
			}
		}

		// Without notification data, only the deep-link event, if any, is tracked.
		if(SimplifiedAndroidUtils.m == null) return;
		
		try {
			
			Iterator<String> keys = SimplifiedAndroidUtils.m.keySet().iterator();

	        int type = 1;
	        int pn_game_to_launch = -1;
            boolean hasId = false;
            boolean hasRoundRobinID= false;


            while( keys.hasNext() )
	        {
	            String key = (String)keys.next();

                if(key.equals("subject") || key.equals("title"))
	            {
	            	// "subject_en" wins over "subject" and "title" whenever it is present.
	            	pn_text = (SimplifiedAndroidUtils.m.containsKey("subject_en") ? SimplifiedAndroidUtils.m.get("subject_en") : SimplifiedAndroidUtils.m.get(key)).toString();
	              }

	            if(key.equals("pn_launch_game"))
	            {
	            	// A non-numeric value throws, is caught below, and then nothing is sent for
	            	// this notification.
	            	pn_game_to_launch = Integer.parseInt(SimplifiedAndroidUtils.m.get(key).toString());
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


            // Type 2 needs a launch-game value of 0 or more, an "id", and no "pn_group_ID";
            // otherwise type 1 is sent.
            if(pn_game_to_launch >=0 && hasId && !hasRoundRobinID)
            {
              type = 2;
           }

            SimplifiedAndroidUtils.nativeSendPNDataToTracking(type, pn_text);
            // Told once: a later resume has no push to tell.
            SimplifiedAndroidUtils.m = null;
		        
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
