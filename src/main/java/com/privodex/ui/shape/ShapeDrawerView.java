/*
 * Renders a ShapeDrawer into a view sized to the canvas, and for ellipse drawers moves the drawing
 * off the UI thread. For ellipses, onDraw shows the last finished bitmap and queues a render on a
 * worker thread. The worker draws into whichever of two back bitmaps is not on screen, publishes
 * it as focusingBitmap and calls postInvalidate, and the next onDraw shows it. The object's
 * monitor guards the bitmaps and the index that both threads use. Other drawers paint straight
 * into the view's canvas, and the first set index in the shared touchFlag array tells the drawer
 * which handle is selected.
 */
package com.privodex.ui.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawer;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerEllipse;
import com.privodex.util.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShapeDrawerView extends View {


    private static String TAG = "ShapeLayoutDrawerView";


    private ShapeDrawer shapeDrawer;
    private boolean useDetailControl;
    private AGRectF canvasSize = null;


    /**
     * A single thread, so queued renders run one at a time in the order they were submitted.
     */
    private ExecutorService drawingExecutorService = Executors.newFixedThreadPool(1);
    private List<Canvas> drawCanvases = new ArrayList<Canvas>();
    private List<Bitmap> drawCanvasBitmaps = new ArrayList<Bitmap>();
    private Paint drawPaint = new Paint();
    /**
     * Index, 0 or 1, of the back bitmap the next render should write into.
     */
    private int focusingBitmapIndex = 0;
    /**
     * A finished render waiting for onDraw to put it on screen; null when none is pending.
     */
    private Bitmap focusingBitmap;
    /**
     * The bitmap onDraw last showed; it is drawn again on passes that have no new render.
     */
    private Bitmap focusedBitmap;


    /**
     * Replaced by setTouchFlag, which keeps the caller's array itself, so flags the owner sets are
     * seen here.
     */
    private boolean[] touchFlag = new boolean[4];


    public ShapeDrawerView(Context context, AGRectF canvasSize) {
        super(context);

        init(canvasSize);
    }

    public void setShapeDrawer(ShapeDrawer shapeDrawer) {
        this.shapeDrawer = shapeDrawer;

        // Ellipse drawers get two full-canvas ARGB_8888 bitmaps, each wrapped by its own canvas, in
        // place of any earlier pair. focusingBitmapIndex picks between them as 0 or 1.
        if (shapeDrawer instanceof ShapeDrawerEllipse) {
            drawCanvases.clear();
            drawCanvasBitmaps.clear();
            drawCanvasBitmaps.add(Bitmap.createBitmap((int) canvasSize.width(), (int) canvasSize.height(), Bitmap.Config.ARGB_8888));
            drawCanvasBitmaps.add(Bitmap.createBitmap((int) canvasSize.width(), (int) canvasSize.height(), Bitmap.Config.ARGB_8888));

            drawCanvases.add(new Canvas(drawCanvasBitmaps.get(0)));
            drawCanvases.add(new Canvas(drawCanvasBitmaps.get(1)));

        } else {
            // Other drawers paint straight into the view's canvas, so no back bitmaps are kept.
            drawCanvases.clear();
            drawCanvasBitmaps.clear();
        }
    }

    public void setTouchFlag(boolean[] touchFlag) {
        this.touchFlag = touchFlag;
    }

    public void setUseDetailControl(boolean useDetailControl) {
        this.useDetailControl = useDetailControl;
    }


    public ShapeDrawer getShapeDrawer() {
        return shapeDrawer;
    }

    public boolean[] getTouchFlag() {
        return touchFlag;
    }

    public boolean getUseDetailControl() {
        return useDetailControl;
    }


    public void init(AGRectF canvasSize) {
        setLayoutParams(new RelativeLayout.LayoutParams((int) canvasSize.width(), (int) canvasSize.height()));

        this.useDetailControl = false;
        this.canvasSize = canvasSize;
    }

    public void release() {

    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Ends as the first index whose flag is set, or 4 when none is set; e.g. flags {false,
        // true, true, false} give 1.
        int selectedIndex;
        for (selectedIndex = 0; selectedIndex < 4; selectedIndex++) {
            if (touchFlag[selectedIndex]) {
                break;
            }
        }
        // Copied into a final local so the worker task renders with the selection seen at this
        // draw.
        final int selectedFlag = selectedIndex;

        if (shapeDrawer instanceof ShapeDrawerEllipse) {


            // A render finished since the last pass, so it is shown and promoted. No new render is
            // queued, so the cycle stops until something else invalidates the view.
            if (focusingBitmap != null) {
                canvas.drawBitmap(focusingBitmap, new Rect(0, 0, focusingBitmap.getWidth(), focusingBitmap.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), drawPaint);
                focusedBitmap = focusingBitmap;
                focusingBitmap = null;
            } else {

                if (focusedBitmap != null) {
                    canvas.drawBitmap(focusedBitmap, new Rect(0, 0, focusedBitmap.getWidth(), focusedBitmap.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), drawPaint);
                }

                drawingExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {

                        // onDraw holds the same lock, so it never reads a bitmap or field mid-render.
                        synchronized (ShapeDrawerView.this) {

                            // The bitmap on screen is never redrawn; the other one is used instead.
                            if (drawCanvasBitmaps.get(focusingBitmapIndex) == focusedBitmap) {
                                focusingBitmapIndex = 1 - focusingBitmapIndex;
                            }

                            // 현재 캔버스 사용
                            Canvas drawCanvas = drawCanvases.get(focusingBitmapIndex);

                            // CLEAR mode wipes every pixel to transparent whatever the color,
                            // removing the previous render from this bitmap.
                            drawCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
                            shapeDrawer.drawTo(drawCanvas, selectedFlag);
                            focusingBitmap = drawCanvasBitmaps.get(focusingBitmapIndex);

                            // 캔버스 번호 인덱스
                            focusingBitmapIndex++;
                            // Alternates 0 and 1, so the next render writes into the bitmap other
                            // than the one just published, unless that other one is still on screen.
                            if (focusingBitmapIndex == 2) {
                                focusingBitmapIndex = 0;
                            }

                            postInvalidate();
                        }
                    }
                });
            }

        } else {

            shapeDrawer.drawTo(canvas, selectedIndex);
        }
    }


    /**
     * Finds the midpoint of corners 0 and 2 and pushes out from it along corner 0's direction,
     * turned by MathUtil.toDegree(45.0). Since the center is that midpoint, both distances are
     * equal and farDistance is that distance times √2. For corners at (0,0) and (200,0), the
     * center is (100,0), the distances are 100 and farDistance is about 141.4, plus
     * maximumDistance × distance.
     */
    public AGPointF getControlPoint() {

        AGPointF center = new AGPointF((shapeDrawer.points[0].x + shapeDrawer.points[2].x) / 2, (shapeDrawer.points[0].y + shapeDrawer.points[2].y) / 2);

        double maxDistance = shapeDrawer.maximumDistance;
        double distance = shapeDrawer.distance;
        double distance0 = AGPointF.getDistanceBetween(shapeDrawer.points[0], center);
        double distance2 = AGPointF.getDistanceBetween(shapeDrawer.points[2], center);
        double farDistance = Math.sqrt(distance0 * distance0 + distance2 * distance2);

        AGPointF controlPoint = AGPointF.getPointFrom(center, farDistance + (maxDistance * distance), AGPointF.getDegreeBetween(center, shapeDrawer.points[0]) + MathUtil.toDegree(45.0));

        return controlPoint;
    }

}
