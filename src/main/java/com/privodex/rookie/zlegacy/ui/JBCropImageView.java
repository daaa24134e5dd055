/*
 * Draws an adjustable crop rectangle over an image preview and edits it by touch. initCropView
 * must run before anything is drawn or touched: it copies the preview-to-screen matrix, builds the
 * paints and handle drawables, selects free ratio and places a default square. A host forwards
 * touch events to onTouchAction, which maps them back into preview coordinates through the
 * inverted matrix. A press picks the body or a handle, moves drag it, and lifting clears the
 * choice, while a pinch resizes the rectangle about its centre. Every path edits the shared
 * cropRect, which onDraw renders and getOriginalCropRect scales to original-image pixels.
 */
package com.privodex.rookie.zlegacy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.rookie.R;

/**
 * cropRect and viewRect hold preview coordinates; the matrix is applied only when drawing and when
 * mapping touches.
 */
public class JBCropImageView extends View {

    private final String TAG = JBCropImageView.class.getSimpleName();

    private final int           DEFAULT_STROKE_WIDTH = 2;
    private final int           DEFAULT_ALPHA = 100;

    /**
     * Set by release() so that finalize does not run it a second time.
     */
    private boolean             release = false;

    private Context             context;

    private Paint               cropOutsidePaint;
    private Paint               cropPaint;
    private Paint               viewPaint;
    private Paint               edgePaint;
    private Paint               sizePaint;
    private Paint               cropInsidePaint;
    private Paint               bitmapPaint;
    private Paint               maskPaint;

    private Rect                cropRect;
    private Rect                viewRect;

    /**
     * Read from dimension resources by setDefaultValues in the constructor, so they already hold
     * values when initCropView builds the stroke paints.
     */
    private int                 defaultInsideStrokeWidth;
    private int                 defaultOutsideStrokeWidth;

    /**
     * Handle picked on press; it stays null when the press hits the body or nothing, and endDrag
     * resets it.
     */
    private EDGE_POSITION       selectedEdge = null;

    private Drawable            corner;
    private Drawable            vertical;
    private Drawable            horizontal;

    /**
     * Full image size; used only for previewRatio and for ratio preset 9.
     */
    private int                 originalW;
    private int                 originalH;

    private int                 previewW;
    private int                 previewH;

    /**
     * Preview pixels per original pixel along the longer sides; for example, a 1080x720 preview of
     * a 4000x3000 image gives 1080 / 4000 = 0.27.
     */
    private float               previewRatio = 1.0f;

    /**
     * Half the short and the long side of a handle, measured from the handle centre;
     * setDefaultValues overwrites these starting values.
     */
    private int                 edgeRectSmallSize = 5;
    private int                 edgeRectLargeSize = 10;

    /**
     * onDraw draws nothing until initCropView sets this, and release clears it again.
     */
    private boolean             isViewSet = false;
    /**
     * Press state read by onDraw to decide whether to show the grid and size text: isTouchedRect
     * marks a body drag and isMultiTouchDown a pinch.
     */
    private boolean             isTouchedRect = false;
    private boolean             isTouchDown = false;
    private boolean             isMultiTouchDown = false;

    /**
     * Ratio preset index, where 0 is free ratio with side handles. It starts at -1 so that the
     * first setSelectedCropRatio(0) from initCropView is not skipped by its same-tag check.
     */
    private int                 tag = -1;

    /**
     * Width:height pair of the current preset; in free mode it is (0,0), which makes every
     * minimum-size check zero.
     */
    private PointF              cropRatio;
    /**
     * Offset from the press point to the centre of the picked body or handle. It is added to every
     * move so the target keeps its position relative to the finger instead of jumping under it.
     */
    private float               startCenterX;
    private float               startCenterY;

    /**
     * Running product of pinch scale factors since the pinch began, applied to scaleStartWidth and
     * scaleStartHeight.
     */
    private float               cropScale = 1f;

    private ScaleGestureDetector mScaleDetector;
    private ScaleListener       mScaleListener;
    private float               scaleStartWidth;
    private float               scaleStartHeight;

    /**
     * Own copy of the preview-to-screen transform; drawing applies it and touch input uses its
     * inverse.
     */
    private Matrix matrix;

