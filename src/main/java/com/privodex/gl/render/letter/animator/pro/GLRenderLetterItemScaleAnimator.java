/*
 * Scales the items of each line up for the front phase and down for the back phase, with a
 * calculator whose durations grow with the text. Both calculator methods walk every line, sum the
 * sizes of its words, and keep the largest sum and the index of its line. The front length then
 * takes the larger of a per-item estimate and a per-line estimate. The back length uses the same
 * walk with half-weight figures.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemScaleAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterItemScaleAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object item) {
                LetterText letterText = (LetterText) item;

                // If there are no lines, or every line's words have size 0, both values stay 0.
                // The front result is then 40000/60000 = 2/3, which matches the duration set on
                // the front animation.
                int maxWordCount = 0;
                int maxWordCountIndex = 0;
                int lineIndex = 0;
                for (int i=0; i<letterText.getLineCount(); i++) {
                    LetterLine letterLine = letterText.getLine(i);

                    int wordCount = 0;
                    for (int j=0; j<letterLine.size(); j++) {
                        wordCount += letterLine.getWord(j).size();
                    }

                    // The strict comparison keeps the earliest line when two lines tie.
                    if (wordCount > maxWordCount) {
                        maxWordCount = wordCount;
                        maxWordCountIndex = lineIndex;
                    }

                    lineIndex += 1;
                }

                // Example: two lines summing to 5 and 8 give a max of 8 at index 1. That yields
                // 8*3960 + 1*12000 = 43680, against 2*12000 = 24000 for the per-line estimate. The
                // larger wins, so the front is (40000 + 43680)/60000 ≈ 1.39.
                double keyframeHasFrame = maxWordCount * 3960 + maxWordCountIndex * 12000;
                double keyframeNoFrame = letterText.getLineCount() * 12000;

                if (keyframeHasFrame >= keyframeNoFrame) {
                    return Time.valueOf((0 + 40000 + keyframeHasFrame) / 60000);
                } else {
                    return Time.valueOf((0 + 40000 + keyframeNoFrame) / 60000);
                }
            }
            @Override
            public Time getNaturalBackDuration(Object item) {
                LetterText letterText = (LetterText) item;

                int maxWordCount = 0;
                int maxWordCountIndex = 0;
                int lineIndex = 0;
                for (int i=0; i<letterText.getLineCount(); i++) {
                    LetterLine letterLine = letterText.getLine(i);

                    int wordCount = 0;
                    for (int j=0; j<letterLine.size(); j++) {
                        wordCount += letterLine.getWord(j).size();
                    }

                    if (wordCount > maxWordCount) {
                        maxWordCount = wordCount;
                        maxWordCountIndex = lineIndex;
                    }

                    lineIndex += 1;
                }

                double keyframe = 0 + 20000 + maxWordCount * 1980 + maxWordCountIndex * 6000;

                return Time.valueOf(keyframe / 60000);
            }
        };
    }

    public GLRenderLetterItemScaleAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterItemScaleAnimator(GLRenderLetterAnimator glAnimator) {
        super(glAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterLineItemScaleAnimation(getGLContext(), 0.2, 0.066, GLRenderLetterLineItemScaleAnimation.Type.UP);
        mFrontAnimation.changeDuration(Time.valueOf(2.0 / 3.0));

        // The back arguments are half of the front's (0.1 and 0.033 against 0.2 and 0.066), and
        // the back scales DOWN instead of UP.
        mBackAnimation = new GLRenderLetterLineItemScaleAnimation(getGLContext(), 0.1, 0.033, GLRenderLetterLineItemScaleAnimation.Type.DOWN);
        mBackAnimation.changeDuration(Time.valueOf(1.0 / 3.0));
    }
}
