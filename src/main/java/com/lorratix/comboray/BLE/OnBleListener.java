package com.lorratix.comboray.BLE;

/**
 * Events of the UART service: a notification from the controller, and a packet the GATT did not
 * take.
 */
public interface OnBleListener
{
	public void onBleRx(int len, byte[] data);
	public void OnBleTxTimeout();
}
