/*
 * Draws a rounded scroll thumb near the right edge and lets the user drag it to scroll a list. The
 * owner sets the height and margins, pushes the list's scroll state in as a 0..1 ratio through
 * setThumbPositionRatio, and calls showAndHideAnimated to make the bar visible. A drag reports the
 * thumb's pixel offset along the track back through OnFastScrollChangeListener. thumbPosition is
 * the state shared by onDraw and onTouchEvent, and the dragging flag keeps hideRunnable from
 * fading the bar mid-drag.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GlobalResource;

/**
 * A draggable scroll thumb on the right edge of a list. The thumb moves over a track of the view
 * height minus the margins and the thumb; dragging it reports the thumb's offset on the track.
 * It fades out a while after each show.
 */
public class GalleryFastScrollBar extends View {

    public interface OnFastScrollChangeListener {
        /**
         * position is the thumb top's pixel offset along the track, from 0 to getTrackLength(),
         * not a ratio.
         */
        void onThumbChanged(GalleryFastScrollBar bar, float position);
    }

    private OnFastScrollChangeListener onFastScrollChangeListener;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumbRect = new RectF();

    private int viewHeight = 0;
    private int topBottomMargin = 0;
    private int rightMargin = 0;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Offset of the thumb's top below topBottomMargin, in pixels.
     */
    private float thumbPosition = 0;
    private boolean dragging = false;
    private float dragStartY;
    private float dragStartPosition;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // If a drag is still running when the delay ends, the bar stays visible; ACTION_UP or
            // ACTION_CANCEL then restarts the delay.
            if (!dragging) {
                animate().alpha(0).setDuration(300).start();
            }
        }
    };

    public GalleryFastScrollBar(Context context) {
        this(context, null);
    }

    public GalleryFastScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = GlobalResource.getPxInt(6, context);
        thumbHeight = GlobalResource.getPxInt(48, context);
        thumbPaint.setColor(Color.argb(160, 128, 128, 128));
        // Starts fully transparent until the first showAndHideAnimated.
        setAlpha(0);
    }

    public void setOnFastScrollChangeListener(OnFastScrollChangeListener listener) {
        this.onFastScrollChangeListener = listener;
    }

    public void setViewHeightAndMargin(int height, int topBottomMargin, int rightMargin) {
        this.viewHeight = height;
        this.topBottomMargin = topBottomMargin;
        this.rightMargin = rightMargin;
        requestLayout();
        invalidate();
    }

    // Length the thumb's top can travel.
    public int getTrackLength() {
        // A set viewHeight wins over the laid-out height; with height 1000, margin 20 and
        // thumbHeight 96 the track is 1000 - 40 - 96 = 864, and a view too short for the thumb
        // gives 0.
        int height = viewHeight > 0 ? viewHeight : getHeight();
        return Math.max(0, height - topBottomMargin * 2 - thumbHeight);
    }

    public void setThumbPositionRatio(float ratio) {
        // NaN or infinite ratios fall back to 0 and others are clamped to 0..1, so 0.5 on an 864
        // track puts the thumb top at 432.
        if (Float.isNaN(ratio) || Float.isInfinite(ratio)) ratio = 0;
        thumbPosition = Math.max(0, Math.min(1, ratio)) * getTrackLength();
        invalidate();
    }

    public void showAndHideAnimated(float second) {
        // Cancels both the pending hide and any running fade before showing, so each call restarts
        // the full delay instead of stacking timers.
        removeCallbacks(hideRunnable);
        animate().cancel();
        setAlpha(1);
        postDelayed(hideRunnable, (long) (second * 1000));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = viewHeight > 0 ? viewHeight : MeasureSpec.getSize(heightMeasureSpec);
        // Width is three thumb widths plus the right margin, giving a touch area wider than the
        // thumb itself.
        setMeasuredDimension(thumbWidth * 3 + rightMargin, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float right = getWidth() - rightMargin;
        float top = topBottomMargin + thumbPosition;
        thumbRect.set(right - thumbWidth, top, right, top + thumbHeight);
        // A corner radius of half the thumb width rounds both ends into a pill.
        canvas.drawRoundRect(thumbRect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getVisibility() != VISIBLE) return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float top = topBottomMargin + thumbPosition;
                // A press only starts a drag from half a thumb height above the thumb to half a
                // thumb height below it; returning false elsewhere lets the touch go to views
                // beneath, and the rest of that gesture is not delivered here.
                if (event.getY() < top - thumbHeight / 2f || event.getY() > top + thumbHeight * 1.5f) {
                    return false;
                }
                dragging = true;
                dragStartY = event.getY();
                dragStartPosition = thumbPosition;
                showAndHideAnimated(1.0f);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The thumb follows the finger's vertical travel from where the drag began,
                    // clamped to the track, so moving past either end pins it there.
                    thumbPosition = Math.max(0, Math.min(getTrackLength(), dragStartPosition + event.getY() - dragStartY));
                    invalidate();
                    if (onFastScrollChangeListener != null) {
                        onFastScrollChangeListener.onThumbChanged(this, thumbPosition);
                    }
                }
                // Moves that are not part of a drag are not consumed.
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                showAndHideAnimated(1.0f);
                return true;
        }
        return false;
    }
}
