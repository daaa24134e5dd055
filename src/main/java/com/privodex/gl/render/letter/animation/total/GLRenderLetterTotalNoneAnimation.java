/*
 * Keeps letter text hidden through a change animation. Each of the ready, step and end hooks sets
 * the text opacity to zero.
 */
package com.privodex.gl.render.letter.animation.total;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalNoneAnimation extends GLRenderLetterAnimation {

    ///////////////////////////////////////////////////////////////////////////////

    public GLRenderLetterTotalNoneAnimation(GLContext glContext) {
        super(glContext);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Action
    //
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void animateChangeReady() {
        mTextValue.opacity = 0.0f;
    }

    @Override
    public void animateChangeTo(Time time) {
        // The time argument is never read, so opacity stays zero at every point of the range, not
        // only at its ends.
        mTextValue.opacity = 0.0f;
    }

    @Override
    public void animateChangeEnd() {
        mTextValue.opacity = 0.0f;
    }

}
