/*
 * Draws a straightening overlay: a dimmed view with a cleared rectangle and a rule-of-thirds grid,
 * where the rectangle shrinks so it stays inside viewRect rotated by a given angle. setDisplayRect
 * must come first, since it builds the paints and the local viewRect that every other method
 * reads. changeDegrees rotates viewRect's corners about its center and intersects each corner's
 * line to the center with an edge of the rotated rectangle. It keeps the ratio of the tighter
 * corner as degreeRatio. onDraw and mapDisplayRect scale viewRect about its center by degreeRatio
 * times viewScale, and getApplyScale and getExpandRatio hand these factors to callers.
 */
package com.privodex.ui.straighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.privodex.GlobalFeature;

public class StraightenLineImageView extends AppCompatImageView {

    private final String TAG = "StraightenLineImageView";

    /**
     * Display rectangle moved to the origin; its center is the pivot for rotation, scaling and the
     * grid. It is null until setDisplayRect, so changeDegrees, mapDisplayRect and the intersection
     * math need that call first.
     */
    private RectF viewRect;

    /**
     * Per-corner share of the corner-to-center distance that stays inside the rotated rectangle,
     * 1.0 after reset; changeDegrees picks one of them as degreeRatio.
     */
    private float reductionRatioLT = 1.0f;
    private float reductionRatioRT = 1.0f;
    private float reductionRatioLB = 1.0f;
    private float reductionRatioRB = 1.0f;

    /**
     * Corner-to-center distance, overwritten by each getIntersectPointToCenterPointDistance call
     * and read right after it by the intersectPoint methods as their divisor.
     */
    private float vertexPointToCenterPointDistance;
    /**
     * Center-to-crossing distances per corner; changeDegrees compares the pair for the longer side
     * to choose which ratio wins.
     */
    private float intersectPointToCenterPointDistanceLT;
    private float intersectPointToCenterPointDistanceRT;
    private float intersectPointToCenterPointDistanceLB;
    private float intersectPointToCenterPointDistanceRB;

    private Paint maskPaint;
    private Paint linePaint;
    private Paint subLinePaint;

    /**
     * Scale for the cleared rectangle from the last changeDegrees, 1.0 after reset; it multiplies
     * viewScale in onDraw and mapDisplayRect, and getExpandRatio returns its inverse, e.g. 0.8
     * gives 1.25.
     */
    private float degreeRatio;
    private float viewScale = 1.0f;

    /**
     * degreeRatio times viewScale as of the last changeDegrees; setViewScale and reset do not
     * update it.
     */
    private float applyScale = 1.0f;

    /**
     * True after setDisplayRect, false after setImageBitmap(null); onDraw draws nothing while
     * false.
     */
    private boolean isViewSet = false;

    // draw
    private boolean drawGuideLineFlag = true;
    /**
     * Off by default, so nothing is drawn until a caller turns it on; the guide-line flag only
     * matters while this is on.
     */
    private boolean drawFlag = false;

    private final float DEFAULT_STROKE_WIDTH = 2.0f;

    public StraightenLineImageView(Context context) {
        super(context);
        // The hardware layer gives the view its own buffer, so the CLEAR-mode mask in onDraw
        // erases within this view's own pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setDisplayRect(RectF rect) {
        // reset first returns the ratios and viewScale to 1.0 so an earlier rotation does not
        // carry over to the new rectangle.
        reset();

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // CLEAR mode ignores the paint color and erases the dim fill under the rectangle.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        linePaint = new Paint();
        linePaint.setColor(Color.argb(178, 255, 255, 255));
        linePaint.setStyle(Paint.Style.STROKE);

        // subLinePaint keeps the default stroke width of 0, which Android draws as a one-pixel
        // hairline at any scale; linePaint's width is set per frame in onDraw.
        subLinePaint = new Paint();
        subLinePaint.setColor(Color.argb(51, 255, 163, 0));
        subLinePaint.setStyle(Paint.Style.STROKE);

        viewRect = new RectF(rect);
        // Keeps width and height but moves the top-left to (0, 0), so all later geometry is in
        // this view's local coordinates.
        viewRect.offsetTo(0, 0);

        isViewSet = true;
    }

