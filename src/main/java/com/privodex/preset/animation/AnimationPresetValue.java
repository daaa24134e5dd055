/*
 * Pairs an animation preset item with a duration and writes it to and reads it from a string
 * holding the base64-encoded item and the duration. Several methods relate the duration to a
 * project time range, either as a slider fraction or as a duration capped at the project length.
 * Copies share the item reference.
 */
package com.privodex.preset.animation;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.util.StringUtil;

public class AnimationPresetValue implements ParsableInitString, ParsableToString, Cloneable {

    /**
     * Shared with copies and updates, never duplicated.
     */
    private AnimationPresetItem mItem;
    private Time mDuration;

    public static AnimationPresetValue value(AnimationPresetValue value) {
        return new AnimationPresetValue(value);
    }

    public static AnimationPresetValue value(AnimationPresetItem item) {
        // The default duration is Time.max(), which the range-based methods then cap to the
        // project length.
        return value(item, Time.max());
    }

    public static AnimationPresetValue value(AnimationPresetItem item, Time duration) {
        AnimationPresetValue value = new AnimationPresetValue();
        value.setItem(item);
        value.setDuration(new Time(duration));
        return value;
    }

    public AnimationPresetValue() { }

    public AnimationPresetValue(String parsableString) {
        initParsable(parsableString);
    }

    public AnimationPresetValue(AnimationPresetValue value) {
        mItem = value.getItem(); // reference item
        mDuration = value.getDuration();
    }

    @Override
    protected AnimationPresetValue clone() {
        return new AnimationPresetValue(this);
    }

    public AnimationPresetItem getItem() {
        return mItem;
    }

    public void setItem(AnimationPresetItem item) {
        this.mItem = item;
    }

    public Time getDuration() {
        // Returns a new Time each call, so callers cannot change the stored duration through it.
        return new Time(mDuration);
    }

    public void setDuration(Time duration) {
        mDuration = duration;
    }

    ///  CUSTOM METHODS

    protected double getSliderValue(TimeRange projectTimeRange) {
        // Duration over project length, capped at 1. For example, 2s in an 8s project gives 0.25,
        // and 10s gives 1.0; a zero-length project gives 0/0, which is NaN.
        double refTime = Time.secondsFrom(mDuration.getValue());
        double totalTime = Time.secondsFrom(projectTimeRange.getDurationValue());

        if (refTime > totalTime) {
            refTime = totalTime;
        }

        return refTime / totalTime;
    }

    protected Time getTime(float sliderValue, TimeRange projectTimeRange) {
        double totalTime = Time.secondsFrom(projectTimeRange.getDurationValue());
        // Inverse of the slider fraction, cut to whole seconds by the long cast. For example, 0.3
        // of a 10.5s project is 3.15, stored as 3s.
        return new Time((long) (totalTime * sliderValue), Time.Type.SEC);
    }

    protected Time getNaturalDuration(TimeRange projectTimeRange) {
        double totalSeconds = Time.secondsFrom(projectTimeRange.getDurationValue());
        double durationSeconds = Time.secondsFrom(mDuration.getValue());

        if (durationSeconds > totalSeconds) {
            durationSeconds = totalSeconds;
        }

        // Capped like the slider value and cut to whole seconds; getNaturalDurationWithTimeRange
        // passes the capped seconds as a double and keeps the fraction.
        return new Time((long) durationSeconds, Time.Type.SEC);
    }

    public Time getNaturalDurationWithTimeRange(TimeRange projectTimeRange) {
        double totalSeconds = Time.secondsFrom(projectTimeRange.getDurationValue());
        double durationSeconds = Time.secondsFrom(mDuration.getValue());

        if (durationSeconds > totalSeconds) {
            durationSeconds = totalSeconds;
        }

        return new Time(durationSeconds);
    }

    public void update(AnimationPresetValue value) {
        mItem = value.getItem(); // reference item
        mDuration = value.getDuration();
    }



    ///  OTHERS

    @Override
    public void initParsable(String parsableString) {
        String itemString, durationString;
        int startIdx, endIdx;

        // The offsets 13 and 10 skip the "item-base64='" and "duration='" prefixes written by
        // toParsableString; the item ends at the first quote followed by a space.
        startIdx = parsableString.indexOf("item-base64='") + 13;
        endIdx = parsableString.indexOf("' ");
        itemString = parsableString.substring(startIdx, endIdx);

        // The decoded text has the form type='in' name='Zoom In', so the name runs from "name='"
        // to its last quote.
        itemString = StringUtil.getDecodedString(itemString);

        // The item is looked up by its animation name.
        String parsingName;
        startIdx = itemString.indexOf("name='") + 6;
        endIdx = itemString.lastIndexOf("'");
        parsingName = itemString.substring(startIdx, endIdx);

        // The lookup ignores case and yields null when no loaded preset has that name.
        mItem = AnimationPresetData.data().getItem(parsingName);

        startIdx = parsableString.indexOf("duration='") + 10;
        // The duration runs from its prefix to the string's final quote, which toParsableString
        // writes last.
        endIdx = parsableString.lastIndexOf("'");
        durationString = parsableString.substring(startIdx, endIdx);

        mDuration = new Time(durationString);
    }

    @Override
    public String toString() {
        return "AnimationPresetValue{" +
                "mItem=" + mItem +
                ", mDuration=" + mDuration +
                '}';
    }

    @Override
    public String toParsableString() {
        // Base64 encoding keeps the quotes inside the item text from clashing with the
        // quote-delimited fields that initParsable splits on.
        String stringData = "item-base64='" + StringUtil.getEncodedString(mItem.toParsableString()) + "' " + "duration='" + mDuration.toXmlString() + "'";

        return stringData;
    }
}
