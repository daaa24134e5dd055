/*
 * Builds a PaymentButton directly in a 600 by 200 rect with a price and two styled strings from
 * the class's own static helpers. It then counts the views whose text contains each string, so the
 * description text and the action text must each appear in exactly one child.
 */
package com.privodex.rookie.payment;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.privodex.ui.text.TextAutoResizeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The upgrade view's purchase button: price, description and action each show their own text.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentButtonTest {

    /**
     * With FIND_VIEWS_WITH_TEXT, a view matches when its text contains the search text, ignoring
     * case. A count of 1 therefore fails both on a missing label and on a label repeated in a
     * second view.
     */
    private static int shown(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    @Test
    public void theDescriptionShowsItsOwnTextAndTheActionOnlyOnTheButton() {
        Context context = RuntimeEnvironment.getApplication();
        PaymentButton button = new PaymentButton(context, new Rect(0, 0, 600, 200), "$7.00",
                PaymentButton.getDescriptionAttributedString(new TextAutoResizeView(context), "$12.00 40%"),
                PaymentButton.getButtonAttributedString(new TextAutoResizeView(context), "BUY NOW"));

        // The description string must appear in its own view only, not also in the action view.
        assertEquals(1, shown(button, "$12.00 40%"));
        assertEquals(1, shown(button, "BUY NOW"));
    }
}
