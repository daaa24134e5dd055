/*
 * Builds staggered per-item timing for letter animations: items in a line start one item interval
 * apart, and each line starts one line interval later than the one before. refreshAnimation
 * rebuilds mTimeRanges with one TimeRange per item, in line, word, item order. Subclasses read
 * that list by the same running index to drive each item's values. getNaturalDuration reports how
 * long the whole stagger lasts, and both it and the range building scale by the speed multiplier.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterLineItemAnimation extends GLRenderLetterAnimation {
	
	/**
	 * The raw doubles feed getNaturalDuration, while their Time forms feed range building and the
	 * interval getters.
	 */
	protected double mDefaultLineInterval;
	protected Time mDefaultLineIntervalTime;
	protected double mDefaultItemInterval;
	protected Time mDefaultItemIntervalTime;

	/**
	 * One entry per item, in line, word, item order, cleared and rebuilt on every refresh.
	 */
	protected List<TimeRange> mTimeRanges;
    protected List<TimeRange> mTimeFadeRanges;

	////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////

	public GLRenderLetterLineItemAnimation(GLContext context,
                                           double defaultLineInterval, double defaultItemInterval) {
		super(context);

		mDefaultLineInterval = defaultLineInterval;
		mDefaultLineIntervalTime = new Time(mDefaultLineInterval);
		mDefaultItemInterval = defaultItemInterval;
        mDefaultItemIntervalTime = new Time(mDefaultItemInterval);

		// init is private here, so this always runs the base list set-up, never a subclass's own
		// init.
		init();
	}

	public GLRenderLetterLineItemAnimation(GLRenderLetterAnimation animation) {
		super(animation);
		// The list is created before copying, so it exists even when the source is not a line-item
		// animation; in that case the interval fields keep their defaults.
		init();
		
		if(animation instanceof GLRenderLetterLineItemAnimation) {
			GLRenderLetterLineItemAnimation lineAnimation = (GLRenderLetterLineItemAnimation)animation;
			mDefaultLineInterval = lineAnimation.mDefaultLineInterval;
			mDefaultLineIntervalTime = lineAnimation.mDefaultLineIntervalTime;
			mDefaultItemInterval = lineAnimation.mDefaultItemInterval;
			mDefaultItemIntervalTime = lineAnimation.mDefaultItemIntervalTime;
		}
	}
	
	private void init() {
		mTimeRanges = new ArrayList<TimeRange>();
	}

    ////////////////////////////////////////////////////////////////
    // Refresh
    ////////////////////////////////////////////////////////////////

    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        // Runs after the base refresh so the ranges are built from the state that refresh leaves.
        refreshLineItemTimeRanges();
    }

    ////////////////////////////////////////////////////////////////
    // Duration
    ////////////////////////////////////////////////////////////////

	@Override
	public Time getNaturalDuration() {
        Time endTime = getDuration();
        float duration = 0.f;
        for (int l = 0; l < mAnimateObject.getLineCount(); l++) {

            LetterLine line = mAnimateObject.getLine(l);
            float currentLineIntervalTime = (float) (l * mDefaultLineInterval);
            float lastItemIntervalTime = currentLineIntervalTime;
            for (int w = 0; w < line.size(); w++) {
                LetterWord word = line.getWord(w);
                float currentItemIntervalTime = (float) (word.size() * mDefaultItemInterval);
                lastItemIntervalTime += currentItemIntervalTime;
            }

            lastItemIntervalTime = (float) (lastItemIntervalTime - mDefaultItemInterval);
            if (duration < lastItemIntervalTime) {
                duration = lastItemIntervalTime;
            }
        }
        // The latest item start is added to getDuration(), and the sum is scaled by the speed
        // multiplier; with no lines the added amount is 0.
        return endTime.add(Time.valueOf(duration)).multiply(getSpeedMultiplier());
	}

    public Time getNaturalLineIntervalTime() { return mDefaultLineIntervalTime.multiply(getSpeedMultiplier()); }
    public Time getNaturalItemIntervalTime() { return mDefaultItemIntervalTime.multiply(getSpeedMultiplier()); }

    /**
     * The base natural duration is used as the length of every item's range.
     */
    public Time getSuperNaturalDuration() { return super.getNaturalDuration(); };

    ////////////////////////////////////////////////////////////////
    // Time Range
    ////////////////////////////////////////////////////////////////

    protected void refreshLineItemTimeRanges() {
        mTimeRanges.clear();
        if(mAnimateObject != null) {
            Time lineIntervalTime = mDefaultLineIntervalTime.multiply(getSpeedMultiplier());
            Time itemIntervalTime = mDefaultItemIntervalTime.multiply(getSpeedMultiplier());
            for (int l = 0; l < mAnimateObject.getLineCount(); l++) {

                LetterLine line = mAnimateObject.getLine(l);
                // Each line restarts from the offset plus l scaled line intervals, so item starts
                // do not carry over between lines; the cursor then steps one scaled item interval
                // per item across all words of the line.
                Time previousIntervalTime = mOffset.add(lineIntervalTime.multiply(l));
                for (int w = 0; w < line.size(); w++) {
                    LetterWord word = line.getWord(w);

                    for (int i = 0; i < word.size(); i++) {
                        mTimeRanges.add(new TimeRange(previousIntervalTime, getSuperNaturalDuration()));
                        previousIntervalTime = previousIntervalTime.add(itemIntervalTime);
                    }
                }
            }
        }
    }

}
