/*
 * Animates a letter block with a squash-and-stretch bounce. Each frame's time ratio picks one of
 * four back-to-back phases, and each phase eases the horizontal and vertical scales from the
 * previous phase's target to its own, using its own AGBezierRatio curve per axis. init() fills the
 * curves, phase lengths and keyframe scales once, and animateChangeTo() reads them every frame to
 * rebuild mTextValue's model scale. isAlreadyReady links the calls: animateChangeReady() sets it
 * and collapses the model to zero scale, and animateChangeEnd() clears it.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalPongAnimation extends GLRenderLetterAnimation {

    /**
     * Set by animateChangeReady() and cleared by animateChangeEnd(); while false,
     * animateChangeTo() with time.value under 33333 only readies and returns.
     */
    protected boolean isAlreadyReady = false;

    /**
     * Horizontal keyframes in playback order: the default is where the front phase starts, and
     * each target is where its phase ends and the next begins, giving 0 to 0.2 to 1.25 to 0.8 to
     * 1.0.
     */
    protected float mDefaultAnimationHorizontalScale;
    protected float mFrontAnimationHorizontalTargetScale;
    protected float mFirstMiddleAnimationHorizontalTargetScale;
    protected float mSecondMiddleAnimationHorizontalTargetScale;
    protected float mEndAnimationHorizontalTargetScale;

    /**
     * Vertical keyframes in the same order run 0.2 to 0.6 to 0.8 to 1.2 to 1.0, so the vertical
     * axis overshoots in the second middle phase while the horizontal one overshoots in the first.
     */
    protected float mDefaultAnimationVerticalScale;
    protected float mFrontAnimationVerticalTargetScale;
    protected float mFirstMiddleAnimationVerticalTargetScale;
    protected float mSecondMiddleAnimationVerticalTargetScale;
    protected float mEndAnimationVerticalTargetScale;

    /**
     * Phase lengths are in the units of getTimeRange().getRatio(); the phases run back to back and
     * end at ratios 0.1, 0.3, 0.5 and 0.7.
     */
    protected float mFrontAnimationDuration;
    protected float mFirstMiddleAnimationDuration;
    protected float mSecondMiddleAnimationDuration;
    protected float mEndAnimationDuration;

    /**
     * There is one curve per phase and axis; the front and end curves use the same forces on both
     * axes, while the two middle phases use different forces per axis.
     */
    protected AGBezierRatio mFrontHorizontalCurve;
    protected AGBezierRatio mFirstHorizontalCurve;
    protected AGBezierRatio mSecondHorizontalCurve;
    protected AGBezierRatio mEndHorizontalCurve;

    protected AGBezierRatio mFrontVerticalCurve;
    protected AGBezierRatio mFirstVerticalCurve;
    protected AGBezierRatio mSecondVerticalCurve;
    protected AGBezierRatio mEndVerticalCurve;

    public GLRenderLetterTotalPongAnimation(GLContext context) {

        super(context);

        // The curves must exist before animation starts, because every phase function calls
        // getRatioValue on one of them.
        init();
    }

    public GLRenderLetterTotalPongAnimation(GLRenderLetterAnimation animation) {

        super(animation);

        init();
    }

    /**
     * Both the GLContext constructor and the copy constructor call this.
     */
    protected void init() {

        // Each step writes only its own fields, so their order does not matter; the steps are
        // protected, so a subclass can override one to change that part of the bounce.
        initHorizontalCurve();
        initVerticalCurve();
        initBounceDuration();
        initBounceTargetScale();
    }

    protected void initHorizontalCurve() {

        mFrontHorizontalCurve = new AGBezierRatio();
        mFrontHorizontalCurve.setStartForce(new AGPointD(0.3, 0.0));
        mFrontHorizontalCurve.setEndForce(new AGPointD(0.67, 1.0));
        mFrontHorizontalCurve.calculate();

        mFirstHorizontalCurve = new AGBezierRatio();
        mFirstHorizontalCurve.setStartForce(new AGPointD(0.6, 0.0));
        mFirstHorizontalCurve.setEndForce(new AGPointD(0.5, 1.0));
        mFirstHorizontalCurve.calculate();

        mSecondHorizontalCurve = new AGBezierRatio();
        mSecondHorizontalCurve.setStartForce(new AGPointD(0.8, 0.0));
        mSecondHorizontalCurve.setEndForce(new AGPointD(0.45, 1.0));
        mSecondHorizontalCurve.calculate();

        mEndHorizontalCurve = new AGBezierRatio();
        mEndHorizontalCurve.setStartForce(new AGPointD(0.33, 0.0));
        mEndHorizontalCurve.setEndForce(new AGPointD(0.67, 1.0));
        mEndHorizontalCurve.calculate();
    }

    protected void initVerticalCurve() {

        mFrontVerticalCurve = new AGBezierRatio();
        mFrontVerticalCurve.setStartForce(new AGPointD(0.3, 0.0));
        mFrontVerticalCurve.setEndForce(new AGPointD(0.67, 1.0));
        mFrontVerticalCurve.calculate();

        mFirstVerticalCurve = new AGBezierRatio();
        mFirstVerticalCurve.setStartForce(new AGPointD(0.33, 0.0));
        mFirstVerticalCurve.setEndForce(new AGPointD(0.2, 1.0));
        mFirstVerticalCurve.calculate();

        mSecondVerticalCurve = new AGBezierRatio();
        mSecondVerticalCurve.setStartForce(new AGPointD(0.55, 0.0));
        mSecondVerticalCurve.setEndForce(new AGPointD(0.45, 1.0));
        mSecondVerticalCurve.calculate();

        mEndVerticalCurve = new AGBezierRatio();
        mEndVerticalCurve.setStartForce(new AGPointD(0.33, 0.0));
        mEndVerticalCurve.setEndForce(new AGPointD(0.67, 1.0));
        mEndVerticalCurve.calculate();
    }

    protected void initBounceDuration() {

        // These sum to 0.7; any ratio past 0.5 falls into the end phase, whose local ratio reaches
        // 1 at 0.7.
        mFrontAnimationDuration = 0.1f;
        mFirstMiddleAnimationDuration = 0.2f;
        mSecondMiddleAnimationDuration = 0.2f;
        mEndAnimationDuration = 0.2f;
    }

    protected void initBounceTargetScale() {

        // A horizontal start of 0 means the text has no width where the front curve value is 0.
        mDefaultAnimationHorizontalScale = 0.0f;

        mFrontAnimationHorizontalTargetScale = 0.2f;
        mFirstMiddleAnimationHorizontalTargetScale = 1.25f;
        mSecondMiddleAnimationHorizontalTargetScale = 0.8f;
        mEndAnimationHorizontalTargetScale = 1.00f;

        mDefaultAnimationVerticalScale = 0.2f;

        mFrontAnimationVerticalTargetScale = 0.6f;
        mFirstMiddleAnimationVerticalTargetScale = 0.8f;
        mSecondMiddleAnimationVerticalTargetScale = 1.2f;
        mEndAnimationVerticalTargetScale = 1.00f;
    }

    @Override
    public void animateChangeReady() {

        isAlreadyReady = true;

        mTextValue.reset();
        // Scaling all three axes by 0 collapses the model to a point until animateChangeTo()
        // applies real scales.
        Matrix.scaleM(mTextValue.model, 0, 0, 0, 0);
    }

    @Override
    public void animateChangeTo(Time time) {

        if(!isAlreadyReady) {
            // 아직 준비되지 않았고 시작 직후라면 준비만 하고 종료
            if(time.value < 33333) {
                animateChangeReady();
                return;
            }
        }

        float time_seconds = (float) time.getSeconds();

        float verticalTimeRatio;
        float horizontalTimeRatio;

        // The reset comes first because Matrix.scaleM multiplies into the existing model; without
        // it each frame's scale would compound on the last one.
        mTextValue.reset();

        // A time of exactly zero seconds forces both ratios to 0, which picks the start of the
        // front phase without consulting the time range.
        if(time_seconds == 0) {
            verticalTimeRatio = 0;
            horizontalTimeRatio = 0;
        }
        else {
            // Both axes get the same ratio, and only the horizontal one chooses the phase.
            horizontalTimeRatio = (float) getTimeRange().getRatio(time);
            verticalTimeRatio = (float) getTimeRange().getRatio(time);
        }

        float horizontalScale;
        float verticalScale;

        // Example: ratio 0.05 takes the front phase with local ratio 0.05 / 0.1 = 0.5; ratio 0.2
        // takes the first middle phase with local ratio (0.2 - 0.1) / 0.2 = 0.5.
        if(horizontalTimeRatio < mFrontAnimationDuration) {
            horizontalScale = getHorizontalFrontAnimation(horizontalTimeRatio);
            verticalScale = getVerticalFrontAnimation(verticalTimeRatio);
        }
        else if(horizontalTimeRatio > mFrontAnimationDuration && horizontalTimeRatio < mFrontAnimationDuration + mFirstMiddleAnimationDuration) {
            horizontalScale = getHorizontalFirstMiddleAnimation(horizontalTimeRatio);
            verticalScale = getVerticalFirstMiddleAnimation(verticalTimeRatio);
        }
        else if(horizontalTimeRatio > mFrontAnimationDuration + mFirstMiddleAnimationDuration && horizontalTimeRatio < mFrontAnimationDuration + mFirstMiddleAnimationDuration + mSecondMiddleAnimationDuration) {
            horizontalScale = getHorizontalSecondMiddleAnimation(horizontalTimeRatio);
            verticalScale = getVerticalSecondMiddleAnimation(verticalTimeRatio);
        }
        else {

            // At ratio 0.6 the end phase's local ratio is (0.6 - 0.5) / 0.2 = 0.5.
            horizontalScale = getHorizontalEndAnimation(horizontalTimeRatio);
            verticalScale = getVerticalEndAnimation(verticalTimeRatio);
        }

        // The z scale of 0 flattens depth, while x and y carry the bounce.
        Matrix.scaleM(mTextValue.model, 0, horizontalScale, verticalScale, 0);
    }

    @Override
    public void animateChangeEnd() {

        // Clearing the flag makes the next run start with the ready step again.
        isAlreadyReady = false;

        mTextValue.reset();
    }

    /**
     * Each phase function turns the global ratio into a local one by subtracting the phase start
     * and dividing by the phase length, then returns start plus curve value times (target minus
     * start); a curve value of 0 gives the previous target and 1 gives this phase's target.
     */
    protected float getHorizontalFrontAnimation(float ratio_time) {

        float scale = mDefaultAnimationHorizontalScale;
        float diff = mFrontAnimationHorizontalTargetScale - mDefaultAnimationHorizontalScale;
        float time_ratio = (ratio_time - 0) / mFrontAnimationDuration;

        // Example: curve value 0.5 gives 0 + 0.5 * 0.2 = 0.1.
        return scale + (float) mFrontHorizontalCurve.getRatioValue(time_ratio) * diff;
    }

    protected float getHorizontalFirstMiddleAnimation(float ratio_time) {

        float scale = mFrontAnimationHorizontalTargetScale;
        float diff = mFirstMiddleAnimationHorizontalTargetScale - mFrontAnimationHorizontalTargetScale;
        float time_ratio = (ratio_time - mFrontAnimationDuration) / mFirstMiddleAnimationDuration;

        // Example: curve value 0.5 gives 0.2 + 0.5 * 1.05 = 0.725.
        return scale + (float) mFirstHorizontalCurve.getRatioValue(time_ratio) * diff;
    }

    protected float getHorizontalSecondMiddleAnimation(float ratio_time) {

        float scale = mFirstMiddleAnimationHorizontalTargetScale;
        float diff = mSecondMiddleAnimationHorizontalTargetScale - mFirstMiddleAnimationHorizontalTargetScale;
        // This phase starts at 0.3, the sum of the two earlier durations.
        float time_ratio = (ratio_time - (mFrontAnimationDuration + mFirstMiddleAnimationDuration)) / mSecondMiddleAnimationDuration;

        return scale + (float) mSecondHorizontalCurve.getRatioValue(time_ratio) * diff;
    }

    protected float getHorizontalEndAnimation(float ratio_time) {

        float scale = mSecondMiddleAnimationHorizontalTargetScale;
        float diff = mEndAnimationHorizontalTargetScale - mSecondMiddleAnimationHorizontalTargetScale;
        float time_ratio = (ratio_time - (mFrontAnimationDuration + mFirstMiddleAnimationDuration + mSecondMiddleAnimationDuration)) / mEndAnimationDuration;

        return scale + (float) mEndHorizontalCurve.getRatioValue(time_ratio) * diff;
    }

    /**
     * The vertical functions mirror the horizontal ones with their own keyframes and curves; here
     * curve value 0.5 gives 0.2 + 0.5 * 0.4 = 0.4.
     */
    protected float getVerticalFrontAnimation(float ratio_time) {

        float scale = mDefaultAnimationVerticalScale;
        float diff = mFrontAnimationVerticalTargetScale - mDefaultAnimationVerticalScale;
        float time_ratio = (ratio_time - 0) / mFrontAnimationDuration;

        return scale + (float) mFrontVerticalCurve.getRatioValue(time_ratio) * diff;
    }

    protected float getVerticalFirstMiddleAnimation(float ratio_time) {

        float scale = mFrontAnimationVerticalTargetScale;
        float diff = mFirstMiddleAnimationVerticalTargetScale - mFrontAnimationVerticalTargetScale;
        float time_ratio = (ratio_time - mFrontAnimationDuration) / mFirstMiddleAnimationDuration;

        return scale + (float) mFirstVerticalCurve.getRatioValue(time_ratio) * diff;
    }

    protected float getVerticalSecondMiddleAnimation(float ratio_time) {

        float scale = mFirstMiddleAnimationVerticalTargetScale;
        float diff = mSecondMiddleAnimationVerticalTargetScale - mFirstMiddleAnimationVerticalTargetScale;
        // Example: curve value 0.5 gives 0.8 + 0.5 * 0.4 = 1.0, halfway to the 1.2 overshoot.
        float time_ratio = (ratio_time - (mFrontAnimationDuration + mFirstMiddleAnimationDuration)) / mSecondMiddleAnimationDuration;

        return scale + (float) mSecondVerticalCurve.getRatioValue(time_ratio) * diff;
    }

    protected float getVerticalEndAnimation(float ratio_time) {

        float scale = mSecondMiddleAnimationVerticalTargetScale;
        float diff = mEndAnimationVerticalTargetScale - mSecondMiddleAnimationVerticalTargetScale;
        // Subtracting 0.5 makes this local ratio 1 at global ratio 0.7, where a curve value of 1
        // gives the final scale of 1.0.
        float time_ratio = (ratio_time - (mFrontAnimationDuration + mFirstMiddleAnimationDuration + mSecondMiddleAnimationDuration)) / mEndAnimationDuration;

        return scale + (float) mEndVerticalCurve.getRatioValue(time_ratio) * diff;
    }
}
