package com.privodex.gl.render.letter.animation.item;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of item (letter) animations. Items are taken in line, word, item order across the whole
 * text; item k starts k item intervals after the offset and plays the animation's duration. The
 * whole animation lasts duration + interval * (items - 1), scaled by the speed multiplier.
 */
public class GLRenderLetterItemAnimation extends GLRenderLetterAnimation {

    protected double mDefaultItemInterval;
    protected Time mDefaultItemIntervalTime;

    // One range per item, in flattened order
    protected List<TimeRange> mTimeRanges;

    public GLRenderLetterItemAnimation(GLContext context, double defaultItemInterval) {
        super(context);

        mDefaultItemInterval = defaultItemInterval;
        mDefaultItemIntervalTime = new Time(defaultItemInterval);
        mTimeRanges = new ArrayList<>();
    }

    public GLRenderLetterItemAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        mTimeRanges = new ArrayList<>();

        if (animation instanceof GLRenderLetterItemAnimation) {
            GLRenderLetterItemAnimation itemAnimation = (GLRenderLetterItemAnimation) animation;

            mDefaultItemInterval = itemAnimation.mDefaultItemInterval;
            mDefaultItemIntervalTime = itemAnimation.mDefaultItemIntervalTime;
        } else {
            mDefaultItemIntervalTime = Time.zero();
        }
    }

    protected int getAnimateItemCount() {
        return mAnimateObject != null ? mAnimateObject.getItemCount() : 0;
    }

    @Override
    public Time getNaturalDuration() {
        int stagger = Math.max(getAnimateItemCount() - 1, 0);
        return mDuration.add(mDefaultItemIntervalTime.multiply(stagger)).multiply(getSpeedMultiplier());
    }

    public Time getNaturalItemIntervalTime() {
        return mDefaultItemIntervalTime.multiply(getSpeedMultiplier());
    }

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        refreshItemTimeRanges();
    }

    protected void refreshItemTimeRanges() {

        mTimeRanges.clear();

        int itemCount = getAnimateItemCount();
        Time intervalTime = getNaturalItemIntervalTime();
        Time itemDuration = mDuration.multiply(getSpeedMultiplier());

        for (int i = 0; i < itemCount; i++) {
            mTimeRanges.add(new TimeRange(mOffset.add(intervalTime.multiply(i)), itemDuration));
        }
    }
}
