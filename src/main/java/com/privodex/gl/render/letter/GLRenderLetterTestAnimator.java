/*
 * Letter animator that wires two GLRenderLetterTestAnimation instances as its front and back
 * animations, each given the same duration that both natural-duration methods report.
 */
package com.privodex.gl.render.letter;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.lang.time.Time;

public class GLRenderLetterTestAnimator extends GLRenderLetterAnimator {

    public GLRenderLetterTestAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterTestAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    public Time defaultNaturalFrontDuration(LetterText animateObject) {
        // 2 / 3.0 is floating-point division, about 0.667; integer 2 / 3 would be 0.
        return Time.valueOf(2 / 3.0);
    }

    @Override
    public Time defaultNaturalBackDuration(LetterText animateObject) {
        return Time.valueOf(2 / 3.0);
    }

    @Override
    protected void initAnimatorAnimations() {
        // Each animation gets the same duration that defaultNaturalFrontDuration and
        // defaultNaturalBackDuration return.
        mFrontAnimation = new GLRenderLetterTestAnimation(getGLContext());
        mFrontAnimation.changeDuration(Time.valueOf(2 / 3.0));

        mBackAnimation = new GLRenderLetterTestAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.valueOf(2 / 3.0));
    }
}
