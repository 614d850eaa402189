/*
 * Starts the launcher WelcomeActivity under Robolectric and checks three things: the application
 * is ComborayApp, the welcome image is built from page_welcome, and a click on the full-screen
 * content starts DeviceScanActivity.
 */
package com.lorratix.comboray;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.lorratix.comboray.BLE.DeviceScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher activity under Robolectric, with the app's own ComborayApp. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void welcomeShowsPageAndTapOpensDeviceScan() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(ComborayApp.class, welcome.getApplication().getClass());

        ImageView page = welcome.findViewById(R.id.imageView_welcome);
        assertEquals(R.drawable.page_welcome, shadowOf(page.getDrawable()).getCreatedFromResId());

        welcome.findViewById(R.id.fullscreen_content).performClick();
        // Robolectric records the started intent instead of launching it, so the next activity is
        // checked by its class name.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
    }
}
