/*
 * Fades letter items in one after another: each item's opacity follows the ratio of its own
 * staggered time range from the parent class, while the whole-text opacity is held at 1 during
 * playback. animateChangeReady hides everything, animateChangeTo is applied per frame, and
 * animateChangeEnd restores the items with reset().
 */
package com.privodex.gl.render.letter.animation.lineitem;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineItemFadeRightAnimation extends GLRenderLetterLineItemAnimation {

	protected AGBezierRatio mCurveForScale;
	protected boolean isAlreadyReady = false;


    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////

    public GLRenderLetterLineItemFadeRightAnimation(GLContext context,
                                                    double defaultLineInterval, double defaultItemInterval) {
        super(context, defaultLineInterval, defaultItemInterval);
        init();
    }

    public GLRenderLetterLineItemFadeRightAnimation(GLRenderLetterAnimation animation) {
        super(animation);
    }


    ////////////////////////////////////////////////////////////////
    // Init
    ////////////////////////////////////////////////////////////////

    protected void init() {

    }

	

	////////////////////////////////////////////////////////////////
	// Animation
	////////////////////////////////////////////////////////////////
	
	@Override
	public void animateChangeReady() {
        isAlreadyReady = true;

        for(int i=0; i<mTotalItemCount; i++) {
            mItemValues.get(i).opacity = 0.f;
        }
        mTextValue.opacity = 0.f;
	}

	@Override
	public void animateChangeTo(Time time) {
        // Until the ready step has run, a time below 33333 only hides the items and the text for
        // this frame and applies no ratios.
        if(!isAlreadyReady && time.value < 33333) {
            animateChangeReady();
            return;
        }

		for(int i=0; i<mTotalItemCount; i++) {

            // TimeRange 위치를 가져옴
            float ratio = (float) mTimeRanges.get(i).getRatio(time);
            // The ratio is used directly as opacity, so each item brightens as its own range
            // progresses, later items trailing earlier ones.
            mItemValues.get(i).opacity = ratio;
		}
        mTextValue.opacity = 1.f;
	}
	
	@Override
	public void animateChangeEnd() {
        // Clearing the flag lets the next early frame run the ready step again.
        isAlreadyReady = false;

        for(int i=0; i<mTotalItemCount; i++) {
            mItemValues.get(i).reset();
        }
        mTextValue.opacity = 1.f;
	}

}
