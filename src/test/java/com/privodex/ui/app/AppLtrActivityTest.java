/*
 * Checks that AppLtrActivity keeps a left-to-right decor view even under a right-to-left locale.
 */
package com.privodex.ui.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppLtrActivityTest {
    @Test
    @Config(qualifiers = "ar-rEG-ldrtl")
    public void staysLeftToRightInRtlLocale() {
        AppLtrActivity activity = Robolectric.buildActivity(AppLtrActivity.class).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.getWindow().getDecorView().getLayoutDirection());
    }
}
