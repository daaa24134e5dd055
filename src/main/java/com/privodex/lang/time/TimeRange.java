/*
 * Describes an interval as a start Time plus a duration Time, both in microseconds, with the end
 * derived as start plus duration rather than stored. Each instance owns its two Time objects:
 * constructors and setters copy values in, and getStart and getDuration hand out clones, so
 * callers cannot change a range through a returned Time. A range counts as valid only while start
 * and duration are both non-negative; intersection, union, containment and ratio queries check
 * this first. toParsableString and the string constructor write and read a "start|#|duration" form
 * built from Time's numerator|denominator text.
 */
package com.privodex.lang.time;

public class TimeRange implements Cloneable {

    public static TimeRange zero() {
        return new TimeRange(Time.zero(), Time.zero());
    }

    public static TimeRange invalid() {
        // Both start and duration are set to INVALID here, whereas setInvalid leaves the duration
        // at zero.
        return new TimeRange(Time.INVALID, Time.INVALID);
    }

    public static TimeRange valueOf(long start, long duration) {
        return new TimeRange(start, duration);
    }

    public static TimeRange valueOf(double start, double duration) {
        return new TimeRange(start, duration);
    }

    public static TimeRange valueOf(Time start, Time duration) {
        return new TimeRange(start, duration);
    }

    public static TimeRange intersectRanges(TimeRange firstRange, TimeRange secondRange) {
        // The result starts as the default range (INVALID start, zero duration), so it stays
        // invalid when either input is invalid or the two do not overlap.
        TimeRange intersectedRange = new TimeRange();

        if (firstRange.isValid() && secondRange.isValid()) {
            boolean intersected = false;

            // The later start wins if it lies strictly before the other range's end, e.g. [2 s, 5
            // s] and [4 s, 9 s] start at 4 s; ranges that only touch, such as [0, 2] and [2, 3],
            // do not count as overlapping.
            if (firstRange.getStartValue() < secondRange.getStartValue()) {
                if (firstRange.getEndValue() > secondRange.getStartValue()) {
                    intersectedRange.setStart(secondRange.getStart());
                    intersected = true;
                }
            } else if (firstRange.getStartValue() > secondRange.getStartValue()) {
                if (firstRange.getStartValue() < secondRange.getEndValue()) {
                    intersectedRange.setStart(firstRange.getStart());
                    intersected = true;
                }
            } else {
                intersectedRange.setStart(firstRange.getStart());
                intersected = true;
            }

            // The start must be set before setEnd, which derives the duration from it; the earlier
            // end wins, so the example above ends at 5 s with a 1 s duration.
            if (intersected) {
                if (firstRange.getEndValue() < secondRange.getEndValue()) {
                    intersectedRange.setEnd(firstRange.getEnd());
                } else {
                    intersectedRange.setEnd(secondRange.getEnd());
                }
            } else {
                intersectedRange.setDuration(Time.zero());
            }
        }

        return intersectedRange;
    }

    public static TimeRange uniteRanges(TimeRange firstRange, TimeRange secondRange) {
        // Takes the earliest start and latest end, so any gap is filled in, e.g. [0 s, 1 s] and [5
        // s, 6 s] give [0 s, 6 s].
        TimeRange unitedRange = new TimeRange();

        if (firstRange.isValid() && secondRange.isValid()) {
            if (firstRange.getStartValue() < secondRange.getStartValue()) {
                unitedRange.setStart(firstRange.getStart());
            } else {
                unitedRange.setStart(secondRange.getStart());
            }

            if (firstRange.getEndValue() > secondRange.getEndValue()) {
                unitedRange.setEnd(firstRange.getEnd());
            } else {
                unitedRange.setEnd(secondRange.getEnd());
            }
        }

        return unitedRange;
    }

    public static TimeRange timeToTime(Time fromTime, Time toTime) {
        // Orders the two times, so the duration is their absolute difference and the argument
        // order does not matter.
        if (fromTime.getValue() < toTime.getValue()) {
            return new TimeRange(fromTime.getValue(), toTime.getValue() - fromTime.getValue());
        } else {
            return new TimeRange(toTime.getValue(), fromTime.getValue() - toTime.getValue());
        }
    }


    private Time mStart;
    private Time mDuration;

    public TimeRange() {
        mStart = new Time();
        mDuration = new Time(0l);
    }

    public TimeRange(Time start, Time duration) {
        mStart = new Time(start);
        mDuration = new Time(duration);
    }

    public TimeRange(long start, long duration) {
        mStart = new Time(start);
        mDuration = new Time(duration);
    }

