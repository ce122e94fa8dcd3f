/*
 * IntentService that passes each received intent, on its worker thread named "hello", to
 * SimplifiedAndroidUtils.LaunchAppFromPN.
 */
package com.solsatra.PushNotification;

import android.app.IntentService;
import android.content.Intent;

public class LaunchPushService extends IntentService{

	public LaunchPushService() {
		super("hello");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        SimplifiedAndroidUtils.LaunchAppFromPN(this, intent);
	}

}
