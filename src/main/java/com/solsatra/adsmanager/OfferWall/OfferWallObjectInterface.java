/*
 * An offer wall's controls: show for a location and tag, close, check validity, release.
 */
package com.solsatra.adsmanager.OfferWall;

/**
 * Operations an offer wall implementation provides; the base object calls each inside a try.
 */
public interface OfferWallObjectInterface {
  void Show(String location, String tag);

  void Close();

  boolean IsValid();

  void Destroy();
}
