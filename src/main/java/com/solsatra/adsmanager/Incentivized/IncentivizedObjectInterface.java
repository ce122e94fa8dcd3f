/*
 * Operations each concrete implementation provides; BaseIncentivizedObject calls them through
 * exception-catching wrappers.
 */
package com.solsatra.adsmanager.Incentivized;

public interface IncentivizedObjectInterface {
  void Show(String location, String text1, String text2, String text3);

  void Close();

  boolean IsValid();

  void Destroy();
}
