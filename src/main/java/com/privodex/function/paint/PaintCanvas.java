/*
 * A drawing surface that hosts a ZoomLayout holding two stacked image views, a background bitmap
 * below and a content bitmap above. It turns the zoom layout's touch events into single-stroke
 * callbacks. A static registration can swap in a different ZoomLayout subclass, which is built
 * when initImageZoomViews runs; that call must come before either bitmap setter. Each touch is
 * converted to coordinates relative to the displayed content rect and reported to
 * OnPaintCanvasListener as begin, move or finalize. trackingMotionEvent marks that a stroke is in
 * progress. A second finger going down, or a cancel, ends the stroke as cancelled, and later moves
 * are ignored until a fresh down.
 */
package com.privodex.function.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.zoom.ZoomLayout;
import com.privodex.ui.zoom.listener.OnZoomLayoutTouchListener;

public class PaintCanvas extends ConstraintLayout implements OnZoomLayoutTouchListener {
    
    public static String TAG = "PaintCanvas";
    
    /**
     * Shared by every instance. It is set through registerZoomLayoutClass and read each time a
     * canvas builds its zoom layout.
     */
    public static Class staticZoomLayoutClass = null;

    public ZoomLayout zoomLayout;
    public ImageView backgroundImageView;
    public ImageView contentImageView;

    /**
     * Non-null while a stroke is in progress. It holds the event that began the stroke and is
     * cleared on up, cancel or a second pointer down.
     */
    public MotionEvent trackingMotionEvent;
    private boolean isFirstSetBitmapBackground = true;
    private boolean isFirstSetBitmapContent = true;

    private Context context;
    /**
     * Supplies the zoom layout's width and height in initImageZoomViews, so it must be non-null by
     * then.
     */
    private Rect imageViewBounds = null;
    public OnPaintCanvasListener onPaintCanvasListener;

    public static void registerZoomLayoutClass(Class cls) {
        staticZoomLayoutClass = cls;
    }

    public static ZoomLayout getImageZoomLayout(Context context) {
        // The registered class needs a public constructor taking a Context. Any reflection or cast
        // failure prints the stack trace and falls back to a plain ZoomLayout.
        if (staticZoomLayoutClass != null) {
            try {
                return (ZoomLayout) staticZoomLayoutClass.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new ZoomLayout(context);
    }

    public interface OnPaintCanvasListener {
        void onPaintCanvasWhenTouchBegan(PaintCanvas paintCanvas, MotionEvent event, PointF point);
        void onPaintCanvasWhenTouchMoved(PaintCanvas paintCanvas, MotionEvent event, PointF point);
        void onPaintCanvasWhenTouchFinalized(PaintCanvas paintCanvas, MotionEvent event, PointF point, boolean isCancelled);
    }

    public PaintCanvas(Context context, Rect imageViewBounds) {
        super(context);

        this.context = context;
        this.imageViewBounds = imageViewBounds;
    }

    public void initImageZoomViews() {
        zoomLayout = getImageZoomLayout(context);
        zoomLayout.setSingleTouchEnabled(false);
        zoomLayout.addTouchListener(this);
        // The zoom layout is sized to the width and height of imageViewBounds.
        zoomLayout.setLayoutParams(ConstraintLayoutHelper.getParentSideParams(imageViewBounds.width(), imageViewBounds.height(), 4369));
        addView(zoomLayout);

        backgroundImageView = new ImageView(context);
        backgroundImageView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
        zoomLayout.contentLayout.addView(backgroundImageView);

        // Added after the background image view so that the content image draws on top of it.
        contentImageView = new ImageView(context);
        contentImageView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
        zoomLayout.contentLayout.addView(contentImageView);
    }

    public void setOnPaintCanvasListener(OnPaintCanvasListener onPaintCanvasListener) {
        this.onPaintCanvasListener = onPaintCanvasListener;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundImageView.setImageBitmap(bitmap);
        // The zoom content size follows the bitmap's pixel dimensions, so a null bitmap can't be
        // passed here.
        zoomLayout.setContentSize(bitmap.getWidth(), bitmap.getHeight());

        if (bitmap != null && isFirstSetBitmapBackground) {
            isFirstSetBitmapBackground = false;
        }
    }

    public void setContentBitmap(Bitmap bitmap) {
        contentImageView.setImageBitmap(bitmap);
        // Only a relayout is requested; the content size stays as setBackgroundBitmap set it.
        zoomLayout.requestLayouts();

        if (bitmap != null && isFirstSetBitmapContent) {
            isFirstSetBitmapContent = false;
        }
    }

    @Override
    public void onZoomLayoutTouchEvent(MotionEvent event) {

        // Get Relative Coordinate
        RectF contentRectF = zoomLayout.getContentParentRect();
        // Example: content rect left 100, top 50, width 400, height 200. A touch at (300, 150)
        // gives (200, 100), then (0.5, 0.5). Touches outside the rect give values below 0 or above
        // 1.
        float touchX = event.getX() - contentRectF.left;
        float touchY = event.getY() - contentRectF.top;
        float x = touchX / contentRectF.width();
        float y = touchY / contentRectF.height();
        PointF relativeTouchPoint = new PointF(x, y);

        int action = event.getAction();
        // ANDing the raw action with its masked form equals the masked action, because the masked
        // bits are a subset of the raw action.
        int actionMasked = (action & event.getActionMasked());
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // A down that arrives while a stroke is already being tracked is ignored.
                if (trackingMotionEvent == null) {
                    trackingMotionEvent = event;
                    // Every callback dereferences onPaintCanvasListener, so it must be set before
                    // touches arrive.
                    onPaintCanvasListener.onPaintCanvasWhenTouchBegan(this, event, relativeTouchPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The checks read the stored starting event's last pointer. When they pass, the
                // stroke ends as not cancelled and tracking resets.
                if (trackingMotionEvent != null && trackingMotionEvent.getPointerCount() > 0 && trackingMotionEvent.getPointerId(trackingMotionEvent.getPointerCount() - 1) != -1){
                    onPaintCanvasListener.onPaintCanvasWhenTouchFinalized(this, event, relativeTouchPoint, false);
                    trackingMotionEvent = null;
                }
                break;
            // A second finger touching down ends the stroke the same way a system cancel does,
            // with isCancelled true.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                if (trackingMotionEvent != null && trackingMotionEvent.getPointerCount() > 0) {
                    onPaintCanvasListener.onPaintCanvasWhenTouchFinalized(this, event, relativeTouchPoint, true);
                    trackingMotionEvent = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are forwarded only while a stroke is being tracked.
                if (trackingMotionEvent != null && trackingMotionEvent.getPointerId(trackingMotionEvent.getPointerCount() - 1) != -1) {
                    onPaintCanvasListener.onPaintCanvasWhenTouchMoved(this, event, relativeTouchPoint);
                }
                break;
        }
    }
}
