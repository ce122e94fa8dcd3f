/*
 * Broadcast receiver that passes each received broadcast's context and intent, unchanged, to
 * SimplifiedAndroidUtils.LaunchAppFromPN.
 */
package com.solsatra.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushIntentReceiver extends BroadcastReceiver
{
	/**
	 * Final, so subclasses cannot change the handoff.
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
        SimplifiedAndroidUtils.LaunchAppFromPN(context, intent);
	}
}
