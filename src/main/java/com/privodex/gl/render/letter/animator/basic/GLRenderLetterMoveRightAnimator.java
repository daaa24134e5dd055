/*
 * Moves the letter text in toward the right line by line and moves it out the same way. It has the
 * same timing as the left-moving animator but different size arguments, 1.48 in and 0.82 out. The
 * calculator reports a fixed part plus 6000 per line, divided by 60000, and initAnimatorAnimations
 * sets each animation to the fixed part only.
 */
package com.privodex.gl.render.letter.animator.basic;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.line.GLRenderLetterLineMoveAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterMoveRightAnimator extends GLRenderLetterAnimator {
    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {

            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                double t1 = (double) (1000 * 80);
                double t2 = (double) (1000 * 6 * letterText.getLineCount());
                // Example: four lines give (80000 + 24000) / 60000.0, about 1.733.
                return Time.valueOf((t1 + t2) / 60000.0);
            }

            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                double t1 = (double) (1000 * 28);
                double t2 = (double) (1000 * 6 * letterText.getLineCount());
                // A single line gives (28000 + 6000) / 60000.0, about 0.567.
                return Time.valueOf((t1 + t2) / 60000.0);
            }
        };
    }

    public GLRenderLetterMoveRightAnimator(GLContext context) {
        super(context);
    }

    public GLRenderLetterMoveRightAnimator(GLRenderLetterAnimator super_animator) {
        super(super_animator);
    }

    @Override
    protected void initAnimatorAnimations() {
        mFrontAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                false, 0.1,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_IN,
                new AGSizeF(1.48f, 1.48f),
                (double) (1000 * 80) / 1000.0);
        // 80 / 60 is about 1.333, which is the calculator's value for a text with no lines.
        mFrontAnimation.changeDuration(Time.valueOf(80.0 / 60.0));

        // The exit takes the overload with the extra 0.8 float, followed by 28.0, the numerator of
        // its 28 / 60 duration.
        mBackAnimation = new GLRenderLetterLineMoveAnimation(getGLContext(),
                false, 0.1,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT,
                GLRenderLetterLineMoveAnimation.GLMoveAnimationType.GL_MOVE_ANIMATION_OUT,
                new AGSizeF(0.82f, 0.82f),
                (float) 0.8, 28.0);
        mBackAnimation.changeDuration(Time.valueOf(28.0 / 60.0));
    }
}
