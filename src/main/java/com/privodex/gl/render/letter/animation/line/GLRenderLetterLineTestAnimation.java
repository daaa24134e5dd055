/*
 * Fades lines by time after the base class sets its own values. Lines are opaque when ready, use
 * their time-range ratio as opacity during the change, and are transparent at the end.
 */
package com.privodex.gl.render.letter.animation.line;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineTestAnimation extends GLRenderLetterLineAnimation {

	//region CONSTRUCTOR

	public GLRenderLetterLineTestAnimation(GLContext glContext, double durationRatio) {
		super(glContext, durationRatio);

		this.init();
	}

	public GLRenderLetterLineTestAnimation(GLRenderLetterAnimation letterAnimation) {
		super(letterAnimation);

		this.init();
	}

	//endregion

	//region INITIALIZATION

	private void init() {
	}

	//endregion

	//region OPERATION

	@Override
	public void animateChangeReady() {
		super.animateChangeReady();

		for (int i = 0; i < mTotalLineCount; i ++) {
			mLineValues.get(i).opacity = 1;
		}
	}

	@Override
	public void animateChangeTo(Time atTime) {
		super.animateChangeTo(atTime);

		for (int i = 0; i < mTotalLineCount; i ++) {
			// Runs after super.animateChangeTo, so this value replaces any opacity the base class
			// set.
			mLineValues.get(i).opacity = mTimeRanges.get(i).getRatioF(atTime);
		}
	}

	@Override
	public void animateChangeEnd() {
		super.animateChangeEnd();

		for (int i = 0; i < mTotalLineCount; i ++) {
			mLineValues.get(i).opacity = 0;
		}
	}

	//endregion
}
