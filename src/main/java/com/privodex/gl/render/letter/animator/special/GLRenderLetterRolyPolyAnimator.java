/*
 * Sets up a letter animator that plays a line-item roly-poly animation on entry (IN) and on exit
 * (OUT). The calculator's front duration grows with the largest sum of word sizes found on any
 * single line, while the back duration is fixed at 39 / 60. initAnimatorAnimations builds both
 * animations around one shared float list. When initialised from another roly-poly animator, this
 * animator points its field at that animator's list.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRolyPolyAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterRolyPolyAnimator extends GLRenderLetterAnimator {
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
                // Each line's total is the sum of its words' sizes, and only the largest total is
                // kept; with no lines the result stays 0.
                for (int lineIndex = 0; lineIndex < letterText.getLineCount(); lineIndex++) {

                    LetterLine letterLine = letterText.getLine(lineIndex);

                    int singleNum = 0;   //line 에서 총 single 개수
                    for (int groupIndex = 0; groupIndex < letterLine.size(); groupIndex++) {

                        singleNum += letterLine.getWord(groupIndex).size();
                    }

                    if (singleNum > maxSingleNum) maxSingleNum = singleNum;
                }

                // Each unit of maxSingleNum adds 0.1. For example, a longest total of 4 gives
                // (60000 + 24000) / 60000 = 1.4, and 0 gives 1.0.
                duration += (60000 + maxSingleNum * 6000);
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                // source is not read, so the exit duration is the same for any text.
                return Time.valueOf((double)39 / 60);
            }

        };
    }

    /**
     * Passed by reference to both the front and back animations, so they share its contents.
     */
    protected List<Float> mFadeRandomList;

    public GLRenderLetterRolyPolyAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRolyPolyAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {

        // A new list is created on each call and handed to both animations, so any earlier list is
        // no longer linked to them.
        mFadeRandomList = new ArrayList<Float>();
        mFrontAnimation = new GLRenderLetterLineItemRolyPolyAnimation(getGLContext(),
                0.0, 0.1, GLRenderLetterLineItemRolyPolyAnimation.Type.IN, mFadeRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        // Unlike the front animation, the back animation passes 0.0 as its second numeric argument
        // instead of 0.1.
        mBackAnimation = new GLRenderLetterLineItemRolyPolyAnimation(getGLContext(),
                0.0, 0.0, GLRenderLetterLineItemRolyPolyAnimation.Type.OUT, mFadeRandomList);
        mBackAnimation.changeDuration(Time.valueOf((double)39 / 60));

    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> fromGLRenderAnimator) {
        // The base initialisation runs before the field is reassigned, so it sees the list held
        // before.
        super.initAnimatorAnimations(fromGLRenderAnimator);

        if (fromGLRenderAnimator instanceof GLRenderLetterRolyPolyAnimator) {
            GLRenderLetterRolyPolyAnimator fromAnimator = (GLRenderLetterRolyPolyAnimator)fromGLRenderAnimator;
            // Only the reference is copied, so both roly-poly animators then share a single list
            // object.
            mFadeRandomList = fromAnimator.mFadeRandomList;
        }
    }

}
