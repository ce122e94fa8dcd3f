/*
 * Declares the requests sent to an ads provider: a load request for each ad kind, String
 * programmatic-data queries for banner, incentivized and interstitial ads, and show calls that
 * take that product data plus a placement.
 */
package com.solsatra.adsmanager;

public interface AdsProviderInterface {
	public abstract void RequestBanner();

	public abstract String RequestBannerProgrammaticData();

	public abstract void RequestIncentivized();

	public abstract String RequestIncentivizedProgrammaticData();

	public abstract void RequestInterstitial();

	public abstract String RequestInterstitialProgrammaticData();

	public abstract void RequestNative();

	public abstract void RequestOfferWall();

	public abstract void ShowProgrammaticBannerAd(String productData,
			String placement);

	public abstract void ShowProgrammaticIncentivizedAd(String productData,
			String placement);

	public abstract void ShowProgrammaticInterstitialAd(String productData,
			String placement);
}
