package com.privodex.zlegacy;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;

import com.privodex.zlegacy.control.ui.ControlTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalInteractionTest {

    /**
     * A release (a null event maps to UP) with no press before it leaves the text its colour.
     */
    @Test
    public void releaseWithoutPressKeepsTheTextColour() {
        ControlTextView label = new ControlTextView(RuntimeEnvironment.getApplication());
        label.setTextColor(Color.WHITE);
        label.refreshTouchEvent((MotionEvent) null);
        assertEquals(Color.WHITE, label.getCurrentTextColor());
    }
}