    public void intersectPointLT(Point imageCornerLT, Point point1, Point point2) {
        // The distance call runs first because it also refreshes vertexPointToCenterPointDistance,
        // the divisor on the next line.
        intersectPointToCenterPointDistanceLT = getIntersectPointToCenterPointDistance(imageCornerLT, point1, point2);
        reductionRatioLT = intersectPointToCenterPointDistanceLT / vertexPointToCenterPointDistance;
    }

    public void intersectPointRT(Point imageCornerRT, Point point1, Point point2) {
        intersectPointToCenterPointDistanceRT = getIntersectPointToCenterPointDistance(imageCornerRT, point1, point2);
        reductionRatioRT = intersectPointToCenterPointDistanceRT / vertexPointToCenterPointDistance;
    }

    public void intersectPointLB(Point imageCornerLB, Point point1, Point point2) {
        intersectPointToCenterPointDistanceLB = getIntersectPointToCenterPointDistance(imageCornerLB, point1, point2);
        reductionRatioLB = intersectPointToCenterPointDistanceLB / vertexPointToCenterPointDistance;
    }

    public void intersectPointRB(Point imageCornerRB, Point point1, Point point2) {
        intersectPointToCenterPointDistanceRB = getIntersectPointToCenterPointDistance(imageCornerRB, point1, point2);
        reductionRatioRB = intersectPointToCenterPointDistanceRB / vertexPointToCenterPointDistance;
    }

    /**
     * Returns the distance from viewRect's center to where the line from imageCornerPoint to the
     * center crosses the line through point1 and point2, and stores the corner-to-center distance
     * as a side effect. The center is truncated to whole pixels like the corner points.
     */
    public float getIntersectPointToCenterPointDistance(Point imageCornerPoint, Point point1, Point point2) {
        Point centerPoint = new Point((int) viewRect.centerX(), (int) viewRect.centerY());

        // Intersect the line from the corner to the center with the line from point1 to point2.
        float denominator = (point2.y - point1.y) * (centerPoint.x - imageCornerPoint.x) - (point2.x - point1.x) * (centerPoint.y - imageCornerPoint.y);
        float numerator = (point2.x - point1.x) * (imageCornerPoint.y - point1.y) - (point2.y - point1.y) * (imageCornerPoint.x - point1.x);
        // uA is the fraction of the way from the corner to the center: 0 puts the crossing at the
        // corner, 1 at the center. Example: a 100 by 100 rect at 0 degrees, corner (0, 0), edge
        // (0, 0)-(100, 0) gives denominator -5000 and numerator 0, so uA is 0 and the ratio is 1.
        // Parallel lines make the denominator 0 and the float result infinite or NaN.
        float uA = numerator / denominator;

        // Distance from the center to the intersection point
        float intersectX = imageCornerPoint.x + (uA * (centerPoint.x - imageCornerPoint.x));
        float intersectY = imageCornerPoint.y + (uA * (centerPoint.y - imageCornerPoint.y));
        float lineDistance = (float) Math.sqrt(Math.pow(centerPoint.x - intersectX, 2) + Math.pow(centerPoint.y - intersectY, 2));

        // All four corners are equally far from the center up to the int truncation, so this one
        // shared field serves every corner.
        vertexPointToCenterPointDistance = (float) Math.sqrt(Math.pow(centerPoint.x - imageCornerPoint.x, 2) + Math.pow(centerPoint.y - imageCornerPoint.y, 2));

        return lineDistance;
    }

    public void setViewScale(float scale) {
        viewScale = scale;
        invalidate();
    }

    public void setDrawFlag(boolean drawFlag) {
        this.drawFlag = drawFlag;
    }

    public void setDrawGuideLineFlag(boolean drawGuideLineFlag) {
        this.drawGuideLineFlag = drawGuideLineFlag;
    }

