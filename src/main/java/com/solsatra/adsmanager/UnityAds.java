/*
 * Bridges the Unity Ads SDK to the ads manager: Configure checks the device API level and app id,
 * builds one placement pool per ad kind, commits GDPR consent and starts the SDK with this object
 * as listener. Ready events take a placement id out of a pool and wrap it in an incentivized or
 * interstitial object handed to the base provider. Shown objects register in the onScreen fields,
 * and the start, click and finish callbacks reach them by comparing their sdkLocation with the
 * event's placement id. Finish puts the placement back in its pool so a later ready event can
 * announce it again.
 */
package com.solsatra.adsmanager;

import android.os.Build;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;

public class UnityAds extends BaseAdsProvider implements IUnityAdsExtendedListener
{
	/**
	 * Devices reporting an SDK_INT below this fail configuration without touching the Unity SDK;
	 * 19 and above proceed.
	 */
	private static final int MINIMUM_API_LEVEL = 19;

	/**
	 * Last incentivized object whose Show ran; SDK callbacks act on it only when its sdkLocation
	 * equals the event's placement id.
	 */
	public UnityAdsIncentivized onScreenIncentivized;
	public UnityAdsInterstitial onScreenInterstitial;

	/**
	 * Pools of placement ids not currently wrapped in an ad object; created in Configure, so they
	 * stay null until both input checks pass.
	 */
	JavaUtils.PlacementState incentivizedAds;
	JavaUtils.PlacementState interstitials;

	public UnityAds(long nativeObj)
	{
		super(nativeObj);
	}

	/**
	 * Each call reports exactly one of OnConfigurationFailed or OnConfigurationSucceeded. Success
	 * is reported as soon as initialize returns without throwing, before any ad is ready; ads then
	 * arrive through onUnityAdsReady.
	 */
	public void Configure(String appID, String[] incentivizedIDs, String[] interstitialsIDs, boolean gdpr, boolean enableDebugLog, boolean enableTestAds)
	{
		//Unity SDK won't be initialized if the current API level is lower than the minimum accepted level
		if(Build.VERSION.SDK_INT < MINIMUM_API_LEVEL)
		{
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[25]", "Configure", "Current API level is lower than the accepted API level: " + MINIMUM_API_LEVEL + ". Unity SDK will not be configured");
			OnConfigurationFailed();
			return;	
		}

		//handle invalid appID
		if(appID == null || appID.length() == 0)
		{
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[32]", "Configure", "Invalid appID");
			OnConfigurationFailed();
			return;
		}

		interstitials = new JavaUtils.PlacementState(interstitialsIDs);
		incentivizedAds = new JavaUtils.PlacementState(incentivizedIDs);

		if(enableDebugLog)
		{
			//print unity-sdk logs to console
			com.unity3d.ads.UnityAds.setDebugMode(true);
			JavaUtils.AdsManagerLogWarning("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[43]", "Configure", "UNITY VERBOSE LOGS ENABLED!");
		}

		//gdpr (General Data Protection Regulation)
		MetaData metaData = new MetaData(AdsManager.mainActivity.getApplicationContext());
		// Committed ahead of initialize so consent is in place when the SDK starts; true records
		// consent given, false records it refused.
		metaData.set("gdpr.consent", gdpr);
		JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[48]", "Configure", "User consent set= (" + gdpr + ")");
		metaData.commit();

		try
		{
			// Passing this registers the extended listener, so ready, start, finish, click and
			// error events arrive at the methods below.
			com.unity3d.ads.UnityAds.initialize(AdsManager.mainActivity, appID, this, enableTestAds);
		}
		catch(Exception e)
		{
			JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[58]", "Configure", e);
			OnConfigurationFailed();
			JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[60]", "Configure", "OnConfigurationFailed");
			return;
		}

		if(enableTestAds)
		{
			JavaUtils.AdsManagerLogWarning("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[66]", "Configure", "UNITY TEST ADS ENABLED!");
		}

		OnConfigurationSucceeded();
		JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[70]", "Configure", "OnConfigurationSucceeded");
	}

