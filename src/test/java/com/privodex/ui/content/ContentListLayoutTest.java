/*
 * Checks that two back taps during a ContentListLayout's slide-out dismiss it only once. The list
 * is presented into a plain FrameLayout, both taps go to the navigation bar's left button, and
 * after the animation time the parent must be empty.
 */
package com.privodex.ui.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContentListLayoutTest {

    /**
     * Down at (5, 5) in the button's own coordinates, up 50 ms later with the same down time, so
     * it reads as one short tap.
     */
    private static void tap(View button) {
        long time = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void twoQuickBackTapsDismissOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // Idled so the parent is laid out before the list is presented into it.
        shadowOf(Looper.getMainLooper()).idle();

        ContentListLayout list = new ContentListLayout(activity);
        list.presentLayout(parent);
        // 400 ms lets the presenting animation finish before the back taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // The back button is tapped twice within the 280 ms slide-out.
        tap(list.mNavigationBarLayout.mLeftButton);
        tap(list.mNavigationBarLayout.mLeftButton);
        // Long enough for the 280 ms slide-out and any follow-up removal to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // A double dismissal would fail or leave stray state; one clean removal leaves no
        // children.
        assertEquals(0, parent.getChildCount());
    }
}
