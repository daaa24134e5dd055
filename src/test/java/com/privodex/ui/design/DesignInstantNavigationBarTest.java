/*
 * Tests DesignInstantNavigationBar's show and hide: a show right after a hide must leave the bar
 * visible once animations end, and a bar without its confirm button must still show. The bar is
 * built in code, so its children are added and onFinishInflate is called by hand.
 */
package com.privodex.ui.design;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.privodex.R;
import com.privodex.ui.SelectedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DesignInstantNavigationBarTest {

    @Test
    public void barShownRightAfterHideStaysVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DesignInstantNavigationBar bar = new DesignInstantNavigationBar(activity);
        SelectedImageView confirm = new SelectedImageView(activity);
        // The bar looks up this id when it finishes inflating.
        confirm.setId(R.id.av_design_navigation_confirm_button);
        bar.addView(confirm);
        // Called directly because the bar is not inflated from XML.
        bar.onFinishInflate();
        activity.setContentView(bar);

        bar.animateShown(false);
        bar.animateShown(true);
        // 500 ms lets both animations and their end actions run, so a late hide would show as GONE
        // or INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void barWithoutConfirmButtonShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DesignInstantNavigationBar bar = new DesignInstantNavigationBar(activity);
        // No confirm button is added, so the bar finds none.
        bar.onFinishInflate();
        activity.setContentView(bar);

        bar.animateShown(true);

        // Checked without idling: showing must not depend on the missing button.
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
