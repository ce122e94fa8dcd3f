/*
 * Class names of plugins that PluginDispatcher loads by reflection after the optional list; any
 * name whose class can't be found or instantiated is skipped at load time.
 */
package com.solsatra.android.PackageUtils.plugins;

public class CorePlugins
{
	public static String[] pluginClassNames =
	{
		"com.solsatra.GLSocialLib.SocialPlugin",
		"com.solsatra.android.SendInfoPlugin",
		"com.solsatra.android.PackageUtils.AndroidUtilsPlugin",
		"com.solsatra.android.iab.InAppBillingPlugin",
		"com.solsatra.popupslib.PopupslibPlugin",
		"com.solsatra.igp.InGamePromotionPlugin",
		"com.solsatra.android.GLUtils.controller.ControllerPointerPlugin",
		"com.solsatra.adsmanager.AdsManager",
		"com.solsatra.android.PackageUtils.GooglePlayGamesPlugin"
	};
}
