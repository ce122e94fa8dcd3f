/*
 * Wraps one interstitial ad for a single placement and forwards its listener events to the FAN
 * parent and the base interstitial callbacks. The constructor posts creation of the SDK ad and
 * reports a load error if that posted work fails. Load and Show then post their SDK calls. Show
 * marks the ad as on screen and pauses audio, so later errors count as show errors, and both
 * dismissal and errors resume audio. InternalClose destroys the ad and always returns the
 * placement to the parent's interstitial pool.
 */
package com.solsatra.adsmanager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.solsatra.adsmanager.Interstitial.BaseInterstitialObject;

public class FANInterstitial extends BaseInterstitialObject
{
	private FAN               fanParent;
	private String            sdkLocation;
	private FANInterstitial   localThis;
	private boolean           isOnScreen;
	private InterstitialAd    interstitialAd;

	public FANInterstitial(FAN parent, final String loc)
	{
		super(parent);
		sdkLocation = loc;
		fanParent = parent;
		localThis = this;
		isOnScreen = false;
		final String _sdkLocation = loc;
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				interstitialAd = new InterstitialAd(AdsManager.mainActivity, _sdkLocation);
				interstitialAd.setAdListener(new InterstitialAdListener()
				{
					@Override
					public void onError(Ad ad, AdError adError)
					{
						int errorCode = -1;
						if (adError != null)
						{
							JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/FAN/Android/FANInterstitial.java[70]", "FANInterstitial.onError", "errorMessage = (" + adError.getErrorMessage() + "), errorCode = (" + adError.getErrorCode() + ")"); 
							errorCode = adError.getErrorCode();
						}

						// An error before Show is a load error for the parent; after Show it is a
						// show error, and the audio paused in Show is resumed.
						if (!isOnScreen)
						{
							localThis.fanParent.OnInterstitialLoadError(errorCode, _sdkLocation);
						}
						else
						{
							OnShowError(errorCode, _sdkLocation);
							fanParent.OnResumeGameAudio();
						}
					}

					@Override
					public void onAdLoaded(Ad ad)
					{
						localThis.fanParent.OnInterstitialAvailable(localThis);
					}

					@Override
					public void onAdClicked(Ad ad)
					{
						OnClick(_sdkLocation);
					}

					@Override
					public void onInterstitialDisplayed(Ad ad)
					{
						localThis.OnDisplay(_sdkLocation);
					}

					@Override
					public void onInterstitialDismissed(Ad ad)
					{
						localThis.OnClose(_sdkLocation);
						fanParent.OnResumeGameAudio();
					}

					@Override
					public void onLoggingImpression(Ad ad)
					{

					}
				});
			}
		}, new Runnable(){
			public void run()
			{
				localThis.fanParent.OnInterstitialLoadError(8888, _sdkLocation);
			}
		});
	}

	public void Close()
	{
	}

	/**
	 * Tears down the ad without calling OnClose.
	 */
	@Override
	public void Destroy()
	{
		isOnScreen = false;
		InternalClose(false);
	}

	void InternalClose(final boolean callCallback)
	{
		isOnScreen = false;
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				if (interstitialAd != null)
					interstitialAd.destroy();
				interstitialAd = null;
				if (callCallback)
				{
					localThis.OnClose(sdkLocation);
				}

				localThis.fanParent.interstitials.PushPlacement(sdkLocation);
			}
		});
	}

	@Override
	public boolean IsValid()
	{
		// Interstitials never expire here, unlike the incentivized ad's one-hour window.
		return true;
	}

	public void Load()
	{
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				interstitialAd.loadAd();
			}
		}, new Runnable(){
			public void run()
			{
				// Fixed error code reported when the posted load fails.
				fanParent.OnInterstitialLoadError(8888, sdkLocation);
			}
		});
	}

	public void Show(final String loc, final String adsID)
	{
		isOnScreen = true;
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				// If the ad was already destroyed, nothing is shown and audio stays unpaused,
				// though isOnScreen remains true.
				if (interstitialAd != null)
				{
					fanParent.OnPauseGameAudio();
					interstitialAd.show();
				}
			}
		},
		new Runnable()
		{
			public void run()
			{
				OnShowError(8888, sdkLocation);
			}
		});
	}
}
