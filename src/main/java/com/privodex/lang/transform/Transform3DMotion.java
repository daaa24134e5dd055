/*
 * Base for a time-driven transform effect. It holds a duration, an operation type saying whether
 * the effect spans the whole range or sits at its in or out end, and the size it works against. A
 * motion built with a base size starts with Time.max() as its duration and OVER_ALL as its type;
 * mTimeRange stays null until setTimeRange is called. Subclasses read these fields to turn a time
 * into the progress passed to getTransform3D(double).
 */
package com.privodex.lang.transform;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class Transform3DMotion implements Cloneable {

    /**
     * The progress helpers cut any duration down to the range's own duration, so this default
     * makes the effect span the whole range.
     */
    public Time defaultDuration() { return Time.max(); }
    public OperationType defaultOperationType() { return OperationType.OVER_ALL; }

    public static enum OperationType {
        OVER_ALL,
        IN,
        OUT;

        /**
         * 1 is IN, 2 is OUT, and any other code is OVER_ALL.
         */
        public static OperationType fromInt(int type) {
            if (type == 1) return IN;
            else if (type == 2) return OUT;
            else return OVER_ALL;
        }

        public int toInt() {
            if (this == IN) return 1;
            else if (this == OUT) return 2;
            else return 0;
        }
    }

    protected TimeRange mTimeRange;
    protected Time mDuration;
    protected OperationType mOperationType;
    protected AGSizeF mBaseSize;



    /**
     * Leaves every field null, so each must be set before the object is copied or evaluated.
     */
    public Transform3DMotion() { }

    public Transform3DMotion(AGSizeF baseSize) {
        mDuration = defaultDuration();
        mOperationType = defaultOperationType();
        mBaseSize = baseSize;
    }

    protected Transform3DMotion(Transform3DMotion motion) {
        mOperationType = OperationType.fromInt(motion.mOperationType.toInt());
        mDuration = motion.mDuration.clone();
        mTimeRange = motion.mTimeRange.clone();
        mBaseSize = motion.mBaseSize.clone();
    }

    @Override
    protected Transform3DMotion clone() throws CloneNotSupportedException {
        // Object.clone copies every field, including the enum; the three object references are
        // then replaced by their own clones.
        Transform3DMotion copy = (Transform3DMotion) super.clone();
        copy.mDuration = mDuration.clone();
        copy.mTimeRange = mTimeRange.clone();
        copy.mBaseSize = mBaseSize.clone();
        return copy;
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    public Time getDuration() {
        return mDuration;
    }

    public void setDuration(Time duration) {
        mDuration = duration;
    }

    /**
     * The base form returns identity for any progress; subclasses override it.
     */
    protected Transform3D getTransform3D(double absoluteProgress) {
        return Transform3D.identity();
    }

}
