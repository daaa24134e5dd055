package com.privodex.ui.relay;

import android.view.View;
import android.view.ViewGroup;

/**
 * @class RelayHelper
 * @brief Hands the visible range of a {@link RelayHorizontalScrollView} down its view tree.
 *
 * <p>Every descendant that implements {@link Callback} is told which horizontal span of it is
 * visible, in its own coordinates, before ({@link Callback#onRelayLayoutFront}) and after
 * ({@link Callback#onRelayLayoutBack}) its own children are told. Spans are not clamped to the
 * view: a view left of the visible window gets a negative left.</p>
 *
 * <p>The eight values are: left, top, right, bottom of the span in the view's outer coordinates,
 * then the same span in the view's content coordinates, which start after the margin a
 * {@link CurrentMarginAdapter} reports (the same values when the view has none). A
 * {@link ChildMarginAdapter} widens the span its children get by its child margins, so they
 * prepare that much beyond the visible window.</p>
 */
public class RelayHelper {

    public interface Callback {

        void onRelayLayoutFront(int left, int top, int right, int bottom,
                                int innerLeft, int innerTop, int innerRight, int innerBottom);

        void onRelayLayoutBack(int left, int top, int right, int bottom,
                               int innerLeft, int innerTop, int innerRight, int innerBottom);
    }

    public interface ChildMarginAdapter {

        int getRelayChildMarginLeft();

        int getRelayChildMarginRight();
    }

    public interface CurrentMarginAdapter {

        int getRelayCurrentMarginLeft();

        int getRelayCurrentMarginRight();
    }

    /**
     * Relays the span [left, left + width) of the scroll view's content to its children. The scroll
     * view itself is not called back here; it calls its own callbacks around this call.
     *
     * @param scrollView the scrolled view
     * @param left the scroll position (left of the visible window in content coordinates)
     */
    public static void relayLayoutHorizontalScrollChanged(RelayHorizontalScrollView scrollView, int left) {
        if (scrollView == null) return;

        int right = left + scrollView.getMeasuredWidth();
        int bottom = scrollView.getMeasuredHeight();

        relayChildren(scrollView, left, 0, right, bottom);
    }

    private static void relayChildren(ViewGroup parent, int left, int top, int right, int bottom) {
        // Children of a ChildMarginAdapter get a wider span.
        if (parent instanceof ChildMarginAdapter) {
            left -= ((ChildMarginAdapter) parent).getRelayChildMarginLeft();
            right += ((ChildMarginAdapter) parent).getRelayChildMarginRight();
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) continue;

            // The span moves into the child's coordinates.
            int childLeft = child.getLeft() + (int) child.getTranslationX();
            int childTop = child.getTop() + (int) child.getTranslationY();

            relay(child, left - childLeft, top - childTop, right - childLeft, bottom - childTop);
        }
    }

    private static void relay(View view, int left, int top, int right, int bottom) {
        int innerLeft = left;
        int innerRight = right;

        if (view instanceof CurrentMarginAdapter) {
            // Content coordinates start after the view's own left margin.
            int marginLeft = ((CurrentMarginAdapter) view).getRelayCurrentMarginLeft();
            innerLeft = left - marginLeft;
            innerRight = right - marginLeft;
        }

        boolean isCallback = (view instanceof Callback);

        if (isCallback) {
            ((Callback) view).onRelayLayoutFront(left, top, right, bottom, innerLeft, top, innerRight, bottom);
        }

        if (view instanceof ViewGroup) {
            relayChildren((ViewGroup) view, left, top, right, bottom);
        }

        if (isCallback) {
            ((Callback) view).onRelayLayoutBack(left, top, right, bottom, innerLeft, top, innerRight, bottom);
        }
    }
}
