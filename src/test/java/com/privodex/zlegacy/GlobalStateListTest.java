/*
 * Checks which colour a GlobalStateList drawable shows for each view state.
 */
package com.privodex.zlegacy;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalStateListTest {

    /**
     * Applies the state set and reads the colour of the ColorDrawable the list picks for it.
     */
    private static int colorFor(Drawable drawable, int... state) {
        drawable.setState(state);
        return ((ColorDrawable) drawable.getCurrent()).getColor();
    }

    @Test
    public void colorListShowsPressedAndSelectedOnAnEnabledView() {
        // The assertions give the argument roles: gray with no state, blue when enabled, green
        // when selected, red when pressed.
        Drawable drawable = GlobalStateList.getColorStateList(Color.GRAY, Color.BLUE, Color.GREEN, Color.RED);

        assertEquals(Color.RED, colorFor(drawable, android.R.attr.state_enabled, android.R.attr.state_pressed));
        assertEquals(Color.GREEN, colorFor(drawable, android.R.attr.state_enabled, android.R.attr.state_selected));
        assertEquals(Color.BLUE, colorFor(drawable, android.R.attr.state_enabled));
        // An empty state set, which is what a disabled view reports.
        assertEquals(Color.GRAY, colorFor(drawable));
    }
}
