/*
 * Fades the letter text in line by line toward the right and fades it out as a whole. The
 * calculator makes the front duration grow with the busiest line and with how far down that line
 * sits, while the back duration stays fixed at 28 / 60. initAnimatorAnimations sets the front
 * animation to the 40 / 60 base, which is the constant term of the calculator's front formula.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemFadeRightAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFadeRightAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                // Finds the line whose word sizes add up to the largest total. Because the test is
                // strict greater-than, a tie keeps the earliest line, and an empty text leaves
                // both values at zero.
                int maxWordCount = 0;
                int maxWordCountLineNumber = 0;
                for (int i=0; i<letterText.getLineCount(); i++) {
                    LetterLine line = letterText.getLine(i);

                    int lineWordCount = 0;
                    for (int j=0; j<line.size(); j++)
                        lineWordCount += line.getWord(j).size();

                    if (lineWordCount > maxWordCount) {
                        maxWordCount = lineWordCount;
                        maxWordCountLineNumber = i;
                    }
                }

                double t1 = (double) (1000 * 40);
                double t2 = (double) (3960 * maxWordCount);
                double t3 = (double) (6000 * maxWordCountLineNumber);
                return Time.valueOf((t1 + t2 + t3) / 60000.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {

                double t1 = 28.0 / 60.0;
                return Time.valueOf(t1);
            }
        };
    }

    public GLRenderLetterFadeRightAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterFadeRightAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterLineItemFadeRightAnimation(getGLContext(), 0.1, 0.066 );
        mFrontAnimation.changeDuration(Time.valueOf(40.0 / 60.0) );

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(), GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(28.0 / 60.0) );
    }
}
