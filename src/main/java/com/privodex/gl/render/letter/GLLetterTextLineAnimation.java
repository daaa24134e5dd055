/*
 * Base for text-line letter animations. It stores the per-letter interval both in seconds and as a
 * Time, sets the time range mode to none, and sets itself up through initDetails, which refreshes
 * the line size and then the time ranges. refreshAnimation repeats those two steps in the same
 * order. Because the constructor calls the overridable initDetails, a subclass's override runs
 * before that subclass's own constructor body has assigned its fields.
 */
package com.privodex.gl.render.letter;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;

public class GLLetterTextLineAnimation extends GLRenderLetterAnimation {

    // Text line size
    protected AGSizeF mTextLineSize;

    // Time ranges for animation
    protected ArrayList<TimeRange> mTimeRanges;

    // Interval
    protected float mDefaultInterval;
    protected Time mDefaultIntervalTime;

    // Time range mode
    protected GLRenderAnimation.GLTimeRangeMode mTimeRangeMode;

    // MARK: initialize

    protected GLLetterTextLineAnimation() {
        super();
    }

    public GLLetterTextLineAnimation(GLContext glContext, boolean isFrameBufferEnabled, float defaultInterval) {
        super(glContext);

        mDefaultInterval = defaultInterval;
        mDefaultIntervalTime = new Time(defaultInterval);
        mTimeRangeMode = GLRenderAnimation.GLTimeRangeMode.TIME_RANGE_NONE;

        initDetails();
    }

    /**
     * Copies the interval and mode from the source, which must be a GLLetterTextLineAnimation or
     * the cast throws. The Time object is shared rather than duplicated, and initDetails is not
     * run.
     */
    public GLLetterTextLineAnimation(GLRenderLetterAnimation letterAnimation) {
        super(letterAnimation);

        GLLetterTextLineAnimation textLineAnimation = (GLLetterTextLineAnimation)letterAnimation;

        mDefaultInterval = textLineAnimation.mDefaultInterval;
        mDefaultIntervalTime = textLineAnimation.mDefaultIntervalTime;
        mTimeRangeMode = textLineAnimation.mTimeRangeMode;
    }

    protected void initDetails() {
        refreshTextLineSize();

        refreshTimeRanges();
    }

    // MARK: getter

    @Override
    public Time getNaturalDuration() {
        return mDuration;
    }

    /**
     * Unlike getNaturalDuration, this scales mDuration by the current speed multiplier.
     */
    public Time defaultAnimationDuration() {
        return mDuration.multiply(getSpeedMultiplier());
    }

    // MARK: refresh

    @Override
    public void refreshAnimation() {
        refreshTextLineSize();

        refreshTimeRanges();
    }

    protected void refreshTimeRanges() {

        // A new list is made on each refresh, so ranges from an earlier refresh are dropped.
        mTimeRanges = new ArrayList<>();

        Time startGap = Time.zero();
        Time letterInterval = mDefaultIntervalTime.multiply(getSpeedMultiplier());

    }

    public void refreshTextLineSize() {

    }

}
