/*
 * Sets immersive sticky flags on the activity's decor view, once at activation and again on each
 * key press.
 */
package com.solsatra.android.GLUtils;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the game full screen: the status and navigation bars stay hidden, and come back only for
 * a moment when the player swipes them in.
 */
public class LowProfileListener
{
    /**
     * The LAYOUT flags lay the game out as if the bars were absent, so it does not resize when
     * they show. STICKY lets swiped-in bars hide again on their own.
     */
    private static final int IMMERSIVE_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void ActivateImmersiveMode(Activity activity)
    {
        if (activity == null || activity.getWindow() == null) return;
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * A key press (a volume key, for instance) can bring the bars back: hide them again.
     */
    public static void onKeyDown(Activity activity, int keyCode)
    {
        ActivateImmersiveMode(activity);
    }
}
