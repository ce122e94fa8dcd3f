/*
 * Holds static device and input flags that other code sets and reads, and keeps the activity the
 * pause and resume hooks need. The hooks run around the native pause and resume: the pre-pause
 * hook hides the soft keyboard, onPause and onResume forward to JNIBridge, and the post-resume
 * hook restores immersive mode. SetActivityRef must be called before these hooks; until then
 * onPreNativePause returns early.
 */
package com.solsatra.android.PackageUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.solsatra.android.GLUtils.LowProfileListener;
import com.solsatra.android.GLUtils.SUtils;

/**
 * Device flags and the lifecycle calls that LifecycleHandler wraps around the plugins.
 */
public class AndroidUtils
{
    /**
     * Set from outside. Together with hardKeyboardHidden it decides HasKeyboardSupport.
     */
    public static boolean isChromeOSDevice = false;
    /** False while a hardware keyboard is attached and open. */
    public static boolean hardKeyboardHidden = true;
    /** While set, MainActivity.onPause does nothing (a system dialog the game opened itself). */
    public static boolean ignorePause = false;
    /** Another app's music was playing at the last resume. */
    public static boolean musicActive = false;

    /**
     * Stored by SetActivityRef and null until then.
     */
    private static Activity activity = null;
    private static ViewGroup vKeyboardViewGroup = null;

    public static void SetActivityRef(Activity act)
    {
        activity = act;
    }

    /** Hides the soft keyboard before the game stops. */
    public static void onPreNativePause()
    {
        if (activity == null || activity.getWindow() == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // The decor view's window token names the window whose soft keyboard is hidden.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void onPause()
    {
        JNIBridge.NativeOnPause();
    }

    public static void onPostNativePause()
    {
    }

    public static void onPreNativeResume()
    {
    }

    public static void onResume()
    {
        JNIBridge.NativeOnResume();
    }

    /** Hides the system bars again once the game runs. */
    public static void onPostNativeResume()
    {
        LowProfileListener.ActivateImmersiveMode(activity);
    }

    /** Keys go to the engine as a keyboard's on Chrome OS, or while a hardware keyboard is open. */
    public static boolean HasKeyboardSupport()
    {
        // Example: on a phone with no hardware keyboard, isChromeOSDevice is false and
        // hardKeyboardHidden is true, so this gives false.
        return isChromeOSDevice || !hardKeyboardHidden;
    }

    public static String GetDeviceModel()
    {
        // Gives the empty string instead of null, so callers never see null.
        return Build.MODEL != null ? Build.MODEL : "";
    }

    /**
     * Reads a boolean from the named preferences through the application context, so it works
     * before any activity is set.
     */
    public static boolean GetPreferenceBool(String key, String prefsName, boolean defaultValue)
    {
        // The argument order differs here: SUtils takes the default before the preferences name.
        return SUtils.getPreferenceBoolean(key, defaultValue, prefsName);
    }

    /** The view group the virtual keyboard is shown in: the main layout, or the second screen's. */
    public static void ChangeVKeyboardViewGroup(ViewGroup viewGroup)
    {
        vKeyboardViewGroup = viewGroup;
    }
}
