package com.lorratix.comboray;

/**
 * Result of a remote command. onBleRx gets the shared receive buffer and the reply length.
 */
public abstract interface TransferListener
{
  abstract public void onBleRx(int len, byte[] buf);
  abstract public void OnBleError();
}
