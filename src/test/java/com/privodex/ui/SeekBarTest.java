/*
 * Checks that a quick drag on a SeekBar followed by one tap at the release point keeps the dragged
 * value. Synthetic touch events go straight to the bar, and the test's listener records any reset
 * request. The looper is then idled long enough for any delayed tap handling to run.
 */
package com.privodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// A base class test: the plain Application, not the app start.
@Config(application = Application.class)
public class SeekBarTest {

    /**
     * Down time and event time are both "now", x is the given fraction of the bar's width and y is
     * its vertical middle; for a 400 px bar, 0.25 gives x = 100.
     */
    private static void touch(SeekBar bar, int action, float fraction) {
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, bar.getWidth() * fraction, bar.getHeight() / 2f, 0));
    }

    @Test
    public void quickDragThenTapKeepsTheValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SeekBar bar = new SeekBar(activity, -1f, 1f, 0f);
        // One-element array so the anonymous listener can set the flag, since captured locals must
        // be effectively final.
        final boolean[] reset = {false};
        bar.setOnEventListener(new SeekBar.OnEventListener() {
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean fromUser) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar, boolean isDoubleTap) {}
            @Override public void onSeekBarReset(SeekBar seekBar) {
                reset[0] = true;
                // The listener resets the value itself, so a wrongly detected double tap would
                // also move the value and fail the second assertion.
                seekBar.resetSeekBarValue();
            }
        });
        // A fixed 400 x 40 size, idled so layout runs; before layout getWidth() is 0 and every
        // touch would land at x = 0.
        activity.setContentView(bar, new ViewGroup.LayoutParams(400, 40));
        shadowOf(Looper.getMainLooper()).idle();

        // A quick drag from a quarter to three quarters, then a tap where the finger let go.
        touch(bar, MotionEvent.ACTION_DOWN, 0.25f);
        touch(bar, MotionEvent.ACTION_MOVE, 0.75f);
        touch(bar, MotionEvent.ACTION_UP, 0.75f);
        float dragged = bar.getValue();
        touch(bar, MotionEvent.ACTION_DOWN, 0.75f);
        touch(bar, MotionEvent.ACTION_UP, 0.75f);
        // Lets delayed messages up to 400 ms run, so a pending tap or double-tap decision happens
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // One tap is no double tap: the dragged value stays.
        assertFalse(reset[0]);
        // The 0.05 tolerance allows for the tap at 0.75 nudging the value slightly.
        assertEquals(dragged, bar.getValue(), 0.05f);
    }
}
