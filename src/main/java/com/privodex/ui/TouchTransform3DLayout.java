/*
 * Turns the touch stream on this layout into per-event translate, scale and rotation deltas.
 * onTouchEvent compares the first one or two pointers of each event with those of the previous
 * event, builds a sample transform, folds it into a running total, and passes both to the listener
 * with a gesture phase. State is carried between calls in the pointer count and the pointer lists,
 * and a change in finger count clears that history so the next sample starts fresh. A gesture
 * opens with ACTION_DOWN, which creates the running total that later events combine into.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.privodex.lang.transform.Transform3D;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;
import java.util.List;

public class TouchTransform3DLayout extends RefConstraintLayout {

    /**
     * Optional; its size is attached only to the transforms handed to the listener.
     */
    public interface CanvasSizeAdapter {
        Transform3D.Size getCanvasSize();
    }

    /**
     * UNKNOWN covers actions not mapped in onTouchEvent; RESET replaces any non-down phase on an
     * event where the finger count changed.
     */
    public enum Event {
        BEGAN, RESET, CHANGED, ENDED, CANCELLED, UNKNOWN
    }

    /**
     * total is a clone of the running total, so changing it does not affect later accumulation.
     */
    public interface OnEventListener {
        void onTouchTransform3D(TouchTransform3DLayout touchView, Event event, Transform3D sample, Transform3D total);
    }

    /**
     * Running total since the last BEGAN, replaced by the combine result on each event.
     */
    Transform3D mTotalTransform;
    /**
     * Gets a copy of every sample after the listener call; nothing in this class clears it.
     */
    List<Transform3D> mTransformList;
    /**
     * Pointer count of the previous event; forced to 0 after ENDED or CANCELLED so the next down
     * always counts as a change.
     */
    int mPointerCount;

    List<Pointers> mCurrentPointersList;
    /**
     * The last entry is the baseline that the next event's pointers are measured against.
     */
    List<Pointers> mHistoricalPointersList;
    Pointers mStandardPointers;

    CanvasSizeAdapter mCanvasSizeAdapter;
    OnEventListener mOnEventListener;

    public TouchTransform3DLayout(Context context) {
        super(context, null);
    }

    public TouchTransform3DLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchTransform3DLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // List.
        mTransformList = new ArrayList<Transform3D>();
        mCurrentPointersList = new ArrayList<Pointers>();
        mHistoricalPointersList = new ArrayList<Pointers>();
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public void setCanvasSizeAdapter(CanvasSizeAdapter canvasSizeAdapter) {
        mCanvasSizeAdapter = canvasSizeAdapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Fields not set below keep their Transform3D defaults, such as scale and angle in the
        // one-finger case.
        Transform3D sampleTransform = new Transform3D();

        // Pointer state.
        int pointerCount = event.getPointerCount();
        boolean pointerCountChanged = false;
        if (mPointerCount != pointerCount) {
            mPointerCount = pointerCount;
            pointerCountChanged = true;
        }

        // Clear previous pointers.
        if (pointerCountChanged) {
            // Dropping history makes this event its own baseline, so a finger landing or lifting
            // yields a zero delta instead of a jump between different finger sets.
            mCurrentPointersList.clear();
            mHistoricalPointersList.clear();
        }

        // Touch event.
        int action = event.getAction() & event.getActionMasked();
        Event touchEvent;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchEvent = Event.BEGAN;
                break;
            case MotionEvent.ACTION_MOVE:
                touchEvent = Event.CHANGED;
                break;
            case MotionEvent.ACTION_UP:
                touchEvent = Event.ENDED;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchEvent = Event.CANCELLED;
                break;
            default:
                touchEvent = Event.UNKNOWN;
        }

        // A second finger landing maps to UNKNOWN above but changes the count, so it is reported
        // as RESET.
        if (touchEvent != Event.BEGAN && pointerCountChanged)
            touchEvent = Event.RESET;

        // A new gesture starts a new total and discards every stored pointer.
        if (touchEvent == Event.BEGAN) {
            mTotalTransform = new Transform3D();
            mCurrentPointersList.clear();
            mHistoricalPointersList.clear();
        }

        // Current pointers.
        Pointers currentPointers = new Pointers();
        // Only the first two pointers are stored; with three or more fingers the extra ones are
        // ignored.
        for (int i = 0; i < mPointerCount; i++) {

            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, coords);

            if (i == 0)
                currentPointers.primary = coords;
            else if (i == 1)
                currentPointers.secondary = coords;
        }

        mCurrentPointersList.add(currentPointers);

        // Historical pointers
        Pointers historicalPointers;
        // With empty history (gesture start or just after a count change) the baseline is the
        // current pointers, so the delta is zero.
        if (mHistoricalPointersList.size() > 0) {
            historicalPointers = mHistoricalPointersList.get(mHistoricalPointersList.size() - 1);
        } else {
            historicalPointers = currentPointers;
        }

        mHistoricalPointersList.add(currentPointers);

        // One finger is a pure pan: moving from (100,200) to (110,195) gives translate (10,-5).
        if (mPointerCount == 1) {
            sampleTransform.translate.x = currentPointers.primary.x - historicalPointers.primary.x;
            sampleTransform.translate.y = currentPointers.primary.y - historicalPointers.primary.y;

        } else {

            MotionEvent.PointerCoords currentPrimary = currentPointers.primary;
            MotionEvent.PointerCoords currentSecondary = currentPointers.secondary;

            MotionEvent.PointerCoords historicalPrimary = historicalPointers.primary;
            MotionEvent.PointerCoords historicalSecondary = historicalPointers.secondary;

            // Midpoint, distance and atan2 angle in radians of the pair; e.g. fingers
            // (0,0),(100,0) then (0,0),(200,0) give translate (50,0) from midpoints (50,0) to
            // (100,0), scale 2 from distance 100 to 200, and angle 0.
            double currentCenterX = (currentPrimary.x + currentSecondary.x) / 2.0;
            double currentCenterY = (currentPrimary.y + currentSecondary.y) / 2.0;
            double historicalCenterX = (historicalPrimary.x + historicalSecondary.x) / 2.0;
            double historicalCenterY = (historicalPrimary.y + historicalSecondary.y) / 2.0;

            double currentSize = Math.sqrt(Math.pow(currentPrimary.x - currentSecondary.x, 2) + Math.pow(currentPrimary.y - currentSecondary.y, 2));
            double historicalSize = Math.sqrt(Math.pow(historicalPrimary.x - historicalSecondary.x, 2) + Math.pow(historicalPrimary.y - historicalSecondary.y, 2));

            double currentAngle = Math.atan2(currentPrimary.y - currentSecondary.y, currentPrimary.x - currentSecondary.x);
            double historicalAngle = Math.atan2(historicalPrimary.y - historicalSecondary.y, historicalPrimary.x - historicalSecondary.x);

            sampleTransform.translate.x = currentCenterX - historicalCenterX;
            sampleTransform.translate.y = currentCenterY - historicalCenterY;

            // Scale is uniform: both axes get the ratio of finger distances.
            sampleTransform.scale.sx = sampleTransform.scale.sy = currentSize / historicalSize;
            sampleTransform.angle.a = currentAngle - historicalAngle;
        }

        // Builds on the total created at BEGAN.
        mTotalTransform = mTotalTransform.combine(sampleTransform);

        if (pointerCountChanged)
            mStandardPointers = new Pointers(currentPointers);

        // Canvas size goes only onto the copies the listener sees, not onto mTotalTransform.
        Transform3D totalTransform = mTotalTransform.clone();
        if (mCanvasSizeAdapter != null) {
            sampleTransform.canvasSize = mCanvasSizeAdapter.getCanvasSize();
            totalTransform.canvasSize = mCanvasSizeAdapter.getCanvasSize();
        }

        if (mOnEventListener != null) {
            mOnEventListener.onTouchTransform3D(this, touchEvent, sampleTransform, totalTransform);
        }

        mTransformList.add(sampleTransform.clone());

        // Zeroing the count makes the next event, even with one finger, register as a count
        // change.
        if (touchEvent == Event.ENDED || touchEvent == Event.CANCELLED)
            mPointerCount = 0;

        // Consuming every event keeps the moves and the up of the gesture coming to this view.
        return true;
    }

    /**
     * Snapshot of the first two pointers of one event; an unused slot keeps default coordinates.
     */
    class Pointers {

        public MotionEvent.PointerCoords primary;
        public MotionEvent.PointerCoords secondary;

        public Pointers() {
            primary = new MotionEvent.PointerCoords();
            secondary = new MotionEvent.PointerCoords();
        }

        /**
         * Copies both coordinate objects so later edits to ref do not show up here.
         */
        public Pointers(Pointers ref) {
            this.primary = new MotionEvent.PointerCoords(ref.primary);
            this.secondary = new MotionEvent.PointerCoords(ref.secondary);
        }

    }

}
