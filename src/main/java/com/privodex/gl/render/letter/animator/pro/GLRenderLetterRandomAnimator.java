/*
 * Animates line items in and out using lists of random values shared by the front and back
 * animations. initAnimatorAnimations() makes fresh lists and hands the same two objects to both
 * animations. The overload taking a parent adopts a parent random animator's lists.
 * refreshAnimatorAnimations then gives the back animation the front's lists. Calculator durations
 * are a fixed 1.0 per phase, equal to the lengths set on the animations.
 */
package com.privodex.gl.render.letter.animator.pro;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRandomAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterRandomAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object item) {
                return Time.valueOf(1.0);
            }
            @Override
            public Time getNaturalBackDuration(Object item) {
                return Time.valueOf(1.0);
            }
        };
    }

    public GLRenderLetterRandomAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRandomAnimator(GLRenderLetterAnimator glAnimator) {
        super(glAnimator);
    }

    /**
     * These are null until initAnimatorAnimations() runs. Afterwards they are the lists given to
     * both animations, or a parent's lists once the parent overload has replaced them.
     */
    protected List<Float> mStartRandomList;
    protected List<Float> mFadeRandomList;

    @Override
    protected void initAnimatorAnimations() {
        mStartRandomList = new ArrayList<>();
        mFadeRandomList = new ArrayList<>();

        mFrontAnimation = new GLRenderLetterLineItemRandomAnimation(getGLContext(), 0.0, GLRenderLetterLineItemRandomAnimation.Type.IN, mStartRandomList, mFadeRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterLineItemRandomAnimation(getGLContext(), 0.0, GLRenderLetterLineItemRandomAnimation.Type.OUT, mStartRandomList, mFadeRandomList);
        mBackAnimation.changeDuration(Time.valueOf(1.0));
    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> parentGlAnimator) {
        super.initAnimatorAnimations(parentGlAnimator);

        // Only a parent of this class supplies lists; any other parent leaves the lists this
        // instance made. Reassigning the fields does not change arguments already passed to
        // animation constructors.
        if (parentGlAnimator instanceof GLRenderLetterRandomAnimator) {
            GLRenderLetterRandomAnimator parentGlLetterRandomAnimator = (GLRenderLetterRandomAnimator) parentGlAnimator;

            mStartRandomList = parentGlLetterRandomAnimator.mStartRandomList;
            mFadeRandomList = parentGlLetterRandomAnimator.mFadeRandomList;
        }
    }

    @Override
    public void refreshAnimatorAnimations() {
        // This runs after the superclass refresh, so it acts on whatever that call leaves in the
        // two animation fields. Both casts throw ClassCastException if either field holds another
        // animation type.
        super.refreshAnimatorAnimations();

        GLRenderLetterLineItemRandomAnimation mGLFrontAnimation = (GLRenderLetterLineItemRandomAnimation) mFrontAnimation;
        GLRenderLetterLineItemRandomAnimation mGLBackAnimation = (GLRenderLetterLineItemRandomAnimation) mBackAnimation;

        // The out animation reuses the in animation's random values
        mGLBackAnimation.setStartRandomList(mGLFrontAnimation.getStartRandomList());
        mGLBackAnimation.setFadeRandomList(mGLFrontAnimation.getFadeRandomList());
    }
}
