/*
 * Sets the opacity of every word at each phase, after the word-animation base class has run its
 * own step. Ready makes every word fully opaque, each step gives word i the ratio that its own
 * time range reports for the current time, and end sets every word to zero opacity.
 */
package com.privodex.gl.render.letter.animation.word;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterWordTestAnimation extends GLRenderLetterWordAnimation {

    public GLRenderLetterWordTestAnimation(GLContext context, double duration) {
        super(context, duration);
        init();
    }

    public GLRenderLetterWordTestAnimation(GLRenderLetterAnimation super_letterAnimation) {
        super(super_letterAnimation);
        init();
    }

    private void init() {
    }

    @Override
    public void animateChangeReady() {
        super.animateChangeReady();

        for (int i=0; i<mTotalWordCount; i++)
            mWordValues.get(i).opacity = 1.0f;
    }

    @Override
    public void animateChangeTo(Time currentTime) {
        super.animateChangeTo(currentTime);

        for (int i=0; i<mTotalWordCount; i++)
            mWordValues.get(i).opacity = mTimeRanges.get(i).getRatioF(currentTime);
    }

    @Override
    public void animateChangeEnd() {
        super.animateChangeEnd();

        for (int i=0; i<mTotalWordCount; i++)
            mWordValues.get(i).opacity = 0.0f;
    }
}
