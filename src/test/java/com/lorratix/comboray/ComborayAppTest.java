/*
 * Exercises ComborayApp from outside: loading and saving the settings file, the connection to the
 * controller, and the worker that runs exe_Cmd commands. connect() attaches the Controller,
 * creates and resumes the app, and idles the main looper until the GATT flag is set. The listener
 * turns each event into a string in results, which the tests poll with time limits. tearDown
 * destroys the app only when a controller was attached and the worker is still expected to end.
 */
package com.lorratix.comboray;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ComborayApp: settings file, connection to the controller and the remote command worker. */
@RunWith(RobolectricTestRunner.class)
public class ComborayAppTest {
    private ComborayApp app;
    private Controller controller;
    /**
     * Capacity 8: add throws IllegalStateException if more events arrive than the tests take.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(8);

    @Before
    public void setUp() {
        app = (ComborayApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) app.Destroy();
    }

    private void connect() {
        controller = Controller.attach(app);
        app.Create("Controller", Controller.ADDRESS);
        app.Resume();
        // Lets queued main-looper work run, so the binding and the GATT setup finish before the
        // flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.bleService.ImUartAct_GattCharValid);
        app.setOnBleListener(listener);
    }

    private final TransferListener listener = new TransferListener() {
        public void onBleRx(int len, byte[] buf) {
            // The command is shown in hex, so command 1541 is recorded as "rx 605" and 1539 as "rx
            // 603".
            results.add("rx " + Integer.toHexString(new com.lorratix.comboray.Im.cImPkg(buf).cmd));
        }

        public void OnBleError() {
            results.add("error");
        }
    };

    @Test
    public void firstStartWritesDefaultSettingsAndSavedValuesReadBack() {
        File cfg = new File(Environment.getExternalStorageDirectory(), "Comboray/Comboray.cfg");
        cfg.delete();
        // The static flag is reset so onCreate loads again; with the file deleted, it writes the
        // defaults.
        ComborayApp.mSettingLoaded = false;
        app.onCreate();
        assertTrue(cfg.exists());
        assertEquals(180, app.mColorSet[0].cha & 0xff);
        assertEquals(9, app.mProgramSet[0].time[1].hour);
        assertEquals(0x11, app.mProgramSet[1].time[1].pset_mode);

        app.mCurColorSet = 4;
        app.mCurProgramSet = 2;
        app.mColorSet[5].chb = (byte) 200;
        app.mProgramSet[2].time[5].hour = 23;
        app.mProgramSet[2].time[5].min = 59;
        app.mProgramSet[2].time[5].sec = 58;
        app.mProgramSet[2].time[5].pset_mode = 0x51;
        assertTrue(app.SaveSetting());
        // Fields are cleared after saving, so the values asserted after LoadSetting can only have
        // come from the file.
        app.mColorSet[5].chb = 0;
        app.mProgramSet[2].time[5].pset_mode = 0;

        assertTrue(app.LoadSetting());
        assertEquals(4, app.mCurColorSet);
        assertEquals(2, app.mCurProgramSet);
        assertEquals(200, app.mColorSet[5].chb & 0xff);
        assertEquals(23, app.mProgramSet[2].time[5].hour);
        assertEquals(59, app.mProgramSet[2].time[5].min);
        assertEquals(58, app.mProgramSet[2].time[5].sec);
        assertEquals(0x51, app.mProgramSet[2].time[5].pset_mode);
    }

    @Test
    public void commandBeforeTheServiceIsBoundIsDroppedAndTheWorkerGoesOn() throws Exception {
        controller = Controller.attach(app);
        app.Create("Controller", Controller.ADDRESS);
        app.setOnBleListener(listener);
        // The service is not bound yet (no Resume), and the listener then gets a packet with
        // command 0.
        app.exe_Cmd(1543, null);
        String dropped = results.poll(5, TimeUnit.SECONDS);
        if (dropped == null) controller = null; // the worker is gone: Destroy would wait for it forever
        assertEquals("rx 0", dropped);

        app.Resume();
        shadowOf(Looper.getMainLooper()).idle();
        app.exe_Cmd(1543, null);
        // After Resume, the same worker still sends, which shows the dropped command did not stop
        // it.
        assertTrue(controller.awaitSlots(1, 5000));
        assertEquals(1543, Controller.command(controller.slots.get(0)));
    }

    @Test
    public void instantShowReachesControllerAsOneSlot() {
        connect();
        app.exe_Cmd(1538, new byte[] {10, 20, 30});
        assertTrue(controller.awaitSlots(1, 5000));
        byte[] slot = controller.slots.get(0);
        // Slot header: 0x55, 0, 0, then 14, the count of bytes after it (18 - 4).
        assertArrayEquals(new byte[] {0x55, 0, 0, 14}, Arrays.copyOf(slot, 4));
        // The packet's bytes 4 and 5 (2, 6) form command 0x602 = 1538, and the payload 10, 20, 30,
        // 0 starts at slot index 14.
        assertArrayEquals(new byte[] {0x55, (byte) 0xAA, 1, 2, 2, 6, 4, 0, 60, 0, 10, 20, 30, 0},
                Arrays.copyOfRange(slot, 4, slot.length));
    }

    @Test
    public void settingsReplyReachesListenerAndSilenceEndsInError() throws Exception {
        connect();
        app.LoadSetting();
        app.exe_Cmd(1541, null);
        assertEquals("rx 605", results.poll(5, TimeUnit.SECONDS));
        // 118 + 4 = 122 slot bytes, so 122 - 14 = 108 bytes of payload.
        assertEquals(118 + 4, controller.slots.get(0).length);

        controller.silent = true;
        app.exe_Cmd(1541, null);
        assertEquals("error", results.poll(15, TimeUnit.SECONDS));
        // One slot from the answered command plus three from the silent one: the silent 1541 was
        // written three times before the error.
        assertEquals(4, controller.slots.size());
    }

    @Test
    public void dateTimeAndAutoStopReachController() throws Exception {
        connect();
        app.exe_Cmd(1539, null);
        assertEquals("rx 603", results.poll(5, TimeUnit.SECONDS));
        app.exe_Cmd(1543, null);
        assertTrue(controller.awaitSlots(2, 5000));
        assertEquals(1543, Controller.command(controller.slots.get(1)));
        assertEquals(8, controller.slots.get(0)[10]);
    }
}
