/*
 * Sets up a letter animator that runs a whole-text pong animation on entry and a whole-text
 * fade-out on exit. The duration calculator ignores its source and returns the constants 1.0 and
 * 28 / 60. initAnimatorAnimations applies the same constants to the two animations it builds.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalPongAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterPongAnimator extends GLRenderLetterAnimator {
    /** Creates the duration calculator for this class. */
    static public GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object source) {
                // source is never read here or in the back method, so any argument, including
                // null, gives these fixed results.
                return Time.valueOf(1.0);
            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                // The (double) cast makes 28 / 60 floating-point, about 0.467; as int division it
                // would be 0.
                return Time.valueOf((double)28 / 60);
            }

        };
    }

    public GLRenderLetterPongAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterPongAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterTotalPongAnimation(getGLContext());
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(),
                GLRenderLetterTotalFadeAnimation.Type.OUT);
        // This matches the calculator's back value, so the natural and configured exit durations
        // agree.
        mBackAnimation.changeDuration(Time.valueOf((double)28 / 60));
    }
}
