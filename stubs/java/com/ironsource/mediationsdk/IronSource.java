/*
 * Stand-in for the IronSource mediation SDK (an ad service, not served here). It answers as an ad
 * network with filled ads: after init a rewarded video and the offer wall are available, an
 * interstitial is ready once loaded, and a shown ad opens and closes at once through the
 * listeners, a rewarded one paying its reward when the player watched it to the end.
 * playerWatchesToEnd (true unless a test says otherwise) plays the player's part; shown keeps
 * what was shown.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public class IronSource
{
    public static boolean playerWatchesToEnd = true;
    public static final List<String> shown = new ArrayList<>();

    private static boolean initialized = false;
    private static boolean interstitialLoaded = false;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static OfferwallListener offerwallListener;

    /**
     * These calls ignore their argument in this stub; the IronSource SDK passes debug mode,
     * segment, consent and user id on to the ad networks.
     */
    public static void setAdaptersDebug(boolean enabled) { }
    public static void setSegment(IronSourceSegment segment) { }
    public static void setConsent(boolean consent) { }
    public static void setUserId(String userId) { }
    public static void setDynamicUserId(String userId) { }
    public static void setInterstitialListener(InterstitialListener listener) { interstitialListener = listener; }
    public static void setRewardedVideoListener(RewardedVideoListener listener) { rewardedVideoListener = listener; }
    public static void setOfferwallListener(OfferwallListener listener) { offerwallListener = listener; }

    /**
     * appKey is ignored here, while the IronSource SDK uses it to identify the app.
     */
    public static void init(Activity activity, String appKey)
    {
        initialized = true;
        interstitialLoaded = false;
        shown.clear();
        if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        if (offerwallListener != null) offerwallListener.onOfferwallAvailable(true);
    }

    public static boolean isRewardedVideoAvailable() { return initialized; }
    /**
     * Always false here, so no placement is ever capped; the SDK answers true once a placement's
     * capping or pacing limit is reached.
     */
    public static boolean isRewardedVideoPlacementCapped(String placement) { return false; }
    public static boolean isInterstitialReady() { return initialized && interstitialLoaded; }
    public static boolean isOfferwallAvailable() { return initialized; }

    public static void loadInterstitial()
    {
        if (!initialized)
        {
            interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_NOT_INITIALIZED, "init was not called"));
            return;
        }
        interstitialLoaded = true;
        interstitialListener.onInterstitialAdReady();
    }

    public static void showInterstitial(String placement)
    {
        if (!isInterstitialReady())
        {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "no interstitial loaded"));
            return;
        }
        interstitialLoaded = false;
        shown.add("interstitial " + placement);
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static void showRewardedVideo(String placement)
    {
        if (!isRewardedVideoAvailable())
        {
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "no rewarded video"));
            return;
        }
        shown.add("rewarded " + placement);
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        if (playerWatchesToEnd)
        {
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placement));
        }
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static void showOfferwall(String placement)
    {
        if (!isOfferwallAvailable())
        {
            offerwallListener.onOfferwallShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "no offer wall"));
            return;
        }
        shown.add("offerwall " + placement);
        offerwallListener.onOfferwallOpened();
        offerwallListener.onOfferwallClosed();
    }
}
