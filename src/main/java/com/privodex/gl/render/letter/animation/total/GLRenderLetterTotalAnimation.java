/*
 * Switches the whole text's opacity between fully shown and fully hidden, with no in-between
 * frames. The ready call sets the starting opacity, and both the per-frame call and the end call
 * set the final one. mType chooses which way the switch goes.
 */
package com.privodex.gl.render.letter.animation.total;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalAnimation extends GLRenderLetterAnimation {

    protected Type mType;

    public enum Type {

        SHOWN,
        HIDDEN

    }

    ///////////////////////
    // Initializing
    ///////////////////////

    public GLRenderLetterTotalAnimation(GLContext context, Type type) {
        super(context);
        initType(type);

    }

    public GLRenderLetterTotalAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // If the source is another kind of animation, mType stays null, and each method then takes
        // the non-SHOWN branch, the same as HIDDEN.
        if (animation instanceof GLRenderLetterTotalAnimation) {
            initType(((GLRenderLetterTotalAnimation) animation).mType);
        }

    }

    protected void initType(Type type) {
        mType = type;
    }

    @Override
    public void animateChangeReady() {

        if (mType == Type.SHOWN) {
            mTextValue.opacity = 0.0f;
        } else {
            mTextValue.opacity = 1.0f;
        }

    }

    @Override
    public void animateChangeTo(Time time) {
        // Time is ignored, so the first frame already shows the final opacity.
        if (mType == Type.SHOWN) {
            mTextValue.opacity = 1.0f;
        } else {
            mTextValue.opacity = 0.0f;
        }
    }

    @Override
    public void animateChangeEnd() {

        if (mType == Type.SHOWN) {
            mTextValue.opacity = 1.0f;
        } else {
            mTextValue.opacity = 0.0f;
        }

    }

}
