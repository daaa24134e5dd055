package com.privodex.util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

/**
 * Frames of views. "InWindow" is the drawn place in the window; "OnParent" is the drawn place in
 * the parent (getX/getY, with translation); "RawOnParent" is the laid-out place in a given
 * ancestor (left/top minus the scroll of the views between), without translation.
 */
public class PositionUtil {

    public static Rect getRectInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static RectF getRectFInWindow(View view) {
        return new RectF(getRectInWindow(view));
    }

    public static Rect getRectOnParent(View view) {
        int x = Math.round(view.getX());
        int y = Math.round(view.getY());
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    public static RectF getRectFOnParent(View view) {
        return new RectF(view.getX(), view.getY(), view.getX() + view.getWidth(), view.getY() + view.getHeight());
    }

    /**
     * When parent is no ancestor of view, the frame is taken up to the root.
     */
    public static Rect getRawRectOnParent(View view, View parent) {
        int left = view.getLeft();
        int top = view.getTop();

        ViewParent viewParent = view.getParent();
        while (viewParent instanceof View && viewParent != parent) {
            View ancestor = (View) viewParent;
            left += ancestor.getLeft() - ancestor.getScrollX();
            top += ancestor.getTop() - ancestor.getScrollY();
            viewParent = ancestor.getParent();
        }
        if (viewParent == parent) {
            left -= parent.getScrollX();
            top -= parent.getScrollY();
        }

        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    public static RectF getRawRectFOnParent(View view, View parent) {
        return new RectF(getRawRectOnParent(view, parent));
    }
}
