/*
 * Sets up a letter animator that springs lines in and then fades the whole text out. The static
 * calculator makes the front duration grow with the line count, while initAnimatorAnimations fixes
 * the spring animation at 56/60 s and the fade at 0.2 s.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemSpringAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterSpringAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            private final long SPRING_DELAY = 0;
            // These values are divided by 60000 to give seconds, so 56000 matches the 56 / 60 s
            // set on the spring animation, and each line adds 0.1 s.
            private final long SPRING_LINE_DURATION = 6000;
            private final long SPRING_ANIMATION_DURATION = 56000;
            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                // Example: three lines give (56000 + 0 + 3 * 6000) / 60000 = 74000 / 60000 ≈ 1.23
                // s.
                return Time.valueOf(
                    (SPRING_ANIMATION_DURATION + SPRING_DELAY + letterText.getLineCount() * SPRING_LINE_DURATION) / 60000d);
            }
            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                return Time.valueOf(0.2);
            }
        };
    }

    public GLRenderLetterSpringAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterSpringAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    protected void initAnimatorAnimations() {
        // The per-line extra time appears only in the calculator; the animation itself keeps the
        // base 56 / 60 s.
        mFrontAnimation = new GLRenderLetterLineItemSpringAnimation(getGLContext(), 0.1, 0.0);
        mFrontAnimation.changeDuration(Time.valueOf(56 / 60d));
        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.2));
    }

}
