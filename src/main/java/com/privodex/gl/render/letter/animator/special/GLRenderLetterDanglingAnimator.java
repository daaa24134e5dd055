/*
 * Sets up a letter animator that plays a per-item dangling animation on entry and fades the whole
 * text out on exit. The calculator's results never depend on the source: front is always 1.0 and
 * back is always 14000 / 60000, about 0.2333. These match the durations set in
 * initAnimatorAnimations. A float list is handed to the front animation at setup. When this
 * animator is initialised from another dangling animator, its field is pointed at that animator's
 * list.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimator;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemDanglingAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalFadeAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterDanglingAnimator extends GLRenderLetterAnimator {
    /** Creates the duration calculator for this class. */
    static public GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        // Neither method reads source, so any argument, including null, gives the same result.
        return new GLRenderAnimatorDuration.Calculator() {
            @Override
            public Time getNaturalFrontDuration(Object source) {
                double duration = 0;
                // The 0 * 500 term is zero, so this always computes 60000 / 60000 = 1.0.
                duration += (60000 + 0 * 500);
                duration /= 60000;

                return Time.valueOf(duration);

            }

            @Override
            public Time getNaturalBackDuration(Object source) {
                // 14000 / 60000 = 0.2333…, the same value passed to changeDuration for the
                // fade-out below.
                double duration = (14000 + 0 * 0);
                duration /= 60000;

                return Time.valueOf(duration);
            }

        };
    }

    /**
     * Created empty in initAnimatorAnimations() and passed to the front animation by reference.
     * This class never adds to it itself.
     */
    protected List<Float> mStartRandomList;

    public GLRenderLetterDanglingAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterDanglingAnimator(GLRenderLetterAnimator fromGLRenderLetterAnimator) {
        super(fromGLRenderLetterAnimator);
    }

    @Override
    protected void initAnimatorAnimations() {

        // A new list is made on each call, so calling this again breaks the link to any earlier
        // list.
        mStartRandomList = new ArrayList<Float>();
        mFrontAnimation = new GLRenderLetterItemDanglingAnimation(getGLContext(), 0.0, mStartRandomList);
        mFrontAnimation.changeDuration(Time.valueOf(1.0));

        mBackAnimation = new GLRenderLetterTotalFadeAnimation(getGLContext(),
                GLRenderLetterTotalFadeAnimation.Type.OUT);
        mBackAnimation.changeDuration(Time.valueOf(0.23333333333333334));

    }

    @Override
    protected void initAnimatorAnimations(GLRenderAnimator<LetterText> fromGLRenderAnimator) {
        // The base initialisation runs before the field is swapped, so anything it does sees the
        // list this field held beforehand.
        super.initAnimatorAnimations(fromGLRenderAnimator);

        if (fromGLRenderAnimator instanceof GLRenderLetterDanglingAnimator) {
            GLRenderLetterDanglingAnimator fromAnimator = (GLRenderLetterDanglingAnimator)fromGLRenderAnimator;
            // This assigns the same list object, not a copy, so both animators then refer to one
            // list.
            mStartRandomList = fromAnimator.mStartRandomList;
        }
    }

}
