/*
 * Callbacks the native ad implementation invokes to report display, close, click and show errors.
 */
package com.solsatra.adsmanager.Native;

public interface NativeObjectAPIInterface {
  void OnDisplay(String metadata);
  void OnClosed(String metadata);
  void OnClick(String metadata);
  void OnShowError(int errorCode,String metadata);
}
