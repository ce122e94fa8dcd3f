/*
 * Operations a concrete native ad supplies; BaseNativeObject calls each through a wrapper that
 * logs exceptions.
 */
package com.solsatra.adsmanager.Native;

public interface NativeObjectInterface {
  void Show(String location, int x1, int y1,int width, int height,int cornerRadius,int borderColor,String iconTexture, String windowTexture, String adTexture);
  void Close();
  boolean IsValid();
  void ChangeBounds(int x,int y,int width,int height,int cornerRadius,int borderColor);
  void Destroy();
}
