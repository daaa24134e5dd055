/*
 * Reveals letter text line by line with a leftward mask for the front phase and hides it with a
 * rightward mask for the back phase. Calculator durations rise by 9000/60000 = 0.15 per line for
 * the front and by half that for the back. Their bases of 8/7.5 and 8/15 match the lengths set on
 * the two animations.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMaskLeftAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object item) {
                // Example: 2 lines give (64000 + 18000)/60000 ≈ 1.37 for the front and 41000/60000
                // ≈ 0.68 for the back. The 0.0 keeps the division from truncating to an integer.
                return Time.valueOf((64000 + 0.0 + ((LetterText) item).getLineCount() * 9000) / 60000);
            }
            @Override
            public Time getNaturalBackDuration(Object item) {
                return Time.valueOf((32000 + 0.0 + ((LetterText) item).getLineCount() * 4500) / 60000);
            }
        };
    }

    public GLRenderLetterMaskLeftAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMaskLeftAnimator(GLRenderLetterAnimator glAnimator) {
        super(glAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT,
                GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN, 0.15, new AGSizeF(1.4f,1.4f));
        mFrontAnimation.changeDuration(Time.valueOf((8.0/7.5)));

        // The back uses half the front's 0.15 and a smaller size, 1.25 against 1.4, and its mask
        // moves the opposite way.
        mBackAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT,
                GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT, 0.075, new AGSizeF(1.25f,1.25f));
        mBackAnimation.changeDuration(Time.valueOf((8.0/15.0)));
    }
}
