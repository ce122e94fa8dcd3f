/*
 * Connects a Java ads provider to native code. Every callback from either interface is forwarded
 * to a matching private native method, together with the handle captured at construction. So are
 * the extra clicked, closed, on-screen, refreshed, reward and show-error events. Requests travel
 * the other way through the *Internal wrappers. These call the overridable Request* and
 * ShowProgrammatic* methods, and if one throws an Exception they log it and raise the matching
 * error callback, so native code still gets an event. By default the request methods do nothing,
 * the data queries return an empty string and the show methods report a show error with code 9997
 * at once.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.Banner.BaseBannerObject;
import com.solsatra.adsmanager.Incentivized.BaseIncentivizedObject;
import com.solsatra.adsmanager.Interstitial.BaseInterstitialObject;
import com.solsatra.adsmanager.Native.BaseNativeObject;
import com.solsatra.adsmanager.OfferWall.BaseOfferWallObject;

public class BaseAdsProvider implements AdsProviderAPIInterface, AdsProviderInterface {
	/**
	 * Opaque handle passed unchanged as the first argument of every Native* call; it is assigned
	 * only in the constructor, so all callbacks from one instance target the same native object.
	 */
	private long m_handleToNative;

	public BaseAdsProvider(long handleToNative) {
		m_handleToNative = handleToNative;
	}

	/**
	 * The Available callbacks pass the ad object itself across to native code, while the click,
	 * close, on-screen and error callbacks pass only strings and codes.
	 */
	@Override
	public void OnBannerAvailable(final BaseBannerObject banner) {
		NativeOnBannerAvailable(m_handleToNative, banner);
	}

	/**
	 * This and the other Clicked, Closed, OnScreen, Refreshed, Reward and ShowError methods belong
	 * to neither interface, so callers need a BaseAdsProvider reference, not an interface one, to
	 * reach them.
	 */
	public void OnBannerClicked(String location, String placement) {
		NativeOnBannerClicked(m_handleToNative, location, placement);
	}
	
	public void OnBannerClosed(String location, String placement) {
		NativeOnBannerClosed(m_handleToNative, location, placement);
	}

	@Override
	public void OnBannerLoadError(final int errorCode, final String placement) {
		NativeOnBannerLoadError(m_handleToNative, errorCode, placement);
	}

	public void OnBannerOnScreen(String location, String placement) {
		NativeOnBannerOnScreen(m_handleToNative, location, placement);
	}

	public void OnBannerRefreshed(String location, String placement) {
		NativeOnBannerRefreshed(m_handleToNative, location, placement);
	}

	/**
	 * Show errors carry both location and placement, unlike load errors, which carry only a
	 * placement.
	 */
	public void OnBannerShowError(int errorCode, String location,
			String placement) {
		NativeOnBannerShowError(m_handleToNative, errorCode, location,
				placement);
	}

	@Override
	public void OnConfigurationFailed() {
		NativeOnConfigurationFailed(m_handleToNative);
	}

	@Override
	public void OnConfigurationSucceeded() {
		NativeOnConfigurationSucceeded(m_handleToNative);
	}

	@Override
	public void OnIncentivizedAvailable(
			final BaseIncentivizedObject incentivized) {
		NativeOnIncentivizedAvailable(m_handleToNative, incentivized);
	}

	public void OnIncentivizedClicked(String location, String placement) {
		NativeOnIncentivizedClicked(m_handleToNative, location, placement);
	}

	public void OnIncentivizedClosed(String location, String placement) {
		NativeOnIncentivizedClosed(m_handleToNative, location, placement);
	}

	@Override
	public void OnIncentivizedLoadError(final int errorCode,
			final String placement) {
		NativeOnIncentivizedLoadError(m_handleToNative, errorCode,
				placement);
	}

	public void OnIncentivizedOnScreen(String location, String placement) {
		NativeOnIncentivizedOnScreen(m_handleToNative, location, placement);
	}

	/**
	 * shouldReward, rewardName and rewardQuantity are forwarded as given; the quantity stays a
	 * String and nothing here parses or checks it.
	 */
	public void OnIncentivizedReward(String location, boolean shouldReward,
			String rewardName, String rewardQuantity) {
		NativeOnIncentivizedReward(m_handleToNative, location, shouldReward,
				rewardName, rewardQuantity);
	}

	public void OnIncentivizedShowError(int errorCode, String location,
			String placement) {
		NativeOnIncentivizedShowError(m_handleToNative, errorCode, location,
				placement);
	}

	@Override
	public void OnInterstitialAvailable(
			final BaseInterstitialObject interstitial) {
		NativeOnInterstitialAvailable(m_handleToNative, interstitial);
	}

	public void OnInterstitialClicked(String location, String placement) {
		NativeOnInterstitialClicked(m_handleToNative, location, placement);
	}

	public void OnInterstitialClosed(String location, String placement) {
		NativeOnInterstitialClosed(m_handleToNative, location, placement);
	}

	@Override
	public void OnInterstitialLoadError(final int errorCode,
			final String placement) {
		NativeOnInterstitialLoadError(m_handleToNative, errorCode,
				placement);
	}

	public void OnInterstitialOnScreen(String location, String placement) {
		NativeOnInterstitialOnScreen(m_handleToNative, location, placement);
	}

	public void OnInterstitialShowError(int errorCode, String location,
			String placement) {
		NativeOnInterstitialShowError(m_handleToNative, errorCode,
				location, placement);
	}

	@Override
	public void OnNativeAvailable(BaseNativeObject nav) {
		NativeOnNativeAvailable(m_handleToNative, nav);
	}

	public void OnNativeClicked(String location, String placement) {
		NativeOnNativeClicked(m_handleToNative, location, placement);
	}

	public void OnNativeClosed(String location, String placement) {
		NativeOnNativeClosed(m_handleToNative, location, placement);
	}

	@Override
	public void OnNativeLoadError(int errorCode, String placement) {
		NativeOnNativeLoadError(m_handleToNative, errorCode, placement);
	}

	public void OnNativeOnScreen(String location, String placement) {
		NativeOnNativeOnScreen(m_handleToNative, location, placement);
	}

	public void OnNativeShowError(int errorCode, String location,
			String placement) {
		NativeOnNativeShowError(m_handleToNative, errorCode, location,
				placement);
	}

	@Override
	public void OnOfferWallAvailable(BaseOfferWallObject offerWall) {
		NativeOnOfferWallAvailable(m_handleToNative, offerWall);
	}

	public void OnOfferWallClicked(String location, String placement) {
		NativeOnOfferWallClicked(m_handleToNative, location, placement);
	}

	public void OnOfferWallClosed(String location, String placement) {
		NativeOnOfferWallClosed(m_handleToNative, location, placement);
	}

	@Override
	public void OnOfferWallLoadError(int errorCode, String placement) {
		NativeOnOfferWallLoadError(m_handleToNative, errorCode, placement);
	}

	public void OnOfferWallOnScreen(String location, String placement) {
		NativeOnOfferWallOnScreen(m_handleToNative, location, placement);
	}

	public void OnOfferWallShowError(int errorCode, String location,
			String placement) {
		NativeOnOfferWallShowError(m_handleToNative, errorCode, location,
				placement);
	}

	@Override
	public void OnPauseGameAudio() {
		NativeOnPauseGameAudio(m_handleToNative);
	}

	/**
	 * The programmatic Available callbacks carry a second handle; the provider's own handle goes
	 * first and the caller's nativeHandle second, matching the nativeBannerHandle parameter of the
	 * native method.
	 */
	public void OnProgrammaticBannerAvailable(long nativeHandle,
			BaseBannerObject bannerObject) {
		NativeOnProgrammaticBannerAvailable(m_handleToNative, nativeHandle,
				bannerObject);
	}

	public void OnProgrammaticIncentivizedAvailable(long nativeHandle,
			BaseIncentivizedObject incentivizedObject) {
		NativeOnProgrammaticIncentivizedAvailable(m_handleToNative,
				nativeHandle, incentivizedObject);
	}

	public void OnProgrammaticInterstitialAvailable(long nativeHandle,
			BaseInterstitialObject interstitialObject) {
		NativeOnProgrammaticInterstitialAvailable(m_handleToNative,
				nativeHandle, interstitialObject);
	}

	@Override
	public void OnResumeGameAudio() {
		NativeOnResumeGameAudio(m_handleToNative);
	}

	/**
	 * Calls the overridable RequestBanner. Any Exception it throws is logged and turned into
	 * OnBannerLoadError, so the failure is not passed to the caller. Throwables that are not
	 * Exceptions are not caught and still propagate.
	 */
	public void RequestBannerInternal() {
		try {
			RequestBanner();
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[101]",
					"RequestBannerInternal", exception);
			// Goes through the overridable OnBannerLoadError, so a subclass override also sees
			// this error; the placement argument is the literal "exception", not a real placement,
			// and 8888 is the fixed code for it.
			OnBannerLoadError(8888, "exception");
		}
	}

	/**
	 * Returns whatever the subclass produces, or "" if it throws. The default
	 * RequestBannerProgrammaticData also returns "", so callers see the same value for a failure
	 * and for a provider with no data.
	 */
	public String RequestBannerProgrammaticDataInternal() {
		try {
			return RequestBannerProgrammaticData();
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[216]",
					"RequestBannerProgrammaticDataInternal", exception);
			return "";
		}
	}

	/**
	 * Same pattern as RequestBannerInternal, reporting the Exception through
	 * OnIncentivizedLoadError with code 8888 and placement "exception".
	 */
	public void RequestIncentivizedInternal() {
		try {
			RequestIncentivized();
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[158]",
					"RequestIncentivizedInternal", exception);
			OnIncentivizedLoadError(8888, "exception");
		}
	}

	/**
	 * Returns "" on an Exception, the same value the default RequestIncentivizedProgrammaticData
	 * gives.
	 */
	public String RequestIncentivizedProgrammaticDataInternal() {
		try {
			return RequestIncentivizedProgrammaticData();
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[193]",
					"RequestIncentivizedProgrammaticDataInternal", exception);
			return "";
		}
	}

	/**
	 * Exceptions from RequestInterstitial become OnInterstitialLoadError(8888, "exception") after
	 * logging.
	 */
	public void RequestInterstitialInternal() {
		try {
			RequestInterstitial();
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[146]",
					"RequestInterstitialInternal", exception);
			OnInterstitialLoadError(8888, "exception");
		}
	}

	/**
	 * Returns "" on an Exception, matching the default RequestInterstitialProgrammaticData.
	 */
	public String RequestInterstitialProgrammaticDataInternal() {
		try {
			return RequestInterstitialProgrammaticData();
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[239]",
					"RequestInterstitialProgrammaticDataInternal", exception);
			return "";
		}
	}

	/**
	 * Native and offer-wall ads have request wrappers but no programmatic-data or
	 * programmatic-show wrappers.
	 */
	public void RequestNativeInternal() {
		try {
			RequestNative();
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[134]",
					"RequestNativeInternal", exception);
			OnNativeLoadError(8888, "exception");
		}
	}

	/**
	 * Exceptions from RequestOfferWall become OnOfferWallLoadError(8888, "exception") after
	 * logging.
	 */
	public void RequestOfferWallInternal() {
		try {

			RequestOfferWall();
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[170]",
					"RequestOfferWallInternal", exception);
			OnOfferWallLoadError(8888, "exception");
		}
	}

	/**
	 * Default does nothing and reports nothing; a provider that handles banners must override this
	 * and itself call OnBannerAvailable or OnBannerLoadError.
	 */
	@Override
	public void RequestBanner() {
	}

	/**
	 * Default empty data; the programmatic-data queries are only reached through their *Internal
	 * wrappers in this class.
	 */
	@Override
	public String RequestBannerProgrammaticData() {
		return "";
	}

	/**
	 * Default no-op; no incentivized callback follows unless a subclass raises one.
	 */
	@Override
	public void RequestIncentivized() {
	}

	/**
	 * Default empty data for incentivized ads.
	 */
	@Override
	public String RequestIncentivizedProgrammaticData() {
		return "";
	}

	/**
	 * Default no-op for interstitial requests.
	 */
	@Override
	public void RequestInterstitial() {
	}

	/**
	 * Default empty data for interstitial ads.
	 */
	@Override
	public String RequestInterstitialProgrammaticData() {
		return "";
	}

	/**
	 * Default no-op for native requests.
	 */
	@Override
	public void RequestNative() {
	}

	/**
	 * Default no-op for offer-wall requests.
	 */
	@Override
	public void RequestOfferWall() {
	}

	/**
	 * Default show reports show error 9997 at once with an empty placement, so an unsupported
	 * programmatic show still ends in a callback. The second interface parameter is named location
	 * here and is passed as the location argument.
	 */
	@Override
	public void ShowProgrammaticBannerAd(String productData, String location) {
		OnBannerShowError(9997, location, "");
	}

	/**
	 * Like the Request*Internal wrappers, an exception here becomes a show error with code 8888
	 * and metadata "exception".
	 */
	public void ShowProgrammaticBannerAdInternal(String productData,
			String location) {
		// If a subclass override throws, location is passed through unchanged into the error
		// callback, so native code can match the failure to its show call.
		try {
			ShowProgrammaticBannerAd(productData, location);
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[228]",
					"ShowProgrammaticBannerAdInternal", exception);
			OnBannerShowError(8888, location, "exception");
		}
	}

	@Override
	public void ShowProgrammaticIncentivizedAd(String productData,
			String location) {
		// Same immediate 9997 show error as the banner default, with an empty placement argument.
		OnIncentivizedShowError(9997, location, "");
	}

	/**
	 * An exception becomes a show error with code 8888 and metadata "exception".
	 */
	public void ShowProgrammaticIncentivizedAdInternal(String productData,
			String location) {
		try {
			// productData and location are passed to the override untouched; no check is made for
			// an empty productData string.
			ShowProgrammaticIncentivizedAd(productData, location);
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[205]",
					"ShowProgrammaticIncentivizedAdInternal", exception);
			OnIncentivizedShowError(8888, location, "exception");
		}
	}

	@Override
	public void ShowProgrammaticInterstitialAd(String productData,
			String location) {
		// Same immediate 9997 show error for interstitials.
		OnInterstitialShowError(9997, location, "");
	}

	/**
	 * An exception becomes a show error with code 8888 and metadata "exception".
	 */
	public void ShowProgrammaticInterstitialAdInternal(String productData,
			String location) {
		try {
			// The catch covers only this one call, so an Exception thrown inside
			// OnInterstitialShowError while handling the 9997 default is caught here and then
			// reported a second time with code 8888.
			ShowProgrammaticInterstitialAd(productData, location);
		} catch (Exception exception) {
			JavaUtils.LogException(
					"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/BaseAdsProvider.java[251]",
					"ShowProgrammaticInterstitialAdInternal", exception);
			OnInterstitialShowError(8888, location, "exception");
		}
	}

	// Native interface
	native private void NativeOnBannerAvailable(long nativeHandle,
			BaseBannerObject banner);

	/**
	 * Each native method takes the provider handle first, then the event arguments in the same
	 * order as its Java On* caller.
	 */
	native private void NativeOnBannerClicked(long nativeHandle, String location,
			String placement);

	native private void NativeOnBannerClosed(long nativeHandle, String location,
			String placement);

	native private void NativeOnBannerLoadError(long nativeHandle,
			int errorCode, String placement);

	native private void NativeOnBannerOnScreen(long nativeHandle,
			String location, String placement);

	native private void NativeOnBannerRefreshed(long nativeHandle,
			String location, String placement);

	native private void NativeOnBannerShowError(long nativeHandle,
			int errorCode, String location, String placement);

	/**
	 * The configuration and audio natives take only the provider handle.
	 */
	native private void NativeOnConfigurationFailed(long nativeHandle);

	native private void NativeOnConfigurationSucceeded(long nativeHandle);

	native private void NativeOnIncentivizedAvailable(long nativeHandle,
			BaseIncentivizedObject incentivized);

	native private void NativeOnIncentivizedClicked(long nativeHandle,
			String location, String placement);

	native private void NativeOnIncentivizedClosed(long nativeHandle,
			String location, String placement);

	native private void NativeOnIncentivizedLoadError(long nativeHandle,
			int errorCode, String placement);

	native private void NativeOnIncentivizedOnScreen(long nativeHandle,
			String location, String placement);

	/**
	 * Carries the reward data exactly as OnIncentivizedReward receives it, with the boolean
	 * between location and rewardName.
	 */
	native private void NativeOnIncentivizedReward(long nativeHandle,
			String location, boolean shouldReward, String rewardName,
			String rewardQuantity);

	native private void NativeOnIncentivizedShowError(long nativeHandle,
			int errorCode, String location, String placement);

	native private void NativeOnInterstitialAvailable(long nativeHandle,
			BaseInterstitialObject interstitial);

	native private void NativeOnInterstitialClicked(long nativeHandle,
			String location, String placement);

	native private void NativeOnInterstitialClosed(long nativeHandle,
			String location, String placement);

	native private void NativeOnInterstitialLoadError(long nativeHandle,
			int errorCode, String placement);

	native private void NativeOnInterstitialOnScreen(long nativeHandle,
			String location, String placement);

	native private void NativeOnInterstitialShowError(long nativeHandle,
			int errorCode, String location, String placement);

	native private void NativeOnNativeAvailable(long nativeHandle,
			BaseNativeObject nav);

	native private void NativeOnNativeClicked(long nativeHandle,
			String location, String placement);

	native private void NativeOnNativeClosed(long nativeHandle, String location,
			String placement);

	native private void NativeOnNativeLoadError(long nativeHandle,
			int errorCode, String placement);

	native private void NativeOnNativeOnScreen(long nativeHandle,
			String location, String placement);

	native private void NativeOnNativeShowError(long nativeHandle,
			int errorCode, String location, String placement);

	native private void NativeOnOfferWallAvailable(long nativeHandle,
			BaseOfferWallObject ow);

	native private void NativeOnOfferWallClicked(long nativeHandle,
			String location, String placement);

	native private void NativeOnOfferWallClosed(long nativeHandle,
			String location, String placement);

	native private void NativeOnOfferWallLoadError(long nativeHandle,
			int errorCode, String placement);

	native private void NativeOnOfferWallOnScreen(long nativeHandle,
			String location, String placement);

	native private void NativeOnOfferWallShowError(long nativeHandle,
			int errorCode, String location, String placement);

	native private void NativeOnPauseGameAudio(long nativeHandle);

	/**
	 * nativeHandle is the provider handle from m_handleToNative, and nativeBannerHandle is the
	 * value the Java caller received as its own nativeHandle parameter.
	 */
	native private void NativeOnProgrammaticBannerAvailable(long nativeHandle,
			long nativeBannerHandle, BaseBannerObject banner);

	/**
	 * Same two-handle layout as the banner variant.
	 */
	native private void NativeOnProgrammaticIncentivizedAvailable(
			long nativeHandle, long nativeIncentivizedHandle,
			BaseIncentivizedObject incentivized);

	/**
	 * Same two-handle layout for interstitials.
	 */
	native private void NativeOnProgrammaticInterstitialAvailable(
			long nativeHandle, long nativeInterstitialHandle,
			BaseInterstitialObject interstitial);

	/**
	 * Final native method; each Java On* method above maps to exactly one Native* method here.
	 */
	native private void NativeOnResumeGameAudio(long nativeHandle);
}