    /**
     * Takes an end instead of a duration; the int argument only selects this overload. An end
     * before the start leaves a negative duration, which isValid rejects.
     */
    public TimeRange(long startValue, long endValue, int any) {
        mStart = new Time(startValue);
        mDuration = new Time(endValue - startValue);
    }

    public TimeRange(double start, double duration) {
        mStart = new Time(start);
        mDuration = new Time(duration);
    }

    public TimeRange(TimeRange timeRange) {
        mStart = new Time(timeRange.mStart);
        mDuration = new Time(timeRange.mDuration);
    }

    public TimeRange(String xmlString) {
        // Expects the toParsableString form, e.g. "2500000|1000000|#|1000000|1000000" for start
        // 2.5 s and duration 1 s; with fewer than two parts both fields stay null.
        String[] parsed = xmlString.split("\\|#\\|");
        if (parsed.length >= 2) {
            mStart = new Time(parsed[0]);
            mDuration = new Time(parsed[1]);
        }
    }

    @Override
    public TimeRange clone() {
        return new TimeRange(this);
    }

    public boolean isValid() {
        if (mStart.getValue() >= 0 && mDuration.getValue() >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public Time getStart() {
        return mStart.clone();
    }

    public long getStartValue() {
        return mStart.getValue();
    }

    public Time getDuration() {
        return mDuration.clone();
    }

    public long getDurationValue() {
        return mDuration.getValue();
    }

    public Time getEnd() {
        return mStart.add(mDuration);
    }

    public long getEndValue() {
        return getStartValue() + getDurationValue();
    }

    public Time getRelativeTime(Time time) {
        // Clamps the offset from start into [0, duration], e.g. for start 10 s and duration 5 s,
        // 12 s gives 2 s, 20 s gives 5 s and 8 s gives 0.
        if (time.isInvalid()) {
            return Time.invalid();
        }

        Time relativeTime = time.subtract(mStart);
        if (relativeTime.isNegative()) {
            return Time.zero();
        }

        if (relativeTime.getValue() > mDuration.getValue()) {
            return mDuration.clone();
        }

        return relativeTime;
    }

    public void set(TimeRange timeRange) {
        mStart.set(timeRange.mStart);
        mDuration.set(timeRange.mDuration);
    }

    public void setZero() {
        mStart.setZero();
        mDuration.setZero();
    }

    public void setInvalid() {
        mStart.setInvalid();
        mDuration.setZero();
    }

    public void setStart(Time start) {
        mStart.set(start);
    }

    public void setDuration(Time duration) {
        mDuration.set(duration);
    }

    public void setEnd(Time end) {
        // Call setStart first; an end before the start clamps the duration to zero rather than
        // making it negative.
        if (mStart.getValue() <= end.getValue()) {
            mDuration.setValue(end.getValue() - mStart.getValue());
        } else {
            mDuration.setValue(0l);
        }
    }

    public boolean contains(Time time) {
        return contains(time, true);
    }

    public boolean contains(Time time, boolean forwardOnly) {
        boolean contained = false;

        if (isValid()) {
            // forwardOnly includes the end point and false makes the range half-open, e.g. for [2
            // s, 5 s] the time 5 s is contained only when forwardOnly is true.
            if (forwardOnly) {
                if ((time.getValue() >= getStartValue()) && (time.getValue() <= getEndValue())) {
                    contained = true;
                }
            } else {
                if ((time.getValue() >= getStartValue()) && (time.getValue() < getEndValue())) {
                    contained = true;
                }
            }
        }

        return contained;
    }

    public boolean contains(TimeRange contained) {
        if (isValid()) {
            // Both ends are inclusive and the inner range's own validity is not checked.
            if ((contained.getStartValue() >= getStartValue()) && (contained.getEndValue() <= getEndValue())) {
                return true;
            }
        }

        return false;
    }

    public long getLower() {
        return getStartValue();
    }

    public long getUpper() {
        return getEndValue();
    }

    public double getRatio(Time time) {
        // Inside the range (end included) the ratio is the offset over the duration, e.g. 11 s in
        // a range starting at 10 s lasting 4 s gives 0.25; outside it is 0 before the start and 1
        // after.
        if (contains(time)) {
            Time relativeTime = time.subtract(mStart);
            return relativeTime.getSeconds() / mDuration.getSeconds();
        }

        if (time.getValue() < mStart.getValue()) {
            return 0.0d;

        } else {
            return 1.0d;
        }
    }

    public float getRatioF(Time time) {
        return (float)getRatio(time);
    }

    @Override
    public String toString() {
        return "TimeRange{" + "start=" + mStart + ", duration=" + mDuration + '}';
    }

    public String toParsableString() {
        return mStart.toXmlString() + "|#|" + mDuration.toXmlString();
    }

}