    public JBCropImageView(Context context) {
        super(context);
        this.context = context;
        setDefaultValues(context);
        // Drawing into its own layer lets the CLEAR-mode mask in onDraw erase only this view's
        // darkened overlay.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Arguments are the preview size, the original image size and the transform from preview to
     * screen coordinates. The crop starts in free mode as a centred square.
     */
    public void initCropView(int previewW, int previewH, int originalW, int originalH, Matrix matrix) {
        this.matrix = new Matrix(matrix);

        this.originalW = originalW;
        this.originalH = originalH;

        this.previewW = previewW;
        this.previewH = previewH;

        // Uses the longer side of each size, so one factor serves both axes.
        this.previewRatio = (float)Math.max(previewW, previewH) / Math.max(originalW, originalH);

        // viewRect spans the preview from origin 0,0; setDefaultCropRect and setCropRatio measure
        // against it.
        this.viewRect = new Rect(0, 0, previewW, previewH);
        this.cropRect = new Rect();

        //
        viewPaint = new Paint();
        viewPaint.setAntiAlias(true);
        viewPaint.setStyle(Paint.Style.FILL);
        viewPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        viewPaint.setColor(Color.BLACK);
        viewPaint.setAlpha(DEFAULT_ALPHA);

        //
        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        edgePaint.setStyle(Paint.Style.FILL);
        edgePaint.setColor(Color.WHITE);

        //
        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // CLEAR mode makes every pixel this paint covers fully transparent, whatever its colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        //
        cropPaint = new Paint();
        cropPaint.setAntiAlias(true);
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        cropPaint.setColor(Color.WHITE);

        cropInsidePaint = new Paint();
        cropInsidePaint.setAntiAlias(true);
        cropInsidePaint.setStyle(Paint.Style.STROKE);
        // Both stroke widths come from setDefaultValues, which the constructor has already run.
        cropInsidePaint.setStrokeWidth(defaultInsideStrokeWidth);
        cropInsidePaint.setColor(Color.WHITE);

        cropOutsidePaint = new Paint();
        cropOutsidePaint.setAntiAlias(true);
        cropOutsidePaint.setStyle(Paint.Style.STROKE);
        cropOutsidePaint.setStrokeWidth(defaultOutsideStrokeWidth);
        cropOutsidePaint.setColor(Color.WHITE);

        //
        sizePaint = new Paint();
        sizePaint.setAntiAlias(true);
        float textSize = context.getResources().getDimension(R.dimen.adjust_crop_value_text_size);
        // COMPLEX_UNIT_PX returns its value unchanged, so the text size is the dimension resource
        // truncated to whole pixels.
        sizePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, (int)textSize, context.getResources().getDisplayMetrics()));
        sizePaint.setColor(Color.WHITE);

        //
        corner = GlobalResource.getDrawable("crop_button_corner");
        vertical = GlobalResource.getDrawable("crop_button_vertical");
        horizontal = GlobalResource.getDrawable("crop_button_horizon");

        bitmapPaint = new Paint();

