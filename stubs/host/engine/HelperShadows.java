/*
 * The engine stand-in for the natives of the game's helper classes: each records what the engine
 * is told (Engine.told) and decides nothing. robolectric.properties names each nested shadow.
 */
package engine;

import android.app.Activity;

import com.solsatra.android.AppDetection;
import com.solsatra.android.GLUtils.NetworkStateReceiver;
import com.solsatra.android.GLUtils.Tracking;
import com.solsatra.android.PackageUtils.EmulatorDetector;
import com.solsatra.glads.RequestPermissionActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class HelperShadows
{
    @Implements(AppDetection.class)
    public static class ShadowAppDetection
    {
        @Implementation protected static void init(Activity activity) { Engine.told("AppDetection.init", activity.getClass().getSimpleName()); }
    }

    @Implements(Tracking.class)
    public static class ShadowTracking
    {
        @Implementation protected static void setFlag(int flag) { Engine.told("Tracking.setFlag", flag); }
        @Implementation protected static void onLaunchGame(int launchType) { Engine.told("Tracking.onLaunchGame", launchType); }
    }

    @Implements(EmulatorDetector.class)
    public static class ShadowEmulatorDetector
    {
        /** The engine reads the file; the stand-in reads nothing and finds nothing. */
        @Implementation protected static boolean NativeReadFileContent(String data, String fileName) { Engine.told("NativeReadFileContent", data, fileName); return false; }
    }

    @Implements(RequestPermissionActivity.class)
    public static class ShadowRequestPermissionActivity extends org.robolectric.shadows.ShadowActivity
    {
        @Implementation protected static void nativeRequestPermissionResponse(boolean granted) { Engine.told("nativeRequestPermissionResponse", granted); }
    }

    @Implements(NetworkStateReceiver.class)
    public static class ShadowNetworkStateReceiver
    {
        @Implementation protected static void setConnectionType(int type) { Engine.told("NetworkStateReceiver.setConnectionType", type); }
    }
}
