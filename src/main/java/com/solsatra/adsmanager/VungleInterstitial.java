/*
 * Wraps one loaded Vungle placement as an interstitial. Show posts a task that plays the ad with a
 * null AdConfig, and the play callback reports display, click and close while pausing and resuming
 * game audio through the parent provider. Destroy returns the placement to the parent's
 * interstitial pool.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.Interstitial.BaseInterstitialObject;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleInterstitial extends BaseInterstitialObject
{
	Vungle parent;
	String sdkLocation;

	public VungleInterstitial(Vungle parent, String sdkLocation)
	{
		super(parent);
		this.parent = parent;
		this.sdkLocation = sdkLocation;
	}

	@Override
	public boolean IsValid()
	{
		// Checked against the SDK on each call rather than stored at load time.
		return com.vungle.warren.Vungle.canPlayAd(sdkLocation);
	}

	@Override
	public void Show(final String customID, final String DefaultLocation)
	{
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, 
							new Runnable()
							{
								@Override
								public void run()
								{
									// No AdConfig is passed, unlike the incentivized show, and no
									// server id is set.
									com.vungle.warren.Vungle.playAd(sdkLocation, null, new PlayAdCallback()
									{
										@Override
										public void onAdStart(String id)
										{
											parent.OnPauseGameAudio();
											OnDisplay(sdkLocation);
										}

										@Override
										public void onAdEnd(String id, boolean completed, boolean isCTAClicked)
										{
											// Audio resumes before the click and close are
											// reported, the reverse of VungleIncentivized, which
											// resumes last.
											parent.OnResumeGameAudio();
											if(isCTAClicked)
											{
												OnClick(sdkLocation);
											}
											OnClose(sdkLocation);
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

											JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/VungleInterstitial.java[56]", "ShowInterstitial.onError", "Failed to show interstitial sdkLocation = (" + sdkLocation + "), reason = (" + message + "), errorCode = (" + errorCode + ")");
											JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/VungleInterstitial.java[57]", "ShowInterstitial.onError", exception);
											// Reports the SDK error code, or 9991 when the
											// exception is null, then resumes audio.
											OnShowError(errorCode, sdkLocation);
											parent.OnResumeGameAudio();
										}
									});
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
		//not supported by provider
	}

	@Override
	public void Destroy()
	{
		// Each call pushes sdkLocation back for the next RequestInterstitial.
		parent.interstitials.PushPlacement(sdkLocation);
	}
}
