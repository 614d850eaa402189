/*
 * Checks that the scan list shows each device once, in the order first seen, and that picking one
 * opens ActivityProgram with its name and address and ends the scan.
 */
package com.lorratix.comboray.BLE;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.lorratix.comboray.ActivityProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    @Test
    public void listsEachDeviceOnceAndPickOpensProgramScreen() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        // setupActivity runs through onResume, so the scan is already running and its callback is
        // registered with the shadow adapter.
        DeviceScanActivity scan = Robolectric.setupActivity(DeviceScanActivity.class);

        BluetoothDevice lamp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice tank = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02");
        shadowOf(lamp).setName("Lamp");
        shadowOf(tank).setName("Tank");
        adapter.getSingleLeScanCallback().onLeScan(lamp, -50, new byte[0]);
        adapter.getSingleLeScanCallback().onLeScan(tank, -60, new byte[0]);
        // A second sighting of the lamp, with a new signal strength, must add no row.
        adapter.getSingleLeScanCallback().onLeScan(lamp, -55, new byte[0]);

        ListView list = scan.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the tank because rows keep the order of first sighting: lamp, then tank.
        assertEquals("Tank\n00:11:22:33:44:02", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ActivityProgram.class.getName(), next.getComponent().getClassName());
        assertEquals("Tank", next.getStringExtra("DEVICE_NAME"));
        assertEquals("00:11:22:33:44:02", next.getStringExtra("DEVICE_ADDRESS"));
        // No callback left registered proves that the pick stopped the scan.
        assertEquals(0, adapter.getLeScanCallbacks().size());
    }
}
