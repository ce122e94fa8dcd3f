/*
 * Wraps one Unity Ads placement id as a rewarded ad: Show registers it with the parent so SDK
 * callbacks can find it, sets the server id and posts the SDK show call, and Destroy hands the
 * placement back to the parent's incentivized pool unless the finish callback already did.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.Incentivized.BaseIncentivizedObject;
import com.unity3d.ads.metadata.PlayerMetaData;

public class UnityAdsIncentivized extends BaseIncentivizedObject
{
	public String sdkLocation;
	public String UUID;
	private UnityAds parent;
	/** Set once the placement is back in the parent's pool (on finish or Destroy). */
	boolean placementReturned;

	public UnityAdsIncentivized(UnityAds parent, String sdkLocation)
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
	public void Show(String customID, String DefaultLocation, String uuid, String sidExtraData)
	{
		// Registering first lets the parent's start, click and finish callbacks match this object
		// by sdkLocation.
		parent.onScreenIncentivized = this;
		UUID = uuid;

		// For DefaultLocation "shop", customID "42", uuid "u1" and empty extra data, sid is
		// "shop|42|u1"; non-empty extra data adds "|" and that text. sidExtraData must not be
		// null, since its length is read.
		String sid = DefaultLocation + "|" + customID + "|" +  UUID;
		if(sidExtraData.length() != 0)
		{
			sid += "|" + sidExtraData;
		}

		JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAdsIncentivized.java[25]", "Show", "sid = (" + sid + ")");

		PlayerMetaData playerMetaData = new PlayerMetaData(AdsManager.mainActivity);
		playerMetaData.setServerId(sid);
		playerMetaData.commit();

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
	}

	@Override
	public void Destroy()
	{
		if(!placementReturned)
		{
			placementReturned = true;
			parent.incentivizedAds.PushPlacement(sdkLocation);
		}
	}
}
