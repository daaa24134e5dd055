/*
 * Holds four integer insets and applies them to rectangles in two ways: it either shrinks a
 * rectangle inward by each inset or shifts it without resizing by the net horizontal and vertical
 * inset. The AGRect and android.graphics.Rect overloads compute the same values. The Rect
 * overloads work on a copy, so the passed rect is left unchanged.
 */
package com.privodex.ag.geometry;

import android.graphics.Rect;

public class AGEdge implements Cloneable {

    public int left, top, right, bottom;

    public static AGEdge zero() {
        return new AGEdge();
    }

    public static AGEdge edge(int left, int top, int right, int bottom) {
        return new AGEdge(left, top, right, bottom);
    }


    // MARK: - Init

    public AGEdge() {
        left = top = right = bottom = 0;
    }

    public AGEdge(AGEdge sourceEdge) {
        left = sourceEdge.left;
        top = sourceEdge.top;
        right = sourceEdge.right;
        bottom = sourceEdge.bottom;
    }

    public AGEdge(int newLeft, int newTop, int newRight, int newBottom) {
        set(newLeft, newTop, newRight, newBottom);
    }


    @Override
    public AGEdge clone() {
        return new AGEdge(this);
    }

    public void set(int newLeft, int newTop, int newRight, int newBottom) {
        left = newLeft;
        top = newTop;
        right = newRight;
        bottom = newBottom;
    }

    public void set(AGEdge sourceEdge) {
        left = sourceEdge.left;
        top = sourceEdge.top;
        right = sourceEdge.right;
        bottom = sourceEdge.bottom;
    }


    // MARK: - Rect

    public AGRect getOffsetRect(AGRect sourceRect) {

        // Shifts all four sides by offsetX and offsetY, keeping the size; with left 10 and right 4
        // the offset is 6, so a left side at 100 moves to 94.
        int oLeft = sourceRect.left();
        int oTop = sourceRect.top();
        int oRight = sourceRect.right();
        int oBottom = sourceRect.bottom();

        int _left = oLeft - offsetX();
        int _right = oRight - offsetX();
        int _top = oTop - offsetY();
        int _bottom = oBottom - offsetY();

        return new AGRect(_left, _top, _right, _bottom);
    }

    public Rect getOffsetRect(Rect sourceRect) {

        Rect offsetRect = new Rect(sourceRect);

        offsetRect.left -= offsetX();
        offsetRect.right -= offsetX();

        offsetRect.top -= offsetY();
        offsetRect.bottom -= offsetY();

        return offsetRect;
    }

    /**
     * Moves each side inward by its inset, so rect (0,0,100,50) with insets (10,5,10,5) gives
     * (10,5,90,45). Insets wider than the rect leave the right side left of the left side.
     */
    public AGRect getEdgeRect(AGRect sourceRect) {

        int oLeft = sourceRect.left();
        int oTop = sourceRect.top();
        int oRight = sourceRect.right();
        int oBottom = sourceRect.bottom();

        int _left = oLeft + left;
        int _top = oTop + top;
        int _right = oRight - right;
        int _bottom = oBottom - bottom;

        return new AGRect(_left, _top, _right, _bottom);
    }

    public Rect getEdgeRect(Rect sourceRect) {

        Rect edgeRect = new Rect(sourceRect);

        edgeRect.left += left;
        edgeRect.top += top;
        edgeRect.right -= right;
        edgeRect.bottom -= bottom;

        return edgeRect;
    }


    // MARK: - Check

    public boolean isEmpty() {
        // isEmpty and isZero make the same test, and isValid is their negation.
        return (left == 0 && top == 0 && right == 0 && bottom == 0);
    }

    public boolean isZero() {
        return (left == 0 && top == 0 && right == 0 && bottom == 0);
    }

    public boolean isValid() {
        return (left != 0 || top != 0 || right != 0 || bottom != 0);
    }


    // MARK: - Value

    public int offsetX() {
        // A difference, not a sum: equal left and right insets cancel to 0, while horizontal adds
        // them.
        return (left - right);
    }

    public int offsetY() {
        return (top - bottom);
    }

    public int horizontal() {
        return (left + right);
    }

    public int vertical() {
        return (top + bottom);
    }


    // MARK: - Utility

    @Override
    public final String toString() {
        return "[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
