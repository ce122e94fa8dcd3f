/*
 * Events an interstitial reports: shown, closed, clicked, or failed with an error code, each with
 * its metadata.
 */
package com.solsatra.adsmanager.Interstitial;

/**
 * Callbacks the implementation raises; the base object forwards each to the provider.
 */
public interface InterstitialObjectAPIInterface {
  void OnDisplay(String metadata);

  void OnClose(String metadata);

  void OnClick(String metadata);

  void OnShowError(int errorCode, String metadata);
}
