/*
 * Lets the base class run each phase, then overrides the item opacities. Every item is shown at
 * ready, each item fades with its own time range ratio while animating, and every item is hidden
 * at the end.
 */
package com.privodex.gl.render.letter.animation.item;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLRenderLetterItemTestAnimation extends GLRenderLetterItemAnimation {

    //////////////////////////////////////////////////
    //***** Construct & Initiate
    //////////////////////////////////////////////////

    public GLRenderLetterItemTestAnimation(GLContext context, double duration) {
        super(context, duration);
        init();
    }

    public GLRenderLetterItemTestAnimation(GLRenderLetterAnimation that) {
        super(that);
        init();
    }

    private void init() {

    }

    //////////////////////////////////////////////////
    //***** GLRenderLetterItemAnimation Override
    //////////////////////////////////////////////////

    @Override
    public void animateChangeReady() {
        // The base call runs first, so the loop below decides the final item opacity.
        super.animateChangeReady();

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            value.opacity = 1;
        }
    }

    @Override
    public void animateChangeTo(Time time) {
        super.animateChangeTo(time);

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            TimeRange range = mTimeRanges.get(i);
            // Opacity tracks the float ratio of each item's own range, so items with later ranges
            // brighten later.
            value.opacity = range.getRatioF(time);
        }
    }

    @Override
    public void animateChangeEnd() {
        super.animateChangeEnd();

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            // Items end hidden, the reverse of the ready state.
            value.opacity = 0;
        }
    }
}
