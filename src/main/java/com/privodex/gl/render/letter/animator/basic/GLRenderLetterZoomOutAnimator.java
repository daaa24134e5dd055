/*
 * Zooms the whole letter text out on entry and has no exit effect. The entry lasts a fixed 32 /
 * 60, about 0.533, for any text, and the exit is zero. The calculator and initAnimatorAnimations
 * use the same two values.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalNoneAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalZoomAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterZoomOutAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                // This is longer than the zoom-in animator's 24 / 60, and it does not depend on
                // the text's lines or items.
                return Time.valueOf(32.0 / 60.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                return Time.zero();
            }
        };
    }

    public GLRenderLetterZoomOutAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterZoomOutAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterTotalZoomAnimation(getGLContext(), GLRenderLetterTotalZoomAnimation.Type.OUT);
        mFrontAnimation.changeDuration(Time.valueOf(32.0 / 60.0));

        // The exit is a none animation at zero duration, matching the calculator's back value.
        mBackAnimation = new GLRenderLetterTotalNoneAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.zero());
    }
}
