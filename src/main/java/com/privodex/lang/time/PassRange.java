/*
 * Holds up to two time ranges plus a count of how many are in use. When two ranges are given,
 * overlapping ones are merged into one and disjoint ones are stored earlier-first, so the primary
 * precedes the secondary. The string written by toParsableString, with primary and secondary
 * separated by |:|, is the form valueOf(String) reads back, and the count is rebuilt from range
 * validity. Helpers trim an edit range against the stored ranges and shift the secondary back by
 * the primary's length.
 */
package com.privodex.lang.time;

import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

import java.util.List;

public class PassRange implements Cloneable, ParsableInitMap, ParsableToString {

    private TimeRange mPrimaryRange;
    private TimeRange mSecondaryRange;
    private int mRangeCount;

    /**
     * Only the first two entries are used, and an empty list yields null.
     */
    static public PassRange valueOf(List<TimeRange> ranges) {
        
        if (ranges.size() == 1) {
            return valueOf(ranges.get(0));
        }
        else if (ranges.size() > 1) {
            return valueOf(ranges.get(0), ranges.get(1));
        }

        return null;
    }

    static public PassRange valueOf(TimeRange timeRange) {
        
        PassRange passTimeRange = new PassRange();
        
        passTimeRange.setPrimaryRange(timeRange);
        passTimeRange.setRangeCount(1);

        return passTimeRange;
    }

    static public PassRange valueOf(Time time1, Time time2) {

        PassRange passTimeRange = new PassRange();

        // Unlike the TimeRange pair overload, no ordering or overlap check is made; each range
        // pairs the given time with Time.zero().
        passTimeRange.setPrimaryRange(new TimeRange(time1, Time.zero()));
        passTimeRange.setSecondaryRange(new TimeRange(time2, Time.zero()));
        passTimeRange.setRangeCount(2);

        return passTimeRange;
    }

    static public PassRange valueOf(TimeRange timeRange1, TimeRange timeRange2) {

        PassRange passTimeRange = new PassRange();

        TimeRange intersectRange = TimeRange.intersectRanges(timeRange1, timeRange2);

        // A zero-length intersection means the ranges do not overlap, so both are kept with the
        // earlier start as primary; for example, starts 10 and 2 put the range starting at 2
        // first, and equal starts make timeRange2 primary. Any overlap instead merges them through
        // uniteRanges into one range with count 1.
        if (intersectRange.getDurationValue() == 0) {

            if (timeRange1.getStartValue() < timeRange2.getStartValue()) {
                passTimeRange.setPrimaryRange(timeRange1);
                passTimeRange.setSecondaryRange(timeRange2);
            }
            else {
                passTimeRange.setPrimaryRange(timeRange2);
                passTimeRange.setSecondaryRange(timeRange1);
            }

            passTimeRange.setRangeCount(2);
        }
        else {

            TimeRange uniteRange = TimeRange.uniteRanges(timeRange1, timeRange2);

            passTimeRange.setPrimaryRange(uniteRange);
            passTimeRange.setRangeCount(1);
        }

        return passTimeRange;
    }

    static public PassRange valueOf(String rangeString) {
        
        // The separator is escaped because split takes a regex. The input must contain it, or
        // rangeStrings[1] throws. split also drops a trailing empty part, so the text after the
        // separator must not be empty.
        String[] rangeStrings = rangeString.split("\\|:\\|");

        String startRangeString = rangeStrings[0];
        String endRangeString = rangeStrings[1];

        TimeRange primaryRange = new TimeRange(startRangeString);
        TimeRange secondaryRange = new TimeRange(endRangeString);

        PassRange passTimeRange = new PassRange();

        passTimeRange.setPrimaryRange(primaryRange);
        passTimeRange.setSecondaryRange(secondaryRange);

        // The count is not stored in the string but rebuilt as the number of valid parts; for
        // example, a valid primary and an invalid secondary give 1.
        int rangeCount = 0;
        if (primaryRange.isValid()) {
            rangeCount++;
        }
        if (secondaryRange.isValid()) {
            rangeCount++;
        }

        passTimeRange.setRangeCount(rangeCount);

        return passTimeRange;
    }

    /**
     * Starts with zero ranges and count 0, so the setters, which call set on the held ranges, have
     * objects to work on.
     */
    public PassRange() {
        mPrimaryRange = TimeRange.zero();
        mSecondaryRange = TimeRange.zero();
        mRangeCount = 0;
    }

    public PassRange(PassRange passRange) {
        init(passRange);
    }
    
