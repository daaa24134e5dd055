/*
 * Checks MultiLineTextView's auto resize. Turning it on for text already at the minimum size keeps
 * that size, and a larger size set after a shrink is the one a short text grows back to. Text is
 * shrunk and restored by measuring the view at a fixed 100 x 60.
 */
package com.privodex.ui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app start is kept: the minimum size is read through GlobalContext.
public class MultiLineTextViewTest {

    @Test
    public void autoResizeOnTextAtTheMinimumKeepsItsSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiLineTextView view = new MultiLineTextView(activity);
        // Starts exactly at the minimum, the edge where auto resize must not step below it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.defaultMinTextSize());

        view.setAutoResizeEnabled(true);

        assertEquals(view.defaultMinTextSize(), view.getTextSize(), 0f);
    }

    @Test
    public void largerSizeAfterAShrinkGrowsShortTextToIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiLineTextView view = new MultiLineTextView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 60));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        view.setAutoResizeEnabled(true);
        view.setText("AUTO RESIZE LABEL TEXT THAT IS LONG ENOUGH TO WRAP");
        measure(view, 100, 60);
        // Auto resize is expected to have shrunk the long text below the 20 px it was set to.
        assertTrue("shrunk to " + view.getTextSize(), view.getTextSize() < 20);

        // 30 sp, 30 px at the test density; this path runs both setTextSize overrides.
        view.setTextSize(30);
        view.setText("OK");
        measure(view, 100, 60);

        assertEquals(30f, view.getTextSize(), 0f);
    }

    /**
     * Exact specs force the view to width x height, then layout gives it those bounds.
     */
    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
