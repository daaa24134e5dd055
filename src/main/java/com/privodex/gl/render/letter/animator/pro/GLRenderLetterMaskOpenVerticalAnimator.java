/*
 * Opens whole letter text with a LEFT_RIGHT mask for the front phase and closes it the same way
 * for the back phase. Its fixed durations do not depend on the text's lines or words.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMaskOpenVerticalAnimator extends GLRenderLetterAnimator {

    /**
     * 8/15 * 2 is 16/15, the same value as the 8/7.5 set on the front animation, and 0.6 matches
     * the back. Both methods ignore their item, so every text gets these lengths.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object item) {
                return Time.valueOf(8.0 / 15.0 * 2.0);
            }
            @Override
            public Time getNaturalBackDuration(Object item) {
                return Time.valueOf(0.6);
            }
        };
    }

    public GLRenderLetterMaskOpenVerticalAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMaskOpenVerticalAnimator(GLRenderLetterAnimator glAnimator) {
        super(glAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {
        // Front and back share the direction and the 1.0 by 1.0 size and differ only in IN versus
        // OUT type. Unlike the horizontal opener, the back here is not half the front.
        mFrontAnimation = new GLRenderLetterTotalMaskAnimation(getGLContext(), GLRenderLetterTotalMaskAnimation.Direction.LEFT_RIGHT, GLRenderLetterTotalMaskAnimation.Type.IN, new AGSizeF(1.0f, 1.0f));
        mFrontAnimation.changeDuration(Time.valueOf(8.0/7.5));

        mBackAnimation = new GLRenderLetterTotalMaskAnimation(getGLContext(), GLRenderLetterTotalMaskAnimation.Direction.LEFT_RIGHT, GLRenderLetterTotalMaskAnimation.Type.OUT, new AGSizeF(1.0f, 1.0f));
        mBackAnimation.changeDuration(Time.valueOf(0.6));
    }
}
