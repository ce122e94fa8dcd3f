/*
 * The engine stand-in for the ad providers' natives: records what the engine is told, the
 * provider's handle first; the ad objects handed over are kept too (Engine.last).
 */
package engine;

import com.solsatra.adsmanager.BaseAdsProvider;
import com.solsatra.adsmanager.Banner.BaseBannerObject;
import com.solsatra.adsmanager.Incentivized.BaseIncentivizedObject;
import com.solsatra.adsmanager.Interstitial.BaseInterstitialObject;
import com.solsatra.adsmanager.Native.BaseNativeObject;
import com.solsatra.adsmanager.OfferWall.BaseOfferWallObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BaseAdsProvider.class)
public class ShadowBaseAdsProvider
{
    @Implementation protected void NativeOnBannerAvailable(long nativeHandle, BaseBannerObject banner) { Engine.told("NativeOnBannerAvailable", nativeHandle, banner); }
    @Implementation protected void NativeOnBannerClicked(long nativeHandle, String location, String placement) { Engine.told("NativeOnBannerClicked", nativeHandle, location, placement); }
    @Implementation protected void NativeOnBannerClosed(long nativeHandle, String location, String placement) { Engine.told("NativeOnBannerClosed", nativeHandle, location, placement); }
    @Implementation protected void NativeOnBannerLoadError(long nativeHandle, int errorCode, String placement) { Engine.told("NativeOnBannerLoadError", nativeHandle, errorCode, placement); }
    @Implementation protected void NativeOnBannerOnScreen(long nativeHandle, String location, String placement) { Engine.told("NativeOnBannerOnScreen", nativeHandle, location, placement); }
    @Implementation protected void NativeOnBannerRefreshed(long nativeHandle, String location, String placement) { Engine.told("NativeOnBannerRefreshed", nativeHandle, location, placement); }
    @Implementation protected void NativeOnBannerShowError(long nativeHandle, int errorCode, String location, String placement) { Engine.told("NativeOnBannerShowError", nativeHandle, errorCode, location, placement); }
    @Implementation protected void NativeOnConfigurationFailed(long nativeHandle) { Engine.told("NativeOnConfigurationFailed", nativeHandle); }
    @Implementation protected void NativeOnConfigurationSucceeded(long nativeHandle) { Engine.told("NativeOnConfigurationSucceeded", nativeHandle); }
    @Implementation protected void NativeOnIncentivizedAvailable(long nativeHandle, BaseIncentivizedObject incentivized) { Engine.told("NativeOnIncentivizedAvailable", nativeHandle, incentivized); }
    @Implementation protected void NativeOnIncentivizedClicked(long nativeHandle, String location, String placement) { Engine.told("NativeOnIncentivizedClicked", nativeHandle, location, placement); }
    @Implementation protected void NativeOnIncentivizedClosed(long nativeHandle, String location, String placement) { Engine.told("NativeOnIncentivizedClosed", nativeHandle, location, placement); }
    @Implementation protected void NativeOnIncentivizedLoadError(long nativeHandle, int errorCode, String placement) { Engine.told("NativeOnIncentivizedLoadError", nativeHandle, errorCode, placement); }
    @Implementation protected void NativeOnIncentivizedOnScreen(long nativeHandle, String location, String placement) { Engine.told("NativeOnIncentivizedOnScreen", nativeHandle, location, placement); }
    @Implementation protected void NativeOnIncentivizedReward(long nativeHandle, String location, boolean shouldReward, String rewardName, String rewardQuantity) { Engine.told("NativeOnIncentivizedReward", nativeHandle, location, shouldReward, rewardName, rewardQuantity); }
    @Implementation protected void NativeOnIncentivizedShowError(long nativeHandle, int errorCode, String location, String placement) { Engine.told("NativeOnIncentivizedShowError", nativeHandle, errorCode, location, placement); }
    @Implementation protected void NativeOnInterstitialAvailable(long nativeHandle, BaseInterstitialObject interstitial) { Engine.told("NativeOnInterstitialAvailable", nativeHandle, interstitial); }
    @Implementation protected void NativeOnInterstitialClicked(long nativeHandle, String location, String placement) { Engine.told("NativeOnInterstitialClicked", nativeHandle, location, placement); }
    @Implementation protected void NativeOnInterstitialClosed(long nativeHandle, String location, String placement) { Engine.told("NativeOnInterstitialClosed", nativeHandle, location, placement); }
    @Implementation protected void NativeOnInterstitialLoadError(long nativeHandle, int errorCode, String placement) { Engine.told("NativeOnInterstitialLoadError", nativeHandle, errorCode, placement); }
    @Implementation protected void NativeOnInterstitialOnScreen(long nativeHandle, String location, String placement) { Engine.told("NativeOnInterstitialOnScreen", nativeHandle, location, placement); }
    @Implementation protected void NativeOnInterstitialShowError(long nativeHandle, int errorCode, String location, String placement) { Engine.told("NativeOnInterstitialShowError", nativeHandle, errorCode, location, placement); }
    @Implementation protected void NativeOnNativeAvailable(long nativeHandle, BaseNativeObject nav) { Engine.told("NativeOnNativeAvailable", nativeHandle, nav); }
    @Implementation protected void NativeOnNativeClicked(long nativeHandle, String location, String placement) { Engine.told("NativeOnNativeClicked", nativeHandle, location, placement); }
    @Implementation protected void NativeOnNativeClosed(long nativeHandle, String location, String placement) { Engine.told("NativeOnNativeClosed", nativeHandle, location, placement); }
    @Implementation protected void NativeOnNativeLoadError(long nativeHandle, int errorCode, String placement) { Engine.told("NativeOnNativeLoadError", nativeHandle, errorCode, placement); }
    @Implementation protected void NativeOnNativeOnScreen(long nativeHandle, String location, String placement) { Engine.told("NativeOnNativeOnScreen", nativeHandle, location, placement); }
    @Implementation protected void NativeOnNativeShowError(long nativeHandle, int errorCode, String location, String placement) { Engine.told("NativeOnNativeShowError", nativeHandle, errorCode, location, placement); }
    @Implementation protected void NativeOnOfferWallAvailable(long nativeHandle, BaseOfferWallObject ow) { Engine.told("NativeOnOfferWallAvailable", nativeHandle, ow); }
    @Implementation protected void NativeOnOfferWallClicked(long nativeHandle, String location, String placement) { Engine.told("NativeOnOfferWallClicked", nativeHandle, location, placement); }
    @Implementation protected void NativeOnOfferWallClosed(long nativeHandle, String location, String placement) { Engine.told("NativeOnOfferWallClosed", nativeHandle, location, placement); }
    @Implementation protected void NativeOnOfferWallLoadError(long nativeHandle, int errorCode, String placement) { Engine.told("NativeOnOfferWallLoadError", nativeHandle, errorCode, placement); }
    @Implementation protected void NativeOnOfferWallOnScreen(long nativeHandle, String location, String placement) { Engine.told("NativeOnOfferWallOnScreen", nativeHandle, location, placement); }
    @Implementation protected void NativeOnOfferWallShowError(long nativeHandle, int errorCode, String location, String placement) { Engine.told("NativeOnOfferWallShowError", nativeHandle, errorCode, location, placement); }
    @Implementation protected void NativeOnPauseGameAudio(long nativeHandle) { Engine.told("NativeOnPauseGameAudio", nativeHandle); }
    @Implementation protected void NativeOnProgrammaticBannerAvailable(long nativeHandle, long nativeBannerHandle, BaseBannerObject banner) { Engine.told("NativeOnProgrammaticBannerAvailable", nativeHandle, nativeBannerHandle, banner); }
    @Implementation protected void NativeOnProgrammaticIncentivizedAvailable(long nativeHandle, long nativeIncentivizedHandle, BaseIncentivizedObject incentivized) { Engine.told("NativeOnProgrammaticIncentivizedAvailable", nativeHandle, nativeIncentivizedHandle, incentivized); }
    @Implementation protected void NativeOnProgrammaticInterstitialAvailable(long nativeHandle, long nativeInterstitialHandle, BaseInterstitialObject interstitial) { Engine.told("NativeOnProgrammaticInterstitialAvailable", nativeHandle, nativeInterstitialHandle, interstitial); }
    @Implementation protected void NativeOnResumeGameAudio(long nativeHandle) { Engine.told("NativeOnResumeGameAudio", nativeHandle); }
}
