/*
 * Times a word-by-word letter animation. refreshAnimation rebuilds one TimeRange per word of the
 * animated object. Each range starts one speed-scaled word interval after the previous one,
 * counted from mOffset, and lasts the speed-scaled duration. getNaturalDuration reports the span
 * those ranges cover. The ranges are built only in refreshAnimation, so they reflect the word
 * count at the time of the last call.
 */
package com.privodex.gl.render.letter.animation.word;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of word animations: word k (in line order across the text) starts k word intervals after
 * the offset and plays the animation's duration.
 */
public class GLRenderLetterWordAnimation extends GLRenderLetterAnimation {

    protected double mDefaultWordInterval;
    protected Time mDefaultWordIntervalTime;

    // One range per word, in flattened order
    protected List<TimeRange> mTimeRanges;

    public GLRenderLetterWordAnimation(GLContext context, double defaultWordInterval) {
        super(context);

        mDefaultWordInterval = defaultWordInterval;
        mDefaultWordIntervalTime = new Time(defaultWordInterval);
        mTimeRanges = new ArrayList<>();
    }

    public GLRenderLetterWordAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        mTimeRanges = new ArrayList<>();

        if (animation instanceof GLRenderLetterWordAnimation) {
            GLRenderLetterWordAnimation wordAnimation = (GLRenderLetterWordAnimation) animation;

            mDefaultWordInterval = wordAnimation.mDefaultWordInterval;
            mDefaultWordIntervalTime = wordAnimation.mDefaultWordIntervalTime;
        } else {
            // Copying from an animation that is not a word animation leaves the interval at zero,
            // so every word starts at the offset.
            mDefaultWordIntervalTime = Time.zero();
        }
    }

    protected int getAnimateWordCount() {
        return mAnimateObject != null ? mAnimateObject.getWordCount() : 0;
    }

    @Override
    public Time getNaturalDuration() {
        // Example: 4 words, duration 1 s, interval 0.25 s, speed multiplier 1 gives 1 + 0.25 × 3 =
        // 1.75 s; zero or one word gives the plain duration.
        int stagger = Math.max(getAnimateWordCount() - 1, 0);
        return mDuration.add(mDefaultWordIntervalTime.multiply(stagger)).multiply(getSpeedMultiplier());
    }

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        mTimeRanges.clear();

        Time intervalTime = mDefaultWordIntervalTime.multiply(getSpeedMultiplier());
        Time wordDuration = mDuration.multiply(getSpeedMultiplier());

        for (int w = 0; w < getAnimateWordCount(); w++) {
            // In that example, word 3 runs from offset + 0.75 s to offset + 1.75 s, the end of the
            // natural duration.
            mTimeRanges.add(new TimeRange(mOffset.add(intervalTime.multiply(w)), wordDuration));
        }
    }
}
