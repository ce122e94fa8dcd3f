/*
 * Plugin class names that PluginDispatcher tries to load before the core list, so these register
 * and attach first and come first in dispatch order. A class missing from the build is skipped
 * after its stack trace is printed.
 */
package com.solsatra.android.PackageUtils.plugins;

public class OptionalPlugins
{
	public static String[] pluginClassNames =
	{
		// Push Notifications
		"com.solsatra.PushNotification.PushNotificationPlugin",
		// Other
		"com.solsatra.android.PackageUtils.VirtualKeyboardPlugin",
		"com.solsatra.android.GLUtils.controller.HidControllerPlugin",
		"com.solsatra.android.PackageUtils.LogoViewPlugin",
		"com.solsatra.android.GLUtils.TrackingPlugin",
		"com.solsatra.android.PackageUtils.AppDetectionPlugin",
		"com.solsatra.android.PackageUtils.PermissionPlugin",
		"com.solsatra.android.PackageUtils.ClipboardPlugin",
		"com.solsatra.android.PackageUtils.AudioListenerPlugin",	
		"com.solsatra.android.PackageUtils.QALogsPlugin",
		"com.solsatra.android.PackageUtils.GoogleAdIdPlugin",
		"com.solsatra.android.PackageUtils.AdBlockerPlugin",
	};
}