    private void init(PassRange passRange) {
        
        // A null source gives default ranges and count 0 instead of throwing.
        if (passRange != null) {
            mPrimaryRange = new TimeRange(passRange.mPrimaryRange);
            mSecondaryRange = new TimeRange(passRange.mSecondaryRange);
            mRangeCount = passRange.mRangeCount;
        }
        else {
            mPrimaryRange = new TimeRange();
            mSecondaryRange = new TimeRange();
            mRangeCount = 0;
        }
        
    }

    @Override
    public PassRange clone() {
        // Builds a fresh instance, then replaces both of its ranges with the results of clone() on
        // this instance's ranges.
        PassRange passRange = new PassRange();
        
        passRange.mPrimaryRange = mPrimaryRange.clone();
        passRange.mSecondaryRange = mSecondaryRange.clone();
        passRange.mRangeCount = mRangeCount;

        return passRange;
    }
    
    public void set(PassRange passRange) {
        set(passRange.mPrimaryRange, passRange.mSecondaryRange, passRange.mRangeCount);
    }

    /**
     * Calls set on the held ranges rather than reassigning the fields. The count is taken as given
     * and is not checked against range validity.
     */
    public void set(TimeRange primaryRange, TimeRange secondaryRange, int rangeCount) {

        mPrimaryRange.set(primaryRange);
        mSecondaryRange.set(secondaryRange);
        mRangeCount = rangeCount;

    }

    public TimeRange getPrimaryRange() {
        // Callers receive a new TimeRange built from the field, not the field itself.
        return new TimeRange(mPrimaryRange);
    }

    public void setPrimaryRange(TimeRange timeRange) {
        mPrimaryRange.set(timeRange);
    }

    public TimeRange getSecondaryRange() {
        return new TimeRange(mSecondaryRange);
    }

    public void setSecondaryRange(TimeRange timeRange) {
        mSecondaryRange.set(timeRange);
    }
    
    public TimeRange getSecondaryRangeForRemove() {
        
        // Moves the secondary start back by the primary's length and keeps the secondary's
        // duration. For example, a primary of length 4 and a secondary starting at 10 with length
        // 3 give start 6 and length 3.
        return TimeRange.valueOf(mSecondaryRange.getStartValue() - mPrimaryRange.getDurationValue(),
                mSecondaryRange.getDurationValue());

    }

    public int getRangeCount() {
        return mRangeCount;
    }

    public void setRangeCount(int rangeCount) {
        mRangeCount = rangeCount;
    }

    public TimeRange getPassedFrontBackRange(TimeRange editTimeRange) {
        
        Time start = editTimeRange.getStart();
        Time end = editTimeRange.getEnd();

        // Raw values are compared. An edit range that starts exactly at the primary start begins
        // instead at the primary end, and one that ends exactly at the secondary end stops at the
        // secondary start. For example, primary 0 to 5, secondary 20 to 30 and edit 0 to 30 give 5
        // to 20.
        if (isPrimaryRangeValid() && start.getValue() == getPrimaryRange().getStart().getValue()) {
            start = getPrimaryRange().getEnd();
        }

        if (isSecondaryRangeValid() && end.getValue() == getSecondaryRange().getEnd().getValue()) {
            end = getSecondaryRange().getStart();
        }

        return TimeRange.timeToTime(start, end);
    }

    public boolean hasPrimaryRange() {
        return mPrimaryRange != null;
    }

    public boolean isPrimaryRangeValid() {
        if (hasPrimaryRange()) {
            return mPrimaryRange.isValid();
        }

        return false;
    }

    public boolean hasSecondaryRange() {
        return mSecondaryRange != null;
    }

    public boolean isSecondaryRangeValid() {
        if (hasSecondaryRange()) {
            return mSecondaryRange.isValid();
        }

        return false;
    }

    @Override
    public String toString() {
        return "PassRange{" +
                "mPrimaryRange=" + mPrimaryRange +
                ", mSecondaryRange=" + mSecondaryRange +
                ", mRangeCount=" + mRangeCount +
                '}';
    }

    //
    // ParsableInitMap
    //

    public PassRange(OptionMap optionMap) {
        initParsable(ParsableMap.getMap(optionMap));
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {
    }

    @Override
    public String toParsableString() {

        // Only the two ranges are written, because valueOf(String) recomputes the count when
        // parsing.
        return String.format("%s|:|%s", mPrimaryRange.toParsableString(), mSecondaryRange.toParsableString());
    }

}
