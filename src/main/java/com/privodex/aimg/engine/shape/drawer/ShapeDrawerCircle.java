/*
 * Keeps the circle as a centre point and a radius, and after each change rebuilds the four corners
 * as the circle's bounding square, so the base class's corner points still form a square. Scaling
 * and corner drags change the radius, and moves shift the centre; each then calls refreshPoints.
 * Turning does nothing. Only the outline and the soft edge ring are drawn, with no handles.
 */
package com.privodex.aimg.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;

/**
 * A circle in the middle of the canvas with its soft edge ring; the corners are the circle's
 * bounding square, and dragging one sets the radius.
 */
public class ShapeDrawerCircle extends ShapeDrawer {

    public float radius;

    /**
     * The rotation argument is stored as distance, the soft edge part, and length is stored as
     * maximumDistance. The circle starts centred on the canvas.
     */
    public ShapeDrawerCircle(AGRectF canvasSize, float rotation, float length, float radius) {
        this.canvasSize = canvasSize;
        this.radius = radius;
        this.distance = rotation;
        this.maximumDistance = length;
        init(new AGRectF(canvasSize.centerX() - radius, canvasSize.centerY() - radius, radius * 2, radius * 2));
    }

    private void refreshPoints() {
        setRect(new AGRectF(centerPoint.x - radius, centerPoint.y - radius, radius * 2, radius * 2));
    }

    @Override
    public void drawTo(Canvas canvas, int selectedIndex) {
        linePaint.setColor(pathColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
        canvas.drawCircle(centerPoint.x, centerPoint.y, radius, linePaint);

        // The outer ring lies getDistanceMultiplied() times maximumDistance beyond the radius, and
        // its stroke is one unit thinner. With distance 0.5 and maximumDistance 40, it sits 20
        // beyond the outline.
        linePaint.setStrokeWidth(GlobalResource.getPx(lineWidth - 1));
        canvas.drawCircle(centerPoint.x, centerPoint.y, (float) (radius + getDistanceMultiplied() * maximumDistance), linePaint);
    }

    @Override
    public void scale(double size) {
        // Shrinking stops before the radius would fall to three handle sizes or below, so the
        // circle cannot collapse under its own handles.
        if (radius * size > getDefaultPointSize() * 3) {
            radius *= size;
            refreshPoints();
        }
    }

    @Override
    public void rotate(double radian) {
        // A circle looks the same when turned.
    }

    @Override
    public void moveXY(int x, int y) {
        // Each axis is checked on its own, so a drag past one canvas edge still slides the centre
        // along the other axis.
        if (centerPoint.x + x > canvasSize.left() && centerPoint.x + x < canvasSize.left() + canvasSize.width()) {
            centerPoint.x += x;
        }
        if (centerPoint.y + y > canvasSize.top() && centerPoint.y + y < canvasSize.top() + canvasSize.height()) {
            centerPoint.y += y;
        }
        refreshPoints();
    }

    @Override
    public void movePoint(int index, AGPointF point) {
        // A corner of the bounding square lies radius times the square root of two from the
        // centre. A drag to 100 units away therefore gives a radius of about 70.7.
        float newRadius = (float) (AGPointF.getDistanceBetween(centerPoint, point) / Math.sqrt(2));
        if (newRadius > getDefaultPointSize() * 3) {
            radius = newRadius;
            refreshPoints();
        }
    }
}