    public boolean isViewSet() {
        return isViewSet;
    }

    public void reset() {
        degreeRatio = 1.0f;

        reductionRatioLT = 1.0f;
        reductionRatioRT = 1.0f;
        reductionRatioLB = 1.0f;
        reductionRatioRB = 1.0f;

        viewScale = 1.0f;

        invalidate();
    }

    public float getExpandRatio() {
        return 1.0f / degreeRatio;
    }

    public void changeDegrees(float degree) {
        Matrix matrix = new Matrix();
        // postRotate pivots on the rect's center, so the rotated rectangle shares the center used
        // by the intersection math.
        matrix.postRotate(degree, viewRect.centerX(), viewRect.centerY());

        float[] srcPointArray = new float[]{
                viewRect.left,
                viewRect.top,
                viewRect.right,
                viewRect.top,
                viewRect.left,
                viewRect.bottom,
                viewRect.right,
                viewRect.bottom};
        float[] dstPointArray = srcPointArray.clone();
        matrix.mapPoints(dstPointArray);

        // Corners of view
        Point imageCornerLT = new Point((int) srcPointArray[0], (int) srcPointArray[1]);
        Point imageCornerRT = new Point((int) srcPointArray[2], (int) srcPointArray[3]);
        Point imageCornerLB = new Point((int) srcPointArray[4], (int) srcPointArray[5]);
        Point imageCornerRB = new Point((int) srcPointArray[6], (int) srcPointArray[7]);

        // Rotated corners of view
        Point rotateCornerLT = new Point((int) dstPointArray[0], (int) dstPointArray[1]);
        Point rotateCornerRT = new Point((int) dstPointArray[2], (int) dstPointArray[3]);
        Point rotateCornerLB = new Point((int) dstPointArray[4], (int) dstPointArray[5]);
        Point rotateCornerRB = new Point((int) dstPointArray[6], (int) dstPointArray[7]);

        // Each original corner's line to the center is cut by one rotated edge: top-left and
        // top-right by the rotated top edge, bottom-left by the rotated left edge, bottom-right by
        // the rotated right edge.
        intersectPointLT(imageCornerLT, rotateCornerLT, rotateCornerRT);
        intersectPointRT(imageCornerRT, rotateCornerLT, rotateCornerRT);
        intersectPointLB(imageCornerLB, rotateCornerLT, rotateCornerLB);
        intersectPointRB(imageCornerRB, rotateCornerRT, rotateCornerRB);

        // For a landscape or square rect only the top corners are compared, for a portrait one
        // only the bottom corners; the corner whose crossing lies nearer the center wins and its
        // ratio becomes degreeRatio.
        if (viewRect.width() >= viewRect.height()) {
            if (intersectPointToCenterPointDistanceLT < intersectPointToCenterPointDistanceRT) {
                degreeRatio = reductionRatioLT;
            } else {
                degreeRatio = reductionRatioRT;
            }
        } else {
            if (intersectPointToCenterPointDistanceLB < intersectPointToCenterPointDistanceRB) {
                degreeRatio = reductionRatioLB;
            } else {
                degreeRatio = reductionRatioRB;
            }
        }

        // Recomputed only here, so a later setViewScale changes drawing but not this value until
        // the next changeDegrees.
        applyScale = degreeRatio * viewScale;
    }

    public float getApplyScale() {
        return applyScale;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // A non-null bitmap does not set isViewSet; only setDisplayRect does.
        if (bm == null) {
            isViewSet = false;
        }
    }

