/*
 * Sets up a letter animator whose entry and exit both use the total shock animation, each seven
 * frames long at 25 fps. The static calculator reports those same natural durations, a zero last
 * duration and a 0.6 speed magnification, so duration planning agrees with what
 * initAnimatorAnimations builds. refreshAnimatorAnimations lets the parent refresh run first and
 * then moves the front end time onto the back start.
 */
package com.privodex.gl.render.letter.animator.special;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;
import com.privodex.gl.render.letter.animation.total.GLRenderLetterTotalShockAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterShockAnimator extends GLRenderLetterAnimator {

    /**
     * Frame rate that turns the seven-frame shock into seconds: 7 / 25 = 0.28 s for each of front
     * and back.
     */
    private final static double SHOCK_NORMAL_FPS = 25d;
    private final static double SHOCK_MAX_FPS = 40d;

    public static GLRenderAnimatorDuration.Calculator<LetterText> createClassCalculator() {
        return new GLRenderAnimatorDuration.Calculator<LetterText>() {
            @Override
            public Time getNaturalFrontDuration(LetterText letterText) {
                return Time.valueOf(7d / SHOCK_NORMAL_FPS);
            }
            @Override
            public Time getNaturalBackDuration(LetterText letterText) {
                return Time.valueOf(7d / SHOCK_NORMAL_FPS);
            }
            @Override
            public Time getLastDuration() {
                return Time.valueOf(0L);
            }
            @Override
            public double getNaturalSpeedMagnification() {
                return 0.6;
            }
        };
    }

    public GLRenderLetterShockAnimator(GLContext glContext) {
        super(glContext);
    }

    public GLRenderLetterShockAnimator(GLRenderLetterAnimator animator) {
        super(animator);
    }

    @Override
    public void refreshAnimatorAnimations() {
        super.refreshAnimatorAnimations();
        // This runs after super, so it replaces whatever end time the parent refresh computed, and
        // the front animation ends exactly where the back one begins.
        mFrontAnimationEnd = mBackAnimationStart;
    }

    @Override
    protected void initAnimatorAnimations() {
        // Both durations here must stay equal to the 0.28 s that the calculator reports.
        mFrontAnimation = new GLRenderLetterTotalShockAnimation(getGLContext());
        mFrontAnimation.changeDuration(Time.valueOf(7d / SHOCK_NORMAL_FPS));
        mBackAnimation = new GLRenderLetterTotalShockAnimation(getGLContext());
        mBackAnimation.changeDuration(Time.valueOf(7d / SHOCK_NORMAL_FPS));
    }

}
