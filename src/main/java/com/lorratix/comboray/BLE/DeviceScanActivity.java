/*
 * Lists nearby BLE devices and hands the chosen one to ActivityProgram. onResume starts a scan
 * that a posted Runnable stops after SCAN_PERIOD, and onPause or a pick also stops it. The scan
 * callback hops to the UI thread, where mDevices and mListAdapter grow together, so a list
 * position is also an index into mDevices.
 */
package com.lorratix.comboray.BLE;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorratix.comboray.ActivityProgram;

import java.util.ArrayList;

/**
 * Scans for BLE devices and lists each one found once. A pick opens ActivityProgram with the
 * device's DEVICE_NAME and DEVICE_ADDRESS.
 */
public class DeviceScanActivity extends ListActivity
{
	/**
	 * Scan time limit in milliseconds, so 10 seconds.
	 */
	private static final long SCAN_PERIOD = 10000;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Kept parallel to mListAdapter: entry i of the list shows device i here, and onListItemClick
	 * relies on that.
	 */
	private ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> mListAdapter;
	private Handler mHandler = new Handler();
	/**
	 * Guards scanLeDevice, so a repeated start posts no second stop and a repeated stop does
	 * nothing.
	 */
	private boolean mScanning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mListAdapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mBluetoothAdapter == null)
		{
			// With no Bluetooth adapter there is nothing to scan, so the screen closes.
			finish();
			return;
		}
		if (!mBluetoothAdapter.isEnabled())
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
		// The scan is started in the same call, without waiting for the answer to the enable
		// request.
		scanLeDevice(true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		scanLeDevice(false);
	}

	private final Runnable mStopScan = new Runnable()
	{
		public void run()
		{
			scanLeDevice(false);
		}
	};

	private void scanLeDevice(boolean enable)
	{
		if (enable && !mScanning)
		{
			// The stop is posted before the scan starts. If startLeScan returns false, mScanning
			// stays false and the posted stop then does nothing.
			mHandler.postDelayed(mStopScan, SCAN_PERIOD);
			mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
		else if (!enable && mScanning)
		{
			// Drops a pending timed stop so it cannot fire after a later restart and cut that scan
			// short.
			mHandler.removeCallbacks(mStopScan);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			// onLeScan may run off the UI thread, so both lists are changed only on the UI thread.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// A device seen again, for example on each new advertisement, is skipped;
					// equality is by the device's address.
					if (mDevices.contains(device))
						return;
					String name = device.getName();
					mDevices.add(device);
					// A null or empty name shows as "Unknown device", e.g. "Unknown
					// device\n00:11:22:33:44:01".
					mListAdapter.add(((name == null || name.isEmpty()) ? "Unknown device" : name) + "\n" + device.getAddress());
				}
			});
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		BluetoothDevice device = mDevices.get(position);
		// The scan is stopped before the next screen opens. DEVICE_NAME may be null when the
		// device has no name.
		scanLeDevice(false);
		Intent intent = new Intent(this, ActivityProgram.class);
		intent.putExtra("DEVICE_NAME", device.getName());
		intent.putExtra("DEVICE_ADDRESS", device.getAddress());
		startActivity(intent);
	}
}
