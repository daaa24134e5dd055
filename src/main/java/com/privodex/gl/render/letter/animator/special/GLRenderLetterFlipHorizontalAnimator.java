/*
 * Sets up a letter animator that flips lines horizontally, with one flip animation for entry (IN)
 * and one for exit (OUT). Both natural durations in the calculator grow by 7500 / 60000 = 0.125
 * per line, from bases of 80000 and 40000. initAnimatorAnimations builds the two line animations
 * with fixed durations of 80000 / 60000 and 40000 / 60000. These are the calculator's values for a
 * text with zero lines.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineFlipHorizontalAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFlipHorizontalAnimator extends GLRenderLetterAnimator {
    /** Creates the duration calculator for this class. */
    static public GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        // The object is a raw Calculator, so source must be a LetterText or the cast throws
        // ClassCastException.
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object source) {
                LetterText letterText = (LetterText)source;
                // For example, 2 lines give (80000 + 15000) / 60000 ≈ 1.583.
                double duration = (80000 + letterText.getLineCount() * 7500);
                duration /= 60000;

                return Time.valueOf(duration);
            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                LetterText letterText = (LetterText)source;
                // For example, 2 lines give (40000 + 15000) / 60000 ≈ 0.917.
                double duration = (40000 + letterText.getLineCount() * 7500);
                duration /= 60000;

                return Time.valueOf(duration);
            }

        };
    }

    public GLRenderLetterFlipHorizontalAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterFlipHorizontalAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineFlipHorizontalAnimation(getGLContext(), 0.125,
                GLRenderLetterLineFlipHorizontalAnimation.Type.IN);
        // 1.3333333333333333 and 0.6666666666666666 below are 80000 / 60000 and 40000 / 60000, the
        // calculator's results for zero lines.
        mFrontAnimation.changeDuration(Time.valueOf(1.3333333333333333));

        mBackAnimation = new GLRenderLetterLineFlipHorizontalAnimation(getGLContext(), 0.125,
                GLRenderLetterLineFlipHorizontalAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.6666666666666666));

    }

}
