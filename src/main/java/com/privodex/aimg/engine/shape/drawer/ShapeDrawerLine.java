/*
 * Draws and edits a rectangular selection outline that can be rotated about its center. init sets
 * the size, the paints and the base stroke width. drawTo draws an inner rectangle from
 * centerPoint, xLength and yLength, plus a taller outer rectangle whose extra margin comes from
 * the inherited distance values; each is a dark shadow stroke under a white one. scale, rotate and
 * moveXY change yLength, angle and centerPoint, which drawTo reads on the next draw. setRect,
 * movePoint and lockPrevDegree maintain the inherited points and controlPoints handle arrays.
 */
package com.privodex.aimg.engine.shape.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;

public class ShapeDrawerLine extends ShapeDrawer {

    private static final String TAG = "ShapeSimpleRectangle";
    /**
     * Half of the rectangle's width: drawTo spans centerPoint.x minus and plus xLength.
     */
    public float xLength;
    /**
     * Full height of the inner rectangle, split evenly above and below centerPoint.y; scale
     * changes only this dimension.
     */
    public float yLength;
    /**
     * Rotation in radians, since drawTo converts it with Math.toDegrees before rotating the
     * canvas.
     */
    public float angle;

    private Paint whitePaint;
    private Paint shadowPaint;

    public ShapeDrawerLine(AGPointF centerPoint, float length, float pointSize, float xLength, float yLength) {
        init(new AGRectF(), centerPoint, length, pointSize, xLength, yLength);
    }

