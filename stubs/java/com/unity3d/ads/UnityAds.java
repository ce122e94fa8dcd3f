/*
 * Stand-in for the Unity Ads SDK (an ad service, not served here). It answers as an ad network
 * with filled ads: after initialize every placement of the game's dashboard (placements) is ready
 * and announced, a shown ad starts and finishes at once, COMPLETED when the player watched it to
 * the end (playerWatchesToEnd, true unless a test says otherwise) and SKIPPED otherwise, and the
 * placement is ready again after it.
 */
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Arrays;
import java.util.List;

public class UnityAds
{
    public enum FinishState { ERROR, SKIPPED, COMPLETED }
    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }
    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public static List<String> placements = Arrays.asList("video", "rewardedVideo");
    public static boolean playerWatchesToEnd = true;

    private static IUnityAdsExtendedListener listener = null;

    /**
     * Ignored here; Unity Ads turns on its debug logging.
     */
    public static void setDebugMode(boolean debug) { }

    /**
     * gameId and testMode are ignored here; Unity Ads uses them to choose the game's placements
     * and to serve test ads.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsExtendedListener adsListener, boolean testMode)
    {
        listener = adsListener;
        for (String placement : placements) listener.onUnityAdsReady(placement);
    }

    public static boolean isReady(String placement)
    {
        return listener != null && placements.contains(placement);
    }

    public static void show(Activity activity, String placement)
    {
        if (!isReady(placement))
        {
            if (listener != null) listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready: " + placement);
            return;
        }
        listener.onUnityAdsStart(placement);
        listener.onUnityAdsFinish(placement, playerWatchesToEnd ? FinishState.COMPLETED : FinishState.SKIPPED);
        listener.onUnityAdsReady(placement);
    }
}
