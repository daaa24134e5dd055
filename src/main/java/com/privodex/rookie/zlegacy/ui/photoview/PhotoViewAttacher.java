/*
 * Adds pinch-zoom, one-finger pan and double-tap reset to an ImageView by driving its image
 * matrix. applyMatrix builds the final matrix as baseMatrix (the drawable fitted into the padded
 * view) followed by suppMatrix (the user's scale and offset), then clamps it so the image either
 * covers the view or is centred. Touches go first to the platform tap detector and then to the
 * inner ScaleDragDetector, whose onScale, onDrag and onFling callbacks change suppMatrix and
 * reapply it. View size changes are caught by the layout listener, but callers must call update()
 * themselves after setting a new drawable.
 */
package com.privodex.rookie.zlegacy.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.privodex.rookie.zlegacy.ui.photoview.gestures.GestureDetector;
import com.privodex.rookie.zlegacy.ui.photoview.gestures.OnGestureListener;

/**
 * Pinch-zoom and drag for the editor's preview ImageView: the drawable is fitted to the view
 * (centre-inside) and the user's scale (1 to MAXIMUM_SCALE) and offset are applied on top; a
 * double tap goes back to the fitted view. getDisplayRect() is where the image shows now.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener, OnGestureListener {

    /**
     * Upper bound of the user's scale relative to the fitted view; onScale clamps to 1..3, so the
     * image never gets smaller than the fit.
     */
    private static final float MAXIMUM_SCALE = 3.0f;

    private final ImageView imageView;
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;

    /**
     * The fit of the drawable into the padded view area; it is reset and recomputed only in
     * update().
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit; its X scale is what getScale() reports.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * baseMatrix followed by suppMatrix, rebuilt on every applyMatrix call and handed to the
     * ImageView.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused scratch rect; getDisplayRect returns a new copy, so callers never hold this instance.
     */
    private final RectF displayRect = new RectF();

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;

        Context context = imageView.getContext();
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });

        // The MATRIX scale type makes the view draw with setImageMatrix; any other scale type
        // would ignore the matrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // At construction the view may not be laid out yet, so its size is 0 and baseMatrix stays
        // identity until onLayoutChange calls update() again.
        update();
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Only the X scale is read because scaling is always uniform (postScale with equal
        // factors) and translations do not change it.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Refits the drawable after it changed; the user's zoom is reset.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // Padding is subtracted so the fit covers the content area only; e.g. a 1080x1920 view
        // with no padding and a 4000x3000 drawable scales by min(0.27, 0.64) = 0.27 to 1080x810,
        // centred at top (1920-810)/2 = 555.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Without a drawable, or before layout, baseMatrix stays identity; applyMatrix still runs
        // so the view receives a consistent matrix.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    public void resetZoom() {
        suppMatrix.reset();
        applyMatrix();
    }

    public Matrix getDisplayMatrix() {
        // Returns a copy, so callers cannot change the matrix in use.
        return new Matrix(drawMatrix);
    }

    /**
     * The drawable's bounds in view coordinates, or null without a drawable.
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the intrinsic bounds through the drawMatrix set by the last applyMatrix call.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return new RectF(displayRect);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Listeners
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed, so other touch handling on the view can
        // still run.
        if (imageView.getDrawable() == null) {
            return false;
        }
        // Both detectors see every event; a double tap resets suppMatrix while the drag detector
        // keeps its own state.
        tapDetector.onTouchEvent(event);
        scaleDragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change triggers a refit; a plain move keeps the user's zoom, because
        // update() would reset it.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Panning is off during a pinch and when not zoomed in; at scale 1 applyMatrix would
        // recentre the image anyway, since it fits in both directions.
        if (scaleDragDetector.isScaling() || getScale() <= 1f) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // a fling ends the drag where the finger left; the image stays there
        applyMatrix();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the resulting scale, then applies only the ratio; e.g. at 2.5 a pinch factor of
        // 1.5 gives min(3, 3.75) = 3 and factor 3 / 2.5 = 1.2, scaled about the finger focus.
        float target = Math.max(1f, Math.min(MAXIMUM_SCALE, scale * scaleFactor));
        float factor = target / scale;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Private
    //----------------------------------------------------------------------------------------------

    /**
     * Keeps the image over the view: a zoomed image cannot be dragged past its edges, a smaller
     * one stays centred.
     */
    private void applyMatrix() {
        // Starts from the fit plus the user transform, then measures where the drawable lands in
        // the view.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);

        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0, dy = 0;
            // Per axis, an image smaller than the view is centred and a larger one is pulled back
            // so no gap shows at an edge; e.g. view width 1080 with mapped left 100 and right 2260
            // gives dx = -100, closing the left gap.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix so the next gesture starts from the clamped
            // position, and drawMatrix is rebuilt to include it.
            if (dx != 0 || dy != 0) {
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * The gestures.GestureDetector of this package over the platform's scale detector: pinch
     * reports scale, one finger reports drag, a lifted moving finger reports fling.
     */
    private static class ScaleDragDetector implements GestureDetector {

        private final ScaleGestureDetector scaleDetector;
        private OnGestureListener listener;
        /**
         * Position and time of the previous event, used for drag deltas and for velocity.
         */
        private float lastX, lastY;
        private long lastTime;
        /**
         * Pixels per second taken from the last move alone, with no smoothing.
         */
        private float velocityX, velocityY;
        /**
         * True from the first finger down until a second finger, a lift or a cancel; once a second
         * finger lands, dragging stays off until the next ACTION_DOWN.
         */
        private boolean dragging;

        ScaleDragDetector(Context context) {
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // A non-finite factor is reported as not handled and is not passed on, so the
                    // matrices never receive NaN or infinity.
                    if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                        return false;
                    }
                    if (listener != null) {
                        listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event before the drag handling, so isInProgress() is
            // already current for the checks below.
            scaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    lastY = ev.getY();
                    lastTime = ev.getEventTime();
                    velocityX = velocityY = 0;
                    dragging = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // E.g. two moves 16 ms apart with dx 8 give velocityX = 8 * 1000 / 16 = 500
                    // px/s; dt is at least 1 ms, which avoids dividing by zero.
                    if (dragging && ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                        float dx = ev.getX() - lastX;
                        float dy = ev.getY() - lastY;
                        long dt = Math.max(1, ev.getEventTime() - lastTime);
                        velocityX = dx * 1000f / dt;
                        velocityY = dy * 1000f / dt;
                        if (listener != null) {
                            listener.onDrag(dx, dy);
                        }
                    }
                    lastX = ev.getX();
                    lastY = ev.getY();
                    lastTime = ev.getEventTime();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    dragging = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // A fling is reported only for a lift that ends a one-finger drag whose last
                    // move had non-zero velocity.
                    if (dragging && listener != null && (velocityX != 0 || velocityY != 0)) {
                        listener.onFling(lastX, lastY, velocityX, velocityY);
                    }
                    dragging = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
            }
            return true;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public void setOnGestureListener(OnGestureListener gestureListener) {
            this.listener = gestureListener;
        }
    }
}
