/*
 * Holds an addon's timing: a stored time range, a cached copy, an offset and a playback speed. It
 * converts between the stored duration and a natural duration scaled by 1/speed. Addons order by
 * start time.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class AddonBase extends ObjectBase implements Comparable, Cloneable {

    // Time
    protected TimeRange mTimeRange = TimeRange.zero();
    /**
     * cache fills this instance through set rather than replacing the reference.
     */
    protected TimeRange mCachedTimeRange = TimeRange.zero();

    protected Time mOffset = Time.invalid();
    /**
     * Boxed and null until a subclass assigns it; getSpeed and getSpeedRate unbox it.
     */
    protected Double mSpeed;

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public TimeRange getCachedTimeRange() {
        return mCachedTimeRange;
    }

    public void setStart(Time start) {
        mTimeRange.setStart(start);
    }

    public void setDuration(Time duration) {
        mTimeRange.setDuration(duration);
    }

    /**
     * Replaces the range object and resets the offset to its start. setStart and setDuration
     * change the range in place and leave the offset alone.
     */
    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
        setOffset(timeRange.getStart());
    }

    public void setOffset(Time offset) {

        mOffset = offset;
    }

    public Time getStart() {
        return mTimeRange.getStart();
    }

    public Time getDuration() {
        return mTimeRange.getDuration();
    }

    public Time getEnd() {
        return mTimeRange.getEnd();
    }

    public Time getOffset() {
        return mOffset;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public double getSpeedRate() {
        return 1.0 / mSpeed;
    }

    public Time getNaturalDuration() {
        // Stored duration times 1/speed; for example, 10 s at speed 2.0 gives a natural 5 s.
        return mTimeRange.getDuration().multiply(getSpeedRate());
    }

    public void setNaturalTimeRange(TimeRange naturalTimeRange) {

        // Inverse of getNaturalDuration: a natural 5 s at speed 2.0, divided by a rate of 0.5,
        // stores 10 s.
        Time duration = naturalTimeRange.getDuration().divide(getSpeedRate());
        setTimeRange(new TimeRange(naturalTimeRange.getStart(), duration));
    }

    public TimeRange getNaturalTimeRange() {

        return new TimeRange(mTimeRange.getStart(), getNaturalDuration());
    }

    public void cache() {

        mCachedTimeRange.set(mTimeRange);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    @Override
    public int compareTo(Object o) {

        // Objects that are not AddonBase compare as equal.
        if(o instanceof AddonBase) {

            return this.getStart().compareTo(((AddonBase) o).getStart());
        }

        return 0;
    }

}
