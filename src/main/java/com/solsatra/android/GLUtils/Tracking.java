/*
 * Declares two native calls into the engine: one sets a tracking flag, the other reports how the
 * game was launched.
 */
package com.solsatra.android.GLUtils;

/**
 * The engine's tracking: flags for the next reports, and the launch report.
 */
public class Tracking
{
    public static native void setFlag(int flag);

    public static native void onLaunchGame(int launchType);
}
