/*
 * Wraps one com.facebook.ads AdView as a banner. The constructor posts creation of the view and
 * its listener through JavaUtils.PostAndLogException. Load posts loadAd, Show adds the view to
 * AdsManager.relativeLayout, and Close or Destroy remove and destroy it. Loading results go to the
 * FAN parent, while click, display, show-error and close events go through the inherited banner
 * hooks. The isOnScreen flag decides whether an SDK error counts as a load or a show error.
 */
package com.solsatra.adsmanager;

import android.view.View;

public class FANBanner extends com.solsatra.adsmanager.Banner.BaseBannerObject {
	private String sdkLocation;
	private FAN fanParent;
	private com.facebook.ads.AdView view;
	/**
	 * Holds this so the anonymous Runnables and listener can pass the banner itself; inside them a
	 * bare this would be the anonymous object.
	 */
	private FANBanner localThis;
	private boolean isOnScreen;

	public FANBanner(FAN parent, final String location) {
		super(parent);
		sdkLocation = location;
		fanParent = parent;
		localThis = this;
		isOnScreen = false;

		JavaUtils.PostAndLogException(
				com.solsatra.adsmanager.AdsManager.parentViewGroup,
				new Runnable() {
					public void run() {
						// JavaUtils.isPhone picks BANNER_320_50 when true and BANNER_HEIGHT_90
						// otherwise; the view is only created here, not added to the layout or
						// loaded.
						view = new com.facebook.ads.AdView(
								com.solsatra.adsmanager.AdsManager.mainActivity,
								location,
								com.solsatra.adsmanager.JavaUtils.isPhone ? com.facebook.ads.AdSize.BANNER_320_50
										: com.facebook.ads.AdSize.BANNER_HEIGHT_90);

						view.setAdListener(new com.facebook.ads.AbstractAdListener() {
							@Override
							public void onAdLoaded(com.facebook.ads.Ad ad) {
								fanParent.OnBannerAvailable(localThis);
							}

							@Override
							public void onAdClicked(com.facebook.ads.Ad ad) {
								OnClick(location);
							}

							@Override
							public void onInterstitialDismissed(
									com.facebook.ads.Ad ad) {
								InternalClose(true);
							}

							@Override
							public void onError(com.facebook.ads.Ad ad,
									com.facebook.ads.AdError e) {
								// Stays -1 when the SDK passes a null AdError.
								int errorCode = -1;

								if (e != null) {
									com.solsatra.adsmanager.JavaUtils
											.AdsManagerLogError(
													"D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/FAN/Android/FANBanner.java[60]",
													"FANBanner.onError",
													"errorMessage = ("
															+ e.getErrorMessage()
															+ "), errorCode = ("
															+ e.getErrorCode()
															+ ")");
									errorCode = e.getErrorCode();
								}

								// Before Show the error is a load failure sent to the parent;
								// after Show it becomes a show error on this banner.
								if (!isOnScreen)
									fanParent.OnBannerLoadError(errorCode,
											location);
								else
									OnShowError(errorCode, location);
							}

							@Override
							public void onLoggingImpression(com.facebook.ads.Ad ad) {
							}
						});
					}
				},
				new Runnable() {
					public void run() {
						// The second Runnable given to PostAndLogException reports a load error
						// with code 8888 for this location.
						fanParent.OnBannerLoadError(8888, location);
					}
				});
	}

	public void Close() {
		InternalClose(true);
	}

	public void Destroy() {
		// Like Close, but OnClosed is not called; the placement is still pushed back.
		isOnScreen = false;

		InternalClose(false);
	}

	void InternalClose(final boolean callCallback) {
		// Cleared before the posted removal runs, so SDK errors arriving meanwhile are routed as
		// load errors.
		isOnScreen = false;

		JavaUtils.PostAndLogException(
				com.solsatra.adsmanager.AdsManager.parentViewGroup,
				new Runnable() {
					public void run() {
						if (view != null) {
							view.setVisibility(View.GONE);
							com.solsatra.adsmanager.AdsManager.relativeLayout
									.removeView(view);
							view.destroy();
						}

						view = null;

						if (callCallback)
							localThis.OnClosed(sdkLocation);

						// Runs even when view was already null, so each close pushes sdkLocation
						// again.
						localThis.fanParent.banners.PushPlacement(sdkLocation);
					}
				});
	}

	public void Load() {
		JavaUtils.PostAndLogException(
				com.solsatra.adsmanager.AdsManager.parentViewGroup,
				new Runnable() {
					public void run() {
						view.loadAd();
					}
				},
				new Runnable() {
					public void run() {
						fanParent.OnBannerLoadError(8888, sdkLocation);
					}
				});
	}

	@Override
	public void Move(final int x, final int y, final int anchor) {
		JavaUtils.PostAndLogException(
				com.solsatra.adsmanager.AdsManager.parentViewGroup,
				new Runnable() {
					public void run() {
						com.solsatra.adsmanager.JavaUtils
								.SetBannerPositionAndAnchor(x, y, anchor);

						if (view != null) {
							com.solsatra.adsmanager.JavaUtils
									.ApplyCorrection(view);
							view.setLayoutParams(com.solsatra.adsmanager.JavaUtils.bannerLayoutParams);
						}
					}
				});
	}

	public void Show(final int x, final int y, final int anchor,
			String productData, String placement) {
		// Set before posting, so later SDK errors are routed to OnShowError; OnDisplay fires only
		// if the view exists.
		isOnScreen = true;

		JavaUtils.PostAndLogException(
				com.solsatra.adsmanager.AdsManager.parentViewGroup,
				new Runnable() {
					public void run() {
						com.solsatra.adsmanager.JavaUtils
								.SetBannerPositionAndAnchor(x, y, anchor);

						if (view != null) {
							view.setVisibility(View.VISIBLE);

							com.solsatra.adsmanager.JavaUtils
									.ApplyCorrection(view);
							view.setLayoutParams(com.solsatra.adsmanager.JavaUtils.bannerLayoutParams);
							com.solsatra.adsmanager.AdsManager.relativeLayout
									.addView(view);
							OnDisplay(sdkLocation);
						}
					}
				},
				new Runnable() {
					public void run() {
						OnShowError(8888, sdkLocation);
					}
				});
	}

	public boolean IsValid() {
		// Always true; validity is not tracked, even after the view is destroyed.
		return true;
	}
}
