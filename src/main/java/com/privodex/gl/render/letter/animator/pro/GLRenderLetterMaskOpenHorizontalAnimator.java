/*
 * Opens whole letter text with a mask in the UP_DOWN direction for the front phase and closes it
 * the same way for the back phase. The calculator ignores its item and returns 0.6 and 0.3. These
 * are the same lengths given to the two animations, so change both pairs together.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMaskOpenHorizontalAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object item) {
                return Time.valueOf(0.6);
            }
            @Override
            public Time getNaturalBackDuration(Object item) {
                return Time.valueOf(0.3);
            }
        };
    }

    public GLRenderLetterMaskOpenHorizontalAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMaskOpenHorizontalAnimator(GLRenderLetterAnimator glAnimator) {
        super(glAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {
        // Front and back share the direction and the 1.0 by 1.0 size and differ only in IN versus
        // OUT type. The back runs half as long as the front.
        mFrontAnimation = new GLRenderLetterTotalMaskAnimation(getGLContext(), GLRenderLetterTotalMaskAnimation.Direction.UP_DOWN, GLRenderLetterTotalMaskAnimation.Type.IN, new AGSizeF(1.0f, 1.0f));
        mFrontAnimation.changeDuration(Time.valueOf(0.6));

        mBackAnimation = new GLRenderLetterTotalMaskAnimation(getGLContext(), GLRenderLetterTotalMaskAnimation.Direction.UP_DOWN, GLRenderLetterTotalMaskAnimation.Type.OUT, new AGSizeF(1.0f, 1.0f));
        mBackAnimation.changeDuration(Time.valueOf(0.3));
    }
}
