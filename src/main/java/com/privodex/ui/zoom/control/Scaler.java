/*
 * Interpolates a scale and a point from their start values to their final values over
 * DEFAULT_DURATION milliseconds, along a decelerating curve, timed with SystemClock.uptimeMillis.
 * scale copies both points and marks the animation as running. Each computeScale call recomputes
 * the current values from the elapsed time, and getCurrScale and getCurrPoint read the result.
 * forceFinished stops the updates without moving the current values to the final ones.
 */
package com.privodex.ui.zoom.control;

import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.privodex.ag.geometry.AGPointF;

/**
 * Animates a scale and a centre point together, like a Scroller does for offsets: start with
 * scale, then poll computeScale until it returns false.
 */
public class Scaler {

    public static final int DEFAULT_DURATION = 250;

    private final Interpolator mInterpolator = new DecelerateInterpolator();

    private float mStartScale;
    private float mFinalScale;
    private float mCurrScale;
    private AGPointF mStartPoint = new AGPointF();
    private AGPointF mFinalPoint = new AGPointF();
    private AGPointF mCurrPoint = new AGPointF();

    private long mStartTime;
    private int mDuration = DEFAULT_DURATION;
    private boolean mFinished = true;

    /**
     * The points are copied, so later changes to the caller's objects do not alter the animation.
     * Calling this again mid-animation restarts from the new start values.
     */
    public void scale(float startScale, float finalScale, AGPointF startPoint, AGPointF finalPoint) {
        mStartScale = startScale;
        mFinalScale = finalScale;
        mCurrScale = startScale;
        mStartPoint = new AGPointF(startPoint.x, startPoint.y);
        mFinalPoint = new AGPointF(finalPoint.x, finalPoint.y);
        mCurrPoint = new AGPointF(startPoint.x, startPoint.y);
        mStartTime = SystemClock.uptimeMillis();
        mFinished = false;
    }

    /**
     * Returns true while the animation is not yet at its end; the current values are then
     * updated.
     */
    public boolean computeScale() {
        if (mFinished) {
            return false;
        }

        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        // Once the duration has passed, the final values are set exactly and true is returned one
        // last time, so the caller applies the end state before the next call returns false.
        if (elapsed >= mDuration) {
            mCurrScale = mFinalScale;
            mCurrPoint = new AGPointF(mFinalPoint.x, mFinalPoint.y);
            mFinished = true;
            return true;
        }

        // For example, with start 1.0, final 2.0 and 125 ms elapsed of 250, the input is 0.5.
        // DecelerateInterpolator's default curve 1-(1-t)^2 gives 0.75, so the scale becomes 1.75.
        float ratio = mInterpolator.getInterpolation(elapsed / (float) mDuration);
        mCurrScale = mStartScale + (mFinalScale - mStartScale) * ratio;
        mCurrPoint = new AGPointF(mStartPoint.x + (mFinalPoint.x - mStartPoint.x) * ratio,
                mStartPoint.y + (mFinalPoint.y - mStartPoint.y) * ratio);
        return true;
    }

    /**
     * Passing true freezes the current values. Passing false makes computeScale resume, timed from
     * the original start time.
     */
    public void forceFinished(boolean finished) {
        mFinished = finished;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public float getCurrScale() {
        return mCurrScale;
    }

    public AGPointF getCurrPoint() {
        return mCurrPoint;
    }

    public float getFinalScale() {
        return mFinalScale;
    }

    public AGPointF getFinalPoint() {
        return mFinalPoint;
    }
}
