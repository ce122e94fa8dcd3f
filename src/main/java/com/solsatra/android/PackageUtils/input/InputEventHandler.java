/*
 * Turns Android key, generic-motion and touch events into calls on the native bridge, returning
 * true when an event is consumed. Each handler first offers the event to the HID controller. When
 * AndroidUtils reports keyboard support, it then forwards keys and mouse input wholesale;
 * otherwise only Back and Menu keys and touch phases reach native code. handleTouchEvent hands
 * mouse-sourced events to handleMouseEvent, which turns button changes into touch and click calls.
 * The two button flags and lastTouchTime persist between calls, so the mouse and touch paths share
 * one down time that holds back early move reports.
 */
package com.solsatra.android.PackageUtils.input;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GLUtils.SUtils;
import com.solsatra.android.GLUtils.controller.StandardHIDController;
import com.solsatra.android.PackageUtils.AndroidUtils;
import com.solsatra.android.PackageUtils.JNIBridge;
import com.solsatra.popupslib.PopUpsManager;

public class InputEventHandler
{
	/**
	 * Time in ms of the latest touch-began report, set by both the touch and left-button paths;
	 * moves arriving within 90 ms of it send no touch-moved report.
	 */
	private long lastTouchTime = 0;
	/**
	 * Last left and right button states sent to native code; handleMouseEvent sends a click only
	 * when an event's state differs, so repeated events with the same state send no duplicate
	 * clicks.
	 */
	boolean primaryButtonDown = false;
	boolean secondaryButtonDown = false;
	
	public boolean handleKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// Let the HID controller handle the key press first
		if (StandardHIDController.HandleInputEventPressed(keyEvent))
			return true;
		
