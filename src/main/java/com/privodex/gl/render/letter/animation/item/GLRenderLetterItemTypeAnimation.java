/*
 * Shows letters one at a time with no fading. Ready hides every item and the text value.
 * animateChangeTo shows the text and turns each item fully on once the time reaches its range
 * start, and fully off before that. animateChangeEnd shows everything and clears the ready flag,
 * so an early time in the next run calls the ready step and skips that frame.
 */
package com.privodex.gl.render.letter.animation.item;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLRenderLetterItemTypeAnimation extends GLRenderLetterItemAnimation {

    //////////////////////////////////////////////////
    //***** Parameter
    //////////////////////////////////////////////////

    private boolean isAlreadyReady = false;

    //////////////////////////////////////////////////
    //***** Construct
    //////////////////////////////////////////////////

    public GLRenderLetterItemTypeAnimation(GLContext context, double duration) {
        super(context, duration);
    }

    public GLRenderLetterItemTypeAnimation(GLRenderLetterAnimation that) {
        super(that);
    }

    //////////////////////////////////////////////////
    //***** GLRenderLetterItemAnimation Override
    //////////////////////////////////////////////////

    @Override
    public void animateChangeReady() {

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            value.opacity = 0f;
        }

        mTextValue.opacity = 0f;

        isAlreadyReady = true;
    }

    @Override
    public void animateChangeTo(Time time) {

        // A time value below 33333 before any ready call only resets everything to hidden and
        // returns.
        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }

        mTextValue.opacity = 1f;

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            TimeRange range = mTimeRanges.get(i);

            // Only the range start is compared, so an item stays visible after its range ends.
            // Moving time back before the start hides it again.
            if (time.getValue() >= range.getStartValue()) {
                value.opacity = 1f;
            } else {
                value.opacity = 0f;
            }
        }
    }

    @Override
    public void animateChangeEnd() {

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            value.opacity = 1f;
        }

        mTextValue.opacity = 1f;

        // Clearing the flag makes the next early animateChangeTo call reset everything to hidden.
        isAlreadyReady = false;
    }

}
