/*
 * Reveals letter text line by line with a downward mask for the front phase and hides it with a
 * downward mask for the back phase. The calculator's durations grow linearly with the line count.
 * The back is always half the front, since 32000 and 6000 are half of 64000 and 12000.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMaskAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMaskDownAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object item) {
                // The 0.0 makes the sum a double, so dividing by 60000 keeps the fraction. 3 lines
                // give (64000 + 36000)/60000 ≈ 1.67. 0 lines give 8/7.5, the value set on the
                // front animation.
                return Time.valueOf((64000 + 0.0 + ((LetterText) item).getLineCount() * 12000) / 60000);
            }
            @Override
            public Time getNaturalBackDuration(Object item) {
                // Half of the front formula: 3 lines give 50000/60000 ≈ 0.83, and 0 lines give
                // 8/15, the length set on the back animation.
                return Time.valueOf((32000 + 0.0 + ((LetterText) item).getLineCount() * 6000) / 60000);
            }
        };
    }

    public GLRenderLetterMaskDownAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterMaskDownAnimator(GLRenderLetterAnimator glAnimator) {
        super(glAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN,
                GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN, 0.2, new AGSizeF(1.1f,1.1f));
        // This must equal the zero-line result of getNaturalFrontDuration (64000/60000) for the
        // two to agree.
        mFrontAnimation.changeDuration(Time.valueOf((8.0/7.5)));

        mBackAnimation = new GLRenderLetterLineMaskAnimation(getGLContext(),
                GLRenderLetterLineMaskAnimation.GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN,
                GLRenderLetterLineMaskAnimation.GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT, 0.1, new AGSizeF(1.0f,1.0f));
        mBackAnimation.changeDuration(Time.valueOf((8.0/15.0)));
    }
}
