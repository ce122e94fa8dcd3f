/*
 * Filters input events down to game controllers and forwards them to the engine through
 * NativeBridgeHIDControllers. Every handler first passes through accept, which checks the
 * listening and paused flags and the event source, and reports a connect whenever the device name
 * differs from the last one seen. The handlers return true when the engine took the event and
 * false when it was ignored. All state is static, so it is shared by every controller. Motion
 * events send only the axes whose value changed since the last send.
 */
package com.solsatra.android.GLUtils.controller;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Hands game-controller input to the engine while the engine listens for it (between
 * StartControllerListener and StopControllerListener, and not while paused). Buttons go as their
 * Android key code with 1 for pressed and 0 for released; sticks, triggers and the d-pad hat go
 * as their Android axis id with the axis value, each time the value changes. The first event of a
 * controller tells the engine its name.
 */
public class StandardHIDController
{
    /**
     * Axis ids read from each motion event. lastAxisValues[i] holds the last value sent for
     * AXES[i], so the order of this array is what pairs the two.
     */
    private static final int[] AXES = {
        MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
        MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER
    };

    private static boolean listening = false;
    private static boolean paused = false;
    /**
     * Name of the last controller reported as connected. Null means none is reported yet, so the
     * next accepted event reports a connect.
     */
    private static String connectedController = null;
    /**
     * Starts at all zeros, so an axis resting at 0.0 is not sent until it first moves. There is
     * one slot per axis for all controllers together.
     */
    private static final float[] lastAxisValues = new float[AXES.length];

    /**
     * Also clears paused, so a listener that was paused before a stop starts again unpaused.
     */
    public static void StartControllerListener(int type)
    {
        listening = true;
        paused = false;
    }

    public static void StopControllerListener()
    {
        listening = false;
        if (connectedController != null)
        {
            connectedController = null;
            // Clearing the name here means that, after a restart, the first accepted event reports
            // a connect again.
            NativeBridgeHIDControllers.NativeControllerDisconnected();
        }
    }

    public static void PauseControllerListener()
    {
        paused = true;
    }

    public static void ResumeControllerListener()
    {
        paused = false;
    }

    private static boolean isController(int source)
    {
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    /** True when the event is a controller's and the engine listens; tells it a new controller. */
    private static boolean accept(InputEvent event)
    {
        if (!listening || paused || event == null || !isController(event.getSource())) return false;

        InputDevice device = event.getDevice();
        // A device the system no longer resolves is named by its id; for example, id 7 gives
        // "controller 7".
        String name = device != null ? device.getName() : "controller " + event.getDeviceId();
        // Moving between two controllers reports a connect each time the name changes. No
        // disconnect is sent for the one left behind.
        if (!name.equals(connectedController))
        {
            connectedController = name;
            NativeBridgeHIDControllers.NativeControllerConnected(name);
        }
        return true;
    }

    public static boolean HandleInputEventPressed(KeyEvent event)
    {
        if (!accept(event)) return false;
        // Auto-repeat events of a held button are consumed but not forwarded, so the engine sees
        // one press per physical press.
        if (event.getRepeatCount() == 0)
        {
            NativeBridgeHIDControllers.NativeHandleInputEvents(event.getKeyCode(), 1.0D);
        }
        return true;
    }

    public static boolean HandleInputEventReleased(KeyEvent event)
    {
        if (!accept(event)) return false;
        NativeBridgeHIDControllers.NativeHandleInputEvents(event.getKeyCode(), 0.0D);
        return true;
    }

    public static boolean HandleMotionEvent(MotionEvent event)
    {
        // Only ACTION_MOVE is forwarded. Other motion actions return false, although accept may
        // already have reported a connect.
        if (!accept(event) || event.getActionMasked() != MotionEvent.ACTION_MOVE) return false;

        for (int i = 0; i < AXES.length; i++)
        {
            float value = event.getAxisValue(AXES[i]);
            // The floats are compared exactly, so any change, however small, is sent.
            if (value != lastAxisValues[i])
            {
                lastAxisValues[i] = value;
                NativeBridgeHIDControllers.NativeHandleInputEvents(AXES[i], value);
            }
        }
        return true;
    }
}
