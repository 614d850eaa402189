/*
 * Drives the program screen through taps, drags and swipes at design-unit positions and checks the
 * settings in app and the slots the Controller receives. The screen is opened with the Controller
 * connected, and time(m) reads the current program's time point. The tests cover program and ball
 * selection, the hour wheel, colour-set swipes, the toggle icon, Arrange, Save and Load, Update,
 * quick play, and Back, which sends 0x601, finishes and unbinds the service.
 */
package com.lorratix.comboray;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorratix.comboray.Im.cImTimeSet;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/** The program screen: editing, Update, quick play and leaving. */
@RunWith(RobolectricTestRunner.class)
public class ProgramScreenTest extends ScreenTestBase {
    /** Centre of time ball m in design units, as ActivityProgram places it. */
    private static int[] ball(int m) {
        // Six balls, 60° apart on a radius-195 circle around (290, 427). For m = 0 the angle is
        // 150°, giving (290 + 97.5, 427 - 168.9), truncated to (387, 258).
        double a = Math.toRadians(150 - 60 * m);
        return new int[] {(int) (290 + 195 * Math.sin(a)), (int) (427 + 195 * Math.cos(a))};
    }

    private cImTimeSet time(int m) {
        return app.mProgramSet[app.mCurProgramSet].time[m];
    }

    private void setTime(int m, int hour, int mode) {
        time(m).hour = (byte) hour;
        time(m).min = 0;
        time(m).sec = 0;
        time(m).pset_mode = (byte) mode;
    }

    @Test
    public void editingProgramsBallsWheelAndIcons() {
        // Each tap on the centre steps the program set; three taps go 1, 2 and back to 0.
        for (int expected : new int[] {1, 2, 0}) {
            tap(program, 290, 427);
            assertEquals(expected, app.mCurProgramSet);
        }

        // select ball 0, then tap its hour third: the wheel opens, a drag down turns it two hours
        int[] b = ball(0);
        tap(program, b[0], b[1]);
        // 80 units left of the selected ball's centre hits its hour part.
        tap(program, b[0] - 80, b[1]);
        View wheel = program.findViewById(R.id.selWheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f;
        touch(program, MotionEvent.ACTION_DOWN, x, y);
        touch(program, MotionEvent.ACTION_MOVE, x, y + 50);
        // A drag of 100 units down turns the wheel two hours, leaving hour 8.
        touch(program, MotionEvent.ACTION_MOVE, x, y + 100);
        touch(program, MotionEvent.ACTION_UP, x, y + 100);
        assertEquals(8, time(0).hour);
        // A tap without movement closes the wheel.
        touch(program, MotionEvent.ACTION_DOWN, x, y);
        touch(program, MotionEvent.ACTION_UP, x, y);
        assertEquals(View.GONE, wheel.getVisibility());

        // a swipe right on the selected ball steps colour set 0 to 5, keeping the mode
        time(0).pset_mode = 0x01;
        swipe(program, b[0], b[1], b[0] + 60, b[1]);
        // The high nibble holds the colour set and the low nibble the mode: 0x01 becomes 0x51.
        assertEquals(0x51, time(0).pset_mode);

        // the change icon between balls 1 and 2 toggles time point 1
        tap(program, 459, 524);
        // Only the low bit changes: 0x10 becomes 0x11 and back.
        assertEquals(0x11, time(1).pset_mode);
        tap(program, 459, 524);
        assertEquals(0x10, time(1).pset_mode);
    }

    @Test
    public void arrangeSortsTimesWithTheirModesAndRefusesRepeats() {
        int[] hours = {20, 5, 13, 9, 22, 1};
        // Modes are (m << 4) | (m & 1): 0x00, 0x11, 0x20, 0x31, 0x40, 0x51, so each mode shows
        // where its time point went.
        for (int m = 0; m < 6; m++) setTime(m, hours[m], (m << 4) | (m & 1));
        tap(program, 292, 815);
        int[] sorted = {1, 5, 9, 13, 20, 22};
        // Hour 1 came from point 5 (0x51), 5 from point 1 (0x11), 9 from point 3 (0x31), 13 from
        // point 2 (0x20), 20 from point 0 and 22 from point 4.
        int[] modes = {0x51, 0x11, 0x31, 0x20, 0x00, 0x40};
        for (int m = 0; m < 6; m++) {
            assertEquals(sorted[m], time(m).hour);
            assertEquals(modes[m], time(m).pset_mode);
        }

        // Point 3 now repeats point 0's hour 1, so Arrange must refuse and leave the order as it
        // was.
        setTime(3, 1, 0x31);
        tap(program, 292, 815);
        assertEquals("Error: Time repeat", ShadowToast.getTextOfLatestToast());
        assertEquals(1, time(3).hour);
        assertEquals(9, time(2).hour);
    }

    @Test
    public void saveAndLoadButtonsWriteAndReloadTheSettingsFile() {
        setTime(2, 17, 0x30);
        tap(program, 483, 135);
        setTime(2, 4, 0);
        // Save at (483, 135) and Load at (99, 137): Load brings back hour 17 over the unsaved 4.
        tap(program, 99, 137);
        assertEquals(17, time(2).hour);
        assertEquals(0x30, time(2).pset_mode);
    }

    @Test
    public void updateSendsSortedSettingsAndReplyReachesScreen() {
        setTime(0, 23, 0x21);
        // Update sorts the times, so hour 23 on point 0 moves to point 5 before the 0x605 slot is
        // sent.
        tap(program, 482, 815);
        assertTrue(controller.awaitSlots(1, 5000));
        byte[] slot = controller.slots.get(0);
        assertEquals(0x605, Controller.command(slot));
        byte[] payload = Arrays.copyOfRange(slot, 14, slot.length);
        assertEquals(108, payload.length);
        // Payload layout as checked here: byte 8 is the current colour set, colour sets follow
        // from byte 9 at 4 bytes each, byte 33 is the program set, and time points follow from
        // byte 34 at 4 bytes each (hour, min, sec, mode).
        assertEquals(app.mCurColorSet, payload[8]);
        assertEquals(app.mColorSet[1].chb, payload[9 + 4 + 1]);
        assertEquals(app.mCurProgramSet, payload[33]);
        byte[] last = {23, 0, 0, 0x21};
        assertArrayEquals(last, Arrays.copyOfRange(payload, 34 + 20, 34 + 24));
        assertEquals(23, time(5).hour);

        // a reply reaches the screen's listener
        assertDeviceInfoReachesProgramScreen(2);
    }

    /** Waits up to two seconds for the screen to draw the named picture. */
    private boolean drawsPicture(String name) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds.
        for (int n = 0; n < 200; n++) {
            idle();
            if (drawnIcons().contains(name)) return true;
            Thread.sleep(10);
        }
        return false;
    }

