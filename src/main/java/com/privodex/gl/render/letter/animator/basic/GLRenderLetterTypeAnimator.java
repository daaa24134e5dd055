/*
 * Animates the letter text in item by item on entry and has no exit effect. The calculator's front
 * duration grows by 9000 / 60000 for each item beyond the first, and the back duration is zero.
 * initAnimatorAnimations sets the entry to the 40 / 60 base and the exit to zero.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.item.GLRenderLetterItemTypeAnimation;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalNoneAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTypeAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                double t1 = (double) (1000 * 40);
                double t2 = (double) (1000 * 9 * (letterText.getItemCount() - 1) );
                // Example: five items give (40000 + 36000) / 60000.0, about 1.267, and one item
                // gives about 0.667; zero items make the count term negative, giving about 0.517.
                return Time.valueOf( (t1 + t2) / 60000.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                return Time.zero();
            }
        };
    }

    public GLRenderLetterTypeAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterTypeAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {

        mFrontAnimation = new GLRenderLetterItemTypeAnimation(getGLContext(), 0.15 );
        mFrontAnimation.changeDuration(Time.valueOf(40.0 / 60.0) );

        // A none animation with zero duration matches the calculator's zero back value.
        mBackAnimation = new GLRenderLetterTotalNoneAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.zero());
    }

}
