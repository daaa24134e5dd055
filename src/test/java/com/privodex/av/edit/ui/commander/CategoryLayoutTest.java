/*
 * Tests how CategoryLayout sizes a CategoryButton whose left margin leaves less screen width than
 * the button wants. Each test builds the layout in code and adds one button, with its title set
 * through the ref_title attribute. It sets the margin from the screen width that GlobalFeature
 * reports and the button's text width, then calls onFinishInflate before any measuring, so
 * whatever the layout adjusts at inflate time is already in place. The first test checks the
 * button's own measured width, and the second checks where the title lands after a full layout
 * pass.
 */
package com.privodex.av.edit.ui.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFeature;
import com.privodex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryLayoutTest {

    @Test
    public void rowWhoseTitlesFitButNotTheirInnerMarginsShrinksToTheScreen() {
        CategoryLayout layout = new CategoryLayout(RuntimeEnvironment.getApplication());
        CategoryButton button = new CategoryButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().addAttribute(R.attr.ref_title, "Category").build());
        button.setId(View.generateViewId());
        layout.addView(button);
        // the title alone fills what the margin leaves of the screen
        int room = button.getMeasureTextWidth();
        ((ConstraintLayout.LayoutParams) button.getLayoutParams()).leftMargin = GlobalFeature.getScreenSize().width - room;

        layout.onFinishInflate();

        // Measured with unspecified specs, so any width limit has to come from the button itself
        // after onFinishInflate, not from a parent constraint.
        button.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The failure message reports the measured width next to the room it had to fit in.
        assertTrue(button.getMeasuredWidth() + " px wide in " + room, button.getMeasuredWidth() <= room);
    }

    @Test
    public void shrunkButtonKeepsItsTitleBetweenTheInnerMargins() {
        CategoryLayout layout = new CategoryLayout(RuntimeEnvironment.getApplication());
        CategoryButton button = new CategoryButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().addAttribute(R.attr.ref_title, "Effects, filters, stickers and texts").build());
        button.setId(View.generateViewId());
        layout.addView(button);
        // the margin leaves half the title's width
        int screenWidth = GlobalFeature.getScreenSize().width;
        ((ConstraintLayout.LayoutParams) button.getLayoutParams()).leftMargin = screenWidth - button.getMeasureTextWidth() / 2;

        layout.onFinishInflate();
        // Measured at exactly the screen width and laid out from the origin, so child positions
        // are real and the title's left edge can be read.
        layout.measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        // The title keeps its inner margin from the button's left edge even though the button was
        // narrowed.
        assertEquals(button.getTitleHorizontalMargin(), button.mTitle.getLeft());
    }
}
