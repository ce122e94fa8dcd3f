/*
 * Receives broadcasts for locally scheduled notifications. On boot it either fires the single
 * alarm named in the extras, when pn_ddms_flag is "1", or reloads saved alarms through
 * LocalPushManager.LoadAlarmInfo. Any other action reads a Bundle stored under the package name
 * plus ".alarm_content" and copies its string values into JSON. When type and body are both
 * present and the type is not blocked, it sets static options on SimplifiedAndroidUtils and posts
 * a notification. It then records the alarm id and rebroadcasts the JSON. Every exception is
 * swallowed.
 */
package com.solsatra.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftD6HM.R;

import java.util.Set;

import org.json.JSONObject;

public class LocalPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// Runs before either branch for every broadcast.
			LocalPushManager.Init();

			// Both boot action strings lead to the same handling.
			if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) || "android.intent.action.ACTION_BOOT_COMPLETED".equals(intent.getAction()))
			{	
				boolean handled = false;
				try{
					Bundle bootExtras = intent.getExtras();
					if(bootExtras!=null)
						if(bootExtras.containsKey("pn_ddms_flag") )
							if(bootExtras.getString("pn_ddms_flag").equals("1"))
							{
								handled = true;
								LocalPushManager.TriggerAlarm(context, bootExtras.getString("pn_alarm_id"));
								return;
							}
							
				}catch(Exception ex)
				{
					// handled becomes true only just before TriggerAlarm, so a throw from
					// TriggerAlarm returns here. An earlier throw, such as a null flag value,
					// falls through to LoadAlarmInfo.
					if(handled)
					return;
				}
				
				LocalPushManager.LoadAlarmInfo(context);
			}
			else {
				Bundle extras = intent.getExtras();
				JSONObject jExtras = new JSONObject();
				
				if(extras != null)
				{
					Bundle content = extras.getBundle(context.getPackageName() + ".alarm_content");
					// Without this bundle nothing is shown or broadcast.
					if(content==null)
						return;
					Set<String> keys = content.keySet();

					String subject = null;
					String body = null;
					String type = null;
					String url = null;
					String lId = null;
					
					
					// The known keys are captured into locals, and each key whose getString value
					// is non-null is also copied into jExtras for the broadcast.
					for(String key:keys)
					{	
						if(key.equals("body"))
						{
							body = content.getString("body");
						}
						else if(key.equals("subject"))
						{
							subject = content.getString("subject");
						}
						else if(key.equals("type"))
						{
							type = 	content.getString("type");
						}
						else if(key.equals("url"))
						{
							url = content.getString("url");
						}
						else if(key.equals("lID"))
						{
							lId = content.getString("lID");
						}
						try
						{
							if( content.getString(key) != null)
							{
								try
						    	{
									//copy every string extra into the json object
									jExtras.put(key, content.getString(key));
						    	}
						    	catch(Exception e){
						    	}
				       		}
					   	}
						catch(Exception e)
					   	{
					   	}
					}
					
					// Both type and body are required; otherwise no notification, alarm
					// bookkeeping or broadcast happens.
					if(type!=null && body!=null)
					{		
						if(SimplifiedAndroidUtils.isTypeBlock(type))
						{
							return;
						}
						
						// Falls back to the app name string resource when the subject is missing
						// or empty.
						if(subject==null || subject.length()==0)
							subject	= context.getString(R.string.app_name);
						
						// Each option is reset when absent, so the static fields never keep a
						// value from an earlier push.
						if(content.containsKey("customIcon"))
						{
							SimplifiedAndroidUtils.hasCustomIcon = true;
							SimplifiedAndroidUtils.customIcon = content.getString("customIcon");
						}
						else
						{
							SimplifiedAndroidUtils.hasCustomIcon = false;
							SimplifiedAndroidUtils.customIcon = null;
						}	
						
						if(content.containsKey("image"))
						{
							SimplifiedAndroidUtils.hasImage = true;
							SimplifiedAndroidUtils.image = content.getString("image");		
							// Called right after image is set, so it sees the new value.
							RemoteImageManager.GetLocalAsset(context);
						}
						else
						{
							SimplifiedAndroidUtils.hasImage = false;
							SimplifiedAndroidUtils.image = null;
						}	
						
						if(content.containsKey("sound"))
						{
							SimplifiedAndroidUtils.hasSound = true;
							SimplifiedAndroidUtils.sound = content.getString("sound");
						}
						else
						{
							SimplifiedAndroidUtils.hasSound = false;
							SimplifiedAndroidUtils.sound = null;
						}

						Intent launchIntent = SimplifiedAndroidUtils.getLaunchIntent(context, body, type, url, content);
						
						SimplifiedAndroidUtils.generateNotification(context, body, subject, type, launchIntent, content);
		
						if(lId != null  && lId.length()>0)
						{
							LocalPushManager.CancelAlarm(context, lId);
							// Created and initialized once, then reused by later broadcasts.
							if(SimplifiedAndroidUtils.alarmPrefs == null)
							{
								SimplifiedAndroidUtils.alarmPrefs = new AlarmPrefs(context);
								SimplifiedAndroidUtils.alarmPrefs.init();
							}
							SimplifiedAndroidUtils.alarmPrefs.put("pn_alarm_id", lId);
							SimplifiedAndroidUtils.BackupDatabase();
						}
						
						// The JSON of all copied string extras travels under "get_broadcast_push".
						Intent broadcastIntent = new Intent(B_PUSH_RECEIVED);
						broadcastIntent.putExtra("get_broadcast_push", jExtras.toString());
						context.sendBroadcast(broadcastIntent);
					}
				
				}
			}
		}catch(Exception e){}
	}

	
	/**
	 * Action name built from a fixed package-style prefix plus "_pushbroadcast".
	 */
	private static final String B_PUSH_RECEIVED = "com.solsatra.android.ANMP.GloftD6HM" + "_pushbroadcast";

}
