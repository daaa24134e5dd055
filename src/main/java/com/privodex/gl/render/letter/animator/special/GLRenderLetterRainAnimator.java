/*
 * Sets up a letter animator that runs a line-item rain animation in both directions, IN for entry
 * and OUT for exit. The calculator returns the constants 64 / 60 and 54 / 60 whatever the source.
 * Both animations are created with the same float list, and refreshAnimatorAnimations later gives
 * the back animation whatever list the front one reports. A rain animator initialised from another
 * rain animator takes over that animator's list object.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.lineitem.GLRenderLetterLineItemRainAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterRainAnimator extends GLRenderLetterAnimator {
    /** Creates the duration calculator for this class. */
    static public GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object source) {
                // The (double) casts keep 64 / 60 and 54 / 60 from integer-dividing to 1 and 0.
                return Time.valueOf((double)64 / 60);
            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                return Time.valueOf((double)54 / 60);
            }

        };
    }

    /**
     * Shared by reference between the front and back animations, so both see the same contents.
     */
    protected List<Float> mStartRandomList;

    public GLRenderLetterRainAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterRainAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {

        // A fresh list is created each time this runs and passed to both animations below.
        mStartRandomList = new ArrayList<Float>();
        mFrontAnimation = new GLRenderLetterLineItemRainAnimation(getGLContext(), 0.0, 0.0,
                GLRenderLetterLineItemRainAnimation.Type.IN, mStartRandomList);
        mFrontAnimation.changeDuration(Time.valueOf((double)64 / 60));

        mBackAnimation = new GLRenderLetterLineItemRainAnimation(getGLContext(), 0.0, 0.0,
                GLRenderLetterLineItemRainAnimation.Type.OUT, mStartRandomList);
        mBackAnimation.changeDuration(Time.valueOf((double)54 / 60));
    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> fromGLRenderAnimator) {
        // The base initialisation runs before the field is reassigned, so it sees whatever list
        // the field held before.
        super.initAnimatorAnimations(fromGLRenderAnimator);

        if (fromGLRenderAnimator instanceof GLRenderLetterRainAnimator) {
            GLRenderLetterRainAnimator fromAnimator = (GLRenderLetterRainAnimator)fromGLRenderAnimator;
            // This copies the reference, not the elements, so both rain animators then share one
            // list.
            mStartRandomList = fromAnimator.mStartRandomList;
        }
    }

    @Override
    public void refreshAnimatorAnimations() {
        // The base refresh runs first, so the list read from the front animation is its state
        // after that refresh.
        super.refreshAnimatorAnimations();

        // Both casts rely on mFrontAnimation and mBackAnimation holding
        // GLRenderLetterLineItemRainAnimation instances, as initAnimatorAnimations() sets them;
        // any other type throws ClassCastException.
        GLRenderLetterLineItemRainAnimation frontAnimation = (GLRenderLetterLineItemRainAnimation)mFrontAnimation;

        GLRenderLetterLineItemRainAnimation backAnimation = (GLRenderLetterLineItemRainAnimation)mBackAnimation;
        // The back animation is given the front animation's current list, so exit uses the same
        // list as entry even if the front animation's list was replaced.
        backAnimation.setStartRandomList(frontAnimation.getStartRandomList());
    }
}
