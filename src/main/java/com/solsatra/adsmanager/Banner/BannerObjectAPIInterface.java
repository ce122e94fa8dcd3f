/*
 * Events a banner reports: shown, closed, clicked, refreshed, or failed with an error code, each
 * carrying its metadata.
 */
package com.solsatra.adsmanager.Banner;

/**
 * Callbacks the implementation raises; the base object forwards each to the provider.
 */
public interface BannerObjectAPIInterface {
  void OnDisplay(String metadata);

  void OnClosed(String metadata);

  void OnClick(String metadata);

  void OnRefreshed(String metadata);

  void OnShowError(int errorCode, String metadata);
}
