/*
 * Represents a float rectangle as a top-left origin point plus a size, and converts it to and from
 * Android Rect, RectF and View bounds, the integer AGRect and a bracketed string. Edges, centres
 * and fractional points are derived from origin and size on each call, so the two public fields
 * are the only state. Setters and divide change this instance in place, while the offset, inset,
 * scale and fit helpers leave it unchanged and return new rectangles. Scaling and insetting keep
 * the centre fixed.
 */
package com.privodex.ag.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class AGRectF implements Cloneable {

    /**
     * Top-left corner; right() and bottom() are computed from it plus size, so moving origin moves
     * the whole rectangle.
     */
    public AGPointF origin = new AGPointF();
    public AGSizeF size = new AGSizeF();

    public static AGRectF zero() {
        return new AGRectF();
    }

    public static AGRectF rect(AGRectF rectF) {
        return new AGRectF(rectF.origin, rectF.size);
    }

    public static AGRectF rect(AGPointF origin, AGSizeF size) {
        return new AGRectF(origin, size);
    }

    public static AGRectF rect(float x, float y, float width, float height) {
        return new AGRectF(x, y, width, height);
    }

    /**
     * Needs at least four comma-separated fields: the first two are joined back into the point
     * string, the last two into the size string, and any further fields are ignored. For the size
     * part of toString output, "[3.0" and "4.0]]" rejoin to "[3.0,4.0]]", which AGSizeF.fromString
     * strips to "3.0,4.0". Fewer than four fields throws ArrayIndexOutOfBoundsException.
     */
    public static AGRectF fromString(String rectString) {
        String[] values = rectString.split("\\,");

        String originString = values[0] + "," + values[1];
        String sizeString = values[2] + "," + values[3];

        AGPointF origin = AGPointF.fromString(originString);
        AGSizeF size = AGSizeF.fromString(sizeString);

        return new AGRectF(origin, size);
    }

    public AGRectF() {
        this.origin.set(0.f, 0.f);
        this.size.set(0.f, 0.f);
    }

    public AGRectF(float x, float y, float width, float height) {
        this.origin.set(x, y);
        this.size.set(width, height);
    }

    public AGRectF(float x, float y, AGSizeF size) {
        this.origin.set(x, y);
        this.size.set(size);
    }

    public AGRectF(Rect rect) {
        this.origin.set(rect.left, rect.top);
        this.size.set(rect.width(), rect.height());
    }

    public AGRectF(RectF rectF) {
        this.origin.set(rectF.left, rectF.top);
        this.size.set(rectF.width(), rectF.height());
    }

    /**
     * Adding the translation places the rectangle where the view is drawn in its parent, not at
     * its layout position; scale and rotation are not applied to the size.
     */
    public AGRectF(View v) {
        this.origin.set(v.getLeft() + v.getTranslationX(), v.getTop() + v.getTranslationY());
        this.size.set(v.getWidth(), v.getHeight());
    }

    public AGRectF(AGPointF origin, float width, float height) {
        this.origin.set(origin);
        this.size.set(width, height);
    }

    public AGRectF(AGPointF origin, AGSizeF size) {
        this.origin.set(origin);
        this.size.set(size);
    }

    public AGRectF(AGRect rect) {
        this.origin.set((float)rect.origin.x, (float)rect.origin.y);
        this.size.set((float)rect.size.width, (float)rect.size.height);
    }

    public AGRectF(AGRectF rectF) {
        this.origin.set(rectF.origin.x, rectF.origin.y);
        this.size.set(rectF.size.width, rectF.size.height);
    }

    /**
     * Scales about the centre, so the centre is kept. Example: rect (0,0,100,50) with xScale 0.5
     * and yScale 2 gives w=50, h=100, x=0+100*0.5/2=25, y=0+50*(-1)/2=-25, and the centre stays at
     * (50,25).
     */
    public AGRectF(AGRectF rectF, float xScale, float yScale) {
        float w = rectF.width() * xScale;
        float h = rectF.height() * yScale;
        float x = rectF.origin.x + rectF.width() *(1.f - xScale)/2.f;
        float y = rectF.origin.y + rectF.height() *(1.f - yScale)/2.f;

        this.origin.set(x, y);
        this.size.set(w, h);
    }

    public AGRectF(AGRectF rectF, float scale) {
        this(rectF, scale, scale);
    }

    /**
     * Builds the result through the (origin, size) constructor, which sets the new rectangle's own
     * point and size fields from these values.
     */
    @Override
    public AGRectF clone() {
        return new AGRectF(origin, size);
    }

    public float left() { return origin.x; }

    public float right() {
        return origin.x + size.width;
    }

    public float top() {
        return origin.y;
    }

    public float bottom() { return origin.y + size.height; }

    public void setLeft(float left) { origin.x = left; }

    /**
     * Moves the rectangle so its right edge lands on the given value while keeping the width; with
     * width 30, setRight(100) puts origin.x at 70. setBottom works the same way vertically.
     */
    public void setRight(float right) { origin.x = right - size.width; }

    public void setTop(float top) { origin.y = top; }

    public void setBottom(float bottom) { origin.y = bottom - size.height; }

    /**
     * The scale is a fraction of the width from the left edge: 0 is left, 1 is right and 0.5 is
     * the centre, while values outside 0..1 reach past the edges.
     */
    public float pointX(float xScale) {
        return origin.x + size.width * xScale;
    }

    public float pointY(float yScale) {
        return origin.y + size.height * yScale;
    }

    public AGPointF point(float xScale, float yScale) {
        return new AGPointF(pointX(xScale), pointY(yScale));
    }

    public float centerX() {
        return pointX(.5f);
    }

    public float centerY() {
        return pointY(.5f);
    }

    public AGPointF center() {
        return new AGPointF(centerX(), centerY());
    }

    public AGPointF leftTop() {
        return new AGPointF(left(), top());
    }

    public AGPointF rightBottom() {
        return new AGPointF(right(), bottom());
    }

    public float width() {
        return size.width;
    }

    public float height() {
        return size.height;
    }

    /**
     * The int cast truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
     */
    public int widthInt() {
        return (int) width();
    }

    public int heightInt() {
        return (int) height();
    }

    public void setZero() {
        origin.setZero();
        size.setZero();
    }

    public void set(float x, float y, float width, float height) {
        this.origin.set(x, y);
        this.size.set(width, height);
    }

    public void set(AGPointF origin, AGSizeF size) {
        this.origin.set(origin);
        this.size.set(size);
    }

    public void set(AGRectF rectF) {
        this.origin.set(rectF.origin);
        this.size.set(rectF.size);
    }

    public boolean contains(AGPointF point) {
        return contains(point.x, point.y);
    }

    /**
     * Inclusive on all four edges, so a point lying exactly on the right or bottom edge counts as
     * inside.
     */
    public boolean contains(float x, float y) {
        return x >= left() && x <= right()
                && y >= top() && y <= bottom();
    }

    public void divide(AGSizeF divideSize) {
        origin.divide(divideSize);
        size.divide(divideSize);
    }

    public AGRectF getOffsetRect(float offsetDelta) {
        return getOffsetRect(offsetDelta, offsetDelta);
    }

    public AGRectF getOffsetRect(float offsetWidth, float offsetHeight) {
        return new AGRectF(origin.x + offsetWidth, origin.y + offsetHeight, size.width, size.height);
    }

    public AGRectF getInsetRect(float insetDelta) {
        return getInsetRect(insetDelta, insetDelta);
    }

    /**
     * Removes the inset from both sides of each dimension, clamps a negative result to 0, then
     * recentres. Example: width 10 with inset 8 gives 10-16=-6, clamped to 0, and x = origin.x+5,
     * collapsing the rectangle onto its centre line.
     */
    public AGRectF getInsetRect(float insetWidth, float insetHeight) {
        float width = size.width - insetWidth * 2;
        float height = size.height - insetHeight * 2;
        if (width < 0) width = 0;
        if (height < 0) height = 0;
        float x = origin.x + (size.width - width) / 2;
        float y = origin.y + (size.height - height) / 2;

        return new AGRectF(x, y, width, height);
    }

    public AGRectF getScaledRect(float scale) {
        return getScaledRect(scale, scale);
    }

    /**
     * Scales the size through AGSizeF.getScaledSize, then shifts the origin by half of the size
     * change so the centre stays put.
     */
    public AGRectF getScaledRect(float ratioWidth, float ratioHeight) {
        AGRectF rect = new AGRectF();
        rect.size.set(this.size.getScaledSize(ratioWidth, ratioHeight));
        rect.origin.x = origin.x + (size.width - rect.size.width) / 2;
        rect.origin.y = origin.y + (size.height - rect.size.height) / 2;
        return rect;
    }

    public AGRectF getInnerFitRect(AGSize frameSize) {
        return getInnerFitRect(new AGSizeF(frameSize));
    }

    /**
     * Returns the largest rectangle with frameSize's aspect ratio that fits inside this one,
     * centred along the axis that has spare room. Example: this (0,0,200,100) with a 1:1 frame
     * gives ratio 2 > 1, so width = 100*1/1 = 100, height = 100 and x = (200-100)/2 = 50.
     */
    public AGRectF getInnerFitRect(AGSizeF frameSize) {
        AGRectF innerFitRectF = new AGRectF();

        if ((size.width / size.height) > (frameSize.width / frameSize.height)) {
            innerFitRectF.size.width = size.height * frameSize.width / frameSize.height;
            innerFitRectF.size.height = size.height;
            innerFitRectF.origin.x = origin.x + (size.width - innerFitRectF.size.width) / 2;
            innerFitRectF.origin.y = origin.y;
        } else {
            innerFitRectF.size.width = size.width;
            innerFitRectF.size.height = size.width * frameSize.height / frameSize.width;
            innerFitRectF.origin.x = origin.x;
            innerFitRectF.origin.y = origin.y + (size.height - innerFitRectF.size.height) / 2;
        }

        return innerFitRectF;
    }

    /**
     * Both the size and the origin must report empty; a zero-size rectangle at a non-zero origin
     * is not empty.
     */
    public boolean isEmpty() {
        return size.isEmpty() && origin.isEmpty();
    }

    public boolean isZero() {
        return size.isZero() && origin.isZero();
    }

    public boolean isValid() {
        return size.isValid() && origin.isValid();
    }

    /**
     * Each value is truncated separately, so width and height are cast directly rather than
     * derived from truncated edges.
     */
    public AGRect toIntRect() {
        return new AGRect((int) origin.x, (int) origin.y, (int) width(), (int) height());
    }

    public RectF toRectF() {
        return new RectF(left(), top(), right(), bottom());
    }

    /**
     * The right and bottom edges are truncated after being computed, so (0.5,0.5,1,1) has right
     * 1.5 and becomes Rect(0,0,1,1).
     */
    public Rect toRect() {
        return new Rect((int) left(), (int) top(), (int) right(), (int) bottom());
    }

    /**
     * Produces "[" + origin + "," + size + "]", and the size part prints as "[w,h]"; fromString
     * splits this layout on commas.
     */
    public final String toString() {
        return  "[" + origin.toString() + "," + size.toString() + "]";
    }
}
