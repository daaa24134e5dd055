/*
 * Zooms the whole letter text in on entry and leaves the exit empty. The calculator reports a
 * fixed 24 / 60, about 0.4, for the entry and zero for the exit regardless of the text.
 * initAnimatorAnimations sets the two animations to exactly those values.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalNoneAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalZoomAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterZoomInAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                return Time.valueOf(24.0 / 60.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                // The zero back duration pairs with the none animation set up below, so the exit
                // phase takes no time.
                return Time.zero();
            }
        };
    }

    public GLRenderLetterZoomInAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterZoomInAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        // Type IN selects the zoom-in variant; the zoom-out animator uses OUT with a longer 32 /
        // 60.
        mFrontAnimation = new GLRenderLetterTotalZoomAnimation(getGLContext(), GLRenderLetterTotalZoomAnimation.Type.IN);
        mFrontAnimation.changeDuration(Time.valueOf(24.0 / 60.0));

        mBackAnimation = new GLRenderLetterTotalNoneAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.zero());
    }
}
