/*
 * Wraps one Unity Ads placement id as an interstitial: Show registers it as the parent's on-screen
 * interstitial and posts the SDK show call, and Destroy returns the placement to the parent's
 * interstitial pool unless onUnityAdsFinish already did.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.Interstitial.BaseInterstitialObject;

public class UnityAdsInterstitial extends BaseInterstitialObject
{
	public String sdkLocation;
	private UnityAds parent;
	/** Set once the placement is back in the parent's pool (on finish or Destroy). */
	boolean placementReturned;

	public UnityAdsInterstitial(UnityAds parent, String sdkLocation)
	{
		super(parent);
		this.sdkLocation = sdkLocation;
		this.parent = parent;
	}

	@Override
	public boolean IsValid()
	{
		return com.unity3d.ads.UnityAds.isReady(sdkLocation);
	}

	@Override
	public void Show(String customID, String DefaultLocation)
	{
		// Set before posting so onUnityAdsStart, onUnityAdsClick and onUnityAdsFinish can match
		// this object by sdkLocation.
		parent.onScreenInterstitial = this;

		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, 
							new Runnable()
							{
								@Override
								public void run()
								{
									com.unity3d.ads.UnityAds.show(AdsManager.mainActivity, sdkLocation);
								}
							},
							new Runnable()
							{
								@Override
								public void run()
								{
									OnShowError(8888, sdkLocation);
								}
							}
						);
	}

	@Override
	public void Close()
	{
		//closing not supported for interstitials
	}

	@Override
	public void Destroy()
	{
		// Guarded so a placement already pushed on finish is not added to the pool twice.
		if(!placementReturned)
		{
			placementReturned = true;
			parent.interstitials.PushPlacement(sdkLocation);
		}
	}
}
