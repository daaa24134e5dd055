/*
 * Sets up a letter animator that plays a reverse roly-poly line-item animation on entry (IN) and
 * exit (OUT), with both animations sharing one float list. Its calculator scales the front
 * duration by the largest sum of word sizes on any one line and fixes the back duration at 39 /
 * 60. The fixed durations given in initAnimatorAnimations, 1.0 and 39 / 60, equal the calculator's
 * values when that largest sum is 0. During initialisation from another animator, the list is
 * taken over only when that animator is a GLRenderLetterRolyPolyAnimator.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRolyPolyReverseAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterRolyPolyReverseAnimator extends GLRenderLetterAnimator {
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
                // A text with no lines, or only empty words, leaves maxSingleNum at 0. The strict
                // comparison keeps the first line that reaches the maximum total.
                for (int lineIndex = 0; lineIndex < letterText.getLineCount(); lineIndex++) {

                    LetterLine letterLine = letterText.getLine(lineIndex);

                    int singleNum = 0;   //line 에서 총 single 개수
                    for (int groupIndex = 0; groupIndex < letterLine.size(); groupIndex++) {

                        singleNum += letterLine.getWord(groupIndex).size();
                    }

                    if (singleNum > maxSingleNum) maxSingleNum = singleNum;
                }

                // For example, lines with word sizes [2, 3] and [1] give totals 5 and 1, so the
                // result is (60000 + 30000) / 60000 = 1.5.
                duration += (60000 + maxSingleNum * 6000);
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                // The (double) cast keeps 39 / 60 as about 0.65 instead of the integer 0.
                return Time.valueOf((double)39 / 60);
            }

        };
    }

    /**
     * Handed to both the front and back animations by reference, so entry and exit read the same
     * list.
     */
    protected List<Float> mFadeRandomList;

    public GLRenderLetterRolyPolyReverseAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRolyPolyReverseAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {

        // A fresh list is made on every call and given to both animations created below.
        mFadeRandomList = new ArrayList<Float>();
        mFrontAnimation = new GLRenderLetterLineItemRolyPolyReverseAnimation(getGLContext(),
                0.0, 0.1, GLRenderLetterLineItemRolyPolyReverseAnimation.Type.IN, mFadeRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        // Unlike the front animation, the back animation uses 0.0 as its second numeric argument
        // instead of 0.1.
        mBackAnimation = new GLRenderLetterLineItemRolyPolyReverseAnimation(getGLContext(),
                0.0, 0.0, GLRenderLetterLineItemRolyPolyReverseAnimation.Type.OUT, mFadeRandomList);
        mBackAnimation.changeDuration(Time.valueOf((double)39 / 60));
    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> fromGLRenderAnimator) {
        // The base initialisation runs before the field may be reassigned, so it sees the list
        // held before.
        super.initAnimatorAnimations(fromGLRenderAnimator);

        // This checks for GLRenderLetterRolyPolyAnimator, which this class does not extend. A
        // source that is another GLRenderLetterRolyPolyReverseAnimator therefore leaves the field
        // unchanged by this method.
        if (fromGLRenderAnimator instanceof GLRenderLetterRolyPolyAnimator) {
            GLRenderLetterRolyPolyAnimator fromAnimator = (GLRenderLetterRolyPolyAnimator)fromGLRenderAnimator;
            // Only the reference is copied, so this animator then shares the other animator's list
            // object.
            mFadeRandomList = fromAnimator.mFadeRandomList;
        }
    }

}
