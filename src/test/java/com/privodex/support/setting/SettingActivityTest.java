/*
 * A single Robolectric test waits, for at most 200 × 50 ms of real time, until AppApplication
 * reports its shared data loaded, then builds SettingActivity and checks its title and its two
 * rows. It taps each row and reads the data string of the next activity started on the
 * application, then taps the back button and expects the activity to finish. The tap helper sends
 * down and up events through the decor view and then runs and draws ten 16 ms frames.
 */
package com.privodex.support.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.R;
import com.privodex.ui.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The settings screen shows the rows the start loaded from data/setting_contents.xml; a tapped row
 * acts by its action.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** A finger tap on the window at the centre of view, then 16 ms steps with the window drawn. */
    private static void tap(View decor, View view) {
        Rect rect = new Rect();
        // The assertion makes sure the view is on screen, so the tap at the rect's centre cannot
        // land elsewhere.
        assertTrue(view.getGlobalVisibleRect(rect));
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
        // The bitmap matches the decor's size, so every draw covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            // Ten 16 ms idles, each followed by a full draw, give 160 ms for work that waits on
            // frames or on drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void rowsShowTheLoadedLinksThatOpenTheirAddresses() throws Exception {
        // The loop gives up after about 10 s and lets the assertions below report the missing
        // rows.
        for (int i = 0; i < 200 && !AppApplication.isSharedLoaded(); i++) {
            Thread.sleep(50);
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();

        assertEquals("Settings", ((TextView) activity.findViewById(R.id.setting_title_text_view)).getText().toString());
        ViewGroup rows = activity.findViewById(R.id.setting_content_list);
        // Exactly two rows come from the loaded data.
        assertEquals(2, rows.getChildCount());
        assertEquals("Terms of Use", ((TextView) rows.getChildAt(0).findViewById(R.id.setting_content_text_view)).getText().toString());
        assertEquals("Privacy Policy", ((TextView) rows.getChildAt(1).findViewById(R.id.setting_content_text_view)).getText().toString());

        tap(decor, rows.getChildAt(0));
        assertEquals("http://www.vendor.example/policy/terms.html",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        tap(decor, rows.getChildAt(1));
        assertEquals("http://www.vendor.example/policy/privacy.html",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        tap(decor, activity.findViewById(R.id.setting_title_back_button));
        assertTrue(activity.isFinishing());
    }
}
