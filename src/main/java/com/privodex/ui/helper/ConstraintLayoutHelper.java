/*
 * Builds ConstraintLayout.LayoutParams that size a view and pin chosen edges of it to the matching
 * edges of its parent ConstraintLayout. Side holds bit flags for the four edges, and
 * getParentSideParams(width, height, side) turns those flags into parent constraints. The fit and
 * margin builders both go through it. The Rect, RectF, AGRect and AGRectF overloads only pull
 * sizes, or sizes and offsets, out of the rectangle and pass them on. copyParams makes a separate
 * params object from an existing one, carrying over only the fields these builders set.
 */
package com.privodex.ui.helper;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;

public class ConstraintLayoutHelper {

    private static String TAG = "LayoutHelper";

    /** Side **/

    static public class Side {

        /**
         * Each edge uses its own bit, so masks combine with OR. The order of names in a combined
         * constant does not change its value: TOP_LEFT and LEFT_TOP are both 0x11.
         */
        static public final int NONE = 0x0;
        static public final int TOP = 0x1;
        static public final int LEFT = 0x10;
        static public final int RIGHT = 0x1000;
        static public final int BOTTOM = 0x100;

        /**
         * All four edge bits together, 0x1111.
         */
        static public final int TOTAL = (TOP | LEFT | RIGHT | BOTTOM);
        static public final int HORIZONTAL = (LEFT | RIGHT);
        static public final int VERTICAL = (TOP | BOTTOM);

        static public final int TOP_LEFT = (TOP | LEFT);
        static public final int TOP_RIGHT = (TOP | RIGHT);
        static public final int TOP_BOTTOM = (TOP | BOTTOM);
        static public final int LEFT_TOP = (LEFT | TOP);
        static public final int LEFT_RIGHT = (LEFT | RIGHT);
        static public final int LEFT_BOTTOM = (LEFT | BOTTOM);
        static public final int RIGHT_TOP = (RIGHT | TOP);
        static public final int RIGHT_LEFT = (RIGHT | LEFT);
        static public final int RIGHT_BOTTOM = (RIGHT | BOTTOM);
        static public final int BOTTOM_TOP = (BOTTOM | TOP);
        static public final int BOTTOM_LEFT = (BOTTOM | LEFT);
        static public final int BOTTOM_RIGHT = (BOTTOM | RIGHT);

        /**
         * Three-edge masks. Any two constants naming the same three edges are equal; for example
         * BOTTOM_RIGHT_LEFT and RIGHT_BOTTOM_LEFT are both 0x1110.
         */
        static public final int TOP_RIGHT_BOTTOM = (TOP | RIGHT | BOTTOM);
        static public final int TOP_LEFT_BOTTOM = (TOP | LEFT | BOTTOM);
        static public final int LEFT_RIGHT_TOP = (LEFT | RIGHT | TOP);
        static public final int LEFT_RIGHT_BOTTOM = (LEFT | RIGHT | BOTTOM);
        static public final int RIGHT_BOTTOM_LEFT = (RIGHT | BOTTOM | LEFT);
        static public final int RIGHT_BOTTOM_TOP = (RIGHT | BOTTOM | TOP);
        static public final int BOTTOM_LEFT_RIGHT = (BOTTOM | LEFT | RIGHT);
        static public final int BOTTOM_LEFT_TOP = (BOTTOM | LEFT | TOP);
        static public final int BOTTOM_RIGHT_LEFT = (RIGHT | BOTTOM | LEFT);
        static public final int BOTTOM_RIGHT_TOP = (RIGHT | BOTTOM | TOP);

        static public final int TOP_RIGHT_LEFT = (TOP | RIGHT | LEFT);
        static public final int TOP_BOTTOM_LEFT = (TOP | BOTTOM | LEFT);
        static public final int TOP_BOTTOM_RIGHT = (TOP | BOTTOM | RIGHT);
        static public final int TOP_LEFT_RIGHT = (TOP | LEFT | RIGHT);
        static public final int LEFT_TOP_BOTTOM = (LEFT | TOP | BOTTOM);
        static public final int LEFT_TOP_RIGHT = (LEFT | TOP | RIGHT);
        static public final int LEFT_BOTTOM_RIGHT = (LEFT | BOTTOM | RIGHT);
        static public final int LEFT_BOTTOM_TOP = (LEFT | BOTTOM | TOP);
        static public final int RIGHT_LEFT_TOP = (RIGHT | LEFT | TOP);
        static public final int RIGHT_LEFT_BOTTOM = (RIGHT | LEFT | BOTTOM);
        static public final int RIGHT_TOP_BOTTOM = (RIGHT | TOP | BOTTOM);
        static public final int RIGHT_TOP_LEFT = (RIGHT | TOP | LEFT);
        static public final int BOTTOM_TOP_LEFT = (BOTTOM | TOP | LEFT);
        static public final int BOTTOM_TOP_RIGHT = (BOTTOM | TOP | RIGHT);

    }

    /** Params **/

    static public ConstraintLayout.LayoutParams getParams(int width, int height) {
        // The size can be a pixel value or a LayoutParams constant such as MATCH_PARENT. No
        // constraints are set, so the caller must add them.
        return new ConstraintLayout.LayoutParams(width, height);
    }

    static public ConstraintLayout.LayoutParams getParams(AGRect rect) {
        // Only the rectangle's size is used; its position is ignored.
        return new ConstraintLayout.LayoutParams(rect.width(), rect.height());
    }

    static public ConstraintLayout.LayoutParams getParams(Rect rect) {
        return new ConstraintLayout.LayoutParams(rect.width(), rect.height());
    }

