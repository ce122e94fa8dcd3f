/*
 * Drives an on-screen cursor that a gamepad stick moves and a button clicks. initCursor must run
 * first, since it builds the full-screen container and the ImageViewPointer that every other
 * method touches. Stick events update the stored per-axis deflection and hand it to the view as a
 * direction, and the view then moves itself on each draw. Show, hide and invalidate are posted to
 * the UI thread, so pointerVisible changes only after the posted work runs. Button A presses and
 * releases become native touch down and up at the cursor position, with presses throttled by
 * clickIntervalMs.
 */
package com.solsatra.android.GLUtils.controller;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solsatra.android.ANMP.GloftD6HM.R;
import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.PackageUtils.JNIBridge;

public class ControllerPointer
{
    /**
     * Minimum gap in milliseconds between two accepted presses in isClickKeyReady.
     */
    public static int clickIntervalMs = 500;
    public static FrameLayout pointerContainer;
    private static ViewGroup rootView = null;
    public static ImageViewPointer pointerView;
    public static boolean pointerVisible = false;
    /**
     * Set only when a visible pointer is paused, so resume shows only a pointer that was showing
     * before.
     */
    public static boolean pausedWhileVisible = false;
    /**
     * Last deflection per axis. It is kept across events because each native axis event fills only
     * one axis and leaves the other at zero.
     */
    private static double stickX = 0.0D;
    
