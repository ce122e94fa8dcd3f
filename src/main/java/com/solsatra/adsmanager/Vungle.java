/*
 * Connects the Vungle SDK to the ads manager. Configure validates the app id, builds the
 * incentivized and interstitial placement pools, then posts a task that sets consent and starts
 * the SDK; the configuration result arrives later through the init callback. Each Request method
 * takes one placement from its pool, loads it and, on success, wraps it in an ad object handed to
 * the base provider; on failure it reports the error and puts the placement back. A loaded
 * placement stays out of the pool until the ad object's Destroy returns it.
 */
package com.solsatra.adsmanager;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

public class Vungle extends BaseAdsProvider
{
	/**
	 * Refers to this provider from inside the load callbacks, where this names the callback; set
	 * in Configure, so Request calls need Configure to have run.
	 */
	private Vungle localThis;

	/**
	 * Public so VungleIncentivized and VungleInterstitial can push placements back in Destroy.
	 */
	public JavaUtils.PlacementState incentivized;
	public JavaUtils.PlacementState interstitials;

	public Vungle(long nativeObj)
	{
		super(nativeObj);
	}

	/**
	 * Only a null or empty appID fails synchronously; every other outcome is reported from the
	 * posted runnables or the init callback.
	 */
	public void Configure(String appID, String[] incentivizedIDs, String[] interstitialIDs, boolean gdpr)
	{
		//handle invalid appID
		if(appID == null || appID.length() == 0)
		{
			JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[22]", "Configure", "Invalid appID");
			OnConfigurationFailed();
			return;
		}

		incentivized = new JavaUtils.PlacementState(incentivizedIDs);
		interstitials = new JavaUtils.PlacementState(interstitialIDs);

		localThis = this;

		JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[31]", "Configure", "Vungle SDK version = (6.5.3)");

		// The second runnable is the failure path given to PostAndLogException; it reports
		// configuration failure with a log naming parentViewGroup as null.
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, 
							new Runnable()
							{
								@Override
								public void run()
								{
									if(AdsManager.mainActivity != null)
									{
										// gdpr true records the user as opted in, false as opted
										// out, before init is called.
										if(gdpr)
										{
											com.vungle.warren.Vungle.updateConsentStatus(com.vungle.warren.Vungle.Consent.OPTED_IN, "1.0.0");
										}
										else
										{
											com.vungle.warren.Vungle.updateConsentStatus(com.vungle.warren.Vungle.Consent.OPTED_OUT, "1.0.0");
										}

										JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[46]", "Configure", "User consent set= (" + gdpr + ")");
										com.vungle.warren.Vungle.init(appID, AdsManager.mainActivity.getApplicationContext(),
											new InitCallback()
											{
												@Override
												public void onSuccess()
												{
													OnConfigurationSucceeded();
													JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[52]", "Configure", "OnConfigurationSucceeded");
												}

												@Override
												public void onError(VungleException reason)
												{
													JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[62]", "Configure", "Failed to initialize Vungle reason = (" + (reason != null ? reason.getMessage() : "") + ")");
													OnConfigurationFailed();
												}

												// Auto-cached ads are ignored; ads come only from
												// the explicit loadAd calls below.
												@Override
												public void onAutoCacheAdAvailable(String placementReferenceId)
												{
													//do nothing;
												}
											}
										);
									}
									else
									{
										OnConfigurationFailed();
										JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[73]", "Configure", "Failed to initialize Vungle reason = (AdsManager.mainActivity == null)");
									}
								}
							},
							new Runnable()
							{
								@Override
								public void run()
								{
									OnConfigurationFailed();
									JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[80]", "Configure", "Failed to initialize Vungle reason = (AdsManager.parentViewGroup == null)");
								}
							}
						);
	}

	@Override
	public void RequestIncentivized()
	{
		// An empty string means no placement is available; the request then ends with no callback
		// at all.
		final String sdkLocation = incentivized.PopValidPlacement();
		if(!sdkLocation.isEmpty())
		{
			com.vungle.warren.Vungle.loadAd(sdkLocation, new LoadAdCallback()
			{
				@Override
				public void onAdLoad(String id)
				{
					// The placement stays out of the pool while this object lives; its Destroy
					// pushes it back.
					VungleIncentivized I = new VungleIncentivized(localThis, sdkLocation);
					OnIncentivizedAvailable(I);
				}

				@Override
				public void onError(String id, VungleException exception)
				{
					// With a null exception the code stays 9991 and the message empty; otherwise
					// both come from the exception.
					int errorCode = 9991;//uncategorized (default value)
					String message = "";

					if(exception != null)
					{
						if(exception instanceof VungleException)
						{
							errorCode = ((VungleException)exception).getExceptionCode();
						}
						message = exception.getMessage();
					}

					JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[147]", "RequestIncentivized", "Failed to load incentivized sdkLocation = (" + sdkLocation + "), reason = (" + message + "), errorCode = " + errorCode + ")");
					OnIncentivizedLoadError(errorCode, sdkLocation);
					// Returning the placement after reporting the error lets a later request try
					// it again.
					incentivized.PushPlacement(sdkLocation);
				}
			});
		}
	}

	@Override
	public void RequestInterstitial()
	{
		// Same flow as RequestIncentivized, against the interstitial pool.
		final String sdkLocation = interstitials.PopValidPlacement();
		if(!sdkLocation.isEmpty())
		{
			com.vungle.warren.Vungle.loadAd(sdkLocation, new LoadAdCallback()
			{
				@Override
				public void onAdLoad(String id)
				{
					VungleInterstitial I = new VungleInterstitial(localThis, sdkLocation);
					OnInterstitialAvailable(I);
				}

				@Override
				public void onError(String id, VungleException exception)
				{
					int errorCode = 9991;//uncategorized (default value)
					String message = "";

					if(exception != null)
					{
						if(exception instanceof VungleException)
						{
							errorCode = ((VungleException)exception).getExceptionCode();
						}
						message = exception.getMessage();
					}

					JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/Vungle.java[113]", "RequestInterstitial", "Failed to load interstitial sdkLocation = (" + sdkLocation + "), reason = (" + message + "), errorCode = (" + errorCode + ")");
					OnInterstitialLoadError(errorCode, sdkLocation);
					interstitials.PushPlacement(sdkLocation);
				}
			});
		}
	}
}
