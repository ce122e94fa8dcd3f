/*
 * Broadcast receiver that forwards every broadcast it receives to the single Callback given at
 * construction, without reading the intent. With a null callback it does nothing.
 */
package com.solsatra.android.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {
	public interface Callback {
		void onComplete();
	}

	private final Callback callback;

	public CallbackReceiver(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callback != null) {
			callback.onComplete();
		}
	}
}
