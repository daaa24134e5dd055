/*
 * Each conversion reads both views' positions in the window and shifts the input by their
 * difference, so points and rect origins move while rect sizes stay the same.
 */
package com.privodex.util;

import android.view.View;

import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;

/**
 * Converts points and rects from the coordinates of one view to those of another, through their
 * places in the window.
 */
public class GeometryUtil {

    private static int[] offset(View fromView, View toView) {
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        fromView.getLocationInWindow(fromLocation);
        toView.getLocationInWindow(toLocation);
        // Example: fromView at (10, 40) and toView at (0, 100) give (10, -60), so point (5, 5)
        // becomes (15, -55).
        return new int[]{fromLocation[0] - toLocation[0], fromLocation[1] - toLocation[1]};
    }

    public static AGPoint convertPoint(AGPoint point, View fromView, View toView) {
        int[] offset = offset(fromView, toView);
        return new AGPoint(point.x + offset[0], point.y + offset[1]);
    }

    public static AGPointF convertPointF(AGPointF point, View fromView, View toView) {
        int[] offset = offset(fromView, toView);
        return new AGPointF(point.x + offset[0], point.y + offset[1]);
    }

    /**
     * Only the origin is shifted; width and height are copied unchanged.
     */
    public static AGRect convertRect(AGRect rect, View fromView, View toView) {
        int[] offset = offset(fromView, toView);
        return new AGRect(rect.origin.x + offset[0], rect.origin.y + offset[1], rect.size.width, rect.size.height);
    }

    /**
     * Converts in integers first, then widens the result through AGRectF's constructor.
     */
    public static AGRectF convertRectF(AGRect rect, View fromView, View toView) {
        return new AGRectF(convertRect(rect, fromView, toView));
    }
}
