/*
 * Wraps a concrete rewarded ad the same way: ShowInternal, CloseInternal, IsValidInternal and
 * DestroyInternal call the abstract operations and log any exception, while the callbacks forward
 * display, close, reward, click and show-error events to the provider with the location saved at
 * show time. Only OnDisplay sets the on-screen flag, and OnClose and OnShowError clear it; of the
 * wrappers, only ShowInternal reads it.
 */
package com.solsatra.adsmanager.Incentivized;

import com.solsatra.adsmanager.BaseAdsProvider;
import com.solsatra.adsmanager.JavaUtils;

public abstract class BaseIncentivizedObject implements IncentivizedObjectInterface ,IncentivizedObjectAPIInterface {

  private BaseAdsProvider   m_provider;
  private boolean           m_onDisplay;
  /**
   * Location from the latest ShowInternal, attached to every provider event; empty until the first
   * show.
   */
  private String            m_adsLocation;

  public BaseIncentivizedObject(BaseAdsProvider provider) {
    m_provider = provider;
    m_onDisplay = false;
    m_adsLocation = "";
  }

  // START Internal Wrapper Methods

  public void ShowInternal(String adsLocation, String text1, String text2, String text3) {

    // Showing again while on screen is refused and only logged.
    if (m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Incentivized/BaseIncentivizedObject.java[26]", "ShowInternal", "Trying to show on screen incentivized");
      return;
    }

    // Stored before Show so any callback fired during it reports this location.
    m_adsLocation = adsLocation;
    try {
      Show(m_adsLocation, text1, text2, text3);
    } catch (Exception e) {
      // As in the banner wrapper, a throwing Show is reported as show error 8888.
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Incentivized/BaseIncentivizedObject.java[36]", "ShowInternal", e);
      m_provider.OnIncentivizedShowError(8888, m_adsLocation, "exception");
    }
  }

  public void CloseInternal() {
    // Unlike showing, closing is not gated by the flag; the flag is cleared only when OnClose
    // arrives.
    try {
      Close();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Incentivized/BaseIncentivizedObject.java[70]", "CloseInternal", e);
    }
  }

  public boolean IsValidInternal() {
    try {
      return IsValid();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Incentivized/BaseIncentivizedObject.java[58]", "IsValidInternal", e);
      // A failing validity check reads as not valid.
      return false;
    }
  }

  public void DestroyInternal() {
    try {
      Destroy();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Incentivized/BaseIncentivizedObject.java[47]", "DestroyInternal", e);
    }
  }

  // END Internal Wrapper Methods

  // START Public Implementation Block

  @Override
  public void OnDisplay(String adsMetadata) {
    m_onDisplay = true;
    m_provider.OnIncentivizedOnScreen(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnClose(String adsMetadata) {
    m_onDisplay = false;
    m_provider.OnIncentivizedClosed(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnReward(String rewardType,boolean rewarded, String adsMetadata) {
    // The reward type and rewarded flag are passed through unchanged; the on-screen state is
    // untouched.
    m_provider.OnIncentivizedReward(rewardType,rewarded, m_adsLocation, adsMetadata);
  }

  @Override
  public void OnClick(String adsMetadata) {
    m_provider.OnIncentivizedClicked(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnShowError(int errorCode, String adsMetadata) {
    // Clearing the flag lets a later ShowInternal proceed.
    m_onDisplay = false;
    m_provider.OnIncentivizedShowError(errorCode, m_adsLocation, adsMetadata);
  }

  // END Public Implementation Block
}
