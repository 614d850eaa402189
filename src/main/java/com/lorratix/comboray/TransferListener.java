/*
 * Receives each remote command's outcome: reply bytes, or an error.
 */
package com.lorratix.comboray;

public interface TransferListener
{
  public void onBleRx(int len, byte[] buf);
  public void OnBleError();
}
