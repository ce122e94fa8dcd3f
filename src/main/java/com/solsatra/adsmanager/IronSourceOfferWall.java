/*
 * Offerwall ad object for one IronSource placement, following the interstitial pattern: Show marks
 * it as on screen and posts the show to the UI view group, and the provider's offerwall listener
 * handles the outcome. Unlike the other two kinds, Show checks availability again before posting.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.OfferWall.BaseOfferWallObject;

public class IronSourceOfferWall extends BaseOfferWallObject {

	public String sdkLocation;
	private IronSource parent;
	
	public IronSourceOfferWall(IronSource parent, String sdkLocation) {
		super(parent);
		
		this.sdkLocation = sdkLocation;
		this.parent = parent;
	}

	@Override
	public void 						Close() {

	}

	@Override
	public void Destroy(){
		parent.offerWalls.PushPlacement(sdkLocation);
	}
	
	@Override
	public boolean IsValid() 
	{
		return com.ironsource.mediationsdk.IronSource.isOfferwallAvailable();
	}

	@Override
	public void Show(String userID, String sid) 

	{
		parent.onScreenOfferWall = this;

		if (com.ironsource.mediationsdk.IronSource.isOfferwallAvailable()) {
			JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable() {
				@Override
				public void run() {
					parent.OnPauseGameAudio();
					com.ironsource.mediationsdk.IronSource.showOfferwall(sdkLocation);
				}
			}, new Runnable() {
				@Override
				public void run() {
					OnShowError(8888, sdkLocation); //unable to enter try/catch section
				}				
			});
		} 
		else {
			// When no offerwall is ready, the setup is undone here without calling the SDK: error
			// -1 is reported, the placement goes back to the pool and the on-screen slot is
			// cleared.
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSourceOfferWall.java[38]",
					"Show", "no offerwall available");
			OnShowError(-1, sdkLocation);//no offerwalls available
			parent.offerWalls.PushPlacement(sdkLocation);
			parent.onScreenOfferWall = null;
		}
	}
}
