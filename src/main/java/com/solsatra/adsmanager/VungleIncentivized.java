/*
 * Wraps one loaded Vungle placement as a rewarded ad. Show posts a task that sets the server id
 * built from its arguments and plays the ad; the play callback drives display, click, reward and
 * close reporting, and pauses and resumes game audio through the parent provider. Destroy returns
 * the placement to the parent's incentivized pool.
 */
package com.solsatra.adsmanager;

import com.solsatra.adsmanager.Incentivized.BaseIncentivizedObject;
import com.vungle.warren.AdConfig;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleIncentivized extends BaseIncentivizedObject
{
	private Vungle parent;
	private String sdkLocation;

	public VungleIncentivized(Vungle parent, String sdkLocation)
	{
		super(parent);
		this.sdkLocation = sdkLocation;
		this.parent = parent;
	}

	@Override
	public boolean IsValid()
	{
		// Checked against the SDK on each call rather than stored at load time.
		return com.vungle.warren.Vungle.canPlayAd(sdkLocation);
	}

	@Override
	public void Show(final String adsLocation, final String customID, final String UUID, String sidExtraData)
	{
		// Copied into a final local for use inside the Runnable; it must be non-null, as its
		// length is read.
		final String sidExtraString = sidExtraData;
		JavaUtils.PostAndLogException(AdsManager.parentViewGroup, 
							new Runnable()
							{
								@Override
								public void run()
								{
									String extraData = "";
									if(sidExtraString.length() != 0)
									{
										extraData = "|" + sidExtraString;
									}

									// For customID "7", adsLocation "menu", UUID "u1" and extra
									// data "lvl3", sid is "7|menu|u1|lvl3"; with empty extra data
									// it is "7|menu|u1".
									String sid = customID + "|" + adsLocation + "|" + UUID + extraData;

									JavaUtils.AdsManagerLogInfo("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/VungleIncentivized.java[27]", "Show", "sid = (" + sid + ")");

									// sid goes in the first incentivized field; the other four are
									// passed as null.
									com.vungle.warren.Vungle.setIncentivizedFields(sid, null, null, null, null);
									AdConfig adConfig = new AdConfig();

									com.vungle.warren.Vungle.playAd(sdkLocation, adConfig, new PlayAdCallback()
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
											// A click is reported before the reward, and the close
											// last, followed by resuming audio.
											if(isCTAClicked)
											{
												OnClick(sdkLocation);
											}
											OnReward(UUID, completed, sdkLocation);
							 
											OnClose(sdkLocation);
											parent.OnResumeGameAudio();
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

											JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/VungleIncentivized.java[64]", "ShowIncentivized.onError", "Failed to show interstitial sdkLocation = (" + sdkLocation + "), reason = (" + message + "), errorCode = (" + errorCode + ")");
											JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Vungle/android/VungleIncentivized.java[65]", "ShowIncentivized.onError", exception);
											OnShowError(errorCode, sdkLocation);
											// Audio is resumed on the error path as well as in
											// onAdEnd.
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
		// Each call pushes sdkLocation back, making it available to the next RequestIncentivized.
		parent.incentivized.PushPlacement(sdkLocation);
	}
}
