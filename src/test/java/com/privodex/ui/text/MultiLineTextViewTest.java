package com.privodex.ui.text;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.TypedValue;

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
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.defaultMinTextSize());

        view.setAutoResizeEnabled(true);

        assertEquals(view.defaultMinTextSize(), view.getTextSize(), 0f);
    }
}
