/*
 * A banner's controls: show at a position type and coordinates, move, close, check validity and
 * release.
 */
package com.solsatra.adsmanager.Banner;

/**
 * Operations a banner implementation provides; the base object calls each inside a try.
 */
public interface BannerObjectInterface {
  void Show(int positionType, int x, int y, String location, String metadata);

  void Close();

  void Move(int positionType, int x, int y);

  boolean IsValid();

  void Destroy();
}
