/*
 * Keeps a string map in memory that init fills from the "pn_alarm_prefs" preferences, put changes
 * and save writes back. init has to come before put, because it would overwrite newer values with
 * the stored ones.
 */
package com.solsatra.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * What the fired alarms recorded; put keeps a value, and SimplifiedAndroidUtils.BackupDatabase
 * writes the values to the preferences ("pn_alarm_prefs").
 */
public class AlarmPrefs
{
    static final String NAME = "pn_alarm_prefs";

    private final Context context;
    private final Map<String, String> values = new HashMap<String, String>();

    public AlarmPrefs(Context context)
    {
        this.context = context.getApplicationContext();
    }

    /** Loads the values written before. */
    public void init()
    {
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet())
        {
            // Every stored value becomes a string, so a stored boolean true is saved back as
            // "true".
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized void put(String key, String value)
    {
        values.put(key, value);
    }

    synchronized void save()
    {
        SharedPreferences.Editor editor = preferences().edit();
        // Only adds or overwrites keys; no key is ever removed from the file.
        for (Map.Entry<String, String> entry : values.entrySet()) editor.putString(entry.getKey(), entry.getValue());
        editor.apply();
    }

    private SharedPreferences preferences()
    {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
