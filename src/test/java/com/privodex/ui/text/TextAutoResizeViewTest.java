/*
 * Checks TextAutoResizeView and TextAutoResizeLayout with real font measuring. A single line that
 * is too wide shrinks to fit 200 px but not below the minimum, and a short text then restores the
 * size that was set. The layout sizes and aligns its text view inside its padding.
 */
package com.privodex.ui.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Text is measured with real fonts (native graphics); the widget needs no app start.
@Config(application = Application.class)
public class TextAutoResizeViewTest {

    /**
     * Exact specs fix the size; layout then sets the view's bounds to it.
     */
    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void shrinksALongLineToFitAndGrowsBackForAShortOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextAutoResizeView view = new TextAutoResizeView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 60));
        view.setSingleLine(true);
        view.setIncludeFontPadding(false);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setText("AUTO RESIZE LABEL TEXT");

        measure(view, 200, 60);

        float shrunk = view.getTextSize();
        assertTrue("shrunk to " + shrunk, shrunk < 40);
        assertTrue(shrunk >= view.defaultMinTextSize());
        // The paint carries the shrunk size, so the measured width of the line is the width the
        // view now draws.
        assertTrue(view.getPaint().measureText("AUTO RESIZE LABEL TEXT") <= 200);

        // A short text gets the size that was set again.
        view.setText("OK");
        measure(view, 200, 60);
        assertEquals(40f, view.getTextSize(), 0f);
    }

    @Test
    public void layoutTextFillsItInsidePadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextAutoResizeLayout layout = new TextAutoResizeLayout(activity);
        layout.setPadding(10, 5, 10, 0);
        layout.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.BOTTOM);

        measure(layout, 120, 40);

        // Left and right padding of 10 each leave 120 - 20 = 100 wide; top 5 and bottom 0 leave 40
        // - 5 = 35 high.
        assertEquals(100, layout.textView.getWidth());
        assertEquals(35, layout.textView.getHeight());
        // Bottom alignment gives the text view bottom gravity, centred across.
        assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, layout.textView.getGravity());
    }
}
