/*
 * Draws the crop overlay used while straightening an image: a dimmed surround, a clear window, a
 * border and a rule-of-thirds grid, all scaled about the centre of the display rectangle.
 * setDisplayRect must run first, because it builds the paints and the zero-origin rectangle that
 * every other method reads. changeDegrees rotates the rectangle's corners and measures how far
 * each corner's line to the centre reaches before it crosses a rotated edge. It keeps one of these
 * ratios as degreeRatio: from the two top corners for a landscape rectangle, from the two bottom
 * corners for a portrait one. onDraw, mapDisplayRect and getApplyScale all use degreeRatio times
 * viewScale, so the drawn window, the mapped rectangle and the reported scale agree.
 */
package com.privodex.rookie.zlegacy.ui.straighten;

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
import android.widget.ImageView;

public class JBStraightenLineImageView extends ImageView{
    private final String TAG = "StraightenLineImageView";

    private Paint maskPaint;
    private Paint linePaint;

    private float vertexPointToCenterPointDistance;

    private float intersectPointToCenterPointDistanceLT;
    private float intersectPointToCenterPointDistanceRT;
    private float intersectPointToCenterPointDistanceLB;
    private float intersectPointToCenterPointDistanceRB;

    private float reductionRatioLT = 1;
    private float reductionRatioRT = 1;
    private float reductionRatioLB = 1;
    private float reductionRatioRB = 1;

    private float viewScale = 1.f;
    private float degreeRatio;
    private float applyScale = 1.f;

    private RectF viewRect;
    private boolean isViewSet = false;
    private boolean drawGuideLineFlag = true;
    private boolean drawFlag = false;

    private final float DEFAULT_STROKE_WIDTH = 2.f;

    public JBStraightenLineImageView(Context context) {
        super(context);

        // Draws into a hardware layer, so the CLEAR paint in onDraw erases the dimming within this
        // view's layer and leaves a see-through window.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setDisplayRect(RectF displayRect) {

        // reset runs first, so ratios and viewScale left from a previous rectangle return to 1
        // before the new one is stored.
        reset();

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // CLEAR ignores the paint colour and erases the pixels it covers; onDraw uses it to cut
        // the window out of the dimming.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        linePaint = new Paint();
        // White at alpha 178 for the border and grid; the stroke width is set each frame in
        // onDraw.
        linePaint.setColor(Color.argb(178, 255, 255, 255));
        linePaint.setStyle(Paint.Style.STROKE);

        // reset offset
        viewRect = new RectF(displayRect);
        // Only the size is kept: moving the copy to (0,0) puts it in this view's own coordinates,
        // e.g. (50,80,250,180) becomes (0,0,200,100).
        viewRect.offsetTo(0, 0);

        isViewSet = true;
    }

    // 버텍스 포인트에 해당하는 교점
    public void intersectPointLT(Point vertexPoint, Point point1, Point point2) {
        // The call also refreshes vertexPointToCenterPointDistance, which the next line divides
        // by, so this order must stay; the ratio drops below 1 when the rotated edge crosses the
        // corner's line to the centre before reaching the corner.
        intersectPointToCenterPointDistanceLT = getIntersectPointToCenterPointDistance(vertexPoint, point1, point2);
        reductionRatioLT = intersectPointToCenterPointDistanceLT / vertexPointToCenterPointDistance;
    }

    /**
     * changeDegrees passes the rotated top edge (LT to RT) here, as for the LT corner.
     */
    public void intersectPointRT(Point vertexPoint, Point point1, Point point2) {
        intersectPointToCenterPointDistanceRT = getIntersectPointToCenterPointDistance(vertexPoint, point1, point2);
        reductionRatioRT = intersectPointToCenterPointDistanceRT / vertexPointToCenterPointDistance;
    }

    /**
     * changeDegrees passes the rotated left edge (LT to LB) for this corner.
     */
    public void intersectPointLB(Point vertexPoint, Point point1, Point point2) {
        intersectPointToCenterPointDistanceLB = getIntersectPointToCenterPointDistance(vertexPoint, point1, point2);
        reductionRatioLB = intersectPointToCenterPointDistanceLB / vertexPointToCenterPointDistance;
    }

    /**
     * changeDegrees passes the rotated right edge (RT to RB) for this corner.
     */
    public void intersectPointRB(Point vertexPoint, Point point1, Point point2) {
        intersectPointToCenterPointDistanceRB = getIntersectPointToCenterPointDistance(vertexPoint, point1, point2);
        reductionRatioRB = intersectPointToCenterPointDistanceRB / vertexPointToCenterPointDistance;
    }

