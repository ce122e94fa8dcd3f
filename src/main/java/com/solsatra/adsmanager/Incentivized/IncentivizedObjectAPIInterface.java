/*
 * Events a rewarded ad reports: shown, closed, clicked, failed with a code, and the reward type
 * with whether it was granted.
 */
package com.solsatra.adsmanager.Incentivized;

/**
 * Callbacks the implementation raises; the base object forwards each to the provider.
 */
public interface IncentivizedObjectAPIInterface {
  void OnDisplay(String metadata);

  void OnClose(String metadata);

  void OnReward(String rewardType, boolean rewarded, String metadata);

  void OnClick(String metadata);

  void OnShowError(int errorCode, String metadata);
}
