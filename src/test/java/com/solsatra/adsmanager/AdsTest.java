/*
 * Drives the ad providers (IronSource, UnityAds, Vungle) through configuration, request, show and
 * destroy, and checks the ordered engine callbacks that Engine records. Each provider is built
 * with an id that tags every callback it sends. A request hands out an ad object, which
 * Engine.last picks up. Showing that ad produces audio pause, on-screen, close, reward and resume
 * callbacks. Several callbacks are posted to the main looper, so tests call idle before reading
 * Engine.calls. The SDK classes' playerWatchesToEnd flags decide whether a shown ad is watched to
 * the end.
 */
package com.solsatra.adsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsatra.adsmanager.Incentivized.BaseIncentivizedObject;
import com.solsatra.adsmanager.Interstitial.BaseInterstitialObject;
import com.solsatra.adsmanager.OfferWall.BaseOfferWallObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import engine.Engine;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    @Before
    public void setUp()
    {
        // Installer result 1 brings the activity and engine up, which the providers need. The
        // flags make every shown ad watched to the end unless a test turns one off. Clearing drops
        // the start-up callbacks, so each test's list begins empty.
        Launcher.startAnswering(1);
        com.ironsource.mediationsdk.IronSource.playerWatchesToEnd = true;
        com.unity3d.ads.UnityAds.playerWatchesToEnd = true;
        com.vungle.warren.Vungle.playerWatchesToEnd = true;
        Engine.clear();
    }

    private static void idle()
    {
        // Runs every task queued on the main looper, which is where several provider callbacks are
        // delivered; without it those calls would be missing from Engine.calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IronSource ironSource(String... rewarded)
    {
        // Id 7 tags every callback, as in NativeOnIncentivizedAvailable(7, ...). A seven-entry
        // flag array with only the first flag set is the shape that configures successfully. The
        // clear that follows removes the configuration callback, so tests see only their own
        // calls.
        IronSource provider = new IronSource(7);
        provider.Configure("app", "player", rewarded, new String[]{"int1"}, new String[]{"wall1"}, new int[]{1, 0, 0, 0, 0, 0, 0});
        Engine.clear();
        return provider;
    }

    @Test
    public void eachProviderConfiguresAndRefusesABadConfiguration()
    {
        // A seven-entry flag array succeeds, while three entries, an empty app key or the fourth
        // flag set each make configuration fail.
        new IronSource(1).Configure("app", "player", null, null, null, new int[]{1, 0, 0, 0, 0, 0, 0});
        new IronSource(2).Configure("app", "player", null, null, null, new int[]{1, 0, 0});
        new IronSource(3).Configure("", "player", null, null, null, new int[]{1, 0, 0, 0, 0, 0, 0});
        new IronSource(11).Configure("app", "player", null, null, null, new int[]{1, 0, 0, 1, 0, 0, 0}); // no AppLovin adapter
        // An empty game id fails UnityAds and a null app id fails Vungle.
        new UnityAds(4).Configure("", new String[0], new String[0], true, false, false);
        new Vungle(5).Configure("app", new String[0], new String[0], true);
        new Vungle(6).Configure(null, new String[0], new String[0], true);
        idle();
        // Vungle 5's success comes after 6's failure, so it is delivered only when the looper
        // runs, while the other results arrive during Configure itself.
        assertEquals(List.of("NativeOnConfigurationSucceeded(1)", "NativeOnConfigurationFailed(2)", "NativeOnConfigurationFailed(3)", "NativeOnConfigurationFailed(11)",
                "NativeOnConfigurationFailed(4)", "NativeOnConfigurationFailed(6)", "NativeOnConfigurationSucceeded(5)"), Engine.calls());
    }

    @Test
    public void ironSourceRewardedAdsPayOnlyWhenWatchedAndTheGameAudioPausesAroundThem()
    {
        IronSource provider = ironSource("rv1");
        // Requesting hands out a BaseIncentivizedObject that holds placement rv1 and reports it
        // available.
        provider.RequestIncentivizedInternal();
        BaseIncentivizedObject ad = Engine.last(BaseIncentivizedObject.class);
        assertTrue(ad.IsValidInternal());
        // In the order checked below, audio pauses before the ad is on screen, the reward follows
        // the close, and audio resumes last.
        ad.ShowInternal("shop", "player", "gems", "");
        idle();
        assertEquals(List.of("NativeOnIncentivizedAvailable(7, IronSourceIncentivized)", "NativeOnPauseGameAudio(7)",
                "NativeOnIncentivizedOnScreen(7, shop, rv1)", "NativeOnIncentivizedClosed(7, shop, rv1)",
                "NativeOnIncentivizedReward(7, gems, true, shop, rv1)", "NativeOnResumeGameAudio(7)"), Engine.calls());

        // With the ad not watched to the end, the close still arrives but no reward callback of
        // any kind.
        com.ironsource.mediationsdk.IronSource.playerWatchesToEnd = false;
        Engine.clear();
        provider.RequestIncentivizedInternal();
        Engine.last(BaseIncentivizedObject.class).ShowInternal("shop", "player", "gems", "");
        idle();
        assertFalse(Engine.calls().toString().contains("Reward"));
        assertTrue(Engine.calls().contains("NativeOnIncentivizedClosed(7, shop, rv1)"));
    }

    @Test
    public void ironSourceInterstitialsLoadOnDemandShowAndCloseAndTheOfferWallShows()
    {
        IronSource provider = ironSource();
        provider.RequestInterstitialInternal(); // not loaded yet: it loads, and the placement stays free
        assertTrue(Engine.calls().isEmpty());
        // The second request finds the interstitial loaded and hands out an ad for int1.
        provider.RequestInterstitialInternal();
        BaseInterstitialObject ad = Engine.last(BaseInterstitialObject.class);
        ad.ShowInternal("level end", "player");
        // Show callbacks wait for the looper, so both availability callbacks come first in the
        // list even though the interstitial was shown before the offer wall was requested.
        provider.RequestOfferWallInternal();
        Engine.last(BaseOfferWallObject.class).ShowInternal("menu", "wall");
        idle();
        assertEquals(List.of("NativeOnInterstitialAvailable(7, IronSourceInterstitial)", "NativeOnOfferWallAvailable(7, IronSourceOfferWall)",
                "NativeOnPauseGameAudio(7)", "NativeOnInterstitialOnScreen(7, level end, int1)", "NativeOnInterstitialClosed(7, level end, int1)",
                "NativeOnResumeGameAudio(7)", "NativeOnPauseGameAudio(7)", "NativeOnOfferWallOnScreen(7, menu, wall1)",
                "NativeOnOfferWallClosed(7, menu, wall1)", "NativeOnResumeGameAudio(7)"), Engine.calls());

        // shown once already: the SDK has no interstitial left, and the show fails
        Engine.clear();
        ad.ShowInternal("level end", "player");
        idle();
        // The failed show still pauses and resumes game audio around the error, which carries code
        // 509 and the placement.
        assertEquals(List.of("NativeOnPauseGameAudio(7)", "NativeOnInterstitialShowError(7, 509, level end, int1)", "NativeOnResumeGameAudio(7)"), Engine.calls());
    }

    @Test
    public void aPlacementInUseIsNotHandedOutTwiceAndComesBackOnCloseOrDestroy()
    {
        IronSource provider = ironSource("rv1");
        provider.RequestIncentivizedInternal();
        BaseIncentivizedObject first = Engine.last(BaseIncentivizedObject.class);
        Engine.clear();
        // While the first ad holds rv1, a second request finds no free placement and reports
        // nothing.
        provider.RequestIncentivizedInternal();
        assertTrue(Engine.calls().isEmpty());

        // Destroying the unshown ad returns rv1 to the pool, so the next request succeeds.
        first.DestroyInternal();
        provider.RequestIncentivizedInternal();
        Engine.last(BaseIncentivizedObject.class).ShowInternal("shop", "player", "gems", "");
        idle();
        Engine.clear();
        // After a show, the closed ad has already given rv1 back, so a fresh request is announced
        // again without destroying the ad.
        provider.RequestIncentivizedInternal();
        assertEquals(List.of("NativeOnIncentivizedAvailable(7, IronSourceIncentivized)"), Engine.calls());
    }

    @Test
    public void unityAdsAnnounceReadyPlacementsAndRewardOnlyACompletedAd()
    {
        UnityAds provider = new UnityAds(8);
        // UnityAds announces every configured placement during Configure itself, before reporting
        // success, with no request or idle needed.
        provider.Configure("game", new String[]{"rewardedVideo"}, new String[]{"video"}, true, false, false);
        assertEquals(List.of("NativeOnInterstitialAvailable(8, UnityAdsInterstitial)", "NativeOnIncentivizedAvailable(8, UnityAdsIncentivized)",
                "NativeOnConfigurationSucceeded(8)"), Engine.calls());
        BaseIncentivizedObject ad = Engine.last(BaseIncentivizedObject.class);
        BaseInterstitialObject interstitial = Engine.last(BaseInterstitialObject.class);
        com.unity3d.ads.UnityAds.playerWatchesToEnd = false;
        Engine.clear();
        // Unlike IronSource, an unfinished ad still gets a reward callback, with false, and it
        // comes before the close; after the resume the placement is announced again.
        ad.ShowInternal("shop", "player", "gems", "");
        idle();
        assertEquals(List.of("NativeOnPauseGameAudio(8)", "NativeOnIncentivizedOnScreen(8, shop, rewardedVideo)",
                "NativeOnIncentivizedReward(8, gems, false, shop, rewardedVideo)", "NativeOnIncentivizedClosed(8, shop, rewardedVideo)",
                "NativeOnResumeGameAudio(8)", "NativeOnIncentivizedAvailable(8, UnityAdsIncentivized)"), Engine.calls());

        // the finished ad gave its placement back already: destroying it hands out nothing more
        BaseIncentivizedObject next = Engine.last(BaseIncentivizedObject.class);
        ad.DestroyInternal();
        Engine.clear();
        // onUnityAdsReady announces a placement only when it is back in the pool, and rv1 is still
        // held by next.
        provider.onUnityAdsReady("rewardedVideo");
        assertTrue(Engine.calls().isEmpty());
        // ads destroyed before showing give their placements back, to be announced again
        next.DestroyInternal();
        interstitial.DestroyInternal();
        // Each ready placement is announced once, in the order the ready calls arrive.
        provider.onUnityAdsReady("rewardedVideo");
        provider.onUnityAdsReady("video");
        assertEquals(List.of("NativeOnIncentivizedAvailable(8, UnityAdsIncentivized)", "NativeOnInterstitialAvailable(8, UnityAdsInterstitial)"), Engine.calls());
    }

    @Test
    public void aShowThatThrowsReachesTheEngineAsAShowError()
    {
        UnityAds provider = new UnityAds(8);
        provider.Configure("game", new String[]{"rewardedVideo"}, new String[0], true, false, false);
        BaseIncentivizedObject ad = Engine.last(BaseIncentivizedObject.class);
        Engine.clear();
        // A null last argument makes this show fail, and the failure is reported rather than
        // escaping ShowInternal.
        ad.ShowInternal("shop", "player", "gems", null);
        // This interstitial's Show throws, which checks that ShowInternal turns the exception into
        // a show error tagged with the owning provider's id 8.
        new BaseInterstitialObject(provider)
        {
            public void Show(String location, String text1) { throw new IllegalStateException("no view"); }
            public void Close() {}
            public boolean IsValid() { return true; }
            public void Destroy() {}
        }.ShowInternal("end", "player");
        // Both errors carry the same code, with the word exception where other show errors carry
        // the placement name, and neither pauses game audio.
        assertEquals(List.of("NativeOnIncentivizedShowError(8, 8888, shop, exception)", "NativeOnInterstitialShowError(8, 8888, end, exception)"), Engine.calls());
    }

    @Test
    public void vungleLoadsAndPlaysAndAProviderWithoutAViewFailsToConfigure()
    {
        Vungle provider = new Vungle(9);
        // Success is reported only once the looper runs.
        provider.Configure("app", new String[]{"rv"}, new String[]{"int"}, false);
        idle();
        provider.RequestIncentivizedInternal();
        Engine.last(BaseIncentivizedObject.class).ShowInternal("shop", "player", "gems", "x");
        provider.RequestInterstitialInternal();
        Engine.last(BaseInterstitialObject.class).ShowInternal("end", "player");
        idle();
        // The order differs between ad kinds: the rewarded ad closes before audio resumes, while
        // the interstitial resumes audio before its close callback.
        assertEquals(List.of("NativeOnConfigurationSucceeded(9)", "NativeOnIncentivizedAvailable(9, VungleIncentivized)",
                "NativeOnInterstitialAvailable(9, VungleInterstitial)", "NativeOnPauseGameAudio(9)",
                "NativeOnIncentivizedOnScreen(9, shop, rv)", "NativeOnIncentivizedReward(9, gems, true, shop, rv)",
                "NativeOnIncentivizedClosed(9, shop, rv)", "NativeOnResumeGameAudio(9)", "NativeOnPauseGameAudio(9)",
                "NativeOnInterstitialOnScreen(9, end, int)", "NativeOnResumeGameAudio(9)", "NativeOnInterstitialClosed(9, end, int)"), Engine.calls());

        // Without a parent view group Vungle refuses to configure, and the failure arrives during
        // Configure itself, with no idle.
        AdsManager.parentViewGroup = null;
        Engine.clear();
        new Vungle(10).Configure("app", new String[0], new String[0], true);
        assertEquals(List.of("NativeOnConfigurationFailed(10)"), Engine.calls());
    }

    @Test
    public void placementPoolsKeepOrderAndHoldAPlacementOnce()
    {
        // Empty and null entries are never handed out: once a and b are taken, the pool answers
        // with an empty string.
        JavaUtils.PlacementState pool = new JavaUtils.PlacementState(new String[]{"a", "b", "", null});
        assertEquals("a", pool.PopValidPlacement());
        // a was already popped, so asking for it again fails, while b is still free.
        assertFalse(pool.PopSpecificPlacement("a"));
        assertTrue(pool.PopSpecificPlacement("b"));
        assertEquals("", pool.PopValidPlacement());
        // Pushing the same placement twice keeps one copy, so only one pop returns it.
        pool.PushPlacement("a");
        pool.PushPlacement("a");
        assertEquals("a", pool.PopValidPlacement());
        assertEquals("", pool.PopValidPlacement());
        // A null array builds an empty pool.
        assertEquals("", new JavaUtils.PlacementState(null).PopValidPlacement());
    }
}