    /**
     * Intersects the line from the vertex to the centre with the line through point1 and point2.
     * Returns the intersection's distance from the centre and also stores the vertex's distance
     * from the centre. Example: a 200x100 rectangle at angle 0, vertex (0,0), edge (0,0)-(200,0):
     * denominator = -10000, numerator = 0. The intersection is the vertex itself, about 111.8
     * from (100,50), so the ratio is 1.
     */
    public float getIntersectPointToCenterPointDistance(Point vertexPoint, Point point1, Point point2) {
        // 중심점을 포인트 3로 설정
        Point point3 = new Point((int) viewRect.centerX(),(int) viewRect.centerY());

        // Both terms are computed in int before becoming float; denominator is 0 when the edge is
        // parallel to the vertex-to-centre line, which makes lineParam infinite or NaN. The centre
        // above is truncated, so a width of 201 gives centre x 100, not 100.5.
        float denominator = (point2.y - point1.y) * (point3.x - vertexPoint.x) - (point2.x - point1.x) * (point3.y - vertexPoint.y);
        float numerator = ( (point2.x-point1.x) * (vertexPoint.y-point1.y) ) - ((point2.y-point1.y)*(vertexPoint.x-point1.x) );

        int centerX = point3.x;
        int x  = vertexPoint.x;
        int y  = vertexPoint.y;

        int left_y=point1.y;
        int centerY=point3.y;

        int y1 = vertexPoint.y;;
        int x1 = vertexPoint.x;

        int left_x = point1.x;

        // lineParam is the parameter t along vertex→centre. At 0 the intersection is the vertex,
        // at 1 it is the centre.
        float lineParam=numerator/denominator;
        float intersectX=x+( (centerX-x) * lineParam );
        float intersectY=y1+( (centerY-y1) * lineParam );

        // 중심으로부터 교점까지의 거리
        float intersectPointToCenterPointDistance = (float) Math.sqrt( Math.pow( point3.x - intersectX , 2) + Math.pow( point3.y - intersectY, 2) );

        // 중심으로부터 꼭짓점까지의 거리
        vertexPointToCenterPointDistance = (float) Math.sqrt( Math.pow( point3.x - vertexPoint.x , 2) + Math.pow( point3.y - vertexPoint.y, 2) );

        return intersectPointToCenterPointDistance;
    }

    /**
     * View Scale
     */
    public void setViewScale(float viewScale) {
        // invalidate redraws the overlay at the new scale, but applyScale is recomputed only in
        // changeDegrees.
        this.viewScale = viewScale;

        invalidate();
    }

    public void setDrawFlag(boolean flag) {
        // No invalidate here, so the change shows on the next draw; true draws the mask and
        // guides, false draws nothing visible.
        drawFlag = flag;
    }

    public void setDrawGuideLineFlag(boolean flag) {
        // Read only inside the drawFlag branch of onDraw; it hides the border and grid but keeps
        // the mask.
        drawGuideLineFlag = flag;
    }

    public boolean isViewSet() {
        // false until setDisplayRect runs, and again after a null bitmap is set.
        return isViewSet;
    }

    public void reset() {
        // A ratio of 1 means no shrinking, so getExpandRatio returns 1 after a reset.
        degreeRatio = 1.f;
        reductionRatioLT = 1;
        reductionRatioRT = 1;
        reductionRatioLB = 1;
        reductionRatioRB = 1;

        viewScale = 1.f;

        invalidate();
    }

    public float getExpandRatio() {
        // Reciprocal of the shrink factor: a degreeRatio of 0.8 gives 1.25.
        return 1/degreeRatio;
    }

