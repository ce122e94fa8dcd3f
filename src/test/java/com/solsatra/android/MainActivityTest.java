/*
 * Runs MainActivity under Robolectric through its start-up handshake with the installer screen and
 * checks which engine calls follow. Launcher.tap starts the activity, which asks the installer for
 * a result, and only result 1 initialises the engine. Input, lifecycle, broadcasts and settings
 * are then checked as ordered Engine.calls entries. setUp clears the engine log and puts
 * RogFeatureManager and the AndroidUtils flags into a known state, because tests change them.
 */
package com.solsatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.asus.ims.rogproxy.RogFeatureManager;
import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.GLUtils.controller.NativeBridgeHIDControllers;
import com.solsatra.android.PackageUtils.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import engine.Engine;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private ActivityController<MainActivity> game;

    @Before
    public void setUp()
    {
        Engine.clear();
        // Every test begins with ROG level 0, no ChromeOS and the hard keyboard hidden, so input
        // routing and refresh-rate results don't depend on an earlier test.
        RogFeatureManager.simulate(0, false, false);
        AndroidUtils.isChromeOSDevice = false;
        AndroidUtils.hardKeyboardHidden = true;
    }

    private void startWithInstallerResult(int code)
    {
        // Launcher.startAnswering both starts the activity and answers the installer's request
        // with the given code.
        game = Launcher.startAnswering(code);
    }

    private static MotionEvent touch(int action, float x, float y)
    {
        // Builds a single-pointer event stamped with the current uptime and no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void installerResultOneBringsUpTheEngineWithItsSurfaceAndOrientation()
    {
        game = Launcher.tap();
        // Before anything reaches the engine, the activity starts the installer for a result with
        // request code 100.
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        assertEquals("com.solsatra.android.installer.GameInstaller", asked.intent.getComponent().getClassName());
        // The activity is paused and stopped while the installer is on top, before the result is
        // handed back.
        game.pause().stop();
        Launcher.handBack(game, asked.intent, 1, null);
        // The surface reports its size only once the window is shown, so NativeSurfaceChanged
        // needs this step.
        Launcher.showWindow(game);
        List<String> calls = Engine.calls();
        assertTrue(calls.contains("NativeInit()"));
        int w = game.get().getResources().getDisplayMetrics().widthPixels;
        int h = game.get().getResources().getDisplayMetrics().heightPixels;
        // The surface size sent to the engine, as the last two arguments, must match the display
        // metrics exactly.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("NativeSurfaceChanged(") && c.endsWith(", " + w + ", " + h + ")")));
        // the manifest asks for landscape: the window is wider than high, and the engine is told so
        assertTrue(w > h);
        assertTrue(calls.contains("SetOrientation(" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE + ")"));
        assertTrue(calls.contains("NativeOnResume()"));
    }

    @Test
    public void anyOtherInstallerResultEndsTheGame()
    {
        // Result 0 finishes the activity and kills the process without initialising the engine.
        startWithInstallerResult(0);
        assertTrue(game.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(Engine.calls().contains("NativeInit()"));
    }

    @Test
    public void touchesKeysMouseAndControllerReachTheEngineOnlyOnceItIsReady()
    {
        game = Launcher.tap();
        // Without an installer answer the engine is not ready, so these events produce no engine
        // calls.
        game.get().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Engine.calls().isEmpty());
        game.get().finish();

        startWithInstallerResult(1);
        Engine.clear();
        game.get().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back arrives as key code 4, with true for down and false for up.
        game.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        AndroidUtils.hardKeyboardHidden = false; // a keyboard and mouse are attached
        MotionEvent hover = touch(MotionEvent.ACTION_HOVER_MOVE, 5, 6);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        // A hover from a mouse source reaches the engine as a mouse move with its coordinates,
        // once the hard keyboard is not hidden.
        game.get().onGenericMotionEvent(hover);

        // Registering the controller listener sends NativeControllerConnected. While it is
        // registered, gamepad keys and joystick axes go to NativeHandleInputEvents instead of key
        // actions.
        NativeBridgeHIDControllers.NativeListenerRegistered(0);
        KeyEvent button = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD);
        // Button A is reported by its key code 96, with value 1.0 for a press.
        game.get().onKeyDown(KeyEvent.KEYCODE_BUTTON_A, button);
        MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] stick = {new MotionEvent.PointerCoords()};
        stick[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        // A joystick move with AXIS_X at 0.5 is reported as axis 0 with that value.
        game.get().onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, pointer, stick, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
        NativeBridgeHIDControllers.NativeListenerUnRegistered();

        List<String> calls = Engine.calls();
        assertEquals("NativeOnTouch(0, 10.0, 20.0, 0)", calls.get(0));
        assertEquals("NativeKeyAction(4, true)", calls.get(1));
        assertEquals("NativeKeyAction(4, false)", calls.get(2));
        assertEquals("NativeMouseMoveAction(5.0, 6.0)", calls.get(3));
        assertTrue(calls.get(4).startsWith("NativeControllerConnected("));
        assertEquals("NativeHandleInputEvents(96, 1.0)", calls.get(5));
        assertEquals("NativeHandleInputEvents(0, 0.5)", calls.get(6));
        assertEquals("NativeControllerDisconnected()", calls.get(7));
    }

    @Test
    public void pauseAndResumeReachTheEngineAndAFinishingGameRestarts()
    {
        startWithInstallerResult(1);
        NativeBridgeHIDControllers.NativeListenerRegistered(0);
        Engine.clear();
        game.pause();
        // the controller plugin paused the listener before the engine was told
        game.get().onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD));
        // Only the pause reaches the engine, and the button press made while paused is not
        // forwarded.
        assertEquals(List.of("NativeOnPause()"), Engine.calls());
        game.resume();
        assertTrue(Engine.calls().contains("NativeOnResume()"));
        NativeBridgeHIDControllers.NativeListenerUnRegistered();

        // With a relaunch pending, the next pause schedules an alarm and kills the process.
        game.get().setRelaunchPending(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        game.pause();
        AlarmManager alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void networkBatteryAndDockChangesReachTheEngine()
    {
        startWithInstallerResult(1);
        Engine.clear();
        // The connectivity broadcast sends the type that SUtils.CheckConnectionType computes, so
        // the expected call is built from the same method.
        game.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Level 40 on a scale of 80 is reported as 50 percent.
        game.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80));
        game.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // The dock event sends no engine call; the dock state is only kept and read back through
        // getDongleType.
        game.get().sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, 7));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(List.of("SetConnectionType(" + SUtils.CheckConnectionType() + ")",
                "SetBatteryInfo(true, true, false, 50)", "NotifyLowBattery()"), Engine.calls());
        assertEquals(7, game.get().getDongleType());
    }

    @Test
    public void deviceAndWindowChangesAndSettings()
    {
        // ROG level 2 is simulated before start, and getRogLevel reads it back below.
        RogFeatureManager.simulate(2, false, false);
        startWithInstallerResult(1);
        MainActivity activity = game.get();
        Engine.clear();

        // onTrimMemory passes its level through unchanged.
        activity.onTrimMemory(15);
        AndroidUtils.isChromeOSDevice = true;
        Configuration keyboardOpen = new Configuration(activity.getResources().getConfiguration());
        keyboardOpen.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        activity.onConfigurationChanged(keyboardOpen);
        // The same keyboard-open configuration delivered twice gives one callback, so only a
        // change in keyboard state is reported.
        activity.onConfigurationChanged(keyboardOpen);
        assertEquals(List.of("NotifyTrimMemory(15)", "TriggerHardKeyboardConnectionCallback(true)"), Engine.calls());

        activity.setScreenKeepOnAsync(false);
        // Keep-screen-on is applied to the game's SurfaceView, found by walking the decor view.
        assertFalse(Launcher.findSurfaceView(activity.getWindow().getDecorView()).getKeepScreenOn());

        // A request for 100 leaves the ROG manager at its 120 setting.
        activity.setRefreshRate(100);
        assertEquals(RogFeatureManager.FPS._120, RogFeatureManager.fps);
        assertEquals(2, activity.getRogLevel());

        activity.setExtraScreenEnabled(false);
        // The extra-screen choice is stored as a shared preference. It is read here with a true
        // default, so false can only come from the write.
        assertFalse(SUtils.getPreferenceBoolean("EXTRA_SCREEN_ENABLED", true, "EXTRA_SCREEN_SETTINGS_SHARED_PREFS"));

        activity.moveToBack();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
