/*
 * Fades the whole letter text in on entry and out on exit, and both phases last the same fixed
 * time. The calculator from createClassCalculator reports that fixed time for both phases whatever
 * the text holds, and initAnimatorAnimations gives each animation that same duration.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFadeAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                // 아이템 갯수와 상관없이 40000
                return Time.valueOf((double) (40000) / 60000.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                // 40000 / 60000.0 gives a Time of about 0.667, the same value as the front
                // duration.
                return Time.valueOf((double) (40000) / 60000.0);
            }
        };
    }

    public GLRenderLetterFadeAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterFadeAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.IN);
        // Both durations are 40 / 60, matching what the calculator returns, so the configured and
        // reported lengths agree.
        mFrontAnimation.changeDuration(Time.valueOf((double) (40000) / 60000.0));

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf((double) (40000) / 60000.0));
    }
}