    private String drawnIcons() {
        ViewGroup layout = program.findViewById(R.id.page_program_layout);
        // The last child of the layout is the view that draws the icons.
        View drawView = layout.getChildAt(layout.getChildCount() - 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        drawView.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // The shadow canvas records what was drawn as text, so bitmap names can be searched.
        return shadow.getDescription();
    }

    private byte[] playPayload(int n) {
        assertTrue(controller.awaitSlots(n, 6000));
        byte[] slot = controller.slots.get(n - 1);
        assertEquals(0x600, Controller.command(slot));
        return Arrays.copyOfRange(slot, 14, slot.length);
    }

    @Test
    public void quickPlaySendsEachTimePointUntilStopped() throws InterruptedException {
        tap(program, 98, 816);
        // First byte 1 while playing, then 3, then two 4-byte colour groups: set 0's (180, 40, 40)
        // and set 1's (40, 180, 40).
        assertArrayEquals(new byte[] {1, 3, (byte) 180, 40, 40, 0, 40, (byte) 180, 40, 0}, playPayload(1));
        assertTrue(drawsPicture("play_color_step_61"));
        assertArrayEquals(new byte[] {1, 3, 40, (byte) 180, 40, 0, 40, 40, (byte) 180, 0}, playPayload(2));
        assertTrue(drawsPicture("play_color_step_12"));

        tap(program, 98, 816);
        // The second tap stops play: the first byte becomes 0.
        assertArrayEquals(new byte[] {0, 3, 40, 40, (byte) 180, 0, (byte) 150, (byte) 150, 60, 0}, playPayload(3));
        // No slot within 3.6 s after stopping shows that play really ended.
        assertFalse(controller.awaitSlots(4, 3600));
        assertFalse(drawnIcons().contains("play_color"));
    }

    @Test
    public void backSendsAutoStartAndLeaves() {
        program.onBackPressed();
        assertTrue(controller.awaitSlots(1, 5000));
        assertEquals(0x601, Controller.command(controller.slots.get(0)));
        assertTrue(program.isFinishing());
        programController.pause().stop().destroy();
        // Leaving the program screen drops its service binding.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
