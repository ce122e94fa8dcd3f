/*
 * Rewarded video ad object for one placement of the IronSource provider. Show records it as the
 * provider's on-screen rewarded ad, puts a combined id into the SDK's dynamic user id and posts
 * the show call to the UI view group. After that, the provider's listener drives the close and
 * reward events using UUID and rewarded.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.Incentivized.BaseIncentivizedObject;

public class IronSourceIncentivized extends BaseIncentivizedObject {

	public String UUID;
	
	private IronSource parent;
	public String sdkLocation;
	/**
	 * Set by the provider's reward callback while this ad is on screen, and reset on each Show.
	 */
	boolean rewarded;
	
	public IronSourceIncentivized(IronSource parent, String sdkLocation) {
		super(parent);
		
		this.parent = parent;
		this.sdkLocation = sdkLocation;
	}

	@Override
	public void 						Close() 
	{

	}
	
	@Override
	public void Destroy(){
		parent.incentivized.PushPlacement(sdkLocation);
	}
	
	@Override
	public boolean IsValid() 
	{
		return com.ironsource.mediationsdk.IronSource.isRewardedVideoAvailable() && !com.ironsource.mediationsdk.IronSource.isRewardedVideoPlacementCapped(sdkLocation);
	}

	private static final int MAXIMUM_IRONSOURCE_SID_LENGTH = 128;

	@Override
	public void Show(String userID, String sid, String rewardItem, String pid)
	{
		UUID = rewardItem;
		rewarded = false;
		// Clearing this stops a late reward for an earlier closed ad from being paid after this ad
		// starts.
		parent.closedUnrewardedIncentivized = null;
		parent.onScreenIncentivized = this;

		// Joins sid, userID, rewardItem and, if it is non-empty, pid with '|', for example
		// s1|u7|gold or s1|u7|gold|p2. A result over 128 characters is only logged; the show still
		// goes ahead.
		String concatSid = sid + "|" + userID + "|" + UUID + ( pid.length() == 0 ? "" : "|" + pid);
		JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSourceIncentivized.java[26]",
				"Show", "sid = (" + concatSid + ")");

		if(concatSid.length() > MAXIMUM_IRONSOURCE_SID_LENGTH) {
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSourceIncentivized.java[29]",
					"Show", "The sid has a length of more then " + MAXIMUM_IRONSOURCE_SID_LENGTH + " characters, IronSource may not send it as part of the server to server payload");
		}

		com.ironsource.mediationsdk.IronSource.setDynamicUserId(concatSid);
		
		// Audio is paused inside the posted runnable, just before the show. The provider's close
		// or show-failed listener resumes it.
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable() {
			@Override
			public void run() {
				parent.OnPauseGameAudio();
				com.ironsource.mediationsdk.IronSource.showRewardedVideo(sdkLocation);
			}
		}, new Runnable() {
			@Override
			public void run() {
				OnShowError(8888, sdkLocation); //unable to enter try/catch section
			}				
		});
	}
}
