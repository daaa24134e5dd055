/*
 * Sets up letter text to bounce in as a whole and then fade out as a whole, and offers a static
 * duration calculator for that pairing. Neither calculator method reads its item, so every text
 * gets the same natural lengths: 2/3 for the front phase and 2/15 for the back.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalBounceAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class  GLRenderLetterBounceAnimator extends GLRenderLetterAnimator {

    /**
     * The raw anonymous Calculator takes Object items. Its two values equal the durations set in
     * initAnimatorAnimations, so edit both places together.
     */
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object item) {
                return Time.valueOf(2.0 / 3.0);
            }
            @Override
            public Time getNaturalBackDuration(Object item) {
                return Time.valueOf(2.0 / 15.0);
            }
        };
    }

    public GLRenderLetterBounceAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterBounceAnimator(GLRenderLetterAnimator glAnimator) {
        super(glAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterTotalBounceAnimation(getGLContext());
        mFrontAnimation.changeDuration(Time.valueOf(2.0 / 3.0));

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(2.0 / 15.0));
    }

}
