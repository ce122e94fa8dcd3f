/*
 * Robolectric tests of local push notifications. Alarms set through LocalPushManager are fired by
 * hand through ShadowAlarmManager, and the tests check the notifications, don't-disturb hours,
 * restore after reboot, tracking of taps and dismissals, deep links, the image cache and the
 * asset-host lookup. Local time is faked by replacing the default time zone, and tearDown puts the
 * saved zone back so later tests see the real one. Engine is cleared after the game starts, so
 * only each test's own native calls are checked.
 */
package com.solsatra.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.solsatra.android.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import engine.Engine;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    /**
     * Read when the test object is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<MainActivity> game;
    private Context context;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp()
    {
        game = Launcher.startAnswering(1);
        context = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Engine.clear();
    }

    @After
    public void tearDown()
    {
        TimeZone.setDefault(zone);
    }

    /** Makes the local clock read hh:mm (give or take the current minute's seconds). */
    private static void localTime(int hour, int minute)
    {
        // Example: at 10:15 UTC utcMinutes is 615; asking for 12:00 gives an offset of 720 - 615 =
        // 105 minutes, so the local clock reads 12:00. The offset may be negative, and
        // SimpleTimeZone takes it in milliseconds.
        long utcMinutes = (System.currentTimeMillis() / 60_000) % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute - utcMinutes) * 60_000), "test"));
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fireNextAlarm()
    {
        // Fires the earliest scheduled alarm, then idle runs the work its broadcast posted on the
        // main looper.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        shadowOf(alarms).fireAlarm(alarm);
        idle();
    }

    private void push(String id, String fields)
    {
        // Sets the alarm and fires it at once, so each push has shown or been held back before the
        // next one is set.
        LocalPushManager.SetAlarm(id, 60, fields);
        fireNextAlarm();
    }

    private Notification last()
    {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Null when nothing has been shown yet; otherwise the most recently posted notification.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void anAlarmTheEngineSetsShowsItsPushWithImageIconAndSound()
    {
        localTime(12, 0);
        // The image, sound and customIcon fields name resources, which must resolve to the picture
        // extra, the raw sound URI and the drawable id.
        push("7", "{\"subject\":\"Daily gift\",\"body\":\"Your gift is waiting\",\"type\":\"gift\",\"image\":\"pn_image\",\"sound\":\"chime\",\"customIcon\":\"cursor\"}");
        Notification n = last();
        assertEquals("Daily gift", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gift is waiting", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/raw/chime"), n.sound);
        assertEquals(com.solsatra.android.ANMP.GloftD6HM.R.drawable.cursor, n.getSmallIcon().getResId());
        // Notifications must be posted on SimplifiedAndroidUtils' channel.
        assertEquals(SimplifiedAndroidUtils.CHANNEL_ID, n.getChannelId());
    }

    @Test
    public void thePayloadRulesDecideWhatShows()
    {
        localTime(12, 0);
        push("1", "{\"body\":\"no subject\",\"type\":\"gift\"}");
        // A missing subject falls back to the title "Game".
        assertEquals("Game", last().extras.getString(Notification.EXTRA_TITLE));
        push("2", "{\"subject\":\"s\",\"type\":\"gift\"}");
        push("3", "{\"subject\":\"s\",\"body\":\"b\"}");
        // A missing body or a missing type shows nothing, so of the three pushes only the first
        // appears.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        Prefs.setDontDisturbEnable(context, true);
        localTime(23, 30);
        // With don't-disturb on, a push at 23:30 is held back and the count stays 1.
        push("4", "{\"subject\":\"s\",\"body\":\"late\",\"type\":\"gift\"}");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        localTime(8, 0);
        // 8:00 still counts as quiet and 8:01 no longer does, which pins the end of the window.
        assertTrue(DontDisturbPolicy.isDontDisturbeTime(context));
        localTime(8, 1);
        assertFalse(DontDisturbPolicy.isDontDisturbeTime(context));
        Prefs.setDontDisturbEnable(context, false);
        localTime(23, 30);
        // With the setting off, no hour is quiet, including 23:30.
        assertFalse(DontDisturbPolicy.isDontDisturbeTime(context));
    }

    @Test
    public void storedAlarmsAreSetAgainAfterARebootAndAFiredOneIsCancelledAndRecorded()
    {
        localTime(12, 0);
        // The alarm is stored when it is set, which is what lets BOOT_COMPLETED schedule it again.
        LocalPushManager.SetAlarm("9", 3600, "{\"subject\":\"s\",\"body\":\"b\",\"type\":\"gift\"}");
        // the reboot forgets every alarm
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
        AlarmManager after = alarms;
        assertTrue(shadowOf(after).getScheduledAlarms().isEmpty());
        // The broadcast is sent straight to LocalPushReceiver; idle lets it reschedule the stored
        // alarm.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, LocalPushReceiver.class));
        idle();
        assertEquals(1, shadowOf(after).getScheduledAlarms().size());

        alarms = after;
        fireNextAlarm();
        // Firing records the alarm's id under pn_alarm_id.
        assertEquals("9", context.getSharedPreferences(AlarmPrefs.NAME, Context.MODE_PRIVATE).getString("pn_alarm_id", null));
        LocalPushManager.LoadAlarmInfo(context);
        // After firing, LoadAlarmInfo must not schedule the fired alarm again.
        assertTrue(shadowOf(after).getScheduledAlarms().isEmpty());
    }

    private void resume()
    {
        game.pause();
        game.resume();
    }

    @Test
    public void aTapBringsTheGameBackAndTheEngineHearsOfItOnceAndADismissalClearsIt() throws Exception
    {
        localTime(12, 0);
        push("5", "{\"subject\":\"Arena\",\"body\":\"Join\",\"type\":\"event\",\"pn_launch_game\":\"0\",\"id\":\"55\"}");
        // Sends the tap's PendingIntent, which must start MainActivity.
        last().contentIntent.send();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Delivers the started intent to the running game, as the system does for an activity
        // already on top.
        game.newIntent(started);
        resume();
        resume();
        // The first seven calls fix the order: pause and the PN tracking reset, then resume, then
        // the push data as type 2 with the subject, the flag and the launch calls.
        assertEquals(List.of("NativeOnPause()", "nativeResetPNDataTracking()", "NativeUserMusicIsPlaying(false)", "NativeOnResume()",
                "nativeSendPNDataToTracking(2, Arena)", "Tracking.setFlag(17)", "Tracking.onLaunchGame(2)"),
                Engine.calls().subList(0, 7));
        // The second resume must not send the push data again.
        assertFalse(Engine.calls().subList(7, Engine.calls().size()).toString().contains("PN"));

        push("6", "{\"subject\":\"Later\",\"body\":\"b\",\"type\":\"event\"}");
        last().contentIntent.send();
        // A tap followed by a dismissal leaves nothing to report on resume, so the dismissal
        // clears the pending data.
        last().deleteIntent.send();
        idle();
        Engine.clear();
        resume();
        assertFalse(Engine.calls().toString().contains("PN"));
    }

    @Test
    public void aDeepLinkReachesTheEngineAsTypeThreeOnce()
    {
        // A VIEW intent with the game's scheme goes to the engine as type 3 with the full URI.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gloftd6hm://event/42")));
        resume();
        resume();
        // Counted over both resumes, it must appear only once.
        assertEquals(1, Engine.calls().stream().filter(c -> c.equals("nativeSendPNDataToTracking(3, gloftd6hm://event/42)")).count());
    }

    @Test
    public void theImageCacheKeepsImagesWithTheirEtagsAndDropsExpiredOnes()
    {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Saving the bitmap must return something non-null.
        assertNotNull(PNImageHelper.SaveBitmapImageToExternalStorage(context, bitmap, "banner"));
        PNImageHelper.saveAssetEtag(context, "banner", "etag-1");
        assertEquals("etag-1", PNImageHelper.getEtagAssetFromFile(context, "banner"));
        // An unknown name gives the ten-zero default etag.
        assertEquals("0000000000", PNImageHelper.getEtagAssetFromFile(context, "other"));
        assertNotNull(PNImageHelper.LoadBitmapImageFromStorage(context, "banner"));
        // A name containing "../" also gets the default, so it finds no etag outside the cache.
        assertEquals("0000000000", PNImageHelper.getEtagAssetFromFile(context, "../escape"));

        PNImageHelper.loadMap(context);
        // the game's clock (Robolectric's) less eight days
        PNImageHelper.addAsset(context, "banner", ShadowSystem.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        // An asset logged eight days ago counts as expired: the check empties the time log and
        // removes its image.
        PNImageHelper.checkAndRemoveExpiredResouce(context);
        assertTrue(PNImageHelper.getmTimeLog().isEmpty());
        assertEquals(null, PNImageHelper.LoadBitmapImageFromStorage(context, "banner"));
    }

    @Test
    public void theAssetHostIsKeptOnlyFromASuccessfulLookup() throws Exception
    {
        // An array so the handler lambda can read the status the test changes later.
        int[] status = {503};
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer locate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        locate.createContext("/locate", exchange -> {
            byte[] body = (status[0] == 200 ? "assets.test" : "try later").getBytes();
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        locate.start();
        try
        {
            HashMap<String, String> urls = new HashMap<>();
            urls.put("pandora", "http://127.0.0.1:" + locate.getAddress().getPort());
            // Points the pandora environment at the local server by replacing RemoteImageManager's
            // static map.
            ReflectionHelpers.setStaticField(RemoteImageManager.class, "environmentUrls", urls);
            assertNull(RemoteImageManager.GetIrisService(context));
            // A failed lookup returns null and stores nothing, so the next call asks the server
            // again.
            assertFalse(Prefs.get(context).contains("iris_service"));
            status[0] = 200;
            assertEquals("assets.test", RemoteImageManager.GetIrisService(context));
            // Only the successful body is kept, under iris_service.
            assertEquals("assets.test", Prefs.get(context).getString("iris_service", null));
        }
        finally
        {
            // stop(0) closes at once, and it sits in finally so a failed assertion doesn't leave
            // the server running.
            locate.stop(0);
        }
    }
}
