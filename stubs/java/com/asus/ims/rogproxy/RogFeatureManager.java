/*
 * Stand-in for the ASUS ROG phone's vendor API (a device API, not served). It answers as the
 * device it is told to be: by default a phone that is no ROG phone, with no dock. simulate() lets
 * a run or a test play a ROG phone of a generation and its dock; the last refresh rate set is kept
 * in fps.
 */
package com.asus.ims.rogproxy;

import android.content.Context;

public class RogFeatureManager
{
    public enum FPS { _60, _90, _120, _144, _MAX }

    private static int generation = 0;
    private static boolean twinViewDock = false;
    private static boolean desktopDock = false;
    public static FPS fps = null;

    public static void simulate(int rogGeneration, boolean twinView, boolean desktop)
    {
        generation = rogGeneration;
        twinViewDock = twinView;
        desktopDock = desktop;
        fps = null;
    }

    public RogFeatureManager(Context context)
    {
    }

    public boolean isROG() { return generation > 0; }
    public boolean isROGI() { return generation == 1; }
    public boolean isROGII() { return generation == 2; }
    public boolean isROGIII() { return generation == 3; }
    public boolean isTwinViewDock() { return isROG() && twinViewDock; }
    public boolean isDesktopDock() { return isROG() && desktopDock; }

    public void setFps(FPS value)
    {
        fps = value;
    }
}