    public void changeDegrees(float degree) {

        Matrix matrix = new Matrix();
        // Rotates about the rectangle's centre, the same point onDraw scales around, so the
        // corners turn in place.
        matrix.postRotate(degree, viewRect.centerX(), viewRect.centerY());
        // 좌상, 우상, 좌하, 우하
        float[] vertexPoint = new float[] {
                viewRect.left, viewRect.top, viewRect.right, viewRect.top,
                viewRect.left, viewRect.bottom, viewRect.right, viewRect.bottom};

        // The original corners stay in vertexPoint and only the copy is rotated, because each
        // unrotated corner is measured against the rotated edges.
        float[] vertexRotatePoint = vertexPoint.clone();
        matrix.mapPoints(vertexRotatePoint);

        // vertext 좌표
        Point pointLT = new Point((int)vertexPoint[0], (int)vertexPoint[1]);
        Point pointRT = new Point((int)vertexPoint[2], (int)vertexPoint[3]);
        Point pointLB = new Point((int)vertexPoint[4], (int)vertexPoint[5]);
        Point pointRB = new Point((int)vertexPoint[6], (int)vertexPoint[7]);

        // rotated vertext 좌표
        Point pointRotateLT = new Point((int)vertexRotatePoint[0], (int)vertexRotatePoint[1]);
        Point pointRotateRT = new Point((int)vertexRotatePoint[2], (int)vertexRotatePoint[3]);
        Point pointRotateLB = new Point((int)vertexRotatePoint[4], (int)vertexRotatePoint[5]);
        Point pointRotateRB = new Point((int)vertexRotatePoint[6], (int)vertexRotatePoint[7]);

        // 각 버텍스
        intersectPointLT(pointLT, pointRotateLT, pointRotateRT);
        intersectPointRT(pointRT, pointRotateLT, pointRotateRT);
        intersectPointLB(pointLB, pointRotateLT, pointRotateLB);
        intersectPointRB(pointRB, pointRotateRT, pointRotateRB);

        // A landscape or square rectangle takes the ratio of whichever top corner has its
        // intersection nearer the centre, a portrait one uses the bottom corners; at 0 degrees
        // every ratio is 1.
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

        // Cached for getApplyScale; a later setViewScale leaves it unchanged until changeDegrees
        // runs again.
        applyScale = degreeRatio * viewScale;
    }

    public float getApplyScale() {
        return applyScale;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap == null) {
            // With no bitmap, onDraw draws nothing until setDisplayRect sets the flag again.
            isViewSet = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isViewSet && drawFlag) {
            // clip mask
            canvas.save();

            // Scaling about the centre shrinks the cleared rectangle, while drawColor below still
            // dims the whole canvas.
            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());

            canvas.drawColor(Color.argb(127, 0, 0, 0));
            canvas.drawRect(viewRect, maskPaint);

            canvas.restore();

            // line & grid
            canvas.save();
            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale,  viewRect.centerX(), viewRect.centerY());

            if (drawGuideLineFlag) {
                // Dividing by the scale cancels the canvas scale, so lines appear 2 px wide: at a
                // scale of 0.8 the stroke is 2.5, drawn as 2.
                linePaint.setStrokeWidth(DEFAULT_STROKE_WIDTH / (degreeRatio * viewScale));

                canvas.drawRect(viewRect, linePaint);
                drawGridLine(canvas);
            }

            canvas.restore();

        } else if (isViewSet && !drawFlag) {
            canvas.save();

            canvas.scale(degreeRatio * viewScale, degreeRatio * viewScale,  viewRect.centerX(), viewRect.centerY());
            canvas.clipRect(viewRect, Region.Op.INTERSECT);
            canvas.restore();
        }
    }

    public RectF mapDisplayRect() {
        RectF mapRect = new RectF();
        Matrix matrix = new Matrix();
        // Same factor and pivot as onDraw, so the result matches the drawn window; e.g. a 200x100
        // rect at scale 0.5 maps to (50,25,150,75).
        matrix.setScale(degreeRatio * viewScale, degreeRatio * viewScale, viewRect.centerX(), viewRect.centerY());

        matrix.mapRect(mapRect, viewRect);

        return mapRect;
    }

    private void drawGridLine(Canvas canvas) {
        float width = viewRect.width();
        float height = viewRect.height();

        float left = viewRect.left;
        float top = viewRect.top;
        float right = viewRect.right;
        float bottom = viewRect.bottom;

        // 수직선
        float verticalMargin = width * 0.3333F + left;
        // Lines sit at a third and two thirds of each side; for width 300 and left 0, at x = 99.99
        // and 199.98.
        canvas.drawLine(verticalMargin, top, verticalMargin, bottom, linePaint);

        verticalMargin = width * 0.6666F + left;
        canvas.drawLine(verticalMargin, top, verticalMargin, bottom, linePaint);

        // 수평선
        float horizontalMargin = height * 0.3333F + top;
        canvas.drawLine(left, horizontalMargin, right, horizontalMargin, linePaint);

        horizontalMargin = height * 0.6666F + top;
        canvas.drawLine(left, horizontalMargin, right, horizontalMargin, linePaint);
    }
}
