/*
 * Wraps a concrete banner ad so outside code and the ad implementation talk through one object.
 * The *Internal methods forward to the abstract Show, Close, Move, IsValid and Destroy, logging
 * any exception instead of letting it escape. The On* callbacks, called by the implementation,
 * pass events to the shared provider tagged with the location saved at show time. The on-screen
 * flag changes only in these callbacks, never in the wrapper calls themselves.
 */
package com.solsatra.adsmanager.Banner;

import com.solsatra.adsmanager.BaseAdsProvider;
import com.solsatra.adsmanager.JavaUtils;

public abstract class BaseBannerObject implements BannerObjectInterface , BannerObjectAPIInterface {

  private BaseAdsProvider m_provider;
  /**
   * True from OnDisplay until OnClosed or OnShowError; it gates showing, closing, moving and
   * refresh events.
   */
  private boolean         m_onDisplay;
  /**
   * Location from the latest ShowInternal call, empty before the first; every provider event
   * carries it.
   */
  private String          m_adsLocation;

  public BaseBannerObject(BaseAdsProvider provider) {
    m_provider = provider;
    m_onDisplay = false;
    m_adsLocation = "";
  }

  // START Internal Wrapper Methods

  public void ShowInternal(int positionType, int x, int y, String adsLocation, String adsMetadata) {

    // A second show while on screen is only logged; the provider receives no error.
    if (m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[26]", "ShowInternal", "Trying to display banner while banner is on screen");
      return;
    }

    // Saved before Show so callbacks fired during Show, and the error path below, report this
    // location.
    m_adsLocation = adsLocation;
    try {
      Show(positionType,x,y,m_adsLocation,adsMetadata);
    } catch (Exception ex) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[36]", "ShowInternal", ex);
      // A throwing Show becomes error code 8888 with metadata "exception"; the on-screen flag
      // stays as it was.
      m_provider.OnBannerShowError(8888, m_adsLocation, "exception");
    }
  }

  public void CloseInternal() {
    // The flag is not cleared here; it stays set until the implementation calls OnClosed.
    if (!m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[45]", "ShowInternal", "Trying to close banner while banner is not on screen");
      return;
    }
    try {
      Close();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[53]", "CloseInternal", e);
    }
  }

  public void MoveInternal(int positionType, int x, int y) {
    if (!m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[61]", "ShowInternal", "Trying to move banner while banner is not on screen");
      return;
    }
    try {
      Move(positionType,x,y);
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[70]", "MoveInternal", e);
    }
  }

  public boolean IsValidInternal() {
    try {
      return IsValid();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[81]", "IsValidInternal", e);
      // Any exception from IsValid counts as not valid.
      return false;
    }
  }

  /**
   * Destroy runs whatever the on-screen state and does not reset the flag.
   */
  public void DestroyInternal() {
    try {
      Destroy();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[93]", "DestroyInternal", e);
    }
  }

  // END Internal Wrapper Methods

  // START Public Implementation Block

  @Override
  public void OnDisplay(String adsMetadata) {
    // Set before notifying, so provider code reacting to the event already sees the banner as
    // shown.
    m_onDisplay = true;
    m_provider.OnBannerOnScreen(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnClosed(String adsMetadata) {
    // Cleared before notifying, so the provider may show again from inside this callback.
    m_onDisplay = false;
    m_provider.OnBannerClosed(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnClick(String adsMetadata) {
    m_provider.OnBannerClicked(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnRefreshed(String adsMetadata) {
    // Refreshes arriving while not on screen are dropped after logging the metadata.
    if (!m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Banner/BaseBannerObject.java[113]", "OnRefreshed", "refreshe called for object that is not on screen on location : " + adsMetadata);
      return;
    }
    m_provider.OnBannerRefreshed(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnShowError(int errorCode, String adsMetadata) {
    // Clearing the flag lets a later ShowInternal go ahead.
    m_onDisplay = false;
    m_provider.OnBannerShowError(errorCode, m_adsLocation, adsMetadata);
  }

  // END Public Implementation Block
}