    private static double stickY = 0.0D;
    /**
     * Zero means no press has been accepted yet, so the first press always passes the throttle.
     */
    public static long lastClickTime = 0L;
    /**
     * Needs rootView to be set. The container fills the root and the pointer wraps its bitmap.
     */
    private static void createPointerImage()
    {
        pointerContainer = new FrameLayout(SUtils.getActivity());
        pointerView = new ImageViewPointer(SUtils.getActivity(), R.drawable.cursor);
        pointerView.setBackgroundResource(R.drawable.cursor);
        pointerContainer.addView(pointerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = new ImageView(SUtils.getActivity());
        pointerContainer.addView(imageView);
        imageView.setX(0.0F);
        imageView.setY(0.0F);
        // The container matches the root, so the pointer's X and Y are in root-view coordinates.
        rootView.addView(pointerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Centering uses whatever screen size ImageViewPointer holds at this point, and the
        // refresh then clamps the result to it.
        resetCursorPosition();
        refreshCursorImage();
    }
    
    /**
     * Returns the view's left edge, which is also the X sent with touch events, not the visual
     * middle of the bitmap.
     */
    public static float getCursorAxisX()
    {
        return pointerView.getX();
    }
    
    public static float getCursorAxisY()
    {
        return pointerView.getY();
    }
    
    public static boolean isOnClickAnimation()
    {
        return false;
    }
    
    /**
     * hidePointer only posts its work, so pointerVisible stays true until the UI thread runs it.
     */
    public static void pointerOnPause()
    {
        if (pointerVisible)
        {
            pausedWhileVisible = true;
            hidePointer();
        }
    }
    
    public static void pointerOnResume()
    {
        if (pausedWhileVisible)
        {
            pausedWhileVisible = false;
            showPointer();
        }
    }
    
    private static void refreshCursorImage()
    {
        // Clamping runs on the calling thread and also updates ImageViewPointer.screenEdge. Only
        // the invalidate is posted.
        pointerView.clampToScreen();
        SUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ControllerPointer.pointerView.invalidate();
            }
        });
    }
    
    public static void resetCursorPosition()
    {
        pointerView.centerOnScreen();
    }
    
    /**
     * Places the cursor absolutely and then clamps it, so out-of-range values end up at the edge
     * limits.
     */
    public static void setCursorPosition(float x, float y)
    {
        pointerView.setX(x);
        pointerView.setY(y);
        refreshCursorImage();
    }
    
    /**
     * Picks one of three cases. Example: a type 5 event with x 0.5 takes the first branch, sets
     * stickX to 0.5, keeps the earlier stickY, and the cursor keeps moving. A later type 5 event
     * with x 0.01 while stickY is 0.4 takes the second branch, zeroes stickX and keeps moving
     * vertically. If stickY were 0, the else branch stops all motion.
     */
    public static void setCursorPosition(int eventType, double x, double y)
    {
        boolean isRelative = false;
        
        // The 0.03 dead zone filters small stick noise, and magnitudes above 1 are treated as no
        // deflection.
        if ((Math.abs(x) > 0.03F || Math.abs(y) > 0.03F) && Math.abs(x) <= 1.0D && Math.abs(y) <= 1.0D)
        {
            isRelative = true;
            // A zero on this axis leaves the stored value alone, so the other axis's event does
            // not cancel this one.
            if (x != 0.0D)
                stickX = x;
            if (y != 0.0D)
            {
                stickY = y;
            }
            pointerView.setDirection((float) stickX, (float) stickY);
            
        }
        else if ((eventType == 5 && Math.abs(stickY) > 0.03F) || (eventType == 6 && Math.abs(stickX) > 0.03F))
        {
            // Small input on the axis named by eventType, with the other axis still deflected,
            // keeps the cursor moving.
            isRelative = true;
            // the released axis stops; the held one keeps its direction
            if (eventType == 5)
            {
                stickX = 0.0D;
            }
            if (eventType == 6)
            {
                stickY = 0.0D;
            }
            pointerView.setDirection((float) stickX, (float) stickY);
        }
        else
        {
            stickX = 0.0D;
            stickY = 0.0D;
            pointerView.setDirection(0.0F, 0.0F);
        }
        // While moving is true, onDraw keeps stepping the position and invalidating itself.
        pointerView.setMoving(isRelative);
        refreshCursorImage();
    }
    
    public static void showPointer()
    {
        SUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The view's setVisibility override re-centers the cursor, so each show starts at
                // screen center.
                ControllerPointer.pointerView.setVisibility(View.VISIBLE);
                ControllerPointer.refreshCursorImage();
                ControllerPointer.startClickAnimation();
                // Set last on the UI thread, so updateKeyState ignores button A until this runs.
                ControllerPointer.pointerVisible = true;
            }
        });
    }
    
    public static void showPointer(int width, int height)
    {
        // Setting the screen size first lets the centering and clamping in showPointer use the new
        // size and speed.
        ImageViewPointer.setScreenSize(width, height);
        showPointer();
    }
    
    private static void startClickAnimation()
    {
    }
    
    private static void stopClickAnimation()
    {
    }
    
    public static void hidePointer()
    {
        SUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // This also re-centers the cursor through the view's setVisibility override.
                ControllerPointer.pointerView.setVisibility(View.GONE);
                ControllerPointer.refreshCursorImage();
                ControllerPointer.stopClickAnimation();
                ControllerPointer.pointerVisible = false;
            }
        });
    }
    
    /**
     * Returns 0 while hidden. Otherwise it returns the code from the last clamp: 1 left, 2 right,
     * 3 top, 4 bottom. Later checks overwrite earlier ones.
     */
    public static int inScreenEdge()
    {
        if (pointerVisible)
        {
            return ImageViewPointer.screenEdge;
        }
        
        return 0;
    }
    
    
    public static void initCursor(Activity activity, ViewGroup root)
    {
        rootView = root;
        createPointerImage();
        // The cursor starts hidden until showPointer is called.
        hidePointer();
    }
    
    /**
     * Records the time whenever it accepts a press. With 500 ms, presses at 1000, 1300 and 1500 ms
     * return true, false and true.
     */
    public static boolean isClickKeyReady()
    {
        long now = System.currentTimeMillis();
        if (lastClickTime == 0L || now - lastClickTime >= clickIntervalMs)
        {
            lastClickTime = now;
            return true;
        }
        
        return false;
    }
    /**
     * True between a sent touch down and its touch up. It lets the release bypass the throttle.
     */
    public static boolean clickKeyDown = false;
    
    /**
     * Simular un clic en función de lo que se tenga programado
     * @param keyCode
     *            Código descriptor de lo que se emula en la APK.
     * @param pressed
     *            Dato que describe si está presionado o no el(los) elemento(s).
     */
    public static boolean updateKeyState(int keyCode, boolean pressed)
    {
        // A press sends touch down (0) and a release sends touch up (2), both at the pointer's
        // top-left coordinates. Repeated presses while held are ignored. While held, a release
        // skips the throttle; a release with no press held sends nothing.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_A && pointerVisible)
        {
            if (clickKeyDown || (pressed && isClickKeyReady()))
            {
                // Coordinates are truncated to whole pixels before they go to the native touch
                // call.
                int posX = (int) pointerView.getX();
                int posY = (int) pointerView.getY();
                if (pressed && !clickKeyDown)
                {
                    JNIBridge.NativeOnTouch(0, posX, posY, 0);
                    
                    clickKeyDown = true;
                    return true;
                }
                
                else if (!pressed)
                {
                    //si no está presionado
                    
                    JNIBridge.NativeOnTouch(2, posX, posY, 0);
                    
                    startClickAnimation();
                    clickKeyDown = false;
                    return true;
                }
            }
        }
        
        // Returns false for other keys, a hidden pointer, a throttled press or a repeated press
        // while held.
        return false;
    }
}
