/*
 * Moves the letter text in upward line by line and moves it out downward. The calculator reports
 * 56000 plus 9000 per line for the entry and 26000 plus 4500 per line for the exit, each divided
 * by 60000. initAnimatorAnimations sets each animation to its fixed part, 56 / 60 and 26 / 60.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMoveUpAnimator extends GLRenderLetterAnimator {

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                double t1 = (double) (1000 * 56);
                double t2 = (double) (1000 * 9 * letterText.getLineCount());
                // Example: four lines give (56000 + 36000) / 60000.0, about 1.533.
                return Time.valueOf((t1 + t2) / 60000.0 );
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                double t1 = (double) (1000 * 26);
                double t2 = (double) (4500 * letterText.getLineCount());
                // The per-line part is half the entry's; four lines give (26000 + 18000) /
                // 60000.0, about 0.733.
                return Time.valueOf((t1 + t2) / 60000.0 );
            }
        };
    }

    public GLRenderLetterMoveUpAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterMoveUpAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                false, 0.15,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_IN,
                new AGSizeF(2.1f, 2.1f),
                (double) (1000 * 56) / 1000.0 );
        mFrontAnimation.changeDuration(Time.valueOf(56.0 / 60.0));

        // The exit uses the DOWN direction, not UP, and passes 0.075 where the entry passes 0.15,
        // half its value; its size argument is 2.5 against the entry's 2.1.
        mBackAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                false, 0.075,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT,
                new AGSizeF(2.5f, 2.5f),
                (double) (1000 * 26) / 1000.0 );
        mBackAnimation.changeDuration(Time.valueOf(26.0 / 60.0));
    }
}
