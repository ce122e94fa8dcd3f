/*
 * Wraps a concrete native ad whose show request arrives packed in two arrays. Wrapper methods
 * unpack or forward the call to Show, Close, IsValid, ChangeBounds and Destroy and log any
 * exception; the callbacks pass display, close, click and show-error events to the provider with
 * the saved location. Close and bounds changes are refused unless OnDisplay has set the on-screen
 * flag and neither OnClosed nor OnShowError has cleared it since.
 */
package com.solsatra.adsmanager.Native;

import com.solsatra.adsmanager.BaseAdsProvider;
import com.solsatra.adsmanager.JavaUtils;

public abstract class BaseNativeObject implements NativeObjectInterface , NativeObjectAPIInterface {

  private BaseAdsProvider m_provider;
  private boolean m_onDisplay;
  private String m_adsLocation;

  public BaseNativeObject(BaseAdsProvider provider)
  {
    m_provider = provider;
    m_onDisplay = false;
    m_adsLocation = "";
  }

  // START Internal Wrapper Methods

  public void ShowInternal(int[] ints,String strings[]) {
    // Showing again while on screen is only logged.
    if (m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Native/BaseNativeObject.java[20]", "ShowInternal", "Trying to show on screen native");
      return;
    }
    try {
      // strings needs at least 4 entries and ints at least 6: strings[0] is the location,
      // ints[0..5] are x, y, width, height, cornerRadius and borderColor, and strings[1..3] are
      // the icon, window and ad textures. For ints {10, 20, 300, 250, 8, 0} Show gets x 10, y 20,
      // a 300 by 250 box and radius 8.
      m_adsLocation = strings[0];
      Show(strings[0],ints[0],ints[1],ints[2],ints[3],ints[4],ints[5],strings[1],strings[2],strings[3]);
    } catch (Exception e) {
      // Short arrays throw inside the try and end here; unlike the other ad types, no show error
      // reaches the provider.
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Native/BaseNativeObject.java[30]", "ShowInternal", e);
    }
  }

  public void CloseInternal(){
    if (!m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Native/BaseNativeObject.java[37]", "ShowInternal", "Trying to close native that is not on screen");
      return;
    }
    try {
      Close();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Native/BaseNativeObject.java[45]", "CloseInternal", e);
    }
  }

  public boolean IsValidInternal(){
    try {
      return IsValid();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Native/BaseNativeObject.java[84]", "IsValidInternal", e);
      return false;
    }
  }

  /**
   * Package-private, so only code in this package can call it; the on-screen flag is not touched.
   */
  void DestroyInternal(){
    try {
      Destroy();
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Native/BaseNativeObject.java[56]", "DestroyInternal", e);
    }
  }

  public void ChangeBoundsInternal(int x,int y,int width,int height,int cornerRadius,int borderColor){
    // Bounds may only change while the ad is on screen.
    if (!m_onDisplay) {
      JavaUtils.AdsManagerLogError("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Native/BaseNativeObject.java[64]", "ChangeBoundsInternal", "Trying to chage the bound for native that is not on screen");
      return;
    }
    try {
      ChangeBounds(x,y,width,height,cornerRadius,borderColor);
    } catch (Exception e) {
      JavaUtils.LogException("D:/Projects/DHC/Android/trunk/Engine/Externals/AdsManager/src/Modules/Common/Android/Native/BaseNativeObject.java[73]", "ChangeBoundsInternal", e);
    }
  }

  // END Internal Wrapper Methods

  // START Public Implementation Block

  @Override
  public void OnDisplay(String adsMetadata) {
    m_onDisplay = true;
    m_provider.OnNativeOnScreen(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnClosed(String adsMetadata) {
    m_onDisplay = false;
    m_provider.OnNativeClosed(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnClick(String adsMetadata) {
    m_provider.OnNativeClicked(m_adsLocation, adsMetadata);
  }

  @Override
  public void OnShowError(int errorCode,String adsMetadata) {
    // Clearing the flag allows another show.
    m_onDisplay = false;
    m_provider.OnNativeShowError(errorCode,m_adsLocation, adsMetadata);
  }

  // END Public Implementation Block
}
