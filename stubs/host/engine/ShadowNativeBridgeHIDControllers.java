/*
 * The engine stand-in for the controller natives: records what the engine is told.
 */
package engine;

import com.solsatra.android.GLUtils.controller.NativeBridgeHIDControllers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeBridgeHIDControllers.class)
public class ShadowNativeBridgeHIDControllers
{
    @Implementation protected static void NativeControllerConnected(String deviceName) { Engine.told("NativeControllerConnected", deviceName); }
    @Implementation protected static void NativeControllerDisconnected() { Engine.told("NativeControllerDisconnected"); }
    @Implementation protected static void NativeHandleInputEvents(int button, double value) { Engine.told("NativeHandleInputEvents", button, value); }
}
