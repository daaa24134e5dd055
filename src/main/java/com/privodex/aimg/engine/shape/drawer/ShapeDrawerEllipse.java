/*
 * Fits an ellipse to the four corners, which stay free, so the base class's corner moves, scaling
 * and turning reshape it. Width, height and angle are measured from the corners on every draw
 * rather than stored, and a larger ellipse outside it shows the soft edge.
 */
package com.privodex.aimg.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;

/**
 * An ellipse inside the corners: its width runs from corner 0 to 1, its height from 0 to 2,
 * turned with the 0-1 edge. Its soft edge is drawn as a second, larger ellipse.
 */
public class ShapeDrawerEllipse extends ShapeDrawer {

    public ShapeDrawerEllipse(AGRectF rect) {
        super(rect);
        // The soft edge room is a quarter of the shorter side, for example 50 for a 400 by 200
        // rect. Distance 1 shows the full edge at the start.
        this.maximumDistance = Math.min(rect.width(), rect.height()) / 4;
        this.distance = 1;
    }

    @Override
    public void drawTo(Canvas canvas, int selectedIndex) {
        AGPointF center = getPointsCenter();
        float width = (float) AGPointF.getDistanceBetween(points[0], points[1]);
        float height = (float) AGPointF.getDistanceBetween(points[0], points[2]);
        float degree = (float) Math.toDegrees(Math.atan2(points[1].y - points[0].y, points[1].x - points[0].x));
        float edge = (float) (getDistanceMultiplied() * maximumDistance);

        linePaint.setColor(pathColor);
        linePaint.setStyle(Paint.Style.STROKE);

        // The canvas is turned about the centre so the ovals can be drawn axis-aligned. It is
        // restored before the handles are drawn, so the handles land on the real corner positions.
        canvas.save();
        canvas.rotate(degree, center.x, center.y);
        linePaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
        canvas.drawOval(new RectF(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2), linePaint);
        linePaint.setStrokeWidth(GlobalResource.getPx(lineWidth - 1));
        // The outer oval grows by edge on every side, so its width and height are each 2 * edge
        // larger.
        canvas.drawOval(new RectF(center.x - width / 2 - edge, center.y - height / 2 - edge, center.x + width / 2 + edge, center.y + height / 2 + edge), linePaint);
        canvas.restore();

        pointPaint.setColor(pathColor);
        for (int i = 0; i < 4; i++) {
            pointPaint.setStyle(i == selectedIndex ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(points[i].x, points[i].y, getDefaultPointSize() / 2, pointPaint);
        }
    }
}
