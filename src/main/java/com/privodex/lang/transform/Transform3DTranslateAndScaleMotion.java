/*
 * Zoom-and-pan motion: it moves a uniform scale and a position ratio linearly from a start
 * MotionValue to an end one as progress goes from 0 to 1. The MotionValue constructor first
 * rescales the pan along the longer side of baseSize by its aspect ratio. getTransform3D(Time)
 * then takes a front- or back-anchored progress from Transform3DMotionUtil, chosen by the
 * operation type, and builds the Transform3D from it. mTimeRange must be set through setTimeRange
 * before evaluating by time.
 */
package com.privodex.lang.transform;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.time.Time;

public class Transform3DTranslateAndScaleMotion extends Transform3DMotion {

    /**
     * Pairs a zoom factor with a position ratio; identity is zoom 1 at position (0, 0).
     */
    public static class MotionValue {
        public double zoomScale;
        public AGPointF positionRatio;

        public static MotionValue identity() {
            return new MotionValue(1.0, new AGPointF(0.0f, 0.0f));
        }

        public MotionValue(double zoomScale) {
            this.zoomScale = zoomScale;
            positionRatio = new AGPointF(0.0f, 0.0f);
        }

        public MotionValue(AGPointF positionRatio) {
            this.zoomScale = 1.0;
            this.positionRatio = positionRatio;
        }

        public MotionValue(double zoomScale, AGPointF positionRatio) {
            this.zoomScale = zoomScale;
            this.positionRatio = positionRatio;
        }
    }

    protected MotionValue mStart;
    protected MotionValue mEnd;

    public Transform3DTranslateAndScaleMotion(AGSizeF baseSize) {
        super(baseSize);
        mStart = MotionValue.identity();
        mEnd = MotionValue.identity();
    }

    /**
     * Zoom-only form: both positions are (0, 0), so the axis adjustment below changes nothing.
     */
    public Transform3DTranslateAndScaleMotion(float start, float end, AGSizeF baseSize) {
        this(new MotionValue(start), new MotionValue(end), baseSize);
    }

    /**
     * Pan-only form: both zooms are 1, so the same-zoom adjustment applies.
     */
    public Transform3DTranslateAndScaleMotion(AGPointF start, AGPointF end, AGSizeF baseSize) {
        this(new MotionValue(start), new MotionValue(end), baseSize);
    }

    /**
     * The start and end objects are kept, and their positionRatio points are modified in place, so
     * the caller's MotionValue and AGPointF instances change. At most one axis is adjusted: x if
     * it moves and the base is wider than tall, otherwise y if it moves and the base is taller
     * than wide. A square base, or movement only along the shorter side, leaves the positions as
     * given.
     */
    public Transform3DTranslateAndScaleMotion(MotionValue start, MotionValue end, AGSizeF baseSize) {
        this(baseSize);

        // 정확히 하나의 축에 대해서만 처리해야 함
        AGSizeF diff = new AGSizeF(Math.abs(end.positionRatio.x - start.positionRatio.x), Math.abs(end.positionRatio.y - start.positionRatio.y));
        if (start.zoomScale == end.zoomScale) {
            // Same zoom: keeps the midpoint and shrinks the half-span by the aspect ratio.
            // Example: base 200x100 (ratio 2) with x from 0 to 0.4 gives center 0.2 and add 0.1,
            // so x runs from 0.1 to 0.3.
            if ((diff.width > 0.0f) && (baseSize.width > baseSize.height)) {
                float baseRatio = baseSize.width / baseSize.height;
                float center = (end.positionRatio.x + start.positionRatio.x) / 2.0f;
                float add = (end.positionRatio.x - start.positionRatio.x) / 2.0f / baseRatio;
                start.positionRatio.x = center - add;
                end.positionRatio.x = center + add;
            }
            else if ((diff.height > 0.0f) && (baseSize.height > baseSize.width)) {
                float baseRatio = baseSize.height / baseSize.width;
                float center = (end.positionRatio.y + start.positionRatio.y) / 2.0f;
                float add = (end.positionRatio.y - start.positionRatio.y) / 2.0f / baseRatio;
                start.positionRatio.y = center - add;
                end.positionRatio.y = center + add;
            }
        }
        else {
            // Different zoom: start moves to the midpoint minus the shrunk half-span, and end
            // keeps the full original distance from it. With base 200x100 and x from 0 to 0.4,
            // center = 0.2 - 0.1 = 0.1, so x runs from 0.1 to 0.5.
            if ((diff.width > 0.0f) && (baseSize.width > baseSize.height)) {
                float baseRatio = baseSize.width / baseSize.height;
                float center = (end.positionRatio.x + start.positionRatio.x) / 2.0f - (end.positionRatio.x - start.positionRatio.x) / 2.0f / baseRatio;
                float diffCenter = (end.positionRatio.x - start.positionRatio.x);
                start.positionRatio.x = center;
                end.positionRatio.x = center + diffCenter;
            }
            else if ((diff.height > 0.0f) && (baseSize.height > baseSize.width)) {
                float baseRatio = baseSize.height / baseSize.width;
                float center = (end.positionRatio.y + start.positionRatio.y) / 2.0f - (end.positionRatio.y - start.positionRatio.y) / 2.0f / baseRatio;
                float diffCenter = (end.positionRatio.y - start.positionRatio.y);
                start.positionRatio.y = center;
                end.positionRatio.y = center + diffCenter;
            }
        }

        mStart = start;
        mEnd = end;
    }

    public Transform3D getTransform3D(Time time) {
        // IN and OVER_ALL count progress from the range start and OUT counts it up to the range
        // end; both clamp progress to 0..1.
        if ((mOperationType == OperationType.IN) || (mOperationType == OperationType.OVER_ALL)) {
            return getTransform3D(Transform3DMotionUtil.progressFront(time, mTimeRange, mDuration));
        }
        else {
            return getTransform3D(Transform3DMotionUtil.progressBack(time, mTimeRange, mDuration));
        }
    }

    @Override
    protected Transform3D getTransform3D(double effectProgress) {
        Transform3D transform = Transform3D.identity();

        double zoomScale = (mEnd.zoomScale - mStart.zoomScale) * effectProgress + mStart.zoomScale;
        double positionX = (mEnd.positionRatio.x - mStart.positionRatio.x) * effectProgress + mStart.positionRatio.x;
        double positionY = (mEnd.positionRatio.y - mStart.positionRatio.y) * effectProgress + mStart.positionRatio.y;

        transform.scale = new Transform3D.Scale(zoomScale, zoomScale, 1.0);
        transform.translate = new Transform3D.Translate(positionX, positionY, 0.0);

        return transform;
    }
}
