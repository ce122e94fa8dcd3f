/*
 * The engine stand-in for the push notifications' natives: records what the engine is told.
 */
package engine;

import com.solsatra.PushNotification.SimplifiedAndroidUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SimplifiedAndroidUtils.class)
public class ShadowSimplifiedAndroidUtils
{
    @Implementation protected static void nativeResetPNDataTracking() { Engine.told("nativeResetPNDataTracking"); }
    @Implementation protected static void nativeSendPNDataToTracking(int type, String text) { Engine.told("nativeSendPNDataToTracking", type, text); }
}
