/*
 * Holds one gesture's touch data: the current point, the begin point, the total distance and the
 * step since the last point. TrimmerGesture changes it in place and passes the same instance to
 * each listener callback.
 */
package com.privodex.ui.timeline.trimmer.model;

import com.privodex.ag.geometry.AGPointF;

public class TrimmerTouchPoints {

    /**
     * Each field holds whatever reference it was given, with no copy made. At DOWN, TrimmerGesture
     * passes one object as both point and began point.
     */
    private AGPointF mPoint;
    private AGPointF mBeganPoint;
    private AGPointF mDistance;
    private AGPointF mChangingDistance;

    public TrimmerTouchPoints() {
        mPoint = AGPointF.zero();
        mBeganPoint = AGPointF.zero();
        mDistance = AGPointF.zero();
        mChangingDistance = AGPointF.zero();
    }

    /**
     * Builds new point objects, so a snapshot keeps its values after TrimmerGesture resets or
     * replaces the source's points.
     */
    public TrimmerTouchPoints(TrimmerTouchPoints touchPoint) {
        mPoint = new AGPointF(touchPoint.mPoint);
        mBeganPoint = new AGPointF(touchPoint.mBeganPoint);
        mDistance = new AGPointF(touchPoint.mDistance);
        mChangingDistance = new AGPointF(touchPoint.mChangingDistance);
    }

    /**
     * Sets only point and began point; getDistance and getChangingDistance return null until they
     * are set.
     */
    public TrimmerTouchPoints(AGPointF point, AGPointF beganPoint) {
        mPoint = point;
        mBeganPoint = beganPoint;
    }

    public void setPoint(AGPointF point) {
        mPoint = point;
    }

    public AGPointF getPoint() {
        return mPoint;
    }

    public void setBeganPoint(AGPointF beganPoint) {
        mBeganPoint = beganPoint;
    }

    public AGPointF getBeganPoint() {
        return mBeganPoint;
    }

    public void setDistance(AGPointF distance) {
        mDistance = distance;
    }

    public AGPointF getDistance() {
        return mDistance;
    }

    public void setChangingDistance(AGPointF distance) {
        mChangingDistance = distance;
    }

    public AGPointF getChangingDistance() {
        return mChangingDistance;
    }
    /**
     * Assigns fresh zero points instead of changing the held ones, so point objects obtained
     * earlier through the getters keep their values.
     */
    public void reset() {
        mPoint = AGPointF.zero();
        mBeganPoint = AGPointF.zero();
        mDistance = AGPointF.zero();
        mChangingDistance = AGPointF.zero();
    }
}
