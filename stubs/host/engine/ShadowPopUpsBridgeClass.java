/*
 * The engine stand-in for the popups' natives: records what the engine is told.
 */
package engine;

import com.solsatra.popupslib.PopUpsBridgeClass;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PopUpsBridgeClass.class)
public class ShadowPopUpsBridgeClass
{
    @Implementation protected static void nativeLog(int level, String tag, String message, int mbSize) { Engine.told("nativeLog", level, tag, message, mbSize); }
    @Implementation protected static void nativeOnAssetTracking(String url) { Engine.told("nativeOnAssetTracking", url); }
    @Implementation protected static void nativeOnErrorMessage(int errorCode) { Engine.told("nativeOnErrorMessage", errorCode); }
    @Implementation protected static void nativeOnDownloadState(int state) { Engine.told("nativeOnDownloadState", state); }
    @Implementation protected static void nativeOnViewState(int state) { Engine.told("nativeOnViewState", state); }
}
