/*
 * The engine stand-in for the social libraries' natives: records what the engine is told.
 */
package engine;

import com.solsatra.GLSocialLib.GameAPI.GameAPIAndroidGLSocialLib;
import com.solsatra.GLSocialLib.twitch.TwitchAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class SocialShadows
{
    @Implements(GameAPIAndroidGLSocialLib.class)
    public static class ShadowGameAPIAndroidGLSocialLib
    {
        @Implementation protected static void nativeGameAPIComplete() { Engine.told("nativeGameAPIComplete"); }
        @Implementation protected static void nativeGameAPIDidNotComplete(String error) { Engine.told("nativeGameAPIDidNotComplete", error); }
        @Implementation protected static void nativeGameAPICompleteWithData(String data, boolean isBinary, String extra) { Engine.told("nativeGameAPICompleteWithData", data, isBinary, extra); }
    }

    @Implements(TwitchAndroid.class)
    public static class ShadowTwitchAndroid
    {
        @Implementation protected static void NativeSetRedirectResponse(String url, long nativePeer) { Engine.told("NativeSetRedirectResponse", url, nativePeer); }
        @Implementation protected static void NativeOnCloseWebView() { Engine.told("NativeOnCloseWebView"); }
    }
}
