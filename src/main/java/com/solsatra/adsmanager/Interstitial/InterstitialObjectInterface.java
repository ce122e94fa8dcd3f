/*
 * An interstitial's controls: show for a location with a text argument, close, check validity and
 * release.
 */
package com.solsatra.adsmanager.Interstitial;

/**
 * Operations an interstitial implementation provides; the base object calls each inside a try.
 */
public interface InterstitialObjectInterface {
  void Show(String location, String text1);

  void Close();

  boolean IsValid();

  void Destroy();
}
