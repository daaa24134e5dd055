/*
 * Sets the static tablet flag, loads the filter themes and makes the category layout the content
 * of a plain activity. It then idles the main looper so measuring and layout run, and checks that
 * the themes column received a height. The flag is static and outlives a single test, so tearDown
 * clears it.
 */
package com.privodex.rookie.zlegacy.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.util.old.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The filter themes before the filter grid, on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class RKScrollCategoryLayoutTest {

    @After
    public void tearDown() {
        // Resets the static flag so that later tests see the phone layout again.
        Common.isTablet = false;
    }

    @Test
    public void onATabletTheThemesShow() {
        Common.isTablet = true;
        ActionFilterController.loadThemes();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RKScrollCategoryLayout layout = new RKScrollCategoryLayout(activity);
        // MATCH_PARENT in both directions gives the layout the whole window to lay out in.
        activity.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idling the looper runs the queued layout traversal, so the children's heights are real
        // values afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        // the themes' column, centred on the black background
        View themes = layout.getChildAt(1);
        // A positive height means the themes child was laid out with content and not collapsed.
        assertTrue(themes.getHeight() > 0);
    }
}
