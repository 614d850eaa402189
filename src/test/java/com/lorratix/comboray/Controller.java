package com.lorratix.comboray;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;

import com.lorratix.comboray.BLE.UartBleService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the LED controller, a device that is not rebuilt: on Robolectric's Bluetooth
 * shadows it offers the UART service, keeps each slot written to it and answers the commands that
 * wait (1539, 1541, 1544) with a packet of the same command, unless told to stay silent.
 */
class Controller implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final String ADDRESS = "00:11:22:33:44:55";

    final List<byte[]> slots = Collections.synchronizedList(new ArrayList<>());
    volatile boolean silent;
    private final BluetoothGattService service =
            new BluetoothGattService(UartBleService.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UartBleService.UART_WRITE_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UartBleService.UART_NOTIFY_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

    /** Registers the host's binding of UartBleService and the controller at ADDRESS. */
    static Controller attach(Application app) {
        Controller controller = new Controller();
        Intent intent = new Intent(app, UartBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartBleService.class),
                Robolectric.setupService(UartBleService.class).onBind(intent));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(controller);
        return controller;
    }

    private Controller() {
        notify.addDescriptor(new BluetoothGattDescriptor(UartBleService.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] slot = c.getValue().clone();
                slots.add(slot);
                int cmd = command(slot);
                if (!silent && (cmd == 1539 || cmd == 1541 || cmd == 1544)) {
                    notify.setValue(reply(cmd));
                    app.onCharacteristicChanged(g, notify);
                }
            }
        });
        shadow.notifyConnection(ADDRESS);
    }

    /** The command of the packet in a slot: 4 slot header bytes, then the packet's header. */
    static int command(byte[] slot) {
        return (slot[8] & 0xff) | ((slot[9] & 0xff) << 8);
    }

    /** A reply from the controller to the app, payload 01 (byte 8, the checksum, is then 1). */
    private static byte[] reply(int cmd) {
        return new byte[] {0x55, (byte) 0xAA, 2, 1, (byte) cmd, (byte) (cmd >> 8), 1, 0, 1, 0, 1};
    }

    /** Waits up to ms for the count of written slots to reach n. */
    boolean awaitSlots(int n, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (slots.size() < n) {
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
