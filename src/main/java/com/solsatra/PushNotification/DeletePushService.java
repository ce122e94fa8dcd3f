/*
 * IntentService that passes each received intent, on its worker thread named "hello", to
 * SimplifiedAndroidUtils.LaunchPNClearStack.
 */
package com.solsatra.PushNotification;

import android.app.IntentService;
import android.content.Intent;

public class DeletePushService extends IntentService{

	public DeletePushService() {
		super("hello");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        SimplifiedAndroidUtils.LaunchPNClearStack(this, intent);
	}

}
