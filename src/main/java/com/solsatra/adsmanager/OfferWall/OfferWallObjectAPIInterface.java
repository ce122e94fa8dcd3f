/*
 * Events an offer wall reports, each with its tag: clicked, closed, shown, or failed with an error
 * code.
 */
package com.solsatra.adsmanager.OfferWall;

/**
 * Callbacks the implementation raises; the base object forwards each to the provider.
 */
public interface OfferWallObjectAPIInterface {
  void OnClick(String tag);

  void OnClose(String tag);

  void OnDisplay(String tag);

  void OnShowError(int errorCode, String tag);
}
