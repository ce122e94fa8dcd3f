/*
 * Plugin that starts the in-game promotion screen as a separate activity from the host activity it
 * was attached to. attach stores the activity statically and installs a callback on
 * IGPFreemiumActivity. launchIGP then starts that activity for result with language and
 * orientation extras, and onActivityResult claims the matching request code 400.
 */
package com.solsatra.igp;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.PackageUtils.plugins.PluginListener;

public class InGamePromotionPlugin implements PluginListener {

	/**
	 * Static, so launchIGP can run without a plugin instance. It stays null until attach runs, and
	 * until then launchIGP returns false.
	 */
	private static Activity m_activity;

	public static boolean launchIGP(int lang, boolean isPortrait)
	{
		if(InGamePromotionPlugin.m_activity == null)
			return false;

		// Negative languages other than -1 become 0, so -5 gives 0, while -1 and 3 pass unchanged.
		int language = (lang < 0 && lang != -1) ? 0 : lang;

		Intent intent = new Intent(m_activity, IGPFreemiumActivity.class);

		intent.putExtra("language", language);
		intent.putExtra("isPortrait", isPortrait);

		m_activity.startActivityForResult(intent, 400);

		return true;
	}

	public static void retrieveItems(int lang, String shortURL)
	{
	}

	public class InGamePromotionCallback implements IGPFreemiumActivity.Callback
	{
		@Override
		public void onProgress(int percentage, String fileName) {

		}
		@Override
		public void onResult(int resultCode, String requestId, int packageHandleId, int appVersion, String fsurl, String packageName) {

		}
		@Override
		public void onError(String error, String requestId) {

		}
	};

	// Lifecycle

	@Override
	public void onPreResume() { }

	@Override
	public void onPostResume() { }

	@Override
	public void onPrePause() { }

	@Override
	public void onPostPause() { }

	@Override
	public void attach(Activity activity, ViewGroup layout) {
		m_activity = activity;
		IGPFreemiumActivity.callback = new InGamePromotionCallback();
	}

	@Override
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		// True tells the plugin host that this result, from the launch above, was handled here.
		if(requestCode == 400)
		{
			return true;
		}
		return false;
	}
}
