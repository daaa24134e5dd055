/*
 * Letter animation that keeps mTextValue fully opaque in the ready, per-frame and end phases and
 * makes no other change. Option processing goes straight to the superclass.
 */
package com.privodex.gl.render.letter;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderLetterTestAnimation extends GLRenderLetterAnimation {

    /**
     * Relies on the implicit super() call.
     */
    protected GLRenderLetterTestAnimation() {

    }

    public GLRenderLetterTestAnimation(GLContext context) {
        super(context);
    }

    public GLRenderLetterTestAnimation(GLRenderLetterTestAnimation animation) {
        super(animation);
    }

    @Override
    public void animateChangeReady() {
        mTextValue.opacity = 1;
    }

    @Override
    public void animateChangeTo(Time time) {
        mTextValue.opacity = 1;
    }

    @Override
    public void animateChangeEnd() {
        mTextValue.opacity = 1;
    }

    @Override
    public void processInputOptionMap(OptionMap optionMap, GLBuffer targetBuffer) {
        super.processInputOptionMap(optionMap, targetBuffer);
    }
}
