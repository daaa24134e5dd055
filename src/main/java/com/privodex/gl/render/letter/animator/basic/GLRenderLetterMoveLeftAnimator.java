/*
 * Moves the letter text in from the left line by line and moves it out the same way. The
 * calculator adds 6000 per line to a fixed 80000 for the entry and a fixed 28000 for the exit,
 * each divided by 60000. initAnimatorAnimations sets the animations to the fixed parts alone, 80 /
 * 60 and 28 / 60.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMoveLeftAnimator extends GLRenderLetterAnimator {
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                double t1 = (double) (1000 * 80);
                double t2 = (double) (1000 * 6 * letterText.getLineCount() );
                // Example: two lines give (80000 + 12000) / 60000.0, about 1.533.
                return Time.valueOf((t1 + t2) / 60000.0 );
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                double t1 = (double) (1000 * 28);
                double t2 = (double) (1000 * 6 * letterText.getLineCount() );
                // Both phases add the same 6000 per line, so only the fixed part tells them apart;
                // two lines give (28000 + 12000) / 60000.0, about 0.667.
                return Time.valueOf((t1 + t2) / 60000.0 );
            }
        };
    }

    public GLRenderLetterMoveLeftAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterMoveLeftAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                false, 0.1,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_IN,
                new AGSizeF(1.44f, 1.44f),
                (double) (1000 * 80) / 1000.0 );
        mFrontAnimation.changeDuration(Time.valueOf(80.0 / 60.0));

        // The exit uses the overload with an extra float, 0.8, placed before the 28.0 that matches
        // its duration numerator; the entry passes only 80.0 in that place.
        mBackAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                false, 0.1,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT,
                new AGSizeF(0.83f, 0.83f),
                (float) 0.8, 28.0 );
        mBackAnimation.changeDuration(Time.valueOf(28.0 / 60.0));
    }
}
