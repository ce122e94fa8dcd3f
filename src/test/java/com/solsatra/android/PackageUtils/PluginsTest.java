/*
 * Robolectric tests that start the main activity through Launcher.startAnswering(1) and check,
 * through Engine's ordered call log, what the Java plugins pass to the native side. Each measured
 * step is preceded by Engine.clear(), so the assertions compare only the calls made by that step.
 * Lifecycle changes go through the ActivityController. Work posted to the main looper only runs
 * when idle() drains it, so a test that posts UI work must idle before it asserts.
 */
package com.solsatra.android.PackageUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.GLUtils.Device;
import com.solsatra.android.GoogleFirebase.GoogleFirebase;
import com.solsatra.android.MainActivity;
import com.solsatra.glads.RequestPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import engine.Engine;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest
{
    /**
     * Created fresh in setUp. Tests pause and resume the activity through it so the plugins see
     * real lifecycle callbacks.
     */
    private ActivityController<MainActivity> game;

    @Before
    public void setUp()
    {
        // Cleared before the launch so the log holds this test's startup calls, which the ordering
        // check in the first test reads.
        Engine.clear();
        game = Launcher.startAnswering(1);
    }

    /**
     * Runs the tasks queued on the main looper, such as the clipboard copy and the loading overlay
     * changes, so their effects exist before the next assertion.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePluginsAttachAndFollowPauseAndResumeInOrder()
    {
        // At startup, AppDetection.init must be logged before NativeInit.
        assertTrue(Engine.calls().indexOf("AppDetection.init(MainActivity)") < Engine.calls().indexOf("NativeInit()"));
        Engine.clear();
        game.pause();
        game.resume();
        // Pause logs only NativeOnPause. Resume first reports whether the user's music is playing
        // (false, because nothing plays here), then NativeOnResume, then the two Tracking calls,
        // in exactly this order.
        assertEquals(List.of("NativeOnPause()", "NativeUserMusicIsPlaying(false)", "NativeOnResume()",
                "Tracking.setFlag(17)", "Tracking.onLaunchGame(2)"), Engine.calls());
    }

    @Test
    public void clipboardArgumentsAndTheNativeLoadingView()
    {
        ClipboardPlugin.CopyToClipboard("gift code 42");
        // The copy is posted, so the looper is drained before pasting; without it the paste would
        // not see the new text.
        idle();
        assertEquals("gift code 42", ClipboardPlugin.PasteFromClipboard());

        // Called before the getters so that they return the values it leaves behind.
        AndroidUtilsPlugin.getArguments();
        assertEquals("-LogCategoryFilter=Installer", AndroidUtilsPlugin.getLogCategoryFilter());
        assertFalse(AndroidUtilsPlugin.getUseDlc());

        AndroidUtilsPlugin.showNativeLoading();
        idle();
        AndroidUtilsPlugin.showNativeLoading(); // shown already: it stays the one overlay
        idle();
        // After two show calls, the lookup still finds a single loading text, showing the loading
        // string.
        TextView text = game.get().findViewById(R.id.loading_text);
        assertEquals(game.get().getString(R.string.loading), text.getText().toString());
        assertTrue(text.isShown());
        AndroidUtilsPlugin.hideNativeLoading();
        AndroidUtilsPlugin.hideNativeLoading();
        // Both hide calls are drained before the check, and the view is gone rather than merely
        // hidden.
        idle();
        assertNull(game.get().findViewById(R.id.loading_text));
    }

    @Test
    public void musicAndAudioFocusReachTheEngine()
    {
        AudioManager audio = (AudioManager) game.get().getSystemService(Context.AUDIO_SERVICE);
        // The listener the game registered at startup, taken from the audio manager shadow's last
        // focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        Engine.clear();
        // A transient loss logs NativeAudioFocusChanged(false), and the gain after it logs
        // NativeAudioFocusChanged(true).
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        game.pause();
        // Pausing abandons focus with the same listener it requested with.
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // Makes the music-active query on resume return true, so the log shows
        // NativeUserMusicIsPlaying(true) and AndroidUtils.musicActive is set.
        shadowOf(audio).setIsMusicActive(true);
        game.resume();
        assertEquals(List.of("NativeAudioFocusChanged(false)", "NativeAudioFocusChanged(true)", "NativeOnPause()",
                "NativeUserMusicIsPlaying(true)", "NativeOnResume()", "Tracking.setFlag(17)", "Tracking.onLaunchGame(2)"), Engine.calls());
        assertTrue(AndroidUtils.musicActive);
    }

    @Test
    public void theAdIdIsAskedForAgainOnEachResumeAndThisDeviceHasNone() throws Exception
    {
        // The ad id lookup finishes off the main thread, so this polls in real time, up to 5000
        // ms, until the status leaves AD_ID_PENDING.
        long end = System.currentTimeMillis() + 5000;
        while (Device.googleAdIdStatus == Device.AD_ID_PENDING && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(Device.AD_ID_UNAVAILABLE, Device.googleAdIdStatus);
        game.pause();
        // Forced to READY while paused, so that a changed status after resume proves resume looked
        // the id up again.
        Device.googleAdIdStatus = Device.AD_ID_READY;
        game.resume();
        assertTrue(Device.googleAdIdStatus != Device.AD_ID_READY);
        assertEquals("", Device.googleAdId);
    }

    @Test
    public void emulatorDetectionFirebaseEventsAndTheStoragePermission()
    {
        Engine.clear();
        assertFalse(EmulatorDetector.IsGameRunOnEmulator());
        // The emulator check reads files through the native NativeReadFileContent call, which
        // shows up in the log.
        assertTrue(Engine.calls().stream().anyMatch(c -> c.startsWith("NativeReadFileContent(")));

        GoogleFirebase.trackEventFirebase("level_end", "win", "level 3", 120L);
        // The last event recorded by the FirebaseAnalytics used in tests holds the name followed
        // by the Action, Label and Value fields.
        assertEquals("level_end Action=win Label=level 3 Value=120",
                FirebaseAnalytics.getInstance(game.get()).events.get(FirebaseAnalytics.getInstance(game.get()).events.size() - 1));

        // setup() runs the permission screen's creation, which requests WRITE_EXTERNAL_STORAGE.
        ActivityController<RequestPermissionActivity> screen = Robolectric.buildActivity(RequestPermissionActivity.class).setup();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);
        // The grant is delivered under request code 701, and the screen then finishes itself.
        screen.get().onRequestPermissionsResult(701, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Checked after destroy: the last logged call is the positive answer passed to the native
        // side.
        assertEquals("nativeRequestPermissionResponse(true)", Engine.calls().get(Engine.calls().size() - 1));
    }
}
