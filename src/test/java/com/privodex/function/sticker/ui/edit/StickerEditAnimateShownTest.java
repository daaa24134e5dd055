/*
 * Checks that a hide followed at once by a show, on both the sticker edit button and the sticker
 * edit layout, leaves each view VISIBLE after any pending animation work has run. Each test mounts
 * the view as an activity's content, so it is attached to a window when it animates, then lets the
 * main looper run before reading the visibility.
 */
package com.privodex.function.sticker.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A fade-out followed at once by a fade-in leaves the sticker edit views shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerEditAnimateShownTest {

    /**
     * The hide and show calls come back to back with no looper time between them, so the fade-out
     * has not finished when the fade-in starts.
     */
    @Test
    public void buttonShownRightAfterHideStaysVisible() {
        // setup() takes the activity through its lifecycle to resumed, so content set on it is
        // attached to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerEditAnimationButton button = new StickerEditAnimationButton(activity);
        activity.setContentView(button);

        button.animateShown(false);
        button.animateShown(true);
        // Advancing the main looper clock by 500 ms runs the animation steps and any end callbacks
        // posted in that window; a late callback left by the fade-out would show up here as a
        // non-visible result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, button.getVisibility());
    }

    /**
     * The same sequence as the button test, run against the layout, whose own animateShown must
     * reach the same final state.
     */
    @Test
    public void layoutShownRightAfterHideStaysVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickerEditLayout layout = new StickerEditLayout(activity);
        activity.setContentView(layout);

        layout.animateShown(false);
        layout.animateShown(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, layout.getVisibility());
    }
}
