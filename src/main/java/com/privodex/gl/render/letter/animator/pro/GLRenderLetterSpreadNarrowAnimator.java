/*
 * Sets up a letter animator whose entry and exit both use a line-item spread animation in
 * NARROW_TO_NORMAL mode. The static factory returns a duration calculator that works out natural
 * front and back times from the letter text's line count. initAnimatorAnimations builds the two
 * animations with fixed durations. For a text with zero lines, the calculator yields exactly those
 * fixed values, 1.0 and 0.6.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemSpreadAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterSpreadNarrowAnimator extends GLRenderLetterAnimator {
    /** Creates the duration calculator for this class. */
    static public GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        // The object is built as a raw Calculator, so nothing checks the LetterText type at
        // compile time. Each method casts source and throws ClassCastException for any other type.
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object source) {
                double duration = 0;
                LetterText letterText = (LetterText)source;

                // Each line adds 6000 / 60000 = 0.1. For example, 3 lines give (60000 + 18000) /
                // 60000 = 1.3.
                duration += (60000 + letterText.getLineCount() * 6000);
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                double duration = 0;
                LetterText letterText = (LetterText)source;

                // Each line adds 3000 / 60000 = 0.05. For example, 3 lines give (36000 + 9000) /
                // 60000 = 0.75.
                duration += (36000 + letterText.getLineCount() * 3000);

                duration /= 60000;
                return Time.valueOf(duration);
            }

        };
    }

    public GLRenderLetterSpreadNarrowAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterSpreadNarrowAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {

        // The front and back animations differ only in the IN/OUT type and the first numeric
        // argument, 0.1 for front and 0.05 for back.
        mFrontAnimation = new GLRenderLetterLineItemSpreadAnimation(
                getGLContext(), 0.1, 0.0,
                GLRenderLetterLineItemSpreadAnimation.SpreadType.NARROW_TO_NORMAL,
                GLRenderLetterLineItemSpreadAnimation.Type.IN, 0.28f);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterLineItemSpreadAnimation(
                getGLContext(), 0.05, 0.0,
                GLRenderLetterLineItemSpreadAnimation.SpreadType.NARROW_TO_NORMAL,
                GLRenderLetterLineItemSpreadAnimation.Type.OUT, 0.28f);
        mBackAnimation.changeDuration(Time.valueOf(0.6));

    }

}
