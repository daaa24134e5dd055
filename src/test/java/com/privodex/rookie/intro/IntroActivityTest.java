/*
 * Drives the intro pager under Robolectric with hand-built touch gestures and checks when the
 * circle button leads on to the capture screen. frames advances the main looper clock in 16 ms
 * steps and draws the decor view into an offscreen bitmap after each step, so animations and page
 * settling move forward. touch builds one gesture from the target view's on-screen centre and then
 * runs 60 frames so the pager comes to rest. The first launch needs setup() so the window is laid
 * out before touches. The later launch needs only create(), because the stored "IntroSkip" value
 * must redirect during onCreate.
 */
package com.privodex.rookie.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.rookie.capture.CaptureActivity;
import com.privodex.rookie.intro.manager.IntroViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** 16 ms steps, the window drawn once in each. */
    private static void frames(View decor, int count) {
        // The bitmap takes the decor's current size, so the decor must already be laid out;
        // createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
    }

    /** A finger on the window at the centre of view, moved dx pixels before it lifts (0: a tap). */
    private static void touch(View decor, View view, float dx) {
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen, so a touch
        // aimed at a hidden target fails here instead of landing elsewhere.
        assertTrue(view.getGlobalVisibleRect(rect));
        long down = SystemClock.uptimeMillis();
        // Every event reuses the same down time, which is what ties the down, the moves and the up
        // into a single gesture.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        for (int i = 1; i <= 8; i++) {
            frames(decor, 1);
            // Each step adds one eighth of dx, with one frame between steps, so the pager sees
            // both a distance and a speed; for a 480-pixel-wide window dx is -288 and each step
            // adds -36 pixels.
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, rect.exactCenterX() + dx * i / 8, rect.exactCenterY(), 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rect.exactCenterX() + dx, rect.exactCenterY(), 0));
        // Sixty frames, about 960 ms of looper time, let a fling or snap-back finish before the
        // caller reads the current item.
        frames(decor, 60);
    }

    @Test
    public void firstLaunchPagesThenStartFromLastPage() {

        // The manager comes from a static getManager call after setup(), so it is read only once
        // this activity's views exist.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        IntroViewManager manager = IntroViewManager.getManager();

        assertEquals(IntroViewManager.PAGE_COUNT, manager.getViewPager().getAdapter().getCount());
        ArrayList<View> shown = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(shown, "Filters made for every moment", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        // Before the last page the circle does nothing.
        assertFalse(manager.getCircleView().performClick());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Swiped to the last page and back to page 4: a tap where the circle was does nothing.
        View decor = activity.getWindow().getDecorView();
        // Two frames first, so the window has been drawn before any touch arrives.
        frames(decor, 2);
        // Each leftward swipe of 60 % of the window width moves exactly one page, so four swipes
        // take the pager from index 0 to 4.
        for (int i = 0; i < 4; i++) touch(decor, manager.getViewPager(), -decor.getWidth() * 0.6f);
        assertEquals(4, manager.getViewPager().getCurrentItem());
        touch(decor, manager.getViewPager(), decor.getWidth() * 0.6f);
        assertEquals(3, manager.getViewPager().getCurrentItem());
        // The circle view is still in place on page index 3, but a tap on it starts nothing and
        // leaves "IntroSkip" at its default of 0.
        touch(decor, manager.getCircleView(), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("IntroSkip", 0));

        touch(decor, manager.getViewPager(), -decor.getWidth() * 0.6f);
        // The tolerance is zero, so after the settling frames the circle must be fully opaque on
        // the last page before the tap counts.
        assertEquals(1.f, manager.getCircleView().getAlpha(), 0.f);
        touch(decor, manager.getCircleView(), 0);

        // The tap on the last page stores 1 under "IntroSkip", the value the second launch reads.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("IntroSkip", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToCamera() {

        // commit() writes synchronously, so the value is stored before create() reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("IntroSkip", 1).commit();

        // Only create() runs, so the redirect and the finish must both happen inside onCreate.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).create().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
