/*
 * Sets up a letter animator whose entry and exit both use a line-item spread animation in
 * NORMAL_TO_WIDE mode. The static factory returns a calculator that scales the natural front and
 * back durations with the letter text's line count. initAnimatorAnimations creates the front (IN)
 * and back (OUT) animations with fixed durations of 1.0 and 0.6. These equal the calculator's
 * results for a text with no lines.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemSpreadAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterSpreadNarrowReverseAnimator extends GLRenderLetterAnimator {
    /** Creates the duration calculator for this class. */
    static public GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        // The object is a raw Calculator, so source is cast to LetterText at run time. Any other
        // type throws ClassCastException.
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object source) {
                double duration = 0;
                LetterText letterText = (LetterText)source;

                // For example, 2 lines give (60000 + 12000) / 60000 = 1.2, and each further line
                // adds 0.1.
                duration += (60000 + letterText.getLineCount() * 6000);
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                double duration = 0;
                LetterText letterText = (LetterText)source;

                // For example, 2 lines give (36000 + 6000) / 60000 = 0.7, and each further line
                // adds 0.05.
                duration += (36000 + letterText.getLineCount() * 3000);

                duration /= 60000;
                return Time.valueOf(duration);
            }

        };
    }

    public GLRenderLetterSpreadNarrowReverseAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterSpreadNarrowReverseAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineItemSpreadAnimation(
                getGLContext(), 0.1, 0.0,
                GLRenderLetterLineItemSpreadAnimation.SpreadType.NORMAL_TO_WIDE,
                GLRenderLetterLineItemSpreadAnimation.Type.IN, 0.28f);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        // The back animation keeps the same spread mode and final float as the front, but uses OUT
        // and a first numeric argument of 0.05 instead of 0.1.
        mBackAnimation = new GLRenderLetterLineItemSpreadAnimation(
                getGLContext(), 0.05, 0.0,
                GLRenderLetterLineItemSpreadAnimation.SpreadType.NORMAL_TO_WIDE,
                GLRenderLetterLineItemSpreadAnimation.Type.OUT, 0.28f);
        mBackAnimation.changeDuration(Time.valueOf(0.6));

    }

}
