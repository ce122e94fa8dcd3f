/*
 * Interstitial ad object for one IronSource placement. Show marks it as the provider's on-screen
 * interstitial and posts the show to the UI view group, and the provider's listener then reports
 * display, click, close or failure. Destroy returns the placement to the provider's pool.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.Interstitial.BaseInterstitialObject;

public class IronSourceInterstitial extends BaseInterstitialObject {

	public String sdkLocation;
	private IronSource parent;
	
	public IronSourceInterstitial(IronSource parent, String sdkLocation) {
		super(parent);
		
		this.sdkLocation = sdkLocation;
		this.parent = parent;
	}

	@Override
	public void 						Close() {

	}

	@Override
	public void Destroy(){
		parent.interstitials.PushPlacement(sdkLocation);
	}
	
	@Override
	public boolean IsValid() 
	{
		return com.ironsource.mediationsdk.IronSource.isInterstitialReady();
	}

	@Override
	public void Show(String userID, String sid)
	{
		// Set before the post so that listener callbacks during the show can find this ad.
		parent.onScreenInterstitial = this;
		
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable() {
			@Override
			public void run() {
				parent.OnPauseGameAudio();
				com.ironsource.mediationsdk.IronSource.showInterstitial(sdkLocation);
			}
		}, new Runnable() {
			@Override
			public void run() {
				OnShowError(8888, sdkLocation); //unable to enter try/catch section
			}				
		});
	}
}
