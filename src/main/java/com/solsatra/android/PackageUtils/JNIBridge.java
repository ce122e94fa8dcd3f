/*
 * Declares the Java side of the native interface: every method is a static native entry point
 * implemented in native code. Java callers use them to push surfaces, touch, key and mouse input,
 * lifecycle events, device state and Google Play Games results into native code. Calling any
 * method before its native library is loaded throws UnsatisfiedLinkError. The native side resolves
 * each method by package, class, name and parameter types, so renaming, moving, or changing a
 * parameter's type or order breaks the binding at call time.
 */
package com.solsatra.android.PackageUtils;

import android.view.Surface;

public class JNIBridge { 

	public JNIBridge() {
	}
	
	public static native void	NativeInit();
	
	
	public static native void	NativeSurfaceChanged(Surface surface, int width, int height);
	
	public static native void 	NativeExtraSurfaceChanged(Surface surface);
	
	public static native void 	NativeExtraSurfaceDestroyed(Surface surface);
	
	public static native void 	NativeOnTouch(int action, float x, float y, int iPointerId);
		
	public static native void	NativeOnPause();
	
	public static native void	NativeOnResume();
	
	public static native void	NativeKeyAction(int key, boolean down);
	
	public static native void	NativeMouseMoveAction(float x, float y);
	
	public static native void	NativeMouseClickAction(int button, boolean down);
	
	public static native void	NativeMouseWheelAction(float clicks);
	
	public static native void	NativeVolumeAction(boolean volumeUp);
	
	public static native void 	NativeAudioFocusChanged(boolean gained);
	
	/**
	 * Seven arguments in fixed order: status, four rectangle edges, last key code and a type; any
	 * reordering breaks the native signature.
	 */
	public static native void	TriggerKeyBoardCallBack(boolean status,int left, int top, int right, int bottom, int lastKeyCode, int type);
	
	public static native void	NativeSendKeyboardData(String inputKeyboardText);
	
	public static native void	SetOrientation(int screenOrientation);
	
	public static native void	NativeOnPresentationDisplayDismissed(Surface s);
	
	public static native void	NativeUserMusicIsPlaying(boolean status);
	
	public static native void	SetBatteryInfo(boolean charging, boolean usbCharge, boolean acCharge, int level);
	
	public static native void	TriggerHardKeyboardConnectionCallback(boolean status);
	
	/**
	 * Mixes int, double, float and String, so each argument's Java type must match the native
	 * signature exactly.
	 */
	public static native void SetUserLocation(int result, double lat, double lon, float accuracy, String provider);
	
	public static native void NotifyLowBattery();
	
	public static native void NotifyTrimMemory(int level);
	
	public static native void SetConnectionType(int type);

	public static native void SetWifiScannerResult(int type, String deviceList);
	
    /**
     * Play Games results from here on go back to native code; several take an int status as their
     * first argument.
     */
    public static native void NativePlayGamesOnConnectFinished(boolean success);
    public static native void NativePlayGamesOnReceivedAccessToken(boolean success, String accessToken);
    /**
     * displayName, nickname, imageUrl and profileUrl are each followed by a boolean, and all
     * sixteen arguments must keep this order and these types for the native signature to resolve.
     */
    public static native void NativePlayGamesOnPersonLoaded(int status, String id, String displayName, boolean hasDisplayName,
    	    String nickname, boolean hasNickname,
    	    String imageUrl, boolean hasImageUrl,
    	    String profileUrl, boolean hasProfileUrl,
    	    String lang, String countryIso,
    	    int ageLowerBound, int ageUpperBound,
    	    boolean isProfilePublic, int visibility);
    /**
     * xp is the only long here; the rest are ints and Strings, ten arguments in all.
     */
    public static native void NativePlayGamesOnAchievementLoaded(int type, int state, int currentSteps, int totalSteps, long xp, String id, String name, String desc,
    	    String unlockedImageUrl, String revealedImageUrl);
    public static native void NativePlayGamesOnAchievementsLoaded(int status);
    public static native void NativePlayGamesOnAchievementActionDone(int status, String achievementId, int action);
    public static native void NativePlayGamesOnAchievementReset(String achievementId, boolean success);
    public static native void NativePlayGamesOnAchievementMultipleActionsDone(boolean success);
    public static native void NativePlayGamesOnAchievementMultipleActionsFailed(int status, String achievementId, int action);
    /**
     * rank, rawScore and timestampMillis are long. Narrowing any of them to int changes the JNI
     * signature.
     */
    public static native void NativePlayGamesOnScoreLoaded(int status, long rank, long rawScore, long timestampMillis, String displayRank, String displayScore, 
            String holderDisplayName, String holderIconUrl, String holderHiResUrl);
    public static native void NativePlayGamesOnLeaderboardSubmitScoreDone(int status, String leaderboardId);
    public static native void NativePlayGamesOnLeaderboardScoreReset(String leaderboardId, boolean success);
    /**
     * rank, rawScore and timestampMillis are all long, unlike the int status used by the other callbacks.
     */
    public static native void NativePlayGamesOnLeaderboardRowLoaded(long rank, long rawScore, long timestampMillis, String displayRank, String displayScore, String holderDisplayName,
            String holderIconUrl, String holderHiResUrl);
    public static native void NativePlayGamesOnLeaderboardLoaded(int status, int scoreOrder, String id, String name, String iconUrl);
    /**
     * Two longs, lastPlayedWithTimestamp and currentXp, sit between String and int arguments; ten
     * arguments in all.
     */
    public static native void NativePlayGamesOnPlayerLoaded(int action, String id, String iconImageUrl, boolean hasIconImage, String hiResImageUrl, boolean hasHiResImage,
            String displayName, long lastPlayedWithTimestamp, long currentXp, int currentLevelNum);
    public static native void NativePlayGamesOnProfileActionDone(int status, int action, String profileId);
    public static native void NativePlayGamesOnDisconnectFinished(boolean success);
    public static native void NativePlayGamesOnPlusButtonStateChanged(int state);
    public static native void NativePlayGamesOnPlusButtonClicked();
    public static native void NativePlayGamesOnSignStateChanged(boolean success);
    public static native void NativePlayGamesOnAchievementDisplayScreen(boolean success);
    public static native void NativePlayGamesOnLeaderboardsDisplayScreen(boolean success);
}
