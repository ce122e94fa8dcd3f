/*
 * Static wrapper that forwards events to Firebase Analytics; Init must run first, because each
 * logging or reset call is skipped until it has stored the analytics instance.
 */
package com.solsatra.android.GoogleFirebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GoogleFirebase {
	private static Context appContext = null;
	private static FirebaseAnalytics mFirebaseAnalytics = null;

	public static void Init(Context c) {
		appContext = c;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
	}

	public static void imAliveFirebase() {
		//Nothing to do here.
	}

	public static void sendDummyEventFirebase() {
		if(mFirebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("Action", "NONE");
			bundle.putString("Label", "NONE");
			bundle.putString("Value", "0");
			mFirebaseAnalytics.logEvent("DUMMY_EVENT_TRACK", bundle);
		}
	}

	/**
	 * The category becomes the event name. The value is sent as a string (5L becomes "5"), or left
	 * out when null. Any exception thrown while logging is swallowed.
	 */
	public static void trackEventFirebase(String category, String action, String label, Long value) {
		try {
			if(mFirebaseAnalytics != null) {
				Bundle bundle = new Bundle();
				bundle.putString("Action", action);
				bundle.putString("Label", label);
				if(value != null) {
					bundle.putString("Value", String.valueOf(value));
				}
				mFirebaseAnalytics.logEvent(category, bundle);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Has no effect before Init.
	 */
	public static void resetAnalyticsDataFirebase() {
		if(mFirebaseAnalytics != null) {
			mFirebaseAnalytics.resetAnalyticsData();
		}
	}
}
