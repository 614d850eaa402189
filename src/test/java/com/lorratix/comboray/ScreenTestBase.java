package com.lorratix.comboray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts ActivityProgram as the scan screen does, with the host's binding and the controller's
 * stand-in, and touches a screen through its window at the scaled design positions.
 */
abstract class ScreenTestBase {
    ComborayApp app;
    Controller controller;
    ActivityController<ActivityProgram> programController;
    ActivityProgram program;

    @Before
    public void startProgramScreen() {
        app = (ComborayApp) RuntimeEnvironment.getApplication();
        app.LoadSetting();
        controller = Controller.attach(app);
        Intent intent = new Intent(app, ActivityProgram.class)
                .putExtra("DEVICE_NAME", "Controller")
                .putExtra("DEVICE_ADDRESS", Controller.ADDRESS);
        programController = Robolectric.buildActivity(ActivityProgram.class, intent).setup();
        program = programController.get();
        idle();
        assertTrue(app.bleService.ImUartAct_GattCharValid);
    }

    @After
    public void leaveProgramScreen() {
        if (!program.isDestroyed()) programController.pause().stop().destroy();
    }

    /** Asks for the device info as the n-th slot; its reply reaches the program screen, which sets the type. */
    void assertDeviceInfoReachesProgramScreen(int n) {
        app.mDevType = 0;
        app.exe_Cmd(1544, null);
        assertTrue(controller.awaitSlots(n, 5000));
        assertEquals(1544, Controller.command(controller.slots.get(n - 1)));
        long end = System.currentTimeMillis() + 5000;
        while (app.mDevType != 1 && System.currentTimeMillis() < end) Thread.yield();
        assertEquals(1, app.mDevType);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** A press at design position (x0, y0) released at (x1, y1), as the screens scale them. */
    static void swipe(Activity activity, int x0, int y0, int x1, int y1) {
        ScrScale scale = new ScrScale(activity);
        scale.getDisplayArea();
        int bar = scale.status_bar_height;
        touch(activity, MotionEvent.ACTION_DOWN, (float) (x0 * scale.ratioX), (float) (y0 * scale.ratioY + bar));
        touch(activity, MotionEvent.ACTION_UP, (float) (x1 * scale.ratioX), (float) (y1 * scale.ratioY + bar));
    }

    static void tap(Activity activity, int x, int y) {
        swipe(activity, x, y, x, y);
    }
}
