/*
 * Passes the activity to native code through one JNI entry point.
 */
package com.solsatra.android;

import android.app.Activity;

/**
 * App detection is the engine's: it is handed the activity it queries the installed apps through.
 */
public class AppDetection
{
    public static native void init(Activity activity);
}
