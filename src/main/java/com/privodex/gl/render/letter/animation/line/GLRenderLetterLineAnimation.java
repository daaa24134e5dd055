package com.privodex.gl.render.letter.animation.line;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of line-level letter animations. Every line plays the animation's duration; line l starts
 * l line intervals after the offset (REVERSE starts the last line first). Interval and duration
 * are scaled by the speed multiplier, so the whole animation lasts duration + interval * lines,
 * as the animators' calculators count it.
 */
public class GLRenderLetterLineAnimation extends GLRenderLetterAnimation {

    // Interval
    protected double mDefaultInterval;
    protected Time mDefaultIntervalTime;

    // Time ranges for animation, one per line
    protected List<TimeRange> mTimeRanges;

    // Time range mode
    protected TimeRangeMode mTimeRangeMode;

    // MARK: initialize

    public GLRenderLetterLineAnimation(GLContext glContext, double defaultInterval) {
        super(glContext);

        mDefaultInterval = defaultInterval;
        mDefaultIntervalTime = new Time(defaultInterval);
        mTimeRangeMode = TimeRangeMode.NONE;
        mTimeRanges = new ArrayList<>();
    }

    public GLRenderLetterLineAnimation(GLRenderLetterAnimation letterAnimation) {
        super(letterAnimation);

        mTimeRangeMode = TimeRangeMode.NONE;
        mTimeRanges = new ArrayList<>();

        if (letterAnimation instanceof GLRenderLetterLineAnimation) {
            GLRenderLetterLineAnimation lineAnimation = (GLRenderLetterLineAnimation) letterAnimation;

            mDefaultInterval = lineAnimation.mDefaultInterval;
            mDefaultIntervalTime = lineAnimation.mDefaultIntervalTime;
            mTimeRangeMode = lineAnimation.mTimeRangeMode;
        } else {
            mDefaultIntervalTime = Time.zero();
        }
    }

    // MARK: getter

    protected int getAnimateLineCount() {
        return mAnimateObject != null ? mAnimateObject.getLineCount() : 0;
    }

    @Override
    public Time getNaturalDuration() {
        return mDuration.add(mDefaultIntervalTime.multiply(getAnimateLineCount())).multiply(getSpeedMultiplier());
    }

    public Time getNaturalIntervalTime() {
        return mDefaultIntervalTime.multiply(getSpeedMultiplier());
    }

    @Override
    public void setTimeRangeMode(TimeRangeMode mode) {
        mTimeRangeMode = mode;

        refreshTimeRanges();
    }

    // MARK: refresh

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        refreshTimeRanges();
    }

    protected void refreshTimeRanges() {

        // Cleared first, so ranges never pile up across refreshes.
        mTimeRanges.clear();

        int lineCount = getAnimateLineCount();
        Time intervalTime = getNaturalIntervalTime();
        Time lineDuration = mDuration.multiply(getSpeedMultiplier());

        for (int l = 0; l < lineCount; l++) {
            int order = mTimeRangeMode == TimeRangeMode.REVERSE ? lineCount - 1 - l : l;
            mTimeRanges.add(new TimeRange(mOffset.add(intervalTime.multiply(order)), lineDuration));
        }
    }

}
