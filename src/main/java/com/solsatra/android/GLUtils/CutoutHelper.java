/*
 * Copies the four safe insets of a display cutout, in pixels, into public final fields once, at
 * construction.
 */
package com.solsatra.android.GLUtils;

import android.view.DisplayCutout;

import com.solsatra.android.MainActivity;

/**
 * The safe insets of the display cutout the activity's window was last laid out with; all 0 when
 * the display has no cutout.
 */
public class CutoutHelper
{
    public final int safeInsetLeft;
    public final int safeInsetTop;
    public final int safeInsetRight;
    public final int safeInsetBottom;

    public CutoutHelper(DisplayCutout cutout, MainActivity activity)
    {
        // A null cutout, as on a display without one, gives 0 on every side, so callers need no
        // null check.
        safeInsetLeft   = cutout != null ? cutout.getSafeInsetLeft() : 0;
        safeInsetTop    = cutout != null ? cutout.getSafeInsetTop() : 0;
        safeInsetRight  = cutout != null ? cutout.getSafeInsetRight() : 0;
        safeInsetBottom = cutout != null ? cutout.getSafeInsetBottom() : 0;
    }
}
