/*
 * Declares the callbacks an ads provider sends back to its owner. There is one availability
 * callback and one load-error callback for each of the five ad kinds: banner, incentivized,
 * interstitial, native and offer wall. It also declares the configuration outcome and requests to
 * pause or resume game audio.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.Banner.BaseBannerObject;
import com.solsatra.adsmanager.Incentivized.BaseIncentivizedObject;
import com.solsatra.adsmanager.Interstitial.BaseInterstitialObject;
import com.solsatra.adsmanager.Native.BaseNativeObject;
import com.solsatra.adsmanager.OfferWall.BaseOfferWallObject;

public interface AdsProviderAPIInterface {
	public abstract void OnBannerAvailable(BaseBannerObject banner);

	/**
	 * A load error carries only a numeric code and a placement string, with no location argument.
	 */
	public abstract void OnBannerLoadError(int errorCode, String placement);

	public abstract void OnConfigurationFailed();

	public abstract void OnConfigurationSucceeded();

	public abstract void OnIncentivizedAvailable(
			BaseIncentivizedObject incentivized);

	public abstract void OnIncentivizedLoadError(int errorCode,
			String placement);

	public abstract void OnInterstitialAvailable(
			BaseInterstitialObject interstitial);

	public abstract void OnInterstitialLoadError(int errorCode, String placement);

	public abstract void OnNativeAvailable(BaseNativeObject nav);

	public abstract void OnNativeLoadError(int errorCode, String placement);

	public abstract void OnOfferWallAvailable(BaseOfferWallObject ow);

	public abstract void OnOfferWallLoadError(int errorCode, String placement);

	public abstract void OnPauseGameAudio();

	public abstract void OnResumeGameAudio();
}
