/*
 * Holds one GATT link to the controller and turns it into packet writes and received
 * notifications. A client calls initialize and then connect(address). mGattCallback then starts
 * service discovery, and onServicesDiscovered finds the UART characteristics, turns on
 * notifications and sets ImUartAct_GattCharValid. After that, UartSend writes slots, and
 * notifications reach the one OnBleListener. Each stage is also broadcast as an Intent with no
 * extras. close() and onUnbind drop the link and clear the flag.
 */
package com.lorratix.comboray.BLE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lorratix.comboray.Im.cImPkg;

import java.util.UUID;

/**
 * Bound service that keeps the GATT connection to the controller. The controller is reached
 * through a BLE UART profile: packets go to the write characteristic and the controller's
 * replies come back as notifications of the notify characteristic.
 */
public class UartBleService extends Service
{
	private final static String TAG = UartBleService.class.getSimpleName();

	/**
	 * Receivers learn only which event happened. They are sent from GATT callbacks, not from the
	 * main thread.
	 */
	public final static String ACTION_GATT_CONNECTED           = "com.lorratix.comboray.BLE.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED        = "com.lorratix.comboray.BLE.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.lorratix.comboray.BLE.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE           = "com.lorratix.comboray.BLE.ACTION_DATA_AVAILABLE";
	public final static String ACTION_NOTIFY                   = "com.lorratix.comboray.BLE.ACTION_NOTIFY";
	public final static String ACTION_ON_WRITE                 = "com.lorratix.comboray.BLE.ACTION_ON_WRITE";

	// Nordic UART Service: the controller's own UUIDs are not known.
	public final static UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID UART_WRITE_UUID   = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public final static UUID UART_NOTIFY_UUID  = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	/**
	 * The standard Client Characteristic Configuration Descriptor, which the peer reads to decide
	 * whether to send notifications.
	 */
	public final static UUID CCCD_UUID         = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * True once the write and notify characteristics are found and notifications are on; UartSend
	 * callers check it first.
	 */
	public volatile boolean ImUartAct_GattCharValid = false;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriteChar;
	/**
	 * Only one listener at a time: setOnBleListener replaces the previous one.
	 */
	private OnBleListener mOnBleListener;

	public class LocalBinder extends Binder
	{
		public UartBleService getService()
		{
			return UartBleService.this;
		}
	}

	/**
	 * A same-process binder: clients call getService() and use this object directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// The link is closed when the clients unbind, so it does not outlive the binding.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Must succeed before connect, which refuses to run while mBluetoothAdapter is null.
	 */
	public boolean initialize()
	{
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null)
			mBluetoothAdapter = manager.getAdapter();

		return mBluetoothAdapter != null;
	}

	public boolean connect(String address)
	{
		if (mBluetoothAdapter == null || address == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// getRemoteDevice throws IllegalArgumentException for a malformed address.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Any earlier link is closed first, so a reconnect never leaves two GATT clients open and
		// the flag starts false.
		close();
		// With autoConnect false, this makes a direct connection attempt. The outcome arrives
		// later in mGattCallback; a non-null result only means the attempt began.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void close()
	{
		// The flag is cleared before the link goes, so callers that check it stop sending first.
		ImUartAct_GattCharValid = false;
		if (mBluetoothGatt != null)
		{
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void setOnBleListener(OnBleListener listener)
	{
		mOnBleListener = listener;
	}

	public void removeOnBleListener()
	{
		mOnBleListener = null;
	}

	/**
	 * Writes the slot that pkg holds, pkg.dat[0..pkg_size), to the write characteristic.
	 */
	public void UartSend(cImPkg pkg)
	{
		// pkg.dat can be longer than the slot, so only the first pkg_size bytes are written; e.g.
		// pkg_size 18 sends exactly 18 bytes.
		byte[] slot = new byte[pkg.pkg_size];
		System.arraycopy(pkg.dat, 0, slot, 0, pkg.pkg_size);

		// The field is read once, so the null check and the write use the same object even if
		// close() runs meanwhile.
		BluetoothGatt gatt = mBluetoothGatt;
		mWriteChar.setValue(slot);
		// writeCharacteristic returns false when the write cannot start, for example while another
		// GATT operation is pending. That failure, or a missing link, is reported as
		// OnBleTxTimeout, with no retry here.
		if ((gatt == null || !gatt.writeCharacteristic(mWriteChar)) && mOnBleListener != null)
			mOnBleListener.OnBleTxTimeout();
	}

	public void dumpRx(String tag, int len, byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		// One two-digit hex byte plus a space per byte, so {0x55, 0xAA} with len 2 logs "Rx[2] 55
		// AA ". len must not exceed data.length.
		for (int m = 0; m < len; m++)
			sb.append(String.format("%02X ", data[m]));
		Log.d(tag, "Rx[" + len + "] " + sb);
	}

	private void broadcastUpdate(String action)
	{
		sendBroadcast(new Intent(action));
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// The logged value only says whether discovery started; its result comes to
				// onServicesDiscovered.
				Log.i(TAG, "Connected, discovering services: " + gatt.discoverServices());
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				// The link is not closed here; close() or the next connect() does that.
				ImUartAct_GattCharValid = false;
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
			if (status != BluetoothGatt.GATT_SUCCESS || service == null)
				return;
			// Sent before the characteristics are checked, so this broadcast can come without a
			// following ACTION_NOTIFY.
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);

			BluetoothGattCharacteristic write = service.getCharacteristic(UART_WRITE_UUID);
			BluetoothGattCharacteristic notify = service.getCharacteristic(UART_NOTIFY_UUID);
			// setCharacteristicNotification only routes notifications locally; the CCCD write
			// below is what asks the controller to send them.
			if (write == null || notify == null || !gatt.setCharacteristicNotification(notify, true))
				return;

			BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
			if (cccd != null)
			{
				cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(cccd);
			}
			// mWriteChar is set before the volatile flag, so a thread that sees the flag true also
			// sees the characteristic.
			mWriteChar = write;
			ImUartAct_GattCharValid = true;
			broadcastUpdate(ACTION_NOTIFY);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			// Sent for every finished write, whatever its status.
			broadcastUpdate(ACTION_ON_WRITE);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			byte[] data = characteristic.getValue();
			// Only the notify characteristic is passed on, as a whole, with len equal to
			// data.length.
			if (data == null || !UART_NOTIFY_UUID.equals(characteristic.getUuid()))
				return;
			broadcastUpdate(ACTION_DATA_AVAILABLE);
			if (mOnBleListener != null)
				mOnBleListener.onBleRx(data.length, data);
		}
	};
}
