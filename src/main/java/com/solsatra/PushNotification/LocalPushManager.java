/*
 * Schedules one-shot local notifications with AlarmManager and stores each one as JSON under
 * "pn_alarms.<id>" in the push preferences. SetAlarm stores and schedules an alarm, LoadAlarmInfo
 * reschedules every stored one, TriggerAlarm broadcasts a stored one at once, and CancelAlarm
 * unschedules and forgets it. The fired broadcast is always built by alarmIntent. Scheduling and
 * cancelling key their PendingIntent by id.hashCode(), which is what lets a new alarm or a cancel
 * reach an earlier one with the same id.
 */
package com.solsatra.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.FrameworkApplication;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The local pushes the engine sets: each is stored (its id, when it fires, its fields) so that it
 * can be set again after a reboot, and fires as a broadcast to LocalPushReceiver with its fields
 * in the "<package>.alarm_content" bundle.
 */
public class LocalPushManager
{
    private static final String ALARMS = "pn_alarms";
    /**
     * Set by Init; SetAlarm calls Init every time, so it works even when the engine never did.
     */
    private static Context context = null;

    /** Takes the application's context, for the engine's calls that come without one. */
    public static void Init()
    {
        context = FrameworkApplication.getContext();
    }

    /**
     * The engine's call: the push with these fields (a JSON object of strings: subject, body,
     * type, url, image, customIcon, sound...) shows in delaySeconds. An alarm set again under the
     * same id replaces the earlier one.
     */
    public static void SetAlarm(String id, int delaySeconds, String fieldsJson)
    {
        Init();
        try
        {
            JSONObject alarm = new JSONObject();
            // An absolute wall-clock time in ms, and the long multiplication keeps large delays
            // from overflowing: a 90 s delay gives now + 90000.
            alarm.put("time", System.currentTimeMillis() + delaySeconds * 1000L);
            alarm.put("fields", new JSONObject(fieldsJson));
            Prefs.get(context).edit().putString(ALARMS + "." + id, alarm.toString()).apply();
            schedule(context, id, alarm);
        }
        catch (Exception e)
        {
        }
    }

    /** Sets every stored alarm again (after a reboot); one whose time has passed fires at once. */
    public static void LoadAlarmInfo(Context ctx)
    {
        for (String key : Prefs.get(ctx).getAll().keySet())
        {
            if (!key.startsWith(ALARMS + ".")) continue;
            try
            {
                // Strips the prefix: the key "pn_alarms.daily" gives the id "daily".
                schedule(ctx, key.substring(ALARMS.length() + 1), new JSONObject(Prefs.get(ctx).getString(key, "")));
            }
            catch (Exception e)
            {
            }
        }
    }

    /** Fires the stored alarm now. */
    public static void TriggerAlarm(Context ctx, String id)
    {
        try
        {
            // A missing id reads as "", which the JSON parser rejects, so nothing is sent.
            JSONObject alarm = new JSONObject(Prefs.get(ctx).getString(ALARMS + "." + id, ""));
            ctx.sendBroadcast(alarmIntent(ctx, id, alarm.getJSONObject("fields")));
        }
        catch (Exception e)
        {
        }
    }

    public static void CancelAlarm(Context ctx, String id)
    {
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // This intent carries no extras, yet it still matches the scheduled one, because
        // PendingIntent matching ignores extras and the request code is the same hash.
        alarms.cancel(PendingIntent.getBroadcast(ctx, id.hashCode(), new Intent(ctx, LocalPushReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Prefs.get(ctx).edit().remove(ALARMS + "." + id).apply();
    }

    private static void schedule(Context ctx, String id, JSONObject alarm) throws Exception
    {
        PendingIntent pending = PendingIntent.getBroadcast(ctx, id.hashCode(), alarmIntent(ctx, id, alarm.getJSONObject("fields")),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; a stored time that has already passed is raised to now, so
        // the alarm fires at once.
        alarms.set(AlarmManager.RTC_WAKEUP, Math.max(alarm.getLong("time"), System.currentTimeMillis()), pending);
    }

    /** The fields as the receiver reads them, with the alarm's id as "lID". */
    private static Intent alarmIntent(Context ctx, String id, JSONObject fields) throws Exception
    {
        Bundle content = new Bundle();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            content.putString(key, fields.getString(key));
        }
        content.putString("lID", id);
        return new Intent(ctx, LocalPushReceiver.class).putExtra(ctx.getPackageName() + ".alarm_content", content);
    }
}
