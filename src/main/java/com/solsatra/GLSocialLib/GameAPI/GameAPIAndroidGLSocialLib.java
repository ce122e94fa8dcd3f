/*
 * Wraps one Google Play Games client helper for the social libraries. The constructor builds and
 * sets up the helper, then publishes the object through s_instance, which the static GetGameHelper
 * and GetAccessToken read. onResume starts the helper. onActivityResult offers each result to the
 * helper first and reports the rest to the engine through the natives.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.games.Games;
import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.solsatra.android.PackageUtils.GooglePlay.ClientHelper;

/**
 * The Google game API side of the social libraries: its own Play Games client, which signs in
 * when the game resumes, and the natives through which the engine hears how its requests ended.
 */
public class GameAPIAndroidGLSocialLib
{
	/**
	 * Holds the last object built; it stays null until a constructor has run, so the static
	 * getters return null before then.
	 */
	public static GameAPIAndroidGLSocialLib s_instance = null;

	private final Activity activity;
	private final ViewGroup view;
	private final ClientHelper helper;

	public GameAPIAndroidGLSocialLib(Activity activity, ViewGroup view)
	{
		this.activity = activity;
		this.view = view;
		helper = new ClientHelper(activity, view);
		helper.setup(1);
		s_instance = this;
	}

	public Activity getGameActivity()
	{
		return activity;
	}

	public static ClientHelper GetGameHelper()
	{
		return s_instance != null ? s_instance.helper : null;
	}

	/** An access token for the signed-in player, or null when there is none. */
	public static String GetAccessToken()
	{
		ClientHelper helper = GetGameHelper();
		if (helper == null || !helper.isSignedIn()) return null;
		try
		{
			// A blocking call for a token of the signed-in Games account with
			// RestManager.SIMPLE_SCOPE; any failure is logged and turns into null.
			return GoogleAuthUtil.getToken(s_instance.activity, Games.getCurrentAccountName(helper.getApiClient()), RestManager.SIMPLE_SCOPE);
		}
		catch (Exception e)
		{
			ConsoleAndroidGLSocialLib.Log_Minor_Error("GetAccessToken: " + e.getMessage());
			return null;
		}
	}

	public void onResume()
	{
		helper.start(activity, view);
	}

	/**
	 * 9001 is the sign-in resolution; 1001, 1002 and 1004 are the game API's screens, which end
	 * the request that opened them. 10001 from a screen means the client must sign in again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results the helper consumed end here, so only the others reach the engine.
		if (helper.handleActivityResult(requestCode, resultCode, data)) return;

		if (resultCode == 10001)
		{
			helper.disconnect();
			nativeGameAPIDidNotComplete("The client has to sign in again");
		}
		else
		{
			nativeGameAPIComplete();
		}
	}

	public static native void nativeGameAPIComplete();

	public static native void nativeGameAPIDidNotComplete(String error);

	public static native void nativeGameAPICompleteWithData(String data, boolean isBinary, String extra);
}
