/*
 * Sets up a letter animator that runs a per-item electronic animation on entry and a whole-text
 * fade-out on exit. The duration calculator ignores its source and returns constants. Front is
 * 60000 / 60000 = 1.0 and back is 16000 / 60000. initAnimatorAnimations applies the same two
 * values to the animations it creates.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemElectronicAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterElectronicAnimator extends GLRenderLetterAnimator {
    /** Creates the duration calculator for this class. */
    static public GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object source) {
                // The 0 * 0 term adds nothing, so the front result is always 1.0, and source is
                // never read.
                double duration = 60000;
                duration += (0 * 0);
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                // 16000 / 60000 reduces to 16 / 60, the same value given to the fade-out's
                // changeDuration.
                double duration = (16000 + 0 * 0);
                duration /= 60000;

                return Time.valueOf(duration);
            }

        };
    }

    public GLRenderLetterElectronicAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterElectronicAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterItemElectronicAnimation(getGLContext(), 0.0);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(),
                GLRenderLetterTotalFadeAnimation.Type.OUT);
        // The (double) cast makes this floating-point division; as int arithmetic, 16 / 60 would
        // be 0.
        mBackAnimation.changeDuration(Time.valueOf((double)16 / 60));

    }

}
