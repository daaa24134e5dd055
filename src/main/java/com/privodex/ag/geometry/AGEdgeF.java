/*
 * Holds four float insets and applies them to AGRectF or android.graphics.RectF. It either pulls
 * each side inward by its inset or moves the rectangle by the net inset difference without
 * changing its size. The RectF overloads copy the source before adjusting it, so the caller's rect
 * keeps its values.
 */
package com.privodex.ag.geometry;

import android.graphics.RectF;

public class AGEdgeF implements Cloneable {

    public float left, top, right, bottom;

    public static AGEdgeF zero() {
        return new AGEdgeF();
    }

    public static AGEdgeF edge(float left, float top, float right, float bottom) {
        return new AGEdgeF(left, top, right, bottom);
    }


    // MARK: - Init

    public AGEdgeF() {
        left = top = right = bottom = 0.0f;
    }

    public AGEdgeF(AGEdgeF sourceEdge) {
        left = sourceEdge.left;
        top = sourceEdge.top;
        right = sourceEdge.right;
        bottom = sourceEdge.bottom;
    }

    public AGEdgeF(float newLeft, float newTop, float newRight, float newBottom) {
        set(newLeft, newTop, newRight, newBottom);
    }


    @Override
    public AGEdgeF clone() {
        return new AGEdgeF(this);
    }

    public void set(float newLeft, float newTop, float newRight, float newBottom) {
        left = newLeft;
        top = newTop;
        right = newRight;
        bottom = newBottom;
    }

    public void set(AGEdgeF sourceEdge) {
        left = sourceEdge.left;
        top = sourceEdge.top;
        right = sourceEdge.right;
        bottom = sourceEdge.bottom;
    }


    // MARK: - Rect

    public AGRectF getOffsetRectF(AGRectF sourceRect) {

        // Subtracts offsetX from both horizontal sides and offsetY from both vertical ones; with
        // top 2 and bottom 8 the vertical offset is -6, so the rect moves down by 6.
        float oLeft = sourceRect.left();
        float oTop = sourceRect.top();
        float oRight = sourceRect.right();
        float oBottom = sourceRect.bottom();

        float _left = oLeft - offsetX();
        float _right = oRight - offsetX();
        float _top = oTop - offsetY();
        float _bottom = oBottom - offsetY();

        return new AGRectF(_left, _top, _right, _bottom);
    }

    public RectF getOffsetRectF(RectF sourceRect) {

        RectF offsetRect = new RectF(sourceRect);

        offsetRect.left -= offsetX();
        offsetRect.right -= offsetX();

        offsetRect.top -= offsetY();
        offsetRect.bottom -= offsetY();

        return offsetRect;
    }

    /**
     * Left and top add their insets, while right and bottom subtract theirs; AGRectF (0,0,10,10)
     * with every inset 2.5 becomes (2.5,2.5,7.5,7.5).
     */
    public AGRectF getEdgeRectF(AGRectF sourceRect) {

        float oLeft = sourceRect.left();
        float oTop = sourceRect.top();
        float oRight = sourceRect.right();
        float oBottom = sourceRect.bottom();

        float _left = oLeft + left;
        float _top = oTop + top;
        float _right = oRight - right;
        float _bottom = oBottom - bottom;

        return new AGRectF(_left, _top, _right, _bottom);
    }

    public RectF getEdgeRectF(RectF sourceRect) {

        RectF edgeRect = new RectF(sourceRect);

        edgeRect.left += left;
        edgeRect.top += top;
        edgeRect.right -= right;
        edgeRect.bottom -= bottom;

        return edgeRect;
    }


    // MARK: - Check

    public boolean isEmpty() {
        // Uses exact float comparison with 0, so any tiny nonzero inset counts as non-empty;
        // isZero repeats this test and isValid negates it.
        return (left == 0 && top == 0 && right == 0 && bottom == 0);
    }

    public boolean isZero() {
        return (left == 0 && top == 0 && right == 0 && bottom == 0);
    }

    public boolean isValid() {
        return (left != 0 || top != 0 || right != 0 || bottom != 0);
    }


    // MARK: - Value

    public float offsetX() {
        return (left - right);
    }

    public float offsetY() {
        return (top - bottom);
    }

    /**
     * Total inset along the horizontal axis, which is the width an edge rect loses; vertical does
     * the same for height.
     */
    public float horizontal() {
        return (left + right);
    }

    public float vertical() {
        return (top + bottom);
    }


    // MARK: - Utility

    @Override
    public final String toString() {
        return "[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
