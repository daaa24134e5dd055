/*
 * Fades the whole letter text in with the DOWN direction and a 1.2 by 1.2 size argument, then
 * fades it out with a plain fade. The front phase lasts 24 / 60 (0.4) and the back phase 18 / 60
 * (0.3). The calculator reports those same fixed values for any text, and initAnimatorAnimations
 * sets the animations to them.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFadeDownAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                return Time.valueOf(24.0 / 60.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                // The exit is shorter than the entry, 0.3 against 0.4, and neither depends on the
                // text.
                return Time.valueOf(18.0 / 60.0);
            }
        };
    }

    public GLRenderLetterFadeDownAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterFadeDownAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Direction.DOWN,
                GLRenderLetterTotalFadeAnimation.Type.IN, new AGSizeF(1.2f, 1.2f));
        mFrontAnimation.changeDuration(Time.valueOf(24.0 / 60.0));

        // The exit uses the constructor without a direction or size, unlike the entry.
        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(18.0 / 60.0));
    }
}
