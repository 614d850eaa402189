/*
 * Drives the instant screen through real touches on top of the program screen that ScreenTestBase
 * opens, and reads what reached the Controller. Each test opens the screen from the program
 * screen's Instant tab. Bar drags and circle taps must send command 1538 with the bar values.
 * Circle swipes change mCurColorSet and reload the bars, and Save As writes the bars to the
 * settings file. Back or the Program tab sends 1537 and finishes.
 */
package com.lorratix.comboray;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The instant screen, opened by the program screen's Instant tab. */
@RunWith(RobolectricTestRunner.class)
public class InstantScreenTest extends ScreenTestBase {
    private ActivityController<ActivityInstant> instantController;
    private ActivityInstant instant;
    private SeekBar[] bars;

    @Before
    public void openInstantScreen() {
        tap(program, 291, 23);
        Intent intent = shadowOf(program).getNextStartedActivityForResult().intent;
        assertEquals(ActivityInstant.class.getName(), intent.getComponent().getClassName());
        // Window focus is given so the screen finishes its layout before the bars are measured and
        // touched.
        instantController = Robolectric.buildActivity(ActivityInstant.class, intent).setup().windowFocusChanged(true);
        instant = instantController.get();
        idle();
        bars = new SeekBar[] {instant.findViewById(R.id.seekBar1), instant.findViewById(R.id.seekBar2),
                instant.findViewById(R.id.seekBar3)};
    }

    @After
    public void closeInstantScreen() {
        // Skipped when a test has already destroyed this screen itself.
        if (!instant.isDestroyed()) instantController.pause().stop().destroy();
    }

    private int[] barValues() {
        return new int[] {bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress()};
    }

    /**
     * Waits for the slot count to reach slots, checks the last slot's command and returns its
     * payload, which starts after the 14 header bytes.
     */
    private byte[] lastPayload(int slots, int cmd) {
        assertTrue(controller.awaitSlots(slots, 5000));
        byte[] slot = controller.slots.get(slots - 1);
        assertEquals(cmd, Controller.command(slot));
        return Arrays.copyOfRange(slot, 14, slot.length);
    }

    /** Drags bar i from its thumb to the given share of its track and lets go. */
    private void drag(int i, float share) {
        SeekBar bar = bars[i];
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = at[1] + bar.getHeight() / 2f;
        // Thumb position, taking progress as out of 255: with a track of 500 and progress 180, it
        // is 500 * 180 / 255 ≈ 353 past the left padding.
        float x0 = at[0] + bar.getPaddingLeft() + track * bar.getProgress() / 255f;
        float x1 = at[0] + bar.getPaddingLeft() + track * share;
        touch(instant, MotionEvent.ACTION_DOWN, x0, y);
        // The thumb moves through a midpoint so the bar sees a drag, not a jump.
        touch(instant, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(instant, MotionEvent.ACTION_MOVE, x1, y);
        touch(instant, MotionEvent.ACTION_UP, x1, y);
    }

    @Test
    public void barsSendValuesAndHoldTheHighLimit() {
        assertArrayEquals(new int[] {180, 40, 40}, barValues());
        drag(0, 0.95f);
        // A drag to 95% would give about 242, but the value is held at 183.
        assertArrayEquals(new int[] {183, 40, 40}, barValues());
        assertArrayEquals(new byte[] {(byte) 183, 40, 40, 0}, lastPayload(1, 1538));

        drag(1, 0.5f);
        int b = bars[1].getProgress();
        // Only a range is checked, since the exact value depends on the measured track width.
        assertTrue(b > 100 && b < 150);
        assertArrayEquals(new byte[] {(byte) 183, (byte) b, 40, 0}, lastPayload(2, 1538));

        // tapping the colour-set circles sends the bars too
        tap(instant, 290, 794);
        assertArrayEquals(new byte[] {(byte) 183, (byte) b, 40, 0}, lastPayload(3, 1538));
    }

    @Test
    public void swipingCirclesChangesColourSetAndSaveAsStoresBars() {
        swipe(instant, 200, 794, 300, 794);
        // A right swipe steps the colour set down with wrap, 0 to 5, and the bars take set 5's
        // values.
        assertEquals(5, app.mCurColorSet);
        assertArrayEquals(new int[] {60, 150, 150}, barValues());
        swipe(instant, 300, 794, 200, 794);
        swipe(instant, 300, 794, 200, 794);
        // Each left swipe steps up with wrap: 5 to 0, then 1.
        assertEquals(1, app.mCurColorSet);
        assertArrayEquals(new int[] {40, 180, 40}, barValues());

        drag(2, 0.4f);
        int c = bars[2].getProgress();
        tap(instant, 289, 597);
        assertEquals(c, app.mColorSet[1].chc & 0xff);
        app.mColorSet[1].chc = 0;
        // Clearing the field and reloading shows that Save As wrote the value to the settings
        // file, not only to memory.
        app.LoadSetting();
        assertEquals(c, app.mColorSet[1].chc & 0xff);
    }

    @Test
    public void backAndProgramTabSendAutoStartAndFinish() {
        instant.onBackPressed();
        // Command 1537 is 0x601.
        lastPayload(1, 1537);
        assertTrue(instant.isFinishing());
        instantController.pause().stop().destroy();

        // the program screen gets the controller's replies again
        assertDeviceInfoReachesProgramScreen(2);

        tap(program, 291, 23);
        instantController = Robolectric.buildActivity(ActivityInstant.class,
                shadowOf(program).getNextStartedActivityForResult().intent).setup();
        instant = instantController.get();
        // (96, 23) is the Program tab; it must act like Back.
        tap(instant, 96, 23);
        lastPayload(3, 1537);
        assertTrue(instant.isFinishing());
    }
}