		// Handle Keyboard
		if (AndroidUtils.HasKeyboardSupport())
		{
			// With keyboard support every key press is forwarded and consumed, so the Back/Menu
			// switch below is reached only on devices without it.
			JNIBridge.NativeKeyAction(keyCode, true);
			return true;
		}
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			{
				JNIBridge.NativeKeyAction(keyCode, true);
				return true;
			}
		}
		// Returning false reports the key as not consumed.
		return false;
	}
	
	public boolean handleGenericMotion(MotionEvent motionEvent)
	{
		// Let the HID controller handle the motion first
		if (StandardHIDController.HandleMotionEvent(motionEvent))
			return true;
		
		// User mice on non touch devices
		if (AndroidUtils.HasKeyboardSupport())
		{
			// Only events whose source equals exactly the mouse source constant are handled here,
			// and only their hover moves and wheel scrolls.
			if (motionEvent.getSource() == InputDevice.SOURCE_MOUSE)
			{
				int pointerCount = motionEvent.getPointerCount();
				// Masking strips the pointer index bits so the action can be compared with the
				// constants.
				int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
				
				switch (action)
				{
					case MotionEvent.ACTION_HOVER_MOVE:
					{
						// Hover events with more than one pointer are consumed without a move
						// report.
						if (pointerCount == 1)
							JNIBridge.NativeMouseMoveAction(motionEvent.getX(), motionEvent.getY());
						return true;
					}

				 	case MotionEvent.ACTION_SCROLL:
				 	{
				 		// Only the vertical wheel axis is reported; its value is passed as is.
				 		JNIBridge.NativeMouseWheelAction(motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL));
				 		return true;
				 	}					 	
				}
			}
		}
		return false;
	}
	
	public boolean handleKeyUp(int keyCode, KeyEvent keyEvent)
	{
		// Releases go to the HID controller first, in the same order as handleKeyDown.
		if(StandardHIDController.HandleInputEventReleased(keyEvent))
			return true;
		
		// If the popup manager consumes the Back release, native code still gets the release for
		// the press it received in handleKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK && PopUpsManager.GetInstance().handleBackKey())
		{
			JNIBridge.NativeKeyAction(keyCode, false);
			return true;
		}

		if(AndroidUtils.HasKeyboardSupport())
		{
			JNIBridge.NativeKeyAction(keyCode, false);
			return true;
		}
		else
		{
			// Without keyboard support only Back and Menu releases are forwarded and consumed.
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
			{
				JNIBridge.NativeKeyAction(keyCode, false);
				return true;
			}
			default:
			{
				// The override is read again on each release of any other key.
				String setting = SUtils.getOverriddenSetting("/sdcard/Android/data/com.solsatra.android.ANMP.GloftD6HM/files/qaTestingConfigs.txt",
						"LANGUAGE_WITH_VOLUME");
				// Volume keys trigger a native volume action only when the override returns
				// exactly "1"; a null result sends nothing. The event still returns false either
				// way.
				if(setting != null && setting.equals("1") && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP))
					JNIBridge.NativeVolumeAction(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
			}
			}
		}
		return false;
	}
	
	// Touch phases: 0 = began, 1 = moved, 2 = ended, 3 = canceled
	// Mouse buttons: 0 = left, 1 = right
	public boolean handleMouseEvent(MotionEvent event) {
		// Index and id of the pointer that changed; down and up reports use them, while move
		// reports read every pointer.
		final int actionIndex = event.getActionIndex();
		final int pointerId   = event.getPointerId(actionIndex);

		final int action      = event.getActionMasked();

		// Button state comes from the event and is compared with the stored flags, so a down or up
		// action that changes no button sends nothing for it.
		final boolean primaryIsPressed   = event.isButtonPressed(MotionEvent.BUTTON_PRIMARY);
		final boolean secondaryIsPressed = event.isButtonPressed(MotionEvent.BUTTON_SECONDARY);
		final boolean tertiaryIsPressed  = event.isButtonPressed(MotionEvent.BUTTON_TERTIARY);
		// primary = left; secondary = right; tertiary = middle

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// A left-button change reports touch began at the changing pointer, then the
				// click, and records the state; a right-button change sends only a click.
				if (primaryIsPressed != primaryButtonDown) {
					lastTouchTime = System.currentTimeMillis();

					JNIBridge.NativeOnTouch(0, event.getX(actionIndex), event.getY(actionIndex), pointerId);
					JNIBridge.NativeMouseClickAction(0, primaryIsPressed);

					primaryButtonDown = primaryIsPressed;
				}

				if (secondaryIsPressed != secondaryButtonDown) {
					JNIBridge.NativeMouseClickAction(1, secondaryIsPressed);

					secondaryButtonDown = secondaryIsPressed;
				}
				return true;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{
				// A left-button release reports touch ended plus the click release.
				if (primaryIsPressed != primaryButtonDown) {
					JNIBridge.NativeOnTouch(2, event.getX(actionIndex), event.getY(actionIndex), pointerId);
					JNIBridge.NativeMouseClickAction(0, primaryIsPressed);

					primaryButtonDown = primaryIsPressed;
				}

				if (secondaryIsPressed != secondaryButtonDown) {
					JNIBridge.NativeMouseClickAction(1, secondaryIsPressed);
					secondaryButtonDown = secondaryIsPressed;
				}
				return true;
			}

			// Cancel sends a release for each button still marked down.
			case MotionEvent.ACTION_CANCEL: {
				if (secondaryButtonDown) {
					JNIBridge.NativeMouseClickAction(1, false);
					secondaryButtonDown = secondaryIsPressed;
				}

				if (primaryButtonDown) {
					JNIBridge.NativeMouseClickAction(0, false);
					primaryButtonDown = primaryIsPressed;
				}
				return true;
			}

			case MotionEvent.ACTION_MOVE: {
				// Right-button changes are picked up on moves too; left-button changes are not
				// checked here.
				if (secondaryIsPressed != secondaryButtonDown) {
					JNIBridge.NativeMouseClickAction(1, secondaryIsPressed);
					secondaryButtonDown = secondaryIsPressed;
				}

				//mouse position
				JNIBridge.NativeMouseMoveAction(event.getX(), event.getY());

                //same as touch
                if (primaryIsPressed) {
                    // While left is held, each move sends a left press again and, once the 90 ms
                    // delay has passed, a touch-moved report per pointer. For example, with a down
                    // at 1000 ms, a move at 1050 ms gives a delta of 50 and no report, while one
                    // at 1100 ms gives 100 and reports.
                    JNIBridge.NativeMouseClickAction(0, true);

                    final long now = System.currentTimeMillis();
                    final long delta = now - lastTouchTime;

                    for (int i = 0; i < event.getPointerCount (); i++) {
                        if (delta > 90) {
                            JNIBridge.NativeOnTouch(1, event.getX(i), event.getY(i), event.getPointerId(i));
                        }
                    }
                }

				return true;
			}
		}
		return false;
	}
	

	public boolean handleTouchEvent(MotionEvent motionEvent)
	{
		// The button-tracking path is used only on keyboard-capable devices; otherwise mouse input
		// is handled as plain touch.
		if(AndroidUtils.HasKeyboardSupport() && motionEvent.getSource() == InputDevice.SOURCE_MOUSE)
			return handleMouseEvent(motionEvent);

		int actionIndex = motionEvent.getActionIndex();
		int pointerId = motionEvent.getPointerId(actionIndex);
		
		int action = motionEvent.getActionMasked();
		
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// Each new finger resets the shared timer, so a second finger going down also
				// holds back moves of the first for 90 ms.
				lastTouchTime = System.currentTimeMillis();
				JNIBridge.NativeOnTouch(0, motionEvent.getX(actionIndex), motionEvent.getY(actionIndex), pointerId);
				return true;
			}
			
			case MotionEvent.ACTION_MOVE:
			{
				final long now = System.currentTimeMillis();
				final long delta = now - lastTouchTime;
				
				// One move event carries every active pointer, so each gets its own moved report,
				// and all are held back while the delta is 90 ms or less.
				for (int i = 0; i < motionEvent.getPointerCount (); i++)
				{
					if (delta > 90)
					{
						JNIBridge.NativeOnTouch(1, motionEvent.getX(i), motionEvent.getY(i), motionEvent.getPointerId(i));
					}
				}
				return true;
			}
			
			case MotionEvent.ACTION_CANCEL:
			{
				for (int i = 0; i < motionEvent.getPointerCount (); i++)
				{
					// Cancel ends every pointer in the event.
					JNIBridge.NativeOnTouch(3, motionEvent.getX(i), motionEvent.getY(i), motionEvent.getPointerId(i));
				}
				return true;
			}
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{
				// Only the lifted pointer is reported as ended; the others stay active.
				JNIBridge.NativeOnTouch(2, motionEvent.getX(actionIndex), motionEvent.getY(actionIndex), pointerId);
				return true;
			}
		}
		// Hover and any other actions are not consumed.
		return false;
	}
}
