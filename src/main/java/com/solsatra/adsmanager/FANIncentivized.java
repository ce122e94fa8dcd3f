/*
 * Wraps one rewarded video ad for a single placement and relays its lifecycle to the FAN parent
 * and the base incentivized callbacks. The constructor posts creation of the SDK ad and its
 * listener to the UI view group, so rewardedVideoAd stays null until that task runs. Load,
 * LoadWithPayload, Show and InternalClose post their SDK calls the same way. Show sets isOnScreen
 * and the reward UUID, which the listener reads to tell load errors from show errors and to tag
 * server reward results.
 */
package com.solsatra.adsmanager;

import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdExtendedListener;
import com.solsatra.adsmanager.Incentivized.BaseIncentivizedObject;

import java.util.Calendar;

public class FANIncentivized extends BaseIncentivizedObject
{
	private FAN             fanParent;
	private String          sdkLocation;
	private FANIncentivized localThis;
	/**
	 * True from Show until Destroy or InternalClose; the listener's onError uses it to report a
	 * failure either as a load error or as a show error.
	 */
	private boolean         isOnScreen;
	private RewardedVideoAd rewardedVideoAd;

	final long FAN_PROVIDER_TAG                      = 1;
	/**
	 * One hour; IsValid compares the clock against creationTime plus this value times 1000, i.e.
	 * 3,600,000 ms.
	 */
	final long FAN_INCENTIVIZED_EXPIRATION_TIME_IN_SECONDS = 60 * 60;
	/**
	 * Set by Show and passed back unchanged with each server reward success or failure.
	 */
	private String UUID;
	private long   creationTime;

	public FANIncentivized(FAN parent, final String _sdkLocation)
	{
		super(parent);
		creationTime = Calendar.getInstance().getTimeInMillis();
		sdkLocation = _sdkLocation;
		fanParent = parent;
		localThis = this;
		isOnScreen = false;

		AdsManager.parentViewGroup.post(new Runnable()
		{
			public void run()
			{
				rewardedVideoAd = new RewardedVideoAd(AdsManager.mainActivity, _sdkLocation);
				rewardedVideoAd.setAdListener(new S2SRewardedVideoAdExtendedListener()
				{
					@Override
					public void onRewardedVideoCompleted()
					{

					}
					@Override
					public void onRewardedVideoActivityDestroyed()
					{

					}

					@Override
					public void onAdLoaded(Ad ad)
					{
						// Loads for the parent's programmatic placement go through
						// OnProgrammaticIncentivizedAvailable with the provider tag; every other
						// placement uses OnIncentivizedAvailable.
						if (localThis.fanParent.programmaticIncentivizedLocation == _sdkLocation)
						{
							localThis.fanParent.OnProgrammaticIncentivizedAvailable(FAN_PROVIDER_TAG, localThis);
						}
						else
						{
							localThis.fanParent.OnIncentivizedAvailable(localThis);
						}
					}

					@Override
					public void onError(Ad ad, AdError adError)
					{
						int errorCode = adError != null ? adError.getErrorCode() : -1;
						boolean isProgrammaticZone = _sdkLocation == fanParent.programmaticIncentivizedLocation;

						// Before Show, a failure is a load error, and for the programmatic
						// placement it is also reported as a show error. After Show it is only a
						// show error, and the audio paused in Show is resumed.
						if (!isOnScreen)
						{
							localThis.fanParent.OnIncentivizedLoadError(errorCode, _sdkLocation);

							if (isProgrammaticZone)
							{
								OnShowError(errorCode, _sdkLocation);
							}
						}
						else
						{
							OnShowError(errorCode, _sdkLocation);
							fanParent.OnResumeGameAudio();
						}
					}

					@Override
					public void onAdClicked(Ad ad)
					{
						OnClick(_sdkLocation);
					}

					@Override
					public void onLoggingImpression(Ad ad)
					{
						OnDisplay(_sdkLocation);
					}

					@Override
					public void onRewardedVideoClosed()
					{
						OnClose(_sdkLocation);
						// Resumes the audio that Show paused before displaying the video.
						fanParent.OnResumeGameAudio();
					}

					@Override
					public void onRewardServerSuccess()
					{
						OnReward(UUID, true, _sdkLocation);
					}

					@Override
					public void onRewardServerFailed()
					{
						OnReward(UUID, false, _sdkLocation);
					}
				});
			}
		});
	}

	public void Close()
	{
	}

	/**
	 * Clears the on-screen flag and tears down the ad without firing OnClose.
	 */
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
				if (rewardedVideoAd != null)
					rewardedVideoAd.destroy();
				rewardedVideoAd = null;
				if (callCallback)
				{
					localThis.OnClose(sdkLocation);
				}

				// The programmatic placement is not pushed back into the parent's incentivized
				// placement pool.
				if (sdkLocation != localThis.fanParent.programmaticIncentivizedLocation)
				{
					localThis.fanParent.incentivized.PushPlacement(sdkLocation);
				}
			}
		});
	}

	public boolean IsValid()
	{
		// For example, an ad created at t = 1,000,000 ms stays valid while the clock reads below
		// 4,600,000 ms.
		return Calendar.getInstance().getTimeInMillis() < creationTime + FAN_INCENTIVIZED_EXPIRATION_TIME_IN_SECONDS * 1000;
	}

	public void Load()
	{
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				rewardedVideoAd.loadAd();
			}
		}, new Runnable(){
			public void run()
			{
				// Reports a fixed error code to the parent through the fallback runnable given to
				// PostAndLogException.
				fanParent.OnIncentivizedLoadError(8888, sdkLocation);
			}
		});
	}

	/*
	* Loads a rewarded video ad from a bid response.
	* @param data the bid response string used to deliver the ad.
	*/
	public void LoadWithPayload(final String data)
	{
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
		{
			public void run()
			{
				rewardedVideoAd.loadAdFromBid(data);
			}
		}, new Runnable(){
			public void run()
			{
				fanParent.OnIncentivizedLoadError(8888, sdkLocation);
			}
		});
	}


	public void Show(final String adsLocation, final String customID, String uuid, final String sidExtraData)
	{
		isOnScreen = true;
		UUID = uuid;
		JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/FAN/Android/FANIncentivized.java[166]", "Show", "cuystomID = (" + customID + "), adsLocation = (" + adsLocation + ")");
		if (AdsManager.parentViewGroup != null)
		{
			JavaUtils.PostAndLogException(AdsManager.parentViewGroup, new Runnable()
			{
				public void run()
				{
					if (rewardedVideoAd != null)
					{
						// Appends the extra data after a pipe only when it is present: location
						// "shop" with extra "x" gives "shop|x", and with an empty extra gives just
						// "shop".
						String sid = adsLocation + ((sidExtraData.length() == 0) ? "" : ("|" + sidExtraData));
						JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/FAN/Android/FANIncentivized.java[175]", "Show", "sid = (" + sid + ")"); 

						rewardedVideoAd.setRewardData(new RewardData(customID, sid));
						// Audio is paused right before show; onRewardedVideoClosed and on-screen
						// errors resume it.
						fanParent.OnPauseGameAudio();
						rewardedVideoAd.show();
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
}