    static public ConstraintLayout.LayoutParams getParentFitParams() {
        // The view fills the parent in both directions and is anchored on all four sides.
        return getParentSideParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT, Side.TOTAL);
    }

    /**
     * With a fixed size smaller than the parent, constraints on both opposite edges make
     * ConstraintLayout centre the view along each axis.
     */
    static public ConstraintLayout.LayoutParams getParentFitParams(int width, int height) {
        return getParentSideParams(width, height, Side.TOTAL);
    }

    static public ConstraintLayout.LayoutParams getParentFitParams(AGRect rect) {
        return getParentSideParams(rect.width(), rect.height(), Side.TOTAL);
    }

    static public ConstraintLayout.LayoutParams getParentFitParams(Rect rect) {
        return getParentSideParams(rect.width(), rect.height(), Side.TOTAL);
    }

    /**
     * The view matches the parent's size and is anchored only on the edges in the mask.
     */
    static public ConstraintLayout.LayoutParams getParentSideParams(int side) {
        return getParentSideParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT, side);
    }

    static public ConstraintLayout.LayoutParams getParentSideParams(AGRect rect, int side) {
        return getParentSideParams(rect.width(), rect.height(), side);
    }

    static public ConstraintLayout.LayoutParams getParentSideParams(AGRectF rect, int side) {
        // Casting to int truncates toward zero, so a width of 10.7 becomes 10.
        return getParentSideParams((int)rect.width(), (int)rect.height(), side);
    }

    static public ConstraintLayout.LayoutParams getParentSideParams(Rect rect, int side) {
        return getParentSideParams(rect.width(), rect.height(), side);
    }

    static public ConstraintLayout.LayoutParams getParentSideParams(RectF rect, int side) {
        return getParentSideParams((int)rect.width(), (int)rect.height(), side);
    }

    /**
     * Each edge bit is tested on its own and sets that edge's constraint to the parent. Edges not
     * in the mask keep the unset default, and bits outside the four edges are ignored. For side =
     * LEFT_BOTTOM (0x110), 0x110 & 0x10 is 0x10 and 0x110 & 0x100 is 0x100, so left and bottom are
     * anchored, while the top and right tests give 0. NONE gives params with no constraints.
     */
    static public ConstraintLayout.LayoutParams getParentSideParams(int width, int height, int side) {

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);

        if ((side & Side.LEFT) == Side.LEFT) {
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        if ((side & Side.TOP) == Side.TOP) {
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        if ((side & Side.RIGHT) == Side.RIGHT) {
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        if ((side & Side.BOTTOM) == Side.BOTTOM) {
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        return params;
    }

    /** Margin **/

    static public ConstraintLayout.LayoutParams getParentMarginParams(AGRect rect) {
        return getParentMarginParams(rect.width(), rect.height(), rect.left(), rect.top());
    }

    static public ConstraintLayout.LayoutParams getParentMarginParams(Rect rect) {
        // Rect exposes left and top as fields, while AGRect exposes them through methods.
        return getParentMarginParams(rect.width(), rect.height(), rect.left, rect.top);
    }

    static public ConstraintLayout.LayoutParams getParentMarginParams(AGRectF rect) {
        // Width and height are computed as floats and truncated afterwards. With left 0.5 and
        // right 10.4, the width is 9.9, which becomes 9, and the left offset becomes 0.
        return getParentMarginParams((int)rect.width(), (int)rect.height(), (int)rect.left(), (int)rect.top());
    }

    static public ConstraintLayout.LayoutParams getParentMarginParams(RectF rect) {
        return getParentMarginParams((int)rect.width(), (int)rect.height(), (int)rect.left, (int)rect.top);
    }

    /**
     * Places the view at an offset from the parent's top-left corner. For a rectangle with left
     * 20, top 40, width 100 and height 50, the view gets a 100x50 size, leftMargin 20 and
     * topMargin 40.
     */
    static public ConstraintLayout.LayoutParams getParentMarginParams(int width, int height, int left, int top) {

        ConstraintLayout.LayoutParams params = getParentSideParams(width, height, Side.LEFT_TOP);
        params.leftMargin = left;
        // Right and bottom margins are set to zero, so only the left and top offsets place the
        // view.
        params.rightMargin = 0;
        params.topMargin = top;
        params.bottomMargin = 0;

        return params;
    }

    /** Copy Params **/

    static public ConstraintLayout.LayoutParams copyParams(ViewGroup.LayoutParams viewParams) {

        ConstraintLayout.LayoutParams copyParams = null;
        // Only ConstraintLayout params are copied. Any other params type, and null (instanceof is
        // false for null), returns null.
        if (viewParams instanceof ConstraintLayout.LayoutParams) {
            copyParams = (ConstraintLayout.LayoutParams) viewParams;

            // A new object is built, so later edits to the copy leave the source unchanged. Only
            // the size, the four margins and the four parent-edge anchors are carried over; every
            // other field of the source keeps the new object's default.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(copyParams.width, copyParams.height);
            params.leftMargin = copyParams.leftMargin;
            params.topMargin = copyParams.topMargin;
            params.rightMargin = copyParams.rightMargin;
            params.bottomMargin = copyParams.bottomMargin;

            params.leftToLeft = copyParams.leftToLeft;
            params.topToTop = copyParams.topToTop;
            params.rightToRight = copyParams.rightToRight;
            params.bottomToBottom = copyParams.bottomToBottom;

            return params;
        } else {
            return null;
        }

    }

}
