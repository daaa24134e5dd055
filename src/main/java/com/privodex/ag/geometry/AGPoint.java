/*
 * A mutable integer point that can be built from android.graphics.Point or a brace string,
 * converted to Point or AGPointF, and shifted or scaled in place.
 */
package com.privodex.ag.geometry;

import android.graphics.Point;

public class AGPoint implements Cloneable {

    public int x, y;

    public static AGPoint point(AGPoint sourcePoint) { return new AGPoint(sourcePoint.x, sourcePoint.y); }

    /**
     * Strips braces and splits on commas, so "{3,4}" gives (3,4). Spaces around a number make
     * Integer.parseInt throw, as does a string with fewer than two numbers.
     */
    public static AGPoint fromString(String stringValue) {
        String newString = stringValue.replace("{","");
        newString = newString.replace("}", "");
        String[] numbers = newString.split("\\,");

        return new AGPoint(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
    }

    public static AGPoint zero() {
        return new AGPoint();
    }


    // MARK: - Init

    public AGPoint() {
        x = 0; y = 0;
    }

    public AGPoint(int newX, int newY) {
        x = newX; y = newY;
    }

    public AGPoint(AGPoint sourcePoint) { x = sourcePoint.x; y = sourcePoint.y; }

    public AGPoint(Point sourcePoint) { x = sourcePoint.x; y = sourcePoint.y; }


    @Override
    public AGPoint clone() {
        return new AGPoint(this);
    }


    // MARK: - Basic Setter

    public void setZero() {
        x = 0; y = 0;
    }

    public void set(AGPoint sourcePoint) {
        x = sourcePoint.x; y = sourcePoint.y;
    }

    public void set(int newX, int newY) {
        x = newX; y = newY;
    }


    // MARK: - Calculate

    public void translate(int scaleX, int scaleY) {
        x += scaleX; y += scaleY;
    }

    /**
     * Compound division truncates toward zero back to int, so x = 7 with width 2.0 gives 3.
     */
    public void divide(AGSizeF sizeScale) {
        x /= sizeScale.width; y /= sizeScale.height;
    }


    // MARK: - Check

    public boolean isEmpty() {
        // isEmpty and isZero match only at the origin, and isValid is their negation.
        return (x == 0 && y == 0);
    }

    public boolean isZero() {
        return (x == 0 && y == 0);
    }

    public boolean isValid() {
        return (x != 0 || y != 0);
    }


    // MARK: - Utility

    @Override
    public final String toString() {
        return ("[" + x + "," + y + "]");
    }

    public final AGPointF toFloatPoint() {
        return new AGPointF((float) x, (float) y);
    }

    public final Point toPoint() {
        return new Point(x, y);
    }

    /**
     * Overloads rather than overrides Object.equals, so equals(Object) calls and hash-based
     * collections do not use it.
     */
    public final boolean equals(AGPoint point) {
        return (x == point.x && y == point.y);

    }





}
