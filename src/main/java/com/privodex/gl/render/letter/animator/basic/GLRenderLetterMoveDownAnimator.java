/*
 * Moves the letter text in downward line by line and moves it out downward again. Both calculator
 * durations are a fixed part plus a per-line part, divided by 60000, so longer texts report longer
 * phases. initAnimatorAnimations sets each animation to the fixed part alone: 56 / 60 for the
 * entry and 26 / 60 for the exit.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMoveDownAnimator extends GLRenderLetterAnimator {
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                double t1 = (double) (1000 * 56);
                double t2 = (double) (1000 * 12 * letterText.getLineCount());
                // Example: three lines give (56000 + 36000) / 60000.0, about 1.533.
                return Time.valueOf((t1 + t2) / 60000.0 );
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                double t1 = (double) (1000 * 26);
                double t2 = (double) (1000 * 6 * letterText.getLineCount());
                // Per line, the exit adds half as much as the entry; three lines give (26000 +
                // 18000) / 60000.0, about 0.733.
                return Time.valueOf((t1 + t2) / 60000.0 );
            }
        };
    }

    public GLRenderLetterMoveDownAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterMoveDownAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {
        // The last argument, 56000 / 1000.0, is 56.0, the same number as the entry's duration
        // numerator; the exit passes 26.0 in the same slot.
        mFrontAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                false, 0.2,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_IN,
                new AGSizeF(3.0f, 3.0f),
                (double) (1000 * 56) / 1000.0 );
        mFrontAnimation.changeDuration(Time.valueOf(56.0 / 60.0));

        mBackAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                false, 0.1,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT,
                new AGSizeF(2.5f, 2.5f),
                (double) (1000 * 26) / 1000.0 );
        mBackAnimation.changeDuration(Time.valueOf(26.0 / 60.0));
    }
}
