/*
 * Initialises the Facebook SDK and creates one callback manager. Every activity result is passed
 * on to that manager so the SDK's screens can finish their work.
 */
package com.solsatra.GLSocialLib.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

/**
 * The Facebook side of the social libraries: it starts the Facebook SDK and hands it the results
 * of the SDK's own screens (login, share, dialogs).
 */
public class FacebookAndroidGLSocialLib
{
	private final CallbackManager callbackManager;

	public FacebookAndroidGLSocialLib(Activity activity, Context context, ViewGroup view)
	{
		// The application context is used, so the SDK does not hold on to the activity.
		FacebookSdk.sdkInitialize(context.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
