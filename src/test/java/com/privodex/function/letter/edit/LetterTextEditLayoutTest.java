/*
 * Tests LetterTextEditLayout assembled by hand: a plain FrameLayout first, then a
 * LetterTextEditCategoryLayout, with onFinishInflate called on the child before the parent. The
 * first test checks that the category strip keeps its own id after the parent finishes inflating.
 * The second hides the panel and shows it again at once, and checks that it is still visible once
 * the animations have run.
 */
package com.privodex.function.letter.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LetterTextEditLayoutTest {

    @Test
    public void categoryStripKeepsTheIdItWasInflatedWith() {
        // Children are added and finished as a layout file would do it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LetterTextEditLayout layout = new LetterTextEditLayout(activity);
        // Child order matters: the frame first, then the category strip.
        layout.addView(new FrameLayout(activity), new ConstraintLayout.LayoutParams(0, 0));
        LetterTextEditCategoryLayout category = new LetterTextEditCategoryLayout(activity);
        int id = View.generateViewId();
        category.setId(id);
        layout.addView(category, new ConstraintLayout.LayoutParams(0, 120));
        // The child finishes before the parent, matching the order inflation uses.
        category.onFinishInflate();

        layout.onFinishInflate();

        // assertSame requires this very view, not a replacement that carries the same id.
        assertSame(category, layout.findViewById(id));
    }

    @Test
    public void panelShownRightAfterHideStaysVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LetterTextEditLayout layout = new LetterTextEditLayout(activity);
        layout.addView(new FrameLayout(activity), new ConstraintLayout.LayoutParams(0, 0));
        LetterTextEditCategoryLayout category = new LetterTextEditCategoryLayout(activity);
        layout.addView(category, new ConstraintLayout.LayoutParams(0, 120));
        category.onFinishInflate();
        layout.onFinishInflate();
        layout.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        // Attached to the activity so the show and hide animations run on a live view.
        activity.setContentView(layout);

        layout.animateShown(false);
        // No idling between the two calls, so the hide is still pending when the show starts, and
        // its end must not leave the layout hidden.
        layout.animateShown(true);
        // Advances the main looper by 500 ms so pending animations and posted work run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, layout.getVisibility());
    }
}
