/*
 * Builds and posts the notifications for pushes, and turns a tap or a dismissal into static state
 * that the game reads later. Init prepares the local push manager, the channel and the alarm
 * values. generateNotification reads the static icon, image and sound flags and their names, so
 * these must be set before it is called. LaunchAppFromPN sets openedPushFields and
 * resetTrackingPending, and LaunchPNClearStack clears both.
 */
package com.solsatra.PushNotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.MainActivity;

import java.util.HashMap;

/**
 * Shows the pushes and hands a tapped one to the game: a tap fills openedPushFields with the push's
 * fields and sets resetTrackingPending, and the game tells the engine on its next resume
 * (PushNotificationPlugin).
 */
public class SimplifiedAndroidUtils
{
    static final String CHANNEL_ID = "pn_channel";

    /** A push was opened: the engine's push tracking is reset on the next resume. */
    public static boolean resetTrackingPending = false;
    /** The fields of the push that was opened, or null. */
    public static HashMap<String, String> openedPushFields = null;

    public static boolean hasCustomIcon = false;
    public static String customIcon = null;
    public static boolean hasImage = false;
    /** The name of the push's image (a raw resource of the game). */
    public static String image = null;
    public static boolean hasSound = false;
    public static String sound = null;

    public static AlarmPrefs alarmPrefs = null;

    /**
     * Counts up with each notification, giving each one its own notification id and PendingIntent
     * request code; it starts from 0 in each process.
     */
    private static int notificationCount = 0;

    public static void Init(Activity activity)
    {
        LocalPushManager.Init();
        createChannel(activity);
        alarmPrefs = new AlarmPrefs(activity);
        alarmPrefs.init();
    }

    private static void createChannel(Context context)
    {
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel that already exists is left as it is.
        if (manager.getNotificationChannel(CHANNEL_ID) == null)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(com.solsatra.android.ANMP.GloftD6HM.R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Pushes are held back during the do-not-disturb hours, when the player turned them on. */
    public static boolean isTypeBlock(String type)
    {
        Context context = com.solsatra.android.FrameworkApplication.getContext();
        // With no application context yet, nothing is blocked.
        return context != null && DontDisturbPolicy.isDontDisturbeTime(context);
    }

    /** What a tap on the push hands to PushIntentReceiver: its fields, with its body, type and url. */
    public static Intent getLaunchIntent(Context context, String body, String type, String url, Bundle content)
    {
        Intent intent = new Intent(context, PushIntentReceiver.class);
        // The content goes in first, so body, type and a non-null url override keys of the same
        // name. With a null url, a "url" already in content stays.
        intent.putExtras(content);
        intent.putExtra("body", body);
        intent.putExtra("type", type);
        if (url != null) intent.putExtra("url", url);
        return intent;
    }

    public static void generateNotification(Context context, String body, String subject, String type, Intent launchIntent, Bundle content)
    {
        // Made here too, since a receiver can post before Init has run, and from API 26 on a
        // notification needs its channel to exist.
        createChannel(context);
        int id = ++notificationCount;
        // Android 12 and later require a mutability flag on every PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        int icon = android.R.drawable.ic_dialog_info;
        if (hasCustomIcon)
        {
            int custom = context.getResources().getIdentifier(customIcon, "drawable", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, and then the default info icon stays.
            if (custom != 0) icon = custom;
        }

        // Both PendingIntents use this notification's id as request code, so a later notification
        // never overwrites their extras. The delete intent targets PushDeleteReceiver, which keeps
        // it apart from the launch intent.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context))
                .setSmallIcon(icon)
                .setContentTitle(subject)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, launchIntent, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id,
                        new Intent(context, PushDeleteReceiver.class).putExtras(content), flags));

        // No picture when hasImage is false or the asset is null; the notification then shows text
        // only.
        Bitmap picture = hasImage ? RemoteImageManager.GetAsset() : null;
        if (picture != null)
        {
            builder.setLargeIcon(picture).setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        }
        if (hasSound)
        {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    /** Writes what the fired alarms recorded. */
    public static void BackupDatabase()
    {
        if (alarmPrefs != null) alarmPrefs.save();
    }

    /** A tap: keeps the push's fields for the engine and brings the game to the front. */
    public static void LaunchAppFromPN(Context context, Intent intent)
    {
        HashMap<String, String> fields = new HashMap<String, String>();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                Object value = extras.get(key);
                // Every extra becomes its string form and null extras are dropped. An intent
                // without extras still gives an empty, non-null map.
                if (value != null) fields.put(key, value.toString());
            }
        }
        openedPushFields = fields;
        resetTrackingPending = true;

        Intent game = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context such as a
        // receiver. SINGLE_TOP and REORDER_TO_FRONT bring back the running game instead of
        // stacking a new one.
        game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(game);
    }

    /** A dismissal: the push is no longer waiting to be told to the engine. */
    public static void LaunchPNClearStack(Context context, Intent intent)
    {
        // A dismissal that comes after a tap not yet handed to the engine discards that tap's
        // fields too.
        openedPushFields = null;
        resetTrackingPending = false;
    }

    public static native void nativeResetPNDataTracking();

    public static native void nativeSendPNDataToTracking(int type, String text);
}