        //
        mScaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);

        isViewSet = true;

        // The switch from -1 to 0 sets a (0,0) ratio without reshaping anything, and
        // setDefaultCropRect then places the starting square.
        setSelectedCropRatio(0);
        setDefaultCropRect();

        invalidate();
    }

    /**
     * Stops drawing and drops both rectangles. Because tag becomes 0, a later initCropView's
     * setSelectedCropRatio(0) returns at once and leaves cropRatio as it was.
     */
    public void release() {
        this.release = true;

        this.isViewSet = false;
        this.cropRect = null;
        this.viewRect = null;

        tag = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // Calls release only if the owner has not already done so.
        if (!release) {
            release();
        }
        super.finalize();
    }

    /**
     * The button dimensions are halved because both hit testing and drawing use these fields as
     * distances from a handle centre.
     */
    public void setDefaultValues(Context context) {
        defaultOutsideStrokeWidth = (int)context.getResources().getDimension(R.dimen.adjust_crop_outside_stroke_width);
        defaultInsideStrokeWidth = (int)context.getResources().getDimension(R.dimen.adjust_crop_inside_stroke_width);

        edgeRectSmallSize = (int)context.getResources().getDimension(R.dimen.adjust_crop_button_edge_short) / 2;
        edgeRectLargeSize = (int)context.getResources().getDimension(R.dimen.adjust_crop_button_edge_long) / 2;
    }

    /**
     * Centres a square of 90% of the shorter view side; for a 1080x720 view the side is 648 and
     * the rectangle is (216, 36, 864, 684).
     */
    private void setDefaultCropRect() {
        int width = (int)(Math.min(viewRect.width(), viewRect.height()) * 0.9F);
        int centerX = viewRect.centerX();
        int centerY = viewRect.centerY();
        cropRect.set(centerX - width / 2, centerY - width / 2, centerX + width / 2, centerY + width / 2);
        invalidate();
    }

    private enum EDGE_POSITION {
        LT,
        TC,
        RT,
        LC,
        RC,
        LB,
        BC,
        RB
    }

    /**
     * Called on press with a point in preview coordinates. It decides whether the body or one
     * handle is grabbed and records the offset that dragAction adds to later moves.
     */
    private void setTouchedBounds(float x, float y) {
        // Index order: left, top, right, bottom, centre x, centre y.
        float[] edges = new float[] { cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, cropRect.centerX(), cropRect.centerY() };

        Rect edgeLT = new Rect((int)edges[0] - edgeRectSmallSize, (int)edges[1] - edgeRectSmallSize, (int)edges[0] + edgeRectSmallSize, (int)edges[1] + edgeRectSmallSize);
        Rect edgeLC = new Rect((int)edges[0] - edgeRectSmallSize, (int)edges[5] - edgeRectLargeSize, (int)edges[0] + edgeRectSmallSize, (int)edges[5] + edgeRectLargeSize);
        Rect edgeLB = new Rect((int)edges[0] - edgeRectSmallSize, (int)edges[3] - edgeRectSmallSize, (int)edges[0] + edgeRectSmallSize, (int)edges[3] + edgeRectSmallSize);
        Rect edgeRT = new Rect((int)edges[2] - edgeRectSmallSize, (int)edges[1] - edgeRectSmallSize, (int)edges[2] + edgeRectSmallSize, (int)edges[1] + edgeRectSmallSize);
        Rect edgeRC = new Rect((int)edges[2] - edgeRectSmallSize, (int)edges[5] - edgeRectLargeSize, (int)edges[2] + edgeRectSmallSize, (int)edges[5] + edgeRectLargeSize);
        Rect edgeRB = new Rect((int)edges[2] - edgeRectSmallSize, (int)edges[3] - edgeRectSmallSize, (int)edges[2] + edgeRectSmallSize, (int)edges[3] + edgeRectSmallSize);
        Rect edgeTC = new Rect((int)edges[4] - edgeRectLargeSize, (int)edges[1] - edgeRectSmallSize, (int)edges[4] + edgeRectLargeSize, (int)edges[1] + edgeRectSmallSize);
        Rect edgeBC = new Rect((int)edges[4] - edgeRectLargeSize, (int)edges[3] - edgeRectSmallSize, (int)edges[4] + edgeRectLargeSize, (int)edges[3] + edgeRectSmallSize);

        // Body area, inset by half the small handle size (integer division), so the outer strip of
        // the crop edge belongs to the handles.
        Rect rectInnerEdge = new Rect((int)(edges[0] + (edgeRectSmallSize / 2)), (int)(edges[1] + (edgeRectSmallSize / 2)), (int)(edges[2] - (edgeRectSmallSize / 2)), (int)(edges[3] - (edgeRectSmallSize / 2)));
        Rect selectedRect = new Rect(cropRect);

        int tx = (int)x;
        int ty = (int)y;

        // Order sets priority: the body wins over the inward half of each handle, and corners win
        // over side handles.
        if (rectInnerEdge.contains(tx, ty)) {
            isTouchedRect = true;
            selectedRect.set(rectInnerEdge);
        } else if (edgeLT.contains(tx, ty)) {
            selectedEdge = EDGE_POSITION.LT;
            selectedRect.set(edgeLT);
        } else if (edgeLB.contains(tx, ty)) {
            selectedEdge = EDGE_POSITION.LB;
            selectedRect.set(edgeLB);
        } else if (edgeRT.contains(tx, ty)) {
            selectedEdge = EDGE_POSITION.RT;
            selectedRect.set(edgeRT);
        } else if (edgeRB.contains(tx, ty)) {
            selectedEdge = EDGE_POSITION.RB;
            selectedRect.set(edgeRB);
        } else if (tag == 0 && edgeRC.contains(tx, ty)) {
            selectedEdge = EDGE_POSITION.RC;
            selectedRect.set(edgeRC);
        } else if (tag == 0 && edgeLC.contains(tx, ty)) {
            selectedEdge = EDGE_POSITION.LC;
            selectedRect.set(edgeLC);
        } else if (tag == 0 && edgeTC.contains(tx, ty)) {
            selectedEdge = EDGE_POSITION.TC;
            selectedRect.set(edgeTC);
        } else if (tag == 0 && edgeBC.contains(tx, ty)) {
            selectedEdge = EDGE_POSITION.BC;
            selectedRect.set(edgeBC);
        }

        // When nothing was hit, selectedRect is still the whole crop rectangle; the offset is
        // recorded, but dragAction ignores it because no flag is set.
        startCenterX = selectedRect.centerX() - x;
        startCenterY = selectedRect.centerY() - y;
    }

    /**
     * Selects a ratio preset. Any preset other than 0 reshapes the current rectangle right away,
     * while 0 keeps its shape and only frees the handles.
     */
    public void setSelectedCropRatio(int tag) {

        if (this.tag == tag) {
            return;
        }

        if (cropRatio == null) {
            cropRatio = new PointF();
        }

        this.tag = tag;
        switch (tag) {
            case 0 : cropRatio.set(0, 0); break;
            case 1 : cropRatio.set(1, 1); break;
            case 2 : cropRatio.set(2, 3); break;
            case 3 : cropRatio.set(3, 2); break;
            case 4 : cropRatio.set(3, 4); break;
            case 5 : cropRatio.set(4, 3); break;
            case 6 : cropRatio.set(1f, 1.618f); break;
            case 7 : cropRatio.set(1.618f, 1f); break;
            case 8 : cropRatio.set(16f, 9f); break;
            // Preset 9 follows the original image's aspect ratio, for example 1 : 0.75 for a
            // 4000x3000 image.
            case 9 : cropRatio.set(1f, (float)originalH / (float)originalW); break;
        }

        if (tag != 0) {
            setCropRatio();
            invalidate();
        }
    }

    /**
     * Refits cropRect to cropRatio around its current centre. It keeps the longer side and derives
     * the other side from the ratio, then shrinks both by 10% per pass until the result lies
     * strictly inside the 10%..90% band of the view on both axes.
     */
    private void setCropRatio() {

        if (cropRatio.x == 0 && cropRatio.y == 0) {
            return;
        }

        int cx = cropRect.centerX();
        int cy = cropRect.centerY();

        double cw = 0;
        double ch  = 0;

        // A square counts as taller, so its height is kept; 648x648 at ratio 16:9 becomes
        // 1152x648.
        if (cropRect.width() > cropRect.height()) {
            cw = cropRect.width();
            ch = (double)cropRatio.y * (double)cw / cropRatio.x;

        } else {
            ch = cropRect.height();
            cw = (double)cropRatio.x * (double)ch / cropRatio.y;
        }

        double t = 0D;
        double b = 0D;
        double r = 0D;
        double l = 0D;

        // Worked case in a 1080x720 view centred at (540, 360): 1152x648 gives top 36, not above
        // 72, and so does 1036.8x583.2; 933.12x524.88 fits vertically but its left 73.44 is not
        // above 108. 839.8x472.4 passes with (120, 123, 959, 596).
        while (true) {

            // Zero size: start again from the view center
            if (cw == 0 || ch == 0) {

                cx = viewRect.centerX();
                cy = viewRect.centerY();

                if (cropRect.width() > cropRect.height()) {
                    cw = cropRect.width();
                    ch = (double)cropRatio.y * cw / (double)cropRatio.x;

                } else {
                    ch = cropRect.height();
                    cw = (double)cropRatio.x * ch / (double)cropRatio.y;
                }
            }

            t = (double)cy - (double)(ch / 2D);
            b = t + ch;

            // Each bound is compared with its own side's 10% margin; the vertical test runs first
            // and the horizontal test only once it passes.
            if (b < (viewRect.top + viewRect.height()) * 0.9F && t > viewRect.top + viewRect.height() * 0.1F) {

                l = (double)cx - (double)(cw / 2D);
                r = l + cw;

                if (r < (viewRect.left + viewRect.width()) * 0.9F && l > viewRect.left + viewRect.width() * 0.1F) {

                    cropRect.set((int)l, (int)t, (int)(cx + (double)(cw / 2D)), (int)(cy + (double)(ch / 2D)));

                    break;
                } else {

                    cw *= 0.9F;
                    ch *= 0.9F;

                    continue;
                }
            } else {

                cw *= 0.9F;
                ch *= 0.9F;
            }
        }
    }

    /**
     * Converts cropRect to original-image pixels by dividing by previewRatio. Width and height are
     * rounded on their own and added to the rounded left and top, so the size matches the text
     * drawSizeText shows. With ratio 0.27, (216, 36, 864, 684) becomes (800, 133, 3200, 2533).
     */
    public Rect getOriginalCropRect() {

        int cropW = Math.round((float)cropRect.width() / previewRatio);
        int cropH = Math.round((float)cropRect.height() / previewRatio);

        Rect originalCrop = new Rect(cropRect);

        originalCrop.left = Math.round((float)originalCrop.left / previewRatio);
        originalCrop.top = Math.round((float)originalCrop.top / previewRatio);
        originalCrop.right = originalCrop.left + cropW;
        originalCrop.bottom = originalCrop.top + cropH;

        return originalCrop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two passes under the same matrix: the first darkens everything and clears the crop area,
        // and the second draws the border, handles and, during a gesture, the grid and size text.
        if (isViewSet) {

            // 배경색 / 마스크
            canvas.save();

            canvas.setMatrix(matrix);
            canvas.drawColor(Color.argb(127, 0, 0, 0));
            // Clearing after darkening leaves the crop area see-through to whatever lies under the
            // view.
            canvas.drawRect(cropRect, maskPaint);

            canvas.restore();

            // 크롭 테두리
            canvas.save();

            canvas.setMatrix(matrix);

            // Stroke widths and handle sizes are divided by the matrix x scale, so after the
            // matrix enlarges them they keep their resource size on screen; each paint width is
            // restored after use.
            float[] v = new float[9];
            matrix.getValues(v);
            float mScale = v[Matrix.MSCALE_X];

            float outsideSize = cropOutsidePaint.getStrokeWidth();
            cropOutsidePaint.setStrokeWidth(cropOutsidePaint.getStrokeWidth() / mScale);
            canvas.drawRect(cropRect, cropOutsidePaint);
            cropOutsidePaint.setStrokeWidth(outsideSize);

            drawEdgePoint(canvas, mScale);

            // The grid and size appear only while a finger is down and a handle, the body or a
            // pinch is active, not for a press that hit nothing.
            if (isTouchDown && (selectedEdge != null || isTouchedRect || isMultiTouchDown)) {

                drawGridLine(canvas, mScale);

                drawSizeText(canvas, mScale);
            }

            canvas.restore();

        }
    }

    /**
     * Draws the four corner handles always, and the four side handles only in free mode, each
     * centred on the crop edge with half-extents divided by the matrix scale.
     */
    private void drawEdgePoint(Canvas canvas, float mScale) {

        int l = cropRect.left;
        int t = cropRect.top;
        int r = cropRect.right;
        int b = cropRect.bottom;

        float outsideSize = edgeRectSmallSize / mScale;
        float outsideLargeSize = edgeRectLargeSize / mScale;

        int lt_l = l - (int)outsideSize;
        int lt_t = t - (int)outsideSize;
        int lt_r = l + (int)outsideSize;
        int lt_b = t + (int)outsideSize;
        corner.setBounds(lt_l, lt_t, lt_r, lt_b);
        corner.draw(canvas);

        int rt_l = r - (int)outsideSize;
        int rt_t = t - (int)outsideSize;
        int rt_r = r + (int)outsideSize;
        int rt_b = t + (int)outsideSize;
        corner.setBounds(rt_l, rt_t, rt_r, rt_b);
        corner.draw(canvas);

        int lb_l = l - (int)outsideSize;
        int lb_t = b - (int)outsideSize;
        int lb_r = l + (int)outsideSize;
        int lb_b = b + (int)outsideSize;
        corner.setBounds(lb_l, lb_t, lb_r, lb_b);
        corner.draw(canvas);

        int rb_l = r - (int)outsideSize;
        int rb_t = b - (int)outsideSize;
        int rb_r = r + (int)outsideSize;
        int rb_b = b + (int)outsideSize;
        corner.setBounds(rb_l, rb_t, rb_r, rb_b);
        corner.draw(canvas);

        // Side handles sit at the middle of each edge: the vertical drawable on the left and
        // right, the horizontal one on the top and bottom.
        if (tag == 0) {

            int cropW = cropRect.width() / 2;
            int cropH = cropRect.height() / 2;

            int lc_l = l - (int)outsideSize;
            int lc_t = t + cropH - (int)outsideLargeSize;
            int lc_r = l + (int)outsideSize;
            int lc_b = t + cropH + (int)outsideLargeSize;
            vertical.setBounds(lc_l, lc_t, lc_r, lc_b);
            vertical.draw(canvas);

            int rc_l = r - (int)outsideSize;
            int rc_t = t + cropH - (int)outsideLargeSize;
            int rc_r = r + (int)outsideSize;
            int rc_b = t + cropH + (int)outsideLargeSize;
            vertical.setBounds(rc_l, rc_t, rc_r, rc_b);
            vertical.draw(canvas);

            int ct_l = l + cropW - (int)outsideLargeSize;
            int ct_t = t - (int)outsideSize;
            int ct_r = l + cropW + (int)outsideLargeSize;
            int ct_b = t + (int)outsideSize;
            horizontal.setBounds(ct_l, ct_t, ct_r, ct_b);
            horizontal.draw(canvas);

            int cb_l = l + cropW - (int)outsideLargeSize;
            int cb_t = b - (int)outsideSize;
            int cb_r = l + cropW + (int)outsideLargeSize;
            int cb_b = b + (int)outsideSize;
            horizontal.setBounds(cb_l, cb_t, cb_r, cb_b);
            horizontal.draw(canvas);

        }
    }

    /**
     * Draws lines at one third and two thirds of the crop width and height, with a stroke divided
     * by the matrix scale.
     */
    private void drawGridLine(Canvas c, float mScale) {

        int width = cropRect.width();
        int height = cropRect.height();

        int l = cropRect.left;
        int t = cropRect.top;
        int r = cropRect.right;
        int b = cropRect.bottom;

        float insideSize = cropInsidePaint.getStrokeWidth();
        cropInsidePaint.setStrokeWidth(cropInsidePaint.getStrokeWidth() / mScale);

        // Draw grid line
        c.drawLine(l + width * 0.3333F, t, l + width * 0.3333F, b, cropInsidePaint);
        c.drawLine(l + width * 0.6666F, t, l + width * 0.6666F, b, cropInsidePaint);

        c.drawLine(l, t + height * 0.3333F, r, t + height * 0.3333F, cropInsidePaint);
        c.drawLine(l, t + height * 0.6666F, r, t + height * 0.6666F, cropInsidePaint);

        cropInsidePaint.setStrokeWidth(insideSize);
    }

    /**
     * Shows the crop size in original-image pixels, centred in the crop, using the same conversion
     * as getOriginalCropRect.
     */
    private void drawSizeText(Canvas c, float mScale) {
        // Draw size text
        Rect tmpCrop = getOriginalCropRect();

        int cropWidthPixel = tmpCrop.width();
        int cropHeightPixel = tmpCrop.height();

        // size 임시 보관
        float size = sizePaint.getTextSize();
        // The text size is divided by the matrix scale so that it keeps its resource size on
        // screen, and it is put back afterwards; the shadow layer stays set on the paint.
        sizePaint.setTextSize(size / mScale);

        String resultCropSizeText = cropWidthPixel + "x" + cropHeightPixel;
        Rect bounds = new Rect();
        sizePaint.getTextBounds(resultCropSizeText, 0, resultCropSizeText.length(), bounds);

        sizePaint.setShadowLayer(1.5F / mScale, 0, 0, Color.BLACK);
        // Centring uses the measured text bounds: half their width to the left and half their
        // height below the centre.
        c.drawText(resultCropSizeText, cropRect.centerX() - (bounds.width() / 2), cropRect.centerY() + (bounds.height() / 2), sizePaint);

        // size 복구
        sizePaint.setTextSize(size);
    }

    /**
     * Entry point for touch events, which the host has to forward; it is not wired to
     * onTouchEvent. It always returns true.
     */
    public boolean onTouchAction(View view, MotionEvent event) {

        // While a pinch is in progress the single-finger handling is skipped, and only a final
        // ACTION_UP ends the gesture.
        if (!mScaleDetector.isInProgress()) {

            float[] sourceXY = new float[2];
            float[] destXY = new float[2];

            sourceXY[0] = event.getX();
            sourceXY[1] = event.getY();
            destXY[0] = event.getX();
            destXY[1] = event.getY();

            // Touch points arrive in screen coordinates; mapping them through the inverse matrix
            // gives preview coordinates that compare directly with cropRect.
            Matrix canvasMatrix = new Matrix(matrix);

            Matrix inverse = new Matrix();
            canvasMatrix.invert(inverse);
            inverse.mapPoints(destXY, sourceXY);

            float eventX = destXY[0];
            float eventY = destXY[1];

            // getAction() is not masked, so pointer-down and pointer-up events of a second finger
            // match none of these cases.
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE :

                    dragAction(eventX, eventY);

                    // 화면 갱신
                    invalidate();

                    break;

                case MotionEvent.ACTION_DOWN :

                    isTouchDown = true;

                    setTouchedBounds(eventX, eventY);

                    break;

                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_CANCEL :

                    endDrag();
            }

        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                endDrag();
            }
        }

        // The detector sees every event after the state handling above, so isInProgress reflects
        // the state from before this event.
        mScaleDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Clears all gesture state, which also hides the grid and size text on the next draw.
     */
    private void endDrag() {

        selectedEdge = null;
        isTouchedRect = false;
        isTouchDown = false;
        isMultiTouchDown = false;
        startCenterX = startCenterY = 0F;

        invalidate();
    }


    /**
     * Moves the body or the picked handle to the finger position plus the offset from
     * setTouchedBounds; without either, moves change nothing.
     */
    private void dragAction(float x, float y) {

        if (isTouchedRect) {

            dragRectTo((int) (x + startCenterX), (int) (y + startCenterY));

        }
        else if (! isTouchedRect && selectedEdge != null) {

            dragEdgeTo((int) (x + startCenterX), (int) (y + startCenterY));

        }
    }

    /**
     * Moves the rectangle so its centre lands at (x, y) and keeps its size, shifting it back
     * inside the preview. With previewW 1080, width 648 and x 900, right would be 1224, so it
     * becomes left 432, right 1080.
     */
    private void dragRectTo(int x, int y) {

        int width = cropRect.width();
        int height = cropRect.height();

        int l = x - (width / 2);
        int t = y - (height / 2);
        int r = x + (width / 2);
        int b = y + (height / 2);

        if (l < 0) {
            l = 0;
            r = width;
        }
        else if (r > previewW) {
            l = previewW - width;
            r = previewW;
        }

        if (t < 0) {
            t = 0;
            b = height;
        }
        else if (b > previewH) {
            t = previewH - height;
            b = previewH;
        }

        cropRect.set(l, t, r, b);
    }

    /**
     * Moves the picked handle to (x, y): the point is clamped to the preview and kept at least the
     * minimum size from the opposite side. Then only the sides that belong to the handle are
     * changed, and in ratio mode the shape is corrected from the fixed opposite side.
     */
    private void dragEdgeTo(int x, int y) {

        RectF targetRect = new RectF(cropRect);

        if (x < 0) {
            x = 0;
        }
        else if (x > previewW) {
            x = previewW;
        }

        if (y < 0) {
            y = 0;
        }
        else if (y > previewH) {
            y = previewH;
        }

        // The minimum is checked against the rectangle from before this move, so the handle cannot
        // pass the opposite side.
        Point p = clippingMinimumSize(x, y, targetRect);
        x = p.x;
        y = p.y;

        switch (selectedEdge) {

            case LT :

                targetRect.left = x;
                targetRect.top = y;

                break;

            case LB :

                targetRect.left = x;
                targetRect.bottom = y;

                break;

            case RT :

                targetRect.right = x;
                targetRect.top = y;

                break;

            case RB :

                targetRect.right = x;
                targetRect.bottom = y;

                break;

            case LC :

                targetRect.left = x;

                break;

            case TC :

                targetRect.top = y;

                break;

            case RC :

                targetRect.right = x;

                break;

            case BC :

                targetRect.bottom = y;

                break;
        }

        // The ratio correction shrinks the excess side, anchored at the side opposite the dragged
        // corner.
        if (tag != 0) {
            targetRect = clippingRect(cropRatio, targetRect, false);
        }

        cropRect.set(
            (int)targetRect.left,
            (int)targetRect.top,
            (int)targetRect.right,
            (int)targetRect.bottom);
    }

    /**
     * Limits a handle's target so the rectangle stays at least cropRatio scaled by 20, or by 4
     * when a ratio part is above 5, and returns the adjusted point. For 1:1 the minimum is 20x20,
     * for 16:9 it is 64x36, and in free mode it is 0, which only stops the handle from crossing.
     */
    private Point clippingMinimumSize(int x, int y, RectF valueRect) {

        float scale = 20;

        if (cropRatio.x > 5 || cropRatio.y > 5) {
            scale = 4f;
        }

        float minimumWidth = cropRatio.x * scale;
        float minimumHeight = cropRatio.y * scale;

        switch (selectedEdge) {

            case LT:

                // A left or top handle is limited by the distance to the fixed right or bottom
                // side, and a right or bottom handle by the distance to the left or top side.
                if (minimumWidth > valueRect.right - x) {
                    x = (int) (valueRect.right - minimumWidth);
                }

                if (minimumHeight > valueRect.bottom - y) {
                    y = (int) (valueRect.bottom - minimumHeight);
                }

                break;

            case LB:

                if (minimumWidth > valueRect.right - x) {
                    x = (int) (valueRect.right - minimumWidth);
                }

                if (minimumHeight > y - valueRect.top) {
                    y = (int) (valueRect.top + minimumHeight);
                }

                break;

            case RT:

                if (minimumWidth > x - valueRect.left) {
                    x = (int) (valueRect.left + minimumWidth);
                }

                if (minimumHeight > valueRect.bottom - y) {
                    y = (int) (valueRect.bottom - minimumHeight);
                }

                break;

            case RB:

                if (minimumWidth > x - valueRect.left) {
                    x = (int) (valueRect.left + minimumWidth);
                }

                if (minimumHeight > y - valueRect.top) {
                    y = (int) (valueRect.top + minimumHeight);
                }

                break;

            case LC:

                if (minimumWidth > valueRect.right - x) {
                    x = (int) (valueRect.right - minimumWidth);
                }

                break;

            case TC:

                if (minimumHeight > valueRect.bottom - y) {
                    y = (int) (valueRect.bottom - minimumHeight);
                }

                break;

            case RC:

                if (minimumWidth > x - valueRect.left) {
                    x = (int) (valueRect.left + minimumWidth);
                }

                break;

            case BC:

                if (minimumHeight > y - valueRect.top) {
                    y = (int) (valueRect.top + minimumHeight);
                }

                break;
        }

        return new Point(x, y);
    }

    /**
     * Makes targetRect match ratio by shrinking whichever side is too long; it never enlarges.
     * fixTouchEvent true keeps the centre for pinches, and false anchors the side opposite the
     * dragged corner. It changes and returns the same RectF.
     */
    private RectF clippingRect(PointF ratio, RectF targetRect, boolean fixTouchEvent) {

        if (tag != 0) {
            // Taller than the ratio means the height is cut; for 3:2 a 300x300 rectangle keeps
            // width 300 and gets height 200.
            if ((targetRect.height() / targetRect.width()) > (ratio.y / ratio.x)) {

                float value = targetRect.width() / ratio.x;
                float newHeight = value * ratio.y;

                if (fixTouchEvent) {

                    float centerY = targetRect.centerY();
                    targetRect.top = centerY - (newHeight / 2);
                    targetRect.bottom = centerY + (newHeight / 2);

                } else {

                    // Only corners appear here because side handles exist only in free mode, where
                    // this method makes no change.
                    switch (selectedEdge) {
                        case LT:
                        case RT:
                            targetRect.top = targetRect.bottom - newHeight;
                            break;

                        case LB:
                        case RB:
                            targetRect.bottom = targetRect.top + newHeight;
                            break;
                    }
                }

            } else {

                float value = targetRect.height() / ratio.y;
                float newWidth = value * ratio.x;

                if (fixTouchEvent) {

                    float centerX = targetRect.centerX();
                    targetRect.left = centerX - (newWidth / 2);
                    targetRect.right = centerX + (newWidth / 2);

                } else {

                    switch (selectedEdge) {
                        case LT:
                        case LB:
                            targetRect.left = targetRect.right - newWidth;
                            break;
                        case RT:
                        case RB:
                            targetRect.right = targetRect.left + newWidth;
                            break;
                    }
                }
            }
        }

        return targetRect;
    }

    /**
     * Resizes the rectangle about its current centre to the size at pinch start times scale. In
     * ratio mode the size is raised to the minimum, each side is clamped to the preview, and
     * clippingRect restores the ratio about the centre.
     */
    private void scaleRect(float scale) {

        int newWidth = (int)(scaleStartWidth * scale);
        int newHeight = (int)(scaleStartHeight * scale);

        int centerX = cropRect.centerX();
        int centerY = cropRect.centerY();

        float minimumRatioScale = 20;

        if (cropRatio.x > 5 || cropRatio.y > 5) {
            minimumRatioScale = 4f;
        }

        float minimumWidth = cropRatio.x * minimumRatioScale;
        float minimumHeight = cropRatio.y * minimumRatioScale;

        // In free mode there is no minimum, so a pinch can shrink the rectangle to nothing.
        if (tag != 0) {
            if (newWidth < minimumWidth) {
                newWidth = (int)minimumWidth;
            }

            if (newHeight < minimumHeight) {
                newHeight = (int)minimumHeight;
            }
        }

        RectF targetRect = new RectF(
            centerX - (newWidth / 2),
            centerY - (newHeight / 2),
            centerX + (newWidth / 2),
            centerY + (newHeight / 2));

        // Clamping each side on its own breaks the ratio and the centring; clippingRect below
        // repairs the ratio by shrinking the other side.
        if (targetRect.left < 0) {
            targetRect.left = 0;
        }

        if (targetRect.right > previewW) {
            targetRect.right = previewW;
        }

        if (targetRect.top < 0) {
            targetRect.top = 0;
        }

        if (targetRect.bottom > previewH) {
            targetRect.bottom = previewH;
        }

        // Example in a 1080x720 preview, ratio 1:1, centre (540, 360): a 400x400 start at scale 2
        // is 800x800 and is clamped to 800x720, then cut to 720x720 at (180, 0, 900, 720).
        targetRect = clippingRect(cropRatio, targetRect, true);

        // While the result fills the whole preview, cropScale is left as it is, so pinching
        // further out does not pile up scale and pinching back in responds at once.
        if (targetRect.width() != previewW || targetRect.height() != previewH) {
            cropScale = scale;
        }

        cropRect.set(
            (int)targetRect.left,
            (int)targetRect.top,
            (int)targetRect.right,
            (int)targetRect.bottom);
    }


    /**
     * Handles pinch gestures from mScaleDetector; they replace any single-finger drag.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            // A pinch cancels any body or handle drag but counts as touch down, so the grid and
            // size text stay visible.
            selectedEdge = null;
            isTouchedRect = false;
            isTouchDown = true;
            isMultiTouchDown = true;
            startCenterX = startCenterY = 0F;

            cropScale = 1f;
            scaleStartWidth = cropRect.width();
            scaleStartHeight = cropRect.height();

            // A zero start side would stay zero under any scale, so it is raised to 1.
            if (scaleStartWidth == 0) {
                scaleStartWidth = 1;
            }

            if (scaleStartHeight == 0) {
                scaleStartHeight = 1;
            }

            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // getScaleFactor() is the change since the previous event, so multiplying it into
            // cropScale gives the total scale since the pinch began.
            float scale = cropScale * detector.getScaleFactor();
            scaleRect(scale);

            invalidate();

            return true;
        }
    }
}
