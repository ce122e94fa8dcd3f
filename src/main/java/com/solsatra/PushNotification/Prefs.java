/*
 * Opens the "pn_prefs" preferences that LocalPushManager keeps its alarms in, and reads and writes
 * the do-not-disturb switch stored there, which is off by default.
 */
package com.solsatra.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push notifications' own preferences.
 */
public class Prefs
{
    static final String NAME = "pn_prefs";
    private static final String DONT_DISTURB = "pn_dont_disturb";

    public static SharedPreferences get(Context context)
    {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isDontDisturbEnable(Context context)
    {
        return get(context).getBoolean(DONT_DISTURB, false);
    }

    /**
     * Written in the background by apply; the new value is readable at once.
     */
    public static void setDontDisturbEnable(Context context, boolean state)
    {
        get(context).edit().putBoolean(DONT_DISTURB, state).apply();
    }
}