    /**
     * Skips super.onDraw, so the bitmap itself is not drawn here; the view paints only the
     * overlay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isViewSet && drawFlag) {
            // Dim outside, clear the view rect
            canvas.save();
            // drawColor fills the whole clip whatever the scale, while the scale shrinks the
            // cleared rect about its center; e.g. a 200 by 100 rect at 0.5 clears (50, 25)-(150,
            // 75).
            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());
            canvas.drawColor(Color.argb(0x7F, 0x00, 0x00, 0x00));
            canvas.drawRect(viewRect, maskPaint);
            canvas.restore();

            // Grid line
            canvas.save();
            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());
            if (drawGuideLineFlag) {
                // Dividing by the scale keeps the outline and third lines about 2 px wide on
                // screen; at a scale of 0.5 the width is 4 units.
                linePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH / (degreeRatio * viewScale));
                canvas.drawRect(viewRect, linePaint);
                drawGridLine(canvas);
            }
            canvas.restore();

        } else if (isViewSet && drawFlag == false) {
            canvas.save();
            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());
            canvas.clipRect(viewRect, Region.Op.INTERSECT);
            canvas.restore();
        }
    }

    /**
     * Returns viewRect scaled about its center by the same factor as onDraw, i.e. the cleared
     * rectangle in view coordinates; a 200 by 100 rect with factor 0.8 gives (20, 10)-(180, 90).
     */
    public RectF mapDisplayRect() {
        RectF resultRect = new RectF();
        Matrix matrix = new Matrix();
        matrix.setScale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());
        matrix.mapRect(resultRect, viewRect);

        return resultRect;
    }

    /**
     * Draws inside onDraw's scaled canvas, so the lines follow the cleared rectangle. Tablets add
     * faint lines at the ninths between the thirds; every screen gets the four third lines with
     * linePaint, drawn last so they lie on top.
     */
    private void drawGridLine(Canvas canvas) {

        float viewWidth = viewRect.width();
        float viewHeight = viewRect.height();

        float left = viewRect.left;
        float top = viewRect.top;
        float right = viewRect.right;
        float bottom = viewRect.bottom;

        if (GlobalFeature.getScreenType().isTablet()) {
            canvas.drawLine(left + (viewWidth * 0.8888f), top, left + (viewWidth * 0.8888f), bottom, subLinePaint);
            canvas.drawLine(left + (viewWidth * 0.7777f), top, left + (viewWidth * 0.7777f), bottom, subLinePaint);
            canvas.drawLine(left + (viewWidth * 0.5555f), top, left + (viewWidth * 0.5555f), bottom, subLinePaint);
            canvas.drawLine(left + (viewWidth * 0.4444f), top, left + (viewWidth * 0.4444f), bottom, subLinePaint);
            canvas.drawLine(left + (viewWidth * 0.2222f), top, left + (viewWidth * 0.2222f), bottom, subLinePaint);
            canvas.drawLine(left + (viewWidth * 0.1111f), top, left + (viewWidth * 0.1111f), bottom, subLinePaint);

            canvas.drawLine(left, top + (viewHeight * 0.8888f), right, top + (viewHeight * 0.8888f), subLinePaint);
            canvas.drawLine(left, top + (viewHeight * 0.7777f), right, top + (viewHeight * 0.7777f), subLinePaint);
            canvas.drawLine(left, top + (viewHeight * 0.5555f), right, top + (viewHeight * 0.5555f), subLinePaint);
            canvas.drawLine(left, top + (viewHeight * 0.4444f), right, top + (viewHeight * 0.4444f), subLinePaint);
            canvas.drawLine(left, top + (viewHeight * 0.2222f), right, top + (viewHeight * 0.2222f), subLinePaint);
            canvas.drawLine(left, top + (viewHeight * 0.1111f), right, top + (viewHeight * 0.1111f), subLinePaint);
        }

        canvas.drawLine(left + (viewWidth * 0.3333f), top, left + (viewWidth * 0.3333f), bottom, linePaint);
        canvas.drawLine(left + (viewWidth * 0.6666f), top, left + (viewWidth * 0.6666f), bottom, linePaint);

        canvas.drawLine(left, top + (viewHeight * 0.3333f), right, top + (viewHeight * 0.3333f), linePaint);
        canvas.drawLine(left, top + (viewHeight * 0.6666f), right, top + (viewHeight * 0.6666f), linePaint);
    }
}
