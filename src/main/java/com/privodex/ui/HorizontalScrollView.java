package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * android.widget.HorizontalScrollView (its "mScroller" is reached by HorizontalScrollViewExtension)
 * that can bring a child to the middle of the visible width.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scroll x that puts the span [left, left + width) of the content in the middle of this view.
     * For example, an item at 900 that is 100 wide in a 400 wide view gives 750. The scroll view
     * clamps values outside its range when they are applied.
     */
    public int getScrollOffsetXToDisplayCenter(int left, int width) {
        return left + width / 2 - getWidth() / 2;
    }

    public void scrollToCenter(View view) {
        scrollToCenter(view, true);
    }

    public void scrollToCenter(View view, boolean animated) {
        if (view == null) return;

        int scrollX = getScrollOffsetXToDisplayCenter(getLeftInContent(view), view.getWidth());

        if (animated) {
            smoothScrollTo(scrollX, getScrollY());
        } else {
            scrollTo(scrollX, getScrollY());
        }
    }

    /**
     * Left of a descendant in the coordinates of this view's content (the scrolled child).
     */
    private int getLeftInContent(View view) {
        int left = 0;
        View current = view;

        while (current != null && current != this) {
            left += current.getLeft();

            ViewParent parent = current.getParent();
            current = (parent instanceof View) ? (View) parent : null;
        }

        return left;
    }
}