	@Override
	public void onUnityAdsReady (final String placementId)
	{
		// A placement is announced only while PopSpecificPlacement accepts it. Repeated ready
		// events for one id give one object until onUnityAdsFinish or the object's Destroy pushes
		// the id back. The incentivized pool is checked first.
		if(incentivizedAds.PopSpecificPlacement(placementId))
		{
			UnityAdsIncentivized incentivized = new UnityAdsIncentivized(this, placementId);
			OnIncentivizedAvailable(incentivized);
		}
		else if(interstitials.PopSpecificPlacement(placementId))
		{
			UnityAdsInterstitial interstitial = new UnityAdsInterstitial(this, placementId);
			OnInterstitialAvailable(interstitial);
		}
	}

	@Override
	public void onUnityAdsStart (final String placementId)
	{
		// Game audio is paused on every start event, even for a placement matching neither
		// on-screen object; onUnityAdsFinish resumes it.
		OnPauseGameAudio();

		if(onScreenIncentivized != null && onScreenIncentivized.sdkLocation.equals(placementId))
		{
			onScreenIncentivized.OnDisplay(onScreenIncentivized.sdkLocation);
		}
		else if(onScreenInterstitial != null && onScreenInterstitial.sdkLocation.equals(placementId))
		{
			onScreenInterstitial.OnDisplay(onScreenInterstitial.sdkLocation);
		}
	}

	@Override
	public void onUnityAdsFinish (final String placementId, com.unity3d.ads.UnityAds.FinishState result)
	{
		// The placement goes back to its pool before OnReward and OnClose, and placementReturned
		// keeps the object's Destroy from pushing it a second time.
		if(onScreenIncentivized != null && onScreenIncentivized.sdkLocation.equals(placementId))
		{
			incentivizedAds.PushPlacement(placementId);
			onScreenIncentivized.placementReturned = true;
			// Rewarded only for COMPLETED; a skipped or errored finish passes false, with the UUID
			// stored by Show.
			onScreenIncentivized.OnReward(onScreenIncentivized.UUID, result == com.unity3d.ads.UnityAds.FinishState.COMPLETED, onScreenIncentivized.sdkLocation);
			onScreenIncentivized.OnClose(onScreenIncentivized.sdkLocation);

		}
		else if(onScreenInterstitial != null && onScreenInterstitial.sdkLocation.equals(placementId))
		{
			interstitials.PushPlacement(placementId);
			onScreenInterstitial.placementReturned = true;
			onScreenInterstitial.OnClose(onScreenInterstitial.sdkLocation);
		}

		// Resumed on every finish, matching the unconditional pause in onUnityAdsStart.
		OnResumeGameAudio();
	}

	@Override
	public void onUnityAdsError(final com.unity3d.ads.UnityAds.UnityAdsError unityAdsError, final String message)
	{
		// Errors are only logged; no pool or ad object changes state.
		JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/UnityAds/Android/UnityAds.java[123]", "onUnityAdsError", "unityAdsError = (" + unityAdsError.toString() + "), message = (" + message + ")");
	}

	@Override
	public void onUnityAdsClick(final String placementId)
	{
		if(onScreenIncentivized != null && onScreenIncentivized.sdkLocation.equals(placementId))
		{
			onScreenIncentivized.OnClick(onScreenIncentivized.sdkLocation);
		}
		else if(onScreenInterstitial != null && onScreenInterstitial.sdkLocation.equals(placementId))
		{
			onScreenInterstitial.OnClick(onScreenInterstitial.sdkLocation);
		}
	}

	@Override
	public void onUnityAdsPlacementStateChanged (String placementId, com.unity3d.ads.UnityAds.PlacementState oldState, com.unity3d.ads.UnityAds.PlacementState newState)
	{
		//placement state changes are not used
	}
}
