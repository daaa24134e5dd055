package com.privodex.function.letter.edit;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetterTextEditLayoutTest {

    @Test
    public void categoryStripKeepsTheIdItWasInflatedWith() {
        // Children are added and finished as a layout file would do it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LetterTextEditLayout layout = new LetterTextEditLayout(activity);
        layout.addView(new FrameLayout(activity), new ConstraintLayout.LayoutParams(0, 0));
        LetterTextEditCategoryLayout category = new LetterTextEditCategoryLayout(activity);
        int id = View.generateViewId();
        category.setId(id);
        layout.addView(category, new ConstraintLayout.LayoutParams(0, 120));
        category.onFinishInflate();

        layout.onFinishInflate();

        assertSame(category, layout.findViewById(id));
    }
}
