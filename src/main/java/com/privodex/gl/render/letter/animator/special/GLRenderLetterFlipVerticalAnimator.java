/*
 * Sets up a letter animator that flips line items vertically, using one animation for entry (IN)
 * and one for exit (OUT). Its calculator does not use the line count. Instead it scans every line,
 * adds up the sizes of that line's words, and scales both durations by the largest total.
 * initAnimatorAnimations sets fixed durations of 0.75 and 0.25. These equal the calculator's
 * results when that largest total is 0.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemFlipVerticalAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterFlipVerticalAnimator extends GLRenderLetterAnimator {
    /** Creates the duration calculator for this class. */
    static public GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object source) {
                double duration = 0;
                // The cast requires source to be a LetterText; any other type throws
                // ClassCastException.
                LetterText letterText = (LetterText)source;

                //가장 길이가 긴 줄에 들어있는 single 개수를 검출하기
                int maxSingleNum = 0;   //가장 길이가 긴 line 에서 총 single 개수
                // If the text has no lines, or its lines hold only empty words, maxSingleNum stays
                // 0.
                for (int lineIndex = 0; lineIndex < letterText.getLineCount(); lineIndex++) {

                    LetterLine letterLine = letterText.getLine(lineIndex);

                    int singleNum = 0;   //line 에서 총 single 개수
                    for (int groupIndex = 0; groupIndex < letterLine.size(); groupIndex++) {

                        // Each word contributes its own size, so a line's total is the sum over
                        // all its words, not the word count.
                        singleNum += letterLine.getWord(groupIndex).size();
                    }

                    // The comparison is strict, so a later line with an equal total leaves the
                    // maximum as it is, which gives the same value.
                    if (singleNum > maxSingleNum) maxSingleNum = singleNum;
                }

                // Example: lines with word sizes [3, 2] and [4] give totals 5 and 4, so
                // maxSingleNum is 5 and the result is (45000 + 15000) / 60000 = 1.0.
                duration += (45000 + maxSingleNum * 3000);
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                double duration = 0;
                LetterText letterText = (LetterText)source;

                //가장 길이가 긴 줄에 들어있는 single 개수를 검출하기
                int maxSingleNum = 0; //가장 길이가 긴 line 에서 총 single 개수
                // This repeats the front method's scan; a change to how totals are counted must be
                // made in both places.
                for (int lineIndex = 0; lineIndex < letterText.getLineCount(); lineIndex++) {

                    LetterLine letterLine = letterText.getLine(lineIndex);

                    int singleNum = 0; //line 에서 총 single 개수
                    for (int groupIndex = 0; groupIndex < letterLine.size(); groupIndex++) {

                        singleNum += letterLine.getWord(groupIndex).size();
                    }

                    if (singleNum > maxSingleNum) maxSingleNum = singleNum;
                }

                // With the same example, maxSingleNum is 5 and the result is (15000 + 15000) /
                // 60000 = 0.5; with 0 it is 0.25.
                duration += (15000 + maxSingleNum * 3000);
                duration /= 60000;

                return Time.valueOf(duration);
            }

        };
    }

    public GLRenderLetterFlipVerticalAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterFlipVerticalAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {
        // Both animations pass the same 0.0 and 0.05 arguments and differ only in the IN/OUT type
        // and duration.
        mFrontAnimation = new GLRenderLetterLineItemFlipVerticalAnimation(getGLContext(),
                0.0, 0.05, GLRenderLetterLineItemFlipVerticalAnimation.Type.IN);
        mFrontAnimation.changeDuration(Time.valueOf(0.75));

        mBackAnimation = new GLRenderLetterLineItemFlipVerticalAnimation(getGLContext(),
                0.0, 0.05, GLRenderLetterLineItemFlipVerticalAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.25));
    }
}
