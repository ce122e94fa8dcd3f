/*
 * The engine stand-in: the native engine is a host that is not rebuilt. This Robolectric shadow
 * takes the place of JNIBridge's natives and only records what the engine is told (Engine.told);
 * it decides nothing.
 */
package engine;

import android.view.Surface;

import com.solsatra.android.PackageUtils.JNIBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIBridge.class)
public class ShadowJNIBridge
{
    @Implementation protected static void NativeInit() { Engine.told("NativeInit"); }
    @Implementation protected static void NativeSurfaceChanged(Surface surface, int width, int height) { Engine.told("NativeSurfaceChanged", surface, width, height); }
    @Implementation protected static void NativeExtraSurfaceChanged(Surface surface) { Engine.told("NativeExtraSurfaceChanged", surface); }
    @Implementation protected static void NativeExtraSurfaceDestroyed(Surface surface) { Engine.told("NativeExtraSurfaceDestroyed", surface); }
    @Implementation protected static void NativeOnTouch(int action, float x, float y, int iPointerId) { Engine.told("NativeOnTouch", action, x, y, iPointerId); }
    @Implementation protected static void NativeOnPause() { Engine.told("NativeOnPause"); }
    @Implementation protected static void NativeOnResume() { Engine.told("NativeOnResume"); }
    @Implementation protected static void NativeKeyAction(int key, boolean down) { Engine.told("NativeKeyAction", key, down); }
    @Implementation protected static void NativeMouseMoveAction(float x, float y) { Engine.told("NativeMouseMoveAction", x, y); }
    @Implementation protected static void NativeMouseClickAction(int button, boolean down) { Engine.told("NativeMouseClickAction", button, down); }
    @Implementation protected static void NativeMouseWheelAction(float clicks) { Engine.told("NativeMouseWheelAction", clicks); }
    @Implementation protected static void NativeVolumeAction(boolean volumeUp) { Engine.told("NativeVolumeAction", volumeUp); }
    @Implementation protected static void NativeAudioFocusChanged(boolean gained) { Engine.told("NativeAudioFocusChanged", gained); }
    @Implementation protected static void TriggerKeyBoardCallBack(boolean status,int left, int top, int right, int bottom, int lastKeyCode, int type) { Engine.told("TriggerKeyBoardCallBack", status, left, top, right, bottom, lastKeyCode, type); }
    @Implementation protected static void NativeSendKeyboardData(String inputKeyboardText) { Engine.told("NativeSendKeyboardData", inputKeyboardText); }
    @Implementation protected static void SetOrientation(int screenOrientation) { Engine.told("SetOrientation", screenOrientation); }
    @Implementation protected static void NativeOnPresentationDisplayDismissed(Surface s) { Engine.told("NativeOnPresentationDisplayDismissed", s); }
    @Implementation protected static void NativeUserMusicIsPlaying(boolean status) { Engine.told("NativeUserMusicIsPlaying", status); }
    @Implementation protected static void SetBatteryInfo(boolean charging, boolean usbCharge, boolean acCharge, int level) { Engine.told("SetBatteryInfo", charging, usbCharge, acCharge, level); }
    @Implementation protected static void TriggerHardKeyboardConnectionCallback(boolean status) { Engine.told("TriggerHardKeyboardConnectionCallback", status); }
    @Implementation protected static void SetUserLocation(int result, double lat, double lon, float accuracy, String provider) { Engine.told("SetUserLocation", result, lat, lon, accuracy, provider); }
    @Implementation protected static void NotifyLowBattery() { Engine.told("NotifyLowBattery"); }
    @Implementation protected static void NotifyTrimMemory(int level) { Engine.told("NotifyTrimMemory", level); }
    @Implementation protected static void SetConnectionType(int type) { Engine.told("SetConnectionType", type); }
    @Implementation protected static void SetWifiScannerResult(int type, String deviceList) { Engine.told("SetWifiScannerResult", type, deviceList); }
    @Implementation protected static void NativePlayGamesOnConnectFinished(boolean success) { Engine.told("NativePlayGamesOnConnectFinished", success); }
    @Implementation protected static void NativePlayGamesOnReceivedAccessToken(boolean success, String accessToken) { Engine.told("NativePlayGamesOnReceivedAccessToken", success, accessToken); }
    @Implementation protected static void NativePlayGamesOnPersonLoaded(int status, String id, String displayName, boolean hasDisplayName, String nickname, boolean hasNickname, String imageUrl, boolean hasImageUrl, String profileUrl, boolean hasProfileUrl, String lang, String countryIso, int ageLowerBound, int ageUpperBound, boolean isProfilePublic, int visibility) { Engine.told("NativePlayGamesOnPersonLoaded", status, id, displayName, hasDisplayName, nickname, hasNickname, imageUrl, hasImageUrl, profileUrl, hasProfileUrl, lang, countryIso, ageLowerBound, ageUpperBound, isProfilePublic, visibility); }
    @Implementation protected static void NativePlayGamesOnAchievementLoaded(int type, int state, int currentSteps, int totalSteps, long xp, String id, String name, String desc, String unlockedImageUrl, String revealedImageUrl) { Engine.told("NativePlayGamesOnAchievementLoaded", type, state, currentSteps, totalSteps, xp, id, name, desc, unlockedImageUrl, revealedImageUrl); }
    @Implementation protected static void NativePlayGamesOnAchievementsLoaded(int status) { Engine.told("NativePlayGamesOnAchievementsLoaded", status); }
    @Implementation protected static void NativePlayGamesOnAchievementActionDone(int status, String achievementId, int action) { Engine.told("NativePlayGamesOnAchievementActionDone", status, achievementId, action); }
    @Implementation protected static void NativePlayGamesOnAchievementReset(String achievementId, boolean success) { Engine.told("NativePlayGamesOnAchievementReset", achievementId, success); }
    @Implementation protected static void NativePlayGamesOnAchievementMultipleActionsDone(boolean success) { Engine.told("NativePlayGamesOnAchievementMultipleActionsDone", success); }
    @Implementation protected static void NativePlayGamesOnAchievementMultipleActionsFailed(int status, String achievementId, int action) { Engine.told("NativePlayGamesOnAchievementMultipleActionsFailed", status, achievementId, action); }
    @Implementation protected static void NativePlayGamesOnScoreLoaded(int status, long rank, long rawScore, long timestampMillis, String displayRank, String displayScore, String holderDisplayName, String holderIconUrl, String holderHiResUrl) { Engine.told("NativePlayGamesOnScoreLoaded", status, rank, rawScore, timestampMillis, displayRank, displayScore, holderDisplayName, holderIconUrl, holderHiResUrl); }
    @Implementation protected static void NativePlayGamesOnLeaderboardSubmitScoreDone(int status, String leaderboardId) { Engine.told("NativePlayGamesOnLeaderboardSubmitScoreDone", status, leaderboardId); }
    @Implementation protected static void NativePlayGamesOnLeaderboardScoreReset(String leaderboardId, boolean success) { Engine.told("NativePlayGamesOnLeaderboardScoreReset", leaderboardId, success); }
    @Implementation protected static void NativePlayGamesOnLeaderboardRowLoaded(long rank, long rawScore, long timestampMillis, String displayRank, String displayScore, String holderDisplayName, String holderIconUrl, String holderHiResUrl) { Engine.told("NativePlayGamesOnLeaderboardRowLoaded", rank, rawScore, timestampMillis, displayRank, displayScore, holderDisplayName, holderIconUrl, holderHiResUrl); }
    @Implementation protected static void NativePlayGamesOnLeaderboardLoaded(int status, int scoreOrder, String id, String name, String iconUrl) { Engine.told("NativePlayGamesOnLeaderboardLoaded", status, scoreOrder, id, name, iconUrl); }
    @Implementation protected static void NativePlayGamesOnPlayerLoaded(int action, String id, String iconImageUrl, boolean hasIconImage, String hiResImageUrl, boolean hasHiResImage, String displayName, long lastPlayedWithTimestamp, long currentXp, int currentLevelNum) { Engine.told("NativePlayGamesOnPlayerLoaded", action, id, iconImageUrl, hasIconImage, hiResImageUrl, hasHiResImage, displayName, lastPlayedWithTimestamp, currentXp, currentLevelNum); }
    @Implementation protected static void NativePlayGamesOnProfileActionDone(int status, int action, String profileId) { Engine.told("NativePlayGamesOnProfileActionDone", status, action, profileId); }
    @Implementation protected static void NativePlayGamesOnDisconnectFinished(boolean success) { Engine.told("NativePlayGamesOnDisconnectFinished", success); }
    @Implementation protected static void NativePlayGamesOnPlusButtonStateChanged(int state) { Engine.told("NativePlayGamesOnPlusButtonStateChanged", state); }
    @Implementation protected static void NativePlayGamesOnPlusButtonClicked() { Engine.told("NativePlayGamesOnPlusButtonClicked"); }
    @Implementation protected static void NativePlayGamesOnSignStateChanged(boolean success) { Engine.told("NativePlayGamesOnSignStateChanged", success); }
    @Implementation protected static void NativePlayGamesOnAchievementDisplayScreen(boolean success) { Engine.told("NativePlayGamesOnAchievementDisplayScreen", success); }
    @Implementation protected static void NativePlayGamesOnLeaderboardsDisplayScreen(boolean success) { Engine.told("NativePlayGamesOnLeaderboardsDisplayScreen", success); }
}
