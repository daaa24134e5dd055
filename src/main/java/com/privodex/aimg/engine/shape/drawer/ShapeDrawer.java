package com.privodex.aimg.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;

/**
 * A focus shape drawn over the picture with four corner handles. points hold the corners (0
 * left-top, 1 right-top, 2 left-bottom, 3 right-bottom), controlPoints the shape's outer
 * corners. The base draws the quadrilateral through the corners; subclasses draw lines, circles
 * and ellipses. distance and maximumDistance give the soft edge around the shape.
 */
public class ShapeDrawer {

    public AGPointF[] points = new AGPointF[4];
    public AGPointF[] controlPoints = new AGPointF[4];
    public AGPointF centerPoint = new AGPointF();
    public double distance = 0;
    public double maximumDistance = 0;
    public float lineWidth = 2;
    public AGRectF canvasSize = new AGRectF();
    public float prevDegree = 0;
    public int pathColor = Color.WHITE;

    protected Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeDrawer() {
    }

    public ShapeDrawer(AGRectF rect) {
        init(rect);
    }

    public void init(AGRectF rect) {
        setRect(rect);
        for (int i = 0; i < 4; i++) {
            if (points[i] == null) points[i] = new AGPointF();
            controlPoints[i] = new AGPointF(points[i]);
        }
        centerPoint = new AGPointF(rect.centerX(), rect.centerY());
    }

    public void setRect(AGRectF rect) {
        points[0] = new AGPointF(rect.left(), rect.top());
        points[1] = new AGPointF(rect.right(), rect.top());
        points[2] = new AGPointF(rect.left(), rect.bottom());
        points[3] = new AGPointF(rect.right(), rect.bottom());
    }

    // Handle radius
    public float getDefaultPointSize() {
        return GlobalResource.getPx(10);
    }

    // Soft edge as a part of maximumDistance
    public double getDistanceMultiplied() {
        return distance;
    }

    protected AGPointF getPointsCenter() {
        float x = 0, y = 0;
        for (AGPointF point : points) { x += point.x; y += point.y; }
        return new AGPointF(x / 4, y / 4);
    }

    /**
     * The outline through the corners, and the handles; the handle at selectedIndex is filled.
     */
    public void drawTo(Canvas canvas, int selectedIndex) {
        linePaint.setColor(pathColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(GlobalResource.getPx(lineWidth));

        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        path.lineTo(points[1].x, points[1].y);
        path.lineTo(points[3].x, points[3].y);
        path.lineTo(points[2].x, points[2].y);
        path.close();
        canvas.drawPath(path, linePaint);

        pointPaint.setColor(pathColor);
        for (int i = 0; i < 4; i++) {
            pointPaint.setStyle(i == selectedIndex ? Paint.Style.FILL : Paint.Style.STROKE);
            pointPaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
            canvas.drawCircle(points[i].x, points[i].y, getDefaultPointSize() / 2, pointPaint);
        }
    }

    // Scales the corners about their centre.
    public void scale(double size) {
        AGPointF center = getPointsCenter();
        for (int i = 0; i < 4; i++) {
            points[i] = new AGPointF((float) (center.x + (points[i].x - center.x) * size), (float) (center.y + (points[i].y - center.y) * size));
        }
    }

    // Turns the corners about their centre by radian.
    public void rotate(double radian) {
        AGPointF center = getPointsCenter();
        double cos = Math.cos(radian);
        double sin = Math.sin(radian);
        for (int i = 0; i < 4; i++) {
            double dx = points[i].x - center.x;
            double dy = points[i].y - center.y;
            points[i] = new AGPointF((float) (center.x + dx * cos - dy * sin), (float) (center.y + dx * sin + dy * cos));
        }
    }

    // Moves the shape while its centre stays inside the canvas.
    public void moveXY(int x, int y) {
        AGPointF center = getPointsCenter();
        boolean moveX = center.x + x > canvasSize.left() && center.x + x < canvasSize.left() + canvasSize.width();
        boolean moveY = center.y + y > canvasSize.top() && center.y + y < canvasSize.top() + canvasSize.height();
        for (int i = 0; i < 4; i++) {
            points[i] = new AGPointF(points[i].x + (moveX ? x : 0), points[i].y + (moveY ? y : 0));
        }
        centerPoint = getPointsCenter();
    }

    public void movePoint(int index, AGPointF point) {
        points[index] = new AGPointF(point);
    }

    // Keeps the angle (radians) from the corner to the touch, for the next turn.
    public void lockPrevDegree(int index, AGPointF point) {
        prevDegree = (float) Math.atan2(points[index].y - point.y, points[index].x - point.x);
    }

    public void release() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
