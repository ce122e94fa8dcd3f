/*
 * Static entry points that forward to ControllerPointer. They show, hide and re-center the cursor,
 * report its position and edge state, and turn axis events into cursor movement or button A
 * clicks.
 */
package com.solsatra.android.GLUtils.controller;

import android.view.KeyEvent;

public class NativeBridgeControllerPointer
{
	public NativeBridgeControllerPointer()
	{
	}

	public static void NativeResetControllerPointerPosition()
	{
		ControllerPointer.resetCursorPosition();
	}

	public static void NativeShowControllerPointer(int scrWidth, int scrHeight)
	{
		ControllerPointer.showPointer(scrWidth, scrHeight);
	}

	public static void NativeHideControllerPointer()
	{
		ControllerPointer.hidePointer();
	}

	public static int NativeInScreenEdge()
	{
		return ControllerPointer.inScreenEdge();
	}

	/**
	 * Axis 5 carries X and axis 6 carries Y, with the other axis passed as zero. Axis 14 is button
	 * A, where exactly 1.0 is a press and any other value a release. For example, axis 6 with 0.7
	 * calls setCursorPosition(6, 0, 0.7). Other codes are ignored.
	 */
	public static void NativeUpdateControllerPointerPosition(int axisCode, double value)
	{
		double xValue = 0.0D;
		double yValue = value;

		if (axisCode == 5)
		{
			xValue = value;
			yValue = 0.0D;
		}

		if (axisCode == 5 || axisCode == 6)
		{
			ControllerPointer.setCursorPosition(axisCode, xValue, yValue);
		}

		if (axisCode == 14)
		{
			if (value == 1.0D)
			{
				ControllerPointer.updateKeyState(KeyEvent.KEYCODE_BUTTON_A, true);
			}
			else
			{
				ControllerPointer.updateKeyState(KeyEvent.KEYCODE_BUTTON_A, false);
			}
		}
	}

	/**
	 * Get the apk motion
	 * @return Motion eje X
	 */
	public static float getCursorAxisX()
	{
		return ControllerPointer.getCursorAxisX();
	}

	/**
	 * Get the apk motion
	 * @return Motion eje Y
	 */
	public static float getCursorAxisY()
	{
		return ControllerPointer.getCursorAxisY();
	}
}
