/*
 * Connects the IronSource mediation SDK to the ads manager's provider model for three ad kinds:
 * rewarded video, interstitial and offerwall. Configure checks an integer settings array and the
 * required adapter classes, then fills three placement pools, registers SDK listeners and
 * initializes the SDK, reporting success or failure to the base provider. Each Request method pops
 * a placement from its pool. If the SDK has an ad ready, it hands a new ad object to the base
 * provider; if not, the placement goes back into the pool. An ad object's Show stores itself in an
 * onScreen field, which the listeners read to forward display, click and close events, then return
 * the placement and resume game audio.
 */
package com.solsatra.adsmanager;

import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Fields are package-private because the ad object classes write them directly: Show sets the
 * onScreen fields and Destroy pushes placements back into the pools.
 */
public class IronSource extends BaseAdsProvider {
	
	/**
	 * The ad of each kind currently being shown. It is set by the ad object's Show and cleared by
	 * the close or show-failed listener, and every listener checks it for null before forwarding
	 * an event.
	 */
	IronSourceIncentivized onScreenIncentivized;
	IronSourceInterstitial onScreenInterstitial;
	IronSourceOfferWall onScreenOfferWall;
	/**
	 * A rewarded ad that closed before the SDK's reward callback arrived. A later
	 * onRewardedVideoAdRewarded pays it out; a new Show or a rewarded close clears it.
	 */
	IronSourceIncentivized closedUnrewardedIncentivized;
	
	/**
	 * Placement pools, one per ad kind. They stay null until Configure gets past its validation,
	 * so the Request methods and the ad objects' Destroy depend on a successful Configure first.
	 */
	JavaUtils.PlacementState interstitials;
	JavaUtils.PlacementState incentivized;
	JavaUtils.PlacementState offerWalls;

	public IronSource(long cs) {
		super(cs);
	}

	/**
	 * configurationInfo must hold exactly seven flags, and each counts as true only when it equals
	 * 1. Any failed check calls OnConfigurationFailed and returns before any pool or listener is
	 * set up.
	 */
	public void Configure(String appID, String custID, String[] incPlacements,
			String[] interPlacements, String[] offerWallPlacements, int[] configurationInfo) {

		if (configurationInfo == null || configurationInfo.length != 7) {
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[31]",
					"Configure", "Invalid configurationInfo");
			OnConfigurationFailed();
			return;
		}
		
