/*
 * Declares native callbacks for controller connect, disconnect and input events. It forwards
 * listener registration and unregistration to StandardHIDController.
 */
package com.solsatra.android.GLUtils.controller;

public class NativeBridgeHIDControllers
{
	public static native void NativeControllerConnected(String deviceName);

	public static native void NativeControllerDisconnected();

	public static native void NativeHandleInputEvents(int button, double value);

	public static void NativeListenerRegistered(int type)
	{
		StandardHIDController.StartControllerListener(type);
	}

	public static void NativeListenerUnRegistered()
	{
		StandardHIDController.StopControllerListener();
	}
}
