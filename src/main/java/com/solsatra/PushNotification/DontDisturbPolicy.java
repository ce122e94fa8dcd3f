/*
 * Decides whether the current local time falls in a fixed quiet window, but only when the setting
 * stored through Prefs is enabled.
 */
package com.solsatra.PushNotification;

import android.content.Context;

import java.util.Calendar;

public class DontDisturbPolicy {

	static boolean isDontDisturbEnable(Context ctx)
	{
		return Prefs.isDontDisturbEnable(ctx);
	}

	static void setDontDisturbEnable(Context ctx, boolean state)
	{
		Prefs.setDontDisturbEnable(ctx, state);
	}

	public static boolean isDontDisturbeTime(Context ctx)
	{
		boolean result = false;
		if(isDontDisturbEnable(ctx))
		{
			Calendar c = Calendar.getInstance();

			// Minutes since midnight, e.g. 07:30 gives 60 × 7 + 30 = 450.
			int time = 60 * c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE);

			// Both bounds are inclusive: 08:00 (480) and 23:00 (1380) are quiet, while 08:01 (481)
			// is not.
			if(time <= 8 * 60 || time >= 23 * 60)
				result = true;
		}
		return result;
	}
}
