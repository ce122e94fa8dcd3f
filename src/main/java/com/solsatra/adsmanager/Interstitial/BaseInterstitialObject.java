/*
 * Wraps a concrete interstitial ad: the wrapper methods call Show, Close, IsValid and Destroy and
 * log any exception, and the callbacks pass display, close, click and show-error events to the
 * provider with the location given to the last ShowInternal. OnDisplay sets the on-screen flag,
 * OnClose and OnShowError clear it, and only ShowInternal checks it.
 */
package com.solsatra.adsmanager.Interstitial;

import com.solsatra.adsmanager.BaseAdsProvider;
import com.solsatra.adsmanager.JavaUtils;

public abstract class BaseInterstitialObject implements InterstitialObjectInterface, InterstitialObjectAPIInterface {

  private BaseAdsProvider m_provider;
  /**
   * Set by OnDisplay, cleared by OnClose and OnShowError.
   */
  private boolean         m_onDisplay;
  private String          m_adsLocation;

  public BaseInterstitialObject(BaseAdsProvider provider) {
    m_provider = provider;
    m_onDisplay = false;
    m_adsLocation = "";
  }

  // START Internal Wrapper Methods

  public void ShowInternal(String location, String text1) {
    // A show while on screen is only logged; the provider gets no error.
    if (m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Interstitial/BaseInterstitialObject.java[26]", "ShowInternal", "Trying to show on screen interstitial");
      return;
    }

    // Recorded before Show so callbacks during Show and the error report use this location.
    m_adsLocation = location;
    try {
      // A throwing Show is reported to the provider as show error 8888.
      Show(m_adsLocation, text1);
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Interstitial/BaseInterstitialObject.java[36]", "ShowInternal", e);
      m_provider.OnInterstitialShowError(8888, m_adsLocation, "exception");
    }
  }

  public void CloseInternal() {
    // Close is called whatever the flag says; the flag changes only when OnClose arrives.
    try {
      Close();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Interstitial/BaseInterstitialObject.java[70]", "CloseInternal", e);
    }
  }

  public boolean IsValidInternal() {
    try {
      return IsValid();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Interstitial/BaseInterstitialObject.java[47]", "IsValidInternal", e);
      // Exceptions from IsValid count as not valid.
      return false;
    }
  }

  public void DestroyInternal(){
    try {
      Destroy();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Interstitial/BaseInterstitialObject.java[59]", "DestroyInternal", e);
    }
  }

  // END Internal Wrapper Methods

  // START Public Implementation Block

  @Override
  public void OnDisplay(String adsMetadata) {
    // Flag set before notifying, so the provider sees the ad as on screen.
    m_onDisplay = true;
    m_provider.OnInterstitialOnScreen(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnClose(String adsMetadata) {
    // Cleared first, so the provider may show again from within this callback.
    m_onDisplay = false;
    m_provider.OnInterstitialClosed(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnClick(String adsMetadata) {
    m_provider.OnInterstitialClicked(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnShowError(int errorcode,String adsMetadata) {
    m_onDisplay = false;
    m_provider.OnInterstitialShowError(errorcode,m_adsLocation, adsMetadata);
  }

  // END Public Implementation Block
}