    public void init(AGRectF rect, AGPointF centerPoint, float length, float pointSize, float xLength, float yLength) {
        super.init(rect);
        // Base stroke width before GlobalResource.getPx; drawTo uses it plus or minus one for the
        // shadow and white strokes.
        if (GlobalFeature.getScreenType().isTablet()) {
            lineWidth = 3;
        } else {
            lineWidth = 2;
        }
        this.centerPoint = centerPoint;
        this.angle = 0.0f;

        this.xLength = xLength;
        this.yLength = yLength;

        // drawTo multiplies maximumDistance by getDistanceMultiplied() to get the outer
        // rectangle's extra margin above and below.
        this.distance = length;
        this.maximumDistance = pointSize;

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 30 out of 255 keeps the dark rim faint beneath the white stroke.
        shadowPaint.setColor(Color.argb(30,0,0,0));
        shadowPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setRect(AGRectF rect) {
        // Handle order is 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, and the index
        // pairs in movePoint depend on it.
        points[0] = new AGPointF(rect.left(), rect.top());
        points[1] = new AGPointF(rect.right(), rect.top());
        points[2] = new AGPointF(rect.left(), rect.bottom());
        points[3] = new AGPointF(rect.right(), rect.bottom());
    }

    @Override
    public void drawTo(Canvas canvas, int shapeWidth) {
        // The rotation is applied to the canvas matrix about the center, so both rectangles below
        // are drawn in the rotated frame.
        canvas.rotate((float)Math.toDegrees(angle), centerPoint.x, centerPoint.y);

        double pointSize = getDistanceMultiplied() * maximumDistance;

        // The outer rectangle has the same width and extends pointSize further up and down: center
        // y 100, yLength 40 and pointSize 10 give top 70 and bottom 130, while the inner rectangle
        // spans 80 to 120.
        float leftX = centerPoint.x - xLength;
        float leftY = centerPoint.y - yLength / 2;
        float rightX = centerPoint.x + xLength;
        float rightY = centerPoint.y + yLength / 2 + (float)pointSize;

        // Each outline is a wider dark stroke with a white stroke one unit narrower on top,
        // leaving a thin dark rim on both sides; the outer pair is one unit thinner than the inner
        // pair.
        shadowPaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
        canvas.drawRect(leftX, leftY - (float)pointSize, rightX, rightY, shadowPaint);
        whitePaint.setStrokeWidth(GlobalResource.getPx(lineWidth - 1));
        canvas.drawRect(leftX, leftY - (float)pointSize, rightX, rightY, whitePaint);

        leftX = centerPoint.x - xLength;
        leftY = centerPoint.y - yLength / 2;
        rightX = centerPoint.x + xLength;
        rightY = centerPoint.y + yLength / 2;

        shadowPaint.setStrokeWidth(GlobalResource.getPx(lineWidth + 1));
        canvas.drawRect(leftX, leftY, rightX, rightY, shadowPaint);
        whitePaint.setStrokeWidth(GlobalResource.getPx(lineWidth));
        canvas.drawRect(leftX, leftY, rightX, rightY, whitePaint);
    }

    @Override
    public void scale(double size) {
        // A scale is applied only if the result stays above three default point sizes, and
        // otherwise it is ignored rather than clamped: default 10, yLength 40 and size 0.5 give
        // 20, which is not above 30, so yLength stays 40.
        if (yLength * size > getDefaultPointSize() * 3) {
            yLength *= size;
        }
    }

    @Override
    public void rotate(double degree) {
        // The value is added unconverted, and drawTo treats angle as radians.
        angle += degree;
    }

    @Override
    public void moveXY(int x, int y) {
        // Each axis moves only if the new center stays strictly inside canvasSize; a step that
        // would cross the edge is dropped for that axis instead of being clamped.
        if (centerPoint.x + x > canvasSize.left() && centerPoint.x + x < canvasSize.left() + canvasSize.width()) {
            centerPoint.x += x;
        }

        if (centerPoint.y + y > canvasSize.top() && centerPoint.y + y < canvasSize.top() + canvasSize.height()) {
            centerPoint.y += y;
        }
    }

    @Override
    public void movePoint(int index, AGPointF point) {

        // The dragged corner selects the vertically opposite corner as the fixed anchor
        // (pointIndex) and the control points around it. An index outside 0 to 3 leaves every
        // index at 0.
        int controlIndex = 0;
        int controlIndexA = 0;
        int controlIndexB = 0;
        int controlIndexC = 0;
        int midPointIndexA = 0;
        int midPointIndexB = 0;

        int pointIndex = 0;
        switch (index) {
            case 0:
                // LEFT_TOP
                controlIndex = 2;
                controlIndexA = 3;
                controlIndexB = 1;
                controlIndexC = 0;
                midPointIndexA = 1;
                midPointIndexB = 3;

                pointIndex = 2;
                break;
            case 1:
                // RIGHT_TOP
                controlIndex = 3;
                controlIndexA = 0;
                controlIndexB = 2;
                controlIndexC = 1;
                midPointIndexA = 2;
                midPointIndexB = 0;

                pointIndex = 3;
                break;
            case 2:
                // LEFT_BOTTOM
                controlIndex = 0;
                controlIndexA = 1;
                controlIndexB = 3;
                controlIndexC = 2;
                midPointIndexA = 3;
                midPointIndexB = 1;

                pointIndex = 0;
                break;
            case 3:
                // RIGHT_BOTTOM
                controlIndex = 1;
                controlIndexA = 2;
                controlIndexB = 0;
                controlIndexC = 3;
                midPointIndexA = 0;
                midPointIndexB = 2;

                pointIndex = 1;
                break;
        }

        // 각
        double dragAngle = Math.atan2(points[pointIndex].y - point.y, points[pointIndex].x - point.x);


        // 길이
        double offsetLen = -Math.sqrt(Math.pow(controlPoints[controlIndex].x - points[pointIndex].x, 2) + Math.pow(controlPoints[controlIndex].y - points[pointIndex].y, 2));

        // dragAngle points from the touch point toward the anchor. offsetLen is the negated
        // distance from the anchor's control point to the anchor, which keeps the width across the
        // drag. Turning dragAngle by -90 and +90 puts controlIndex and controlIndexB on opposite
        // sides of the anchor: anchor (0,0), touch (0,-10) and width L give (-L,0) and (L,0).
        double controlPX = points[pointIndex].x + (Math.cos(Math.toRadians(Math.toDegrees(dragAngle) - 90)) * offsetLen);
        double controlPY = points[pointIndex].y + (Math.sin(Math.toRadians(Math.toDegrees(dragAngle) - 90)) * offsetLen);

        controlPoints[controlIndex] = new AGPointF((float)controlPX, (float)controlPY);


        double controlPXB = points[pointIndex].x + (Math.cos(Math.toRadians(Math.toDegrees(dragAngle) + 90)) * offsetLen);
        double controlPYB = points[pointIndex].y + (Math.sin(Math.toRadians(Math.toDegrees(dragAngle) + 90)) * offsetLen);

        controlPoints[controlIndexB] = new AGPointF((float)controlPXB, (float)controlPYB);


        // 길이
        double dragLength = -Math.sqrt(Math.pow(point.x - points[pointIndex].x, 2) + Math.pow(point.y - points[pointIndex].y, 2));

        // With the negated distance, this lands on the touch point itself: anchor (0,0) and touch
        // (0,-10) give angle π/2 and length -10, so the point is (0,-10).
        double pointPX = points[pointIndex].x + (Math.cos(dragAngle) * dragLength);
        double pointPY = points[pointIndex].y + (Math.sin(dragAngle) * dragLength);

        points[index] = new AGPointF((float)pointPX, (float)pointPY);

        // controlIndexA and controlIndexC are the two anchor-side control points shifted by the
        // same drag vector, so the four control points form a rectangle whose long side follows
        // the drag; in the example they become (-L,-10) and (L,-10).
        double controlPXA = controlPoints[controlIndex].x + (Math.cos(dragAngle) * dragLength);
        double controlPYA = controlPoints[controlIndex].y + (Math.sin(dragAngle) * dragLength);

        controlPoints[controlIndexA] = new AGPointF((float)controlPXA, (float)controlPYA);

        double controlPXC = controlPoints[controlIndexB].x + (Math.cos(dragAngle) * dragLength);
        double controlPYC = controlPoints[controlIndexB].y + (Math.sin(dragAngle) * dragLength);

        controlPoints[controlIndexC] = new AGPointF((float)controlPXC, (float)controlPYC);


        // 중간 점 조정
        double midPXB = (controlPoints[controlIndexC].x + controlPoints[controlIndexB].x) / 2;
        double midPYB = (controlPoints[controlIndexC].y + controlPoints[controlIndexB].y) / 2;

        // The two handles other than the dragged corner and its anchor are rewritten as the
        // midpoints of the long sides, (L,-5) and (-L,-5) in the example.
        points[midPointIndexA] = new AGPointF((float)midPXB, (float)midPYB);

        double midPXA = (controlPoints[controlIndexA].x + controlPoints[controlIndex].x) / 2;
        double midPYA = (controlPoints[controlIndexA].y + controlPoints[controlIndex].y) / 2;

        points[midPointIndexB] = new AGPointF((float)midPXA, (float)midPYA);
    }

    @Override
    public void lockPrevDegree(int index, AGPointF point) {
        // Stores, in radians, the direction from point toward handle index, using the same atan2
        // convention as dragAngle in movePoint.
        prevDegree = (float)Math.atan2(points[index].y - point.y, points[index].x - point.x);
    }
}
