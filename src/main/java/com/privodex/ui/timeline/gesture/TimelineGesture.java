/*
 * Turns two-finger touch events into pinch callbacks (begin, scale, end) delivered on the main
 * thread. onTouchEvent measures the distance between the first two pointers on the calling thread,
 * then posts the state update to a private handler thread. The handler thread keeps the starting
 * distance, computes the scale factor as current over start, and posts listener calls back through
 * GlobalThread.runAsyncOnMain. A counter bumped around each begin and end lets an onScale that is
 * still queued be dropped, and mScaling allows only one onScale to wait on main at a time. A
 * separate ScaleGestureDetector path accumulates its own factor; destroy stops the handler thread.
 */
package com.privodex.ui.timeline.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.privodex.GlobalThread;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TimelineGesture {

    private WeakReference<View> refView;
    private OnListener mListener;

    private HandlerThread mScaleHandlerThread;
    private Handler mScaleHandler;
    /**
     * −1 marks that no pinch is in progress; after construction it is only touched on the handler
     * thread.
     */
    private double mDistanceBegan;
    private double mDistanceMoved;
    private final float SCALE_DELAY_SECONDS = 0.02f;
    private long mPressingTime;
    private int mPrimaryPointerId;
    private int mSecondaryPointerId;

    /**
     * True while an onScale is queued on main; set on the handler thread and cleared on main.
     */
    private AtomicBoolean mScaling = new AtomicBoolean(false);
    private AtomicInteger mScalingEventCount = new AtomicInteger(0);
    private double mScaleFactorFromBegin;

    /**
     * Volatile because the handler thread bumps it while main-thread lambdas compare it with the
     * value they captured.
     */
    private volatile int mScaleEventCount;

    // Main thread only: true from a posted event with two or more pointers until the first posted
    // event with fewer, which the handler thread then sees after the begin.
    private boolean mPinchPosted;

    public TimelineGesture(Context context) {

        mScaleHandlerThread = new HandlerThread(getClass().getName());
        mScaleHandlerThread.start();
        mScaleHandler = new Handler(mScaleHandlerThread.getLooper());
        mDistanceBegan = -1.0;
    }

    public void setView(View view) {
        this.refView = new WeakReference<>(view);
    }

    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent.PointerCoords pc0 = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords pc1 = new MotionEvent.PointerCoords();

        // With fewer than two pointers, pc0 and pc1 keep their zero defaults, so pointerDistance is 0;
        // it is only used when two pointers are present.
        int pointerCount = (event != null) ? event.getPointerCount() : 0;
        if (pointerCount >= 2) {
            event.getPointerCoords(0, pc0);
            event.getPointerCoords(1, pc1);
        }

        double pointerDistance = Math.sqrt(Math.pow(pc0.x - pc1.x, 2) + Math.pow(pc0.y - pc1.y, 2));

        // Returns true for every event with two or more pointers, and for the first event after
        // the pointer count falls below two.
        boolean scaling = (pointerCount >= 2 || mPinchPosted);
        if (pointerCount >= 2 || mPinchPosted) {
            mPinchPosted = (pointerCount >= 2);
            int finalPointerCount = pointerCount;
            int finalAction = (event != null) ? event.getAction() : -1;
            // All pinch state changes on the handler thread, which runs posts in order. The
            // event's action is read here, before onTouchEvent returns.
            mScaleHandler.post(() -> {
                if (finalPointerCount >= 2) {
                    mDistanceMoved = pointerDistance;
                    // The first two-pointer event sets the baseline. Example: fingers 200 px
                    // apart, later 300 px apart, give a factor of 1.5.
                    if (mDistanceBegan < 0.0) {
                        mDistanceBegan = pointerDistance;

                        // The bump here drops any onScale already queued. The bump on main after
                        // the callback also drops an onScale posted while this begin was still
                        // waiting.
                        bumpScaleEventCount();
                        GlobalThread.runAsyncOnMain(() -> {
                            if (mListener != null) {
                                mListener.onScaleBegin();
                            }
                            bumpScaleEventCount();
                        });
                    } else if (finalAction == MotionEvent.ACTION_CANCEL || finalAction == MotionEvent.ACTION_UP) {
                        double scaleFactor = mDistanceMoved / mDistanceBegan;
                        mDistanceBegan = -1.0;

                        bumpScaleEventCount();
                        GlobalThread.runAsyncOnMain(() -> {
                            if (mListener != null) {
                                mListener.onScaleEnd(scaleFactor);
                            }
                            bumpScaleEventCount();
                            mScaling.set(false);
                        });
                    } else {
                        double scaleFactor = mDistanceMoved / mDistanceBegan;
                        // Throttles the factor: while one onScale waits on main, further moves
                        // update mDistanceMoved but post nothing.
                        if (!mScaling.get()) {
                            mScaling.set(true);

                            final int i = bumpScaleEventCount();
                            GlobalThread.runAsyncOnMain(() -> {
                                // A begin or end posted later bumps mScaleEventCount, so this
                                // onScale is skipped. mScaling is cleared either way so later
                                // moves post again.
                                if (mScaleEventCount == i) {
                                    if (mListener != null) {
                                        mListener.onScale(scaleFactor, true);
                                    }
                                }
                                mScaling.set(false);
                            });
                        }
                    }
                } else {
                    // Dropping below two pointers ends the pinch only if one had begun, so a lone
                    // finger posts nothing.
                    if (mDistanceBegan >= 0.0) {
                        double scaleFactor = mDistanceMoved / mDistanceBegan;
                        mDistanceBegan = -1.0;

                        bumpScaleEventCount();
                        GlobalThread.runAsyncOnMain(() -> {
                            if (mListener != null) {
                                mListener.onScaleEnd(scaleFactor);
                            }
                            bumpScaleEventCount();
                            mScaling.set(false);
                        });
                    }
                }
            });
        }

        return scaling;
    }

    public void setListener(OnListener listener) {
        mListener = listener;
    }

    /**
     * Synchronized because both the handler thread and main-thread lambdas increment the counter.
     */
    private synchronized int bumpScaleEventCount() {
        return ++mScaleEventCount;
    }

    //region - custom

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Starts the detector path's cumulative factor at 1.0.
        mScaleFactorFromBegin = 1.0;

        GlobalThread.runAsyncOnMain(() -> {
            if (mListener != null) {
                mListener.onScaleBegin();
            }
        });

        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        // Folds the detector's last step into the total. Example: 1.0 × 1.2 reports 1.2.
        mScaleFactorFromBegin *= detector.getScaleFactor();
        int i = mScalingEventCount.get() + 1;
        mScalingEventCount.set(i);
        mScaling.set(false);

        double scaleFactor = mScaleFactorFromBegin;
        GlobalThread.runAsyncOnMain(() -> {
            if (mListener != null) {
                mListener.onScaleEnd(scaleFactor);
            }
        });
    }

    //endregion

    public void destroy() {
        // quitSafely lets posts already queued run and then stops the thread; the pinch state
        // updates posted after this point do not run.
        mScaleHandlerThread.quitSafely();
    }

    public interface OnListener {
        /**
         * Every call in this code passes true for startScroll.
         */
        void onScale(double scaleFactor, boolean startScroll);
        void onScaleBegin();
        void onScaleEnd(double scaleFactor);
    }

}
