/*
 * Exercises the on-screen controller pointer. The native bridge shows it on a 1000 by 500 area.
 * Axis updates set a velocity that each drawn frame applies. A trigger axis turns into a click,
 * sent to the engine as touch calls. ControllerPointer's static fields carry this state between
 * calls, so setUp resets the click throttle and key state before each test.
 */
package com.solsatra.android.GLUtils.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import engine.Engine;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ControllerPointerTest
{
    @Before
    public void setUp()
    {
        // Showing the pointer is posted to the main looper and only takes effect after idle.
        // Resetting lastClickTime lets the throttle treat the first click as ready.
        Launcher.startAnswering(1);
        NativeBridgeControllerPointer.NativeShowControllerPointer(1000, 500);
        shadowOf(Looper.getMainLooper()).idle();
        ControllerPointer.lastClickTime = 0;
        ControllerPointer.clickKeyDown = false;
        Engine.clear();
    }

    /** One frame of the pointer's movement loop. */
    private static void frame()
    {
        // Drawing the view runs one step of movement, so each call moves the cursor by the current
        // per-frame offset.
        ControllerPointer.pointerView.draw(new Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void thePointerShowsMovesWithTheStickClicksAndHides()
    {
        assertEquals(View.VISIBLE, ControllerPointer.pointerView.getVisibility());
        float x = ControllerPointer.getCursorAxisX(), y = ControllerPointer.getCursorAxisY();

        // Axis 5 drives x. A value of 0.5 moves the cursor 5 pixels per frame, so the speed is ten
        // times the axis value.
        NativeBridgeControllerPointer.NativeUpdateControllerPointerPosition(5, 0.5);
        frame();
        assertEquals(x + 5, ControllerPointer.getCursorAxisX(), 0.01);
        assertEquals(y, ControllerPointer.getCursorAxisY(), 0.01);

        // Axis 14 pressed to 1.0 and released to 0.0 makes one click at the cursor's whole-pixel
        // position, sent as a mouse click action followed by two touch calls.
        NativeBridgeControllerPointer.NativeUpdateControllerPointerPosition(14, 1.0);
        NativeBridgeControllerPointer.NativeUpdateControllerPointerPosition(14, 0.0);
        int px = (int) ControllerPointer.getCursorAxisX(), py = (int) ControllerPointer.getCursorAxisY();
        assertEquals(List.of("NativeMouseClickAction(10, false)", "NativeOnTouch(0, " + px + ".0, " + py + ".0, 0)",
                "NativeOnTouch(2, " + px + ".0, " + py + ".0, 0)"), Engine.calls());

        NativeBridgeControllerPointer.NativeHideControllerPointer();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ControllerPointer.pointerView.getVisibility());
        assertFalse(ControllerPointer.pointerVisible);
    }

    @Test
    public void releasingOneAxisKeepsTheOtherHeld()
    {
        NativeBridgeControllerPointer.NativeUpdateControllerPointerPosition(5, 0.5);
        // Axis 6 drives y, with -0.4 giving 4 pixels up per frame. Releasing x leaves the y
        // velocity in place.
        NativeBridgeControllerPointer.NativeUpdateControllerPointerPosition(6, -0.4);
        NativeBridgeControllerPointer.NativeUpdateControllerPointerPosition(5, 0.0); // x released, y still up
        float x = ControllerPointer.getCursorAxisX(), y = ControllerPointer.getCursorAxisY();
        frame();
        assertEquals(x, ControllerPointer.getCursorAxisX(), 0.01);
        assertEquals(y - 4, ControllerPointer.getCursorAxisY(), 0.01);

        NativeBridgeControllerPointer.NativeUpdateControllerPointerPosition(6, 0.0); // both released
        frame();
        assertEquals(y - 4, ControllerPointer.getCursorAxisY(), 0.01);
        NativeBridgeControllerPointer.NativeUpdateControllerPointerPosition(5, 0.5); // no old y left
        frame();
        // Only x moves: the y velocity was cleared when both axes were released, and a new x value
        // does not restore it.
        assertEquals(x + 5, ControllerPointer.getCursorAxisX(), 0.01);
        assertEquals(y - 4, ControllerPointer.getCursorAxisY(), 0.01);
    }

    @Test
    public void thePointerStopsAtTheScreenEdgesAndClicksAreThrottled()
    {
        // inScreenEdge answers 1 past the left edge, 2 past the right and 4 past the bottom. The
        // cursor is pulled back inside, which keeps y below 500.
        ControllerPointer.setCursorPosition(-500f, 250f);
        assertEquals(1, ControllerPointer.inScreenEdge());
        ControllerPointer.setCursorPosition(5000f, 250f);
        assertEquals(2, ControllerPointer.inScreenEdge());
        ControllerPointer.setCursorPosition(500f, 5000f);
        assertEquals(4, ControllerPointer.inScreenEdge());
        assertTrue(ControllerPointer.getCursorAxisY() < 500);

        // The first click since lastClickTime was reset is ready, and an immediate second one is
        // throttled.
        assertTrue(ControllerPointer.isClickKeyReady());
        assertFalse(ControllerPointer.isClickKeyReady());
        // Pausing hides the pointer, after which inScreenEdge reports 0; resuming makes it visible
        // again.
        ControllerPointer.pointerOnPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ControllerPointer.inScreenEdge());
        ControllerPointer.pointerOnResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ControllerPointer.pointerVisible);
    }
}
