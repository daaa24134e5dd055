/*
 * Hosts a FrameLayout whose size and margins are rewritten each time the content moves or
 * rescales. The Manager holds the content size, the canvas size and the transform. requestLayouts
 * asks the Manager for the measured content size and rect and writes them into contentLayout's
 * params. Size changes, setContentSize and each onZoomLayoutTransformChanged all end in
 * requestLayouts. Every touch goes first to the Manager, which reports back through the
 * OnTotalGestureListener methods here.
 */
package com.privodex.ui.zoom;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.zoom.control.Manager;
import com.privodex.ui.zoom.listener.OnZoomLayoutTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A pinch-zoom and pan area: its contentLayout holds the content (images) at the content size,
 * and the gesture Manager moves and scales it inside this layout. The touch listeners added here
 * get every touch; taps and long presses are left to subclasses.
 */
public class ZoomLayout extends FrameLayout implements Manager.OnTotalGestureListener {

    public static final float DEFAULT_MINIMUM_SCALE = 1.0f;
    public static final float DEFAULT_MAXIMUM_SCALE = 4.0f;

    public FrameLayout contentLayout;

    protected Manager mManager;
    /**
     * Starts at 1×1, so contentLayout and the Manager have a non-empty size before setContentSize
     * is called.
     */
    protected AGSize mContentSize = new AGSize(1, 1);

    protected final List<OnZoomLayoutTouchListener> mTouchListeners = new ArrayList<>();

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        // Clipping keeps content scaled beyond this layout's bounds from drawing outside it.
        setClipChildren(true);

        contentLayout = new FrameLayout(context);
        addView(contentLayout, new LayoutParams(mContentSize.width, mContentSize.height));

        mManager = new Manager(context, this, 1.0f, mContentSize, DEFAULT_MINIMUM_SCALE, DEFAULT_MAXIMUM_SCALE, DEFAULT_MINIMUM_SCALE, this, contentLayout);
    }

    public void addTouchListener(OnZoomLayoutTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public void setSingleTouchEnabled(boolean enabled) {
        mManager.setSingleTouchEnabled(enabled);
    }

    public void setContentSize(int width, int height) {
        mContentSize = new AGSize(width, height);
        mManager.setContentSize(mContentSize);
        requestLayouts();
    }

    /**
     * Places the content at the manager's current scale and centre.
     */
    public void requestLayouts() {
        // Before the first layout pass the size is zero, so this only requests a layout.
        // onSizeChanged posts requestLayouts again once a real size exists.
        if (getWidth() <= 0 || getHeight() <= 0) {
            requestLayout();
            return;
        }
        mManager.setCanvasSize(new AGSize(getWidth(), getHeight()));

        AGSize measuredSize = mManager.getMeasuredContentSize();
        AGRect rect = mManager.getContentRect(measuredSize.width, measuredSize.height);

        // These are the FrameLayout params set in init, so the content is placed by margins rather
        // than by translation; a rect at left 40, top 20 gives margins of 40 and 20.
        LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        params.width = measuredSize.width;
        params.height = measuredSize.height;
        params.leftMargin = rect.left();
        params.topMargin = rect.top();
        contentLayout.setLayoutParams(params);
    }

    /**
     * The content's rect in this layout's coordinates.
     */
    public RectF getContentParentRect() {
        LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        return new RectF(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than called directly, so the params change runs after the current layout
        // pass instead of inside it.
        post(this::requestLayouts);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mManager.relayOnTouchEvent(event);
        // Always returns true, so this layout keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    // Manager events

    @Override
    public void onZoomLayoutTouchEvent(MotionEvent event) {
        // Listeners run in the order they were added. There is no duplicate check, so a listener
        // added twice is called twice.
        for (OnZoomLayoutTouchListener listener : mTouchListeners) {
            listener.onZoomLayoutTouchEvent(event);
        }
    }

    @Override
    public void onZoomLayoutSingleTapUp(MotionEvent event) {
    }

    @Override
    public void onZoomLayoutSingleTapConfirmed(MotionEvent event) {
    }

    @Override
    public void onZoomLayoutDoubleTap(MotionEvent event) {
    }

    @Override
    public void onZoomLayoutLongPressDown(MotionEvent event) {
    }

    @Override
    public void onZoomLayoutLongPressUp(MotionEvent event) {
    }

    @Override
    public void onZoomLayoutTransformBegan() {
    }

    @Override
    public void onZoomLayoutTransformStayed() {
    }

    @Override
    public void onZoomLayoutTransformChanged(float scale, AGPointF center) {
        // The passed scale and centre are not used; requestLayouts reads the current transform
        // from the Manager instead.
        requestLayouts();
    }
}
