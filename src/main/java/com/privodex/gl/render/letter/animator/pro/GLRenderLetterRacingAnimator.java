/*
 * Races line items in for the front phase and out for the back phase. Durations come from two
 * places. The static calculator's front grows with the line count. The instance overrides
 * defaultNaturalFrontDuration and defaultNaturalBackDuration return fixed values whatever the
 * text.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRacingAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterRacingAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object item) {
                // The front is 1 + 0.15 per line: 3 lines give (60000 + 27000)/60000 = 1.45. 0
                // lines give 1.0, which equals the fixed default and the length set on the front
                // animation.
                return Time.valueOf((60000 + 0.0 + ((LetterText) item).getLineCount() * 9000) / 60000);
            }
            @Override
            public Time getNaturalBackDuration(Object item) {
                return Time.valueOf(0.75);
            }
        };
    }

    public GLRenderLetterRacingAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRacingAnimator(GLRenderLetterAnimator glAnimator) {
        super(glAnimator);
    }

    /**
     * Unlike the calculator, the default ignores the line count, so a many-line text gets 1.0 here
     * but more from the calculator.
     */
    @Override
    public Time defaultNaturalFrontDuration(LetterText item) {
        return Time.valueOf(1.0);
    }

    @Override
    public Time defaultNaturalBackDuration(LetterText item) {
        return Time.valueOf(0.75);
    }

    @Override
    protected void initAnimatorAnimations() {
        // The per-line step of 9000/60000 in the calculator is 0.15, the same figure passed as
        // this first argument. The back passes 0.0 instead.
        mFrontAnimation = new GLRenderLetterLineItemRacingAnimation(getGLContext(), 0.15, 0.0, GLRenderLetterLineItemRacingAnimation.Type.IN, 1.2f);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterLineItemRacingAnimation(getGLContext(), 0.0, 0.0, GLRenderLetterLineItemRacingAnimation.Type.OUT, 1.2f);
        mBackAnimation.changeDuration(Time.valueOf(0.75));
    }
}