		if (appID==null||appID.length()==0){
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[38]",
					"Configure", "Invalid appID");
			OnConfigurationFailed();
			return;
		}
			
		// Order is consent, restricted segment, verbose logs, then four adapter flags; for example
		// {1,1,0,0,0,0,0} means consent, the fanrestricted segment, no verbose logs and no adapter
		// checks.
		boolean consent = configurationInfo[0]==1;
		boolean fanRestricted = configurationInfo[1]==1;
		boolean verboseLogs = configurationInfo[2]==1;

		boolean mediateWithApplovin = configurationInfo[3]==1;
		boolean mediateWithFacebook = configurationInfo[4]==1;
		boolean mediateWithUnityAds = configurationInfo[5]==1;
		boolean mediateWithVungle = configurationInfo[6]==1;

		boolean allAdaptersAvailable = true;//returns false if any are missing

		// Each enabled network needs both its IronSource adapter class and its SDK class. The &&
		// short-circuits, so after the first missing class, later checks are skipped and not
		// logged.
		if(mediateWithApplovin)
			allAdaptersAvailable = allAdaptersAvailable && (JavaUtils.LogErrorIfClassIsMissing("com.ironsource.adapters.applovin.AppLovinAdapter") && JavaUtils.LogErrorIfClassIsMissing("com.applovin.sdk.AppLovinSdk"));
		if(mediateWithFacebook)
			allAdaptersAvailable = allAdaptersAvailable && (JavaUtils.LogErrorIfClassIsMissing("com.ironsource.adapters.facebook.FacebookAdapter") && JavaUtils.LogErrorIfClassIsMissing("com.facebook.ads.AudienceNetworkAds"));
		if(mediateWithUnityAds)
			allAdaptersAvailable = allAdaptersAvailable && (JavaUtils.LogErrorIfClassIsMissing("com.ironsource.adapters.unityads.UnityAdsAdapter") && JavaUtils.LogErrorIfClassIsMissing("com.unity3d.ads.UnityAds"));
		if(mediateWithVungle)
			allAdaptersAvailable = allAdaptersAvailable && (JavaUtils.LogErrorIfClassIsMissing("com.ironsource.adapters.vungle.VungleAdapter") && JavaUtils.LogErrorIfClassIsMissing("com.vungle.warren.Vungle"));

		if(!allAdaptersAvailable){
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[59]",
					"Configure", "Some of the adapters required by this sdk are missing");
			OnConfigurationFailed();
			return;
		}
		
		interstitials = new JavaUtils.PlacementState(interPlacements);
		incentivized = new JavaUtils.PlacementState(incPlacements);
		offerWalls = new JavaUtils.PlacementState(offerWallPlacements);
		
		try {
			// Verbose mode turns on adapter debug logging and runs the SDK integration check
			// against the main activity.
			if(verboseLogs){
				JavaUtils.AdsManagerLogWarning("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[71]",
						"Configure", "IronSource VERBOSE LOGS ENABLED!");
				
				com.ironsource.mediationsdk.IronSource.setAdaptersDebug(true);
				IntegrationHelper.validateIntegration(AdsManager.mainActivity);
			}
			
			if (fanRestricted) {
				IronSourceSegment segment = new IronSourceSegment();
				segment.setSegmentName("fanrestricted");
				com.ironsource.mediationsdk.IronSource.setSegment(segment);
				JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[81]",
						"Configure", "Using the fanrestricted segment");
			}
			
			// Interstitial ready and show-succeeded events are ignored; availability is polled
			// instead through isInterstitialReady in RequestInterstitial.
			com.ironsource.mediationsdk.IronSource.setInterstitialListener(new InterstitialListener() {
				
				@Override
				public void onInterstitialAdShowSucceeded() {
				}
				
				@Override
				public void onInterstitialAdReady() {
				}
				
				@Override
				public void onInterstitialAdOpened() {
					if (onScreenInterstitial != null)
						onScreenInterstitial.OnDisplay(onScreenInterstitial.sdkLocation);
				}
				
				@Override
				public void onInterstitialAdLoadFailed( IronSourceError error) {
					// Load failures are only logged. RequestInterstitial starts another load on
					// its next call if no ad is ready.
					if (error != null) {
						String errorMessage = error.getErrorMessage();
						JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[95]",
								"onInterstitialAdLoadFailed",
								"errorCode = (" + error.getErrorCode() + "), errorMessage = (" + errorMessage +")");
					}
				}
				
				@Override
				public void onInterstitialAdClosed() {
					// Steps run in this order: notify the ad, return its placement to the pool,
					// clear the on-screen slot, then resume the audio that Show paused.
					if(onScreenInterstitial!=null){
						onScreenInterstitial.OnClose(onScreenInterstitial.sdkLocation);
						interstitials.PushPlacement(onScreenInterstitial.sdkLocation);
						onScreenInterstitial = null;
						OnResumeGameAudio();
					}
				}
				
				@Override
				public void onInterstitialAdClicked() {
					if (onScreenInterstitial != null)
						onScreenInterstitial.OnClick(onScreenInterstitial.sdkLocation);
				}
				
				@Override
				public void onInterstitialAdShowFailed( IronSourceError error) { 
					
					// These defaults are used when the SDK passes a null error, so the log and
					// OnShowError still get a code and message.
					int errorCode = 9991;
					String errorMessage = "none";
					if(error != null)
					{
						errorMessage = error.getErrorMessage();
						errorCode = error.getErrorCode();
					}

					JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[130]",
							"onInterstitialAdShowFailed",
							"errorCode = (" + errorCode + "), errorMessage = (" + errorMessage + ") " +
							" sdkLocation = (" + (onScreenInterstitial != null ? onScreenInterstitial.sdkLocation : null) + ")");
					
					// A failed show returns the placement and resumes audio just as a close does,
					// but reports OnShowError instead of OnClose.
					if(onScreenInterstitial!=null){
						onScreenInterstitial.OnShowError(errorCode, onScreenInterstitial.sdkLocation);
						interstitials.PushPlacement(onScreenInterstitial.sdkLocation);
						OnResumeGameAudio();
						onScreenInterstitial = null;
					}
				}
			});

			com.ironsource.mediationsdk.IronSource.setRewardedVideoListener(new RewardedVideoListener() {
				
				@Override
				public void onRewardedVideoAvailabilityChanged(boolean available) {
					
				}
				
				@Override
				public void onRewardedVideoAdStarted() {
					
				}

				@Override
				public void onRewardedVideoAdOpened() {
					if (onScreenIncentivized != null)
						onScreenIncentivized.OnDisplay(onScreenIncentivized.sdkLocation);
				}
				
				@Override
				public void onRewardedVideoAdRewarded(Placement placement) {
					// The reward callback can come before or after the close callback. If it comes
					// before, the ad is only marked here and is paid in onRewardedVideoAdClosed.
					// If it comes after, the ad parked in closedUnrewardedIncentivized is paid
					// here, and the slot is cleared before OnReward so the ad is paid once.
					if (onScreenIncentivized != null) {
						onScreenIncentivized.rewarded = true;
					}
					else if (closedUnrewardedIncentivized != null) {
						IronSourceIncentivized closed = closedUnrewardedIncentivized;
						closedUnrewardedIncentivized = null;
						closed.OnReward(closed.UUID, true, closed.sdkLocation);
					}
				}
				
				@Override
				public void onRewardedVideoAdClicked(Placement placement) {
					if (onScreenIncentivized != null)
						onScreenIncentivized.OnClick(onScreenIncentivized.sdkLocation);
				}
				
				@Override
				public void onRewardedVideoAdEnded() {
					
				}
				
				@Override
				public void onRewardedVideoAdClosed() {
					if(onScreenIncentivized!=null){
						onScreenIncentivized.OnClose(onScreenIncentivized.sdkLocation);
						// If the reward came first, this gives OnClose then OnReward. If the close
						// came first, this gives OnClose now and OnReward later from
						// onRewardedVideoAdRewarded.
						if (onScreenIncentivized.rewarded) {
							closedUnrewardedIncentivized = null;
							onScreenIncentivized.OnReward(onScreenIncentivized.UUID, true, onScreenIncentivized.sdkLocation);
						}
						else {
							closedUnrewardedIncentivized = onScreenIncentivized;
						}
						incentivized.PushPlacement(onScreenIncentivized.sdkLocation);
						onScreenIncentivized = null;
						OnResumeGameAudio();
					}
				}
				
				@Override
				public void onRewardedVideoAdShowFailed( IronSourceError error) {
					int errorCode = 9991;
					String errorMessage = "none";
					if(error != null){
						errorCode = error.getErrorCode();
						errorMessage = error.getErrorMessage();
					}

					JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[190]",
							"onRewardedVideoAdShowFailed",
							"errorCode = (" + errorCode + "), errorMessage = (" + errorMessage + ") " +
							" sdkLocation = (" + (onScreenIncentivized != null ? onScreenIncentivized.sdkLocation : null) + ")");
					
					if(onScreenIncentivized!=null){
						onScreenIncentivized.OnShowError(errorCode, onScreenIncentivized.sdkLocation);
						incentivized.PushPlacement(onScreenIncentivized.sdkLocation);
						onScreenIncentivized = null;
						OnResumeGameAudio();
					}
				}
			});

			com.ironsource.mediationsdk.IronSource.setOfferwallListener(new OfferwallListener() {
				@Override
				public void onOfferwallOpened() {
					if (onScreenOfferWall != null)
						onScreenOfferWall.OnDisplay(onScreenOfferWall.sdkLocation);
				}
				
				@Override
				public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
					return false;
				}
				
				@Override
				public void onOfferwallAvailable(boolean available) {
				}
				
				@Override
				public void onOfferwallClosed() {
					if (onScreenOfferWall != null) {
						onScreenOfferWall.OnClose(onScreenOfferWall.sdkLocation);
						offerWalls.PushPlacement(onScreenOfferWall.sdkLocation);
						onScreenOfferWall = null;
						OnResumeGameAudio();
					}
				}
				
				@Override
				public void onOfferwallShowFailed( IronSourceError error) {
					int errorCode = 9991;
					String errorMessage = "none";
					if(error != null){
						errorCode = error.getErrorCode();
						errorMessage = error.getErrorMessage();
					}

					JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[229]",
							"onOfferwallShowFailed",
							"errorCode = (" + errorCode + "), errorMessage = (" + errorMessage + ") " +
							"sdkLocation = (" + (onScreenOfferWall != null ? onScreenOfferWall.sdkLocation : null) + ")");
					
					if(onScreenOfferWall!=null){
						onScreenOfferWall.OnShowError(errorCode, onScreenOfferWall.sdkLocation);
						offerWalls.PushPlacement(onScreenOfferWall.sdkLocation);
						onScreenOfferWall = null;
						OnResumeGameAudio();
					}
				}
				
				@Override
				public void onGetOfferwallCreditsFailed( IronSourceError error) {
				}
			});

			// Consent, the user id and all three listeners are set before init is called.
			com.ironsource.mediationsdk.IronSource.setConsent(consent);
			JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[260]",
					"Configure", "User consent set= (" + consent + ")");

			JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[261]",
					"Configure", "ApplicationID=("+appID+"), CustomID=("+custID+"), User consent set= (" + consent + ")");

			com.ironsource.mediationsdk.IronSource.setUserId(custID);
			com.ironsource.mediationsdk.IronSource.init(AdsManager.mainActivity, appID);

			// Success is reported right after init returns. An exception thrown by any setup call
			// above is reported as a configuration failure instead.
			OnConfigurationSucceeded();
			JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[267]",
					"Configure", "OnConfigurationSucceeded");
		} catch (Exception e) {
			JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[271]",
					"Configure", e);
			OnConfigurationFailed();
			JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/IronSource/Android/IronSource.java[273]",
					"Configure", "OnConfigurationFailed");
		}
	}
	
	@Override
	public void RequestIncentivized() {
		// When the pop yields an empty string, nothing happens. A popped placement that is capped
		// or has no video ready is pushed back so a later call can try it again.
		String placement = incentivized.PopValidPlacement();
		
		if( !placement.isEmpty() ){
			if( com.ironsource.mediationsdk.IronSource.isRewardedVideoAvailable() && !com.ironsource.mediationsdk.IronSource.isRewardedVideoPlacementCapped(placement) ){
				OnIncentivizedAvailable(new IronSourceIncentivized(this, placement));
			}
			else {
				incentivized.PushPlacement(placement);//no fill, put it back
			}
		}
	}

	@Override
	public void RequestInterstitial() {
		
		// With no interstitial ready, this starts a load and returns the placement to the pool. A
		// later call then finds the ad ready; no callback reports the finished load.
		String placement = interstitials.PopValidPlacement();
		if( !placement.isEmpty() ){
			if (com.ironsource.mediationsdk.IronSource.isInterstitialReady()) {
				OnInterstitialAvailable(new IronSourceInterstitial(this, placement));
			}
			else {
				com.ironsource.mediationsdk.IronSource.loadInterstitial();
				interstitials.PushPlacement(placement);
			}
		}
	}

	@Override
	public void RequestOfferWall() {
		String placement = offerWalls.PopValidPlacement();
		if( !placement.isEmpty() ){
			if (com.ironsource.mediationsdk.IronSource.isOfferwallAvailable()) {
				OnOfferWallAvailable(new IronSourceOfferWall(this, placement));
			} 
			else {
				offerWalls.PushPlacement(placement);
			}
		}
	}
}
