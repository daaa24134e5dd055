/*
 * Configures a letter text line animation that slides in or out along one axis while fading. The
 * constructor stores direction, type, time value and multipliers, then initDetails derives the
 * rest: the motion Bezier curve (stored in the inherited mCurve), the alpha duration and alpha
 * start as fractions of mTimeValue, the alpha Bezier curve, and finally the signed offset in
 * mMultiplier. Each init step reads only configuration fields, so those must be set before
 * initDetails runs. The copy constructor copies the configuration but does not call initDetails
 * itself.
 */
package com.privodex.gl.render.letter;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimation;

import static com.privodex.gl.render.letter.GLLetterTextLineMoveAnimation.GLMoveAnimationDirection.*;
import static com.privodex.gl.render.letter.GLLetterTextLineMoveAnimation.GLMoveAnimationType.*;

public class GLLetterTextLineMoveAnimation extends GLLetterTextLineAnimation {

    /**
     * Picks the axis and sign used by refreshDirectionMultiplier, and which presets initCurve and
     * initAlphaCurve choose.
     */
    public enum GLMoveAnimationDirection {

        GL_MOVE_ANIMATION_DIRECTION_UP       ( 0 ), GL_MOVE_ANIMATION_DIRECTION_DOWN    ( 1 ),
        GL_MOVE_ANIMATION_DIRECTION_LEFT     ( 2 ), GL_MOVE_ANIMATION_DIRECTION_RIGHT   ( 3 );

        private final int value;

        GLMoveAnimationDirection(int value) {
            this.value = value;
        }

    }

    /**
     * IN and OUT choose different curve presets and alpha timings, and OUT negates the movement
     * multiplier.
     */
    public enum GLMoveAnimationType {

        GL_MOVE_ANIMATION_IN ( 0 ),
        GL_MOVE_ANIMATION_OUT( 1 );

        private final int value;

        GLMoveAnimationType(int value) {
            this.value = value;
        }

    }

    protected GLMoveAnimationDirection mAnimationDirection;
    protected GLMoveAnimationType mAnimationType;

    /**
     * Signed movement vector derived from mDefaultMultiplier; the direction decides which single
     * component is nonzero.
     */
    protected AGSizeF mMultiplier;
    protected AGSizeF mDefaultMultiplier;

    protected float mDefaultTransformMultiplier;

    /**
     * Divisor that turns the fixed timing numbers in initAlphaDuration and
     * initAnimationAlphaStartRatio into fractions.
     */
    protected double mTimeValue;
    /**
     * Fraction of the animation over which alpha changes, e.g. 28 / 56 = 0.5 for an UP OUT move
     * with mTimeValue 56.
     */
    protected double mAlphaDuration;
    /**
     * Fraction at which alpha starts changing; it is nonzero only for OUT moves that reach the
     * RIGHT, LEFT branch.
     */
    protected double mAlphaStartRatio;

    // Bezier Ratio
    protected AGBezierRatio mAlphaCurve;
    protected AGBezierRatio mTransformCurve;

    /**
     * Leaves every field at its default, and no curves are built.
     */
    protected GLLetterTextLineMoveAnimation() {
        super();
    }

    public GLLetterTextLineMoveAnimation(
            GLContext context,
            boolean reverse,
            float duration,
            GLMoveAnimationDirection direction,
            GLMoveAnimationType type,
            AGSizeF defaultMultiplier,
            double timeValue) {

        // Delegates with a default transform multiplier of 1.0f.
        this(context, reverse, duration, direction, type, defaultMultiplier, 1.0f, timeValue);
    }

    public GLLetterTextLineMoveAnimation(
            GLContext context,
            boolean reverse,
            float duration,
            GLMoveAnimationDirection direction,
            GLMoveAnimationType type,
            AGSizeF defaultMultiplier,
            float defaultTransformMultiplier,
            double timeValue) {

        super(context, reverse, duration);

        mAnimationDirection = direction;
        mAnimationType = type;

        mTimeValue = timeValue;
        mDefaultTransformMultiplier = defaultTransformMultiplier;
        mDefaultMultiplier = defaultMultiplier;

        // Assigned after super(...) returns, so it replaces whatever mode the superclass set.
        mTimeRangeMode = GLRenderAnimation.GLTimeRangeMode.TIME_RANGE_NONE;

        // Must come after the assignments above, because each init method reads
        // mAnimationDirection, mAnimationType, mTimeValue or mDefaultMultiplier.
        initDetails();
    }

    public GLLetterTextLineMoveAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // Throws ClassCastException if animation is not a GLLetterTextLineMoveAnimation.
        GLLetterTextLineMoveAnimation animationCopyFrom = ((GLLetterTextLineMoveAnimation) animation);

        mAnimationDirection = animationCopyFrom.mAnimationDirection;
        mAnimationType = animationCopyFrom.mAnimationType;

        mTimeValue = animationCopyFrom.mTimeValue;
        mDefaultTransformMultiplier = animationCopyFrom.mDefaultTransformMultiplier;
        // The same AGSizeF instance is shared with the source, so changing its fields affects both
        // animations.
        mDefaultMultiplier = animationCopyFrom.mDefaultMultiplier;

        mTimeRangeMode = animationCopyFrom.mTimeRangeMode;
    }

    @Override
    protected void initDetails() {
        super.initDetails();

        // These five calls do not depend on each other's results, because each reads only
        // constructor fields.
        initCurve();
        initAlphaDuration();
        initAnimationAlphaStartRatio();
        initAlphaCurve();

        refreshDirectionMultiplier();
    }

    /**
     * Builds a fresh Bezier from two control-point forces chosen by direction and type, calculates
     * it, and replaces mCurve. OUT uses the same (0.71, 0.1)/(0.93, 0.45) forces for DOWN, UP and
     * RIGHT.
     */
    protected void initCurve() {

        AGBezierRatio curve = new AGBezierRatio();

        if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_DOWN) {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.03, 0.18));
                curve.setEndForce(new AGPointD(0, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }

        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.1, 1));
                curve.setEndForce(new AGPointD(1, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }

        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_RIGHT) {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.31, 0));
                curve.setEndForce(new AGPointD(0, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                curve.setStartForce(new AGPointD(0.71, 0.1));
                curve.setEndForce(new AGPointD(0.93, 0.45));
            }

        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0.31, 0));
                curve.setEndForce(new AGPointD(0, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                curve.setStartForce(new AGPointD(0.51, 0.07));
                curve.setEndForce(new AGPointD(0.88, 0.37));
            }

        } else {

            // LEFT reaches this final branch, which uses the straight (0, 0)/(1, 1) forces for
            // both IN and OUT.
            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                curve.setStartForce(new AGPointD(0, 0));
                curve.setEndForce(new AGPointD(1, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                curve.setStartForce(new AGPointD(0, 0));
                curve.setEndForce(new AGPointD(1, 1));
            }

        }

        // calculate runs only after both forces are set, so the computed curve reflects them.
        curve.calculate();

        mCurve = curve;
    }

    /**
     * Picks a timing number and then divides it by mTimeValue. For example, with mTimeValue 56
     * every IN move gives 56 / 56 = 1.0, and a LEFT OUT move gives 28 / 56 = 0.5.
     */
    protected void initAlphaDuration() {

        double value = 0;

        if (mAnimationType == GL_MOVE_ANIMATION_IN) {

            if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_DOWN) {
                value = 56;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 56;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 44;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 44;
            } else {
                // RIGHT, LEFT
                value = 56;
            }

        } else {

            if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_DOWN) {
                // DOWN OUT uses mTimeValue itself, so its alpha duration is exactly 1 for any
                // nonzero time value.
                value = mTimeValue;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 28;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 20;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 20;
            } else {
                // RIGHT, LEFT
                value = 28;
            }

        }

        // This is double division, so a zero mTimeValue gives Infinity (or NaN for DOWN OUT)
        // instead of throwing.
        mAlphaDuration = value / mTimeValue;
    }

    /**
     * Follows the same pattern as initAlphaDuration. A RIGHT OUT move with mTimeValue 56 starts
     * alpha at 8 / 56 ≈ 0.143, and every other case gives 0.
     */
    protected void initAnimationAlphaStartRatio() {

        double value = 0;

        if (mAnimationType == GL_MOVE_ANIMATION_OUT) {

            if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_DOWN) {
                value = 0;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 0;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 0;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 0;
            } else {
                // RIGHT, LEFT
                value = 8;
            }

        } else {

            if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_DOWN) {
                value = 0;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 0;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 0;
            } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
                value = 0;
            } else {
                // RIGHT, LEFT
                value = 0;
            }

        }

        mAlphaStartRatio = value / mTimeValue;
    }

    /**
     * DOWN and UP share the same presets, and RIGHT eases only on OUT. LEFT uses the straight (0,
     * 0)/(1, 1) forces for both types.
     */
    protected void initAlphaCurve() {

        mAlphaCurve = new AGBezierRatio();

        if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_DOWN) {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.33, 0));
                mAlphaCurve.setEndForce(new AGPointD(0, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                mAlphaCurve.setStartForce(new AGPointD(1, 0));
                mAlphaCurve.setEndForce(new AGPointD(0.62, 1));
            }

        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0.33, 0));
                mAlphaCurve.setEndForce(new AGPointD(0, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                mAlphaCurve.setStartForce(new AGPointD(1, 0));
                mAlphaCurve.setEndForce(new AGPointD(0.62, 1));
            }

        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_RIGHT) {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0, 0));
                mAlphaCurve.setEndForce(new AGPointD(1, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                mAlphaCurve.setStartForce(new AGPointD(0.66, 0.15));
                mAlphaCurve.setEndForce(new AGPointD(0.84, 0.33));
            }

        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_LEFT) {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0, 0));
                mAlphaCurve.setEndForce(new AGPointD(1, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                mAlphaCurve.setStartForce(new AGPointD(0, 0));
                mAlphaCurve.setEndForce(new AGPointD(1, 1));
            }

        } else {

            if (mAnimationType == GL_MOVE_ANIMATION_IN) {
                mAlphaCurve.setStartForce(new AGPointD(0, 0));
                mAlphaCurve.setEndForce(new AGPointD(1, 1));
            } else {
                // GL_MOVE_ANIMATION_OUT
                mAlphaCurve.setStartForce(new AGPointD(0, 0));
                mAlphaCurve.setEndForce(new AGPointD(1, 1));
            }

        }

        mAlphaCurve.calculate();
    }

    /**
     * Builds a one-axis offset: LEFT gives (+width, 0), RIGHT (-width, 0), UP (0, +height) and
     * DOWN (0, -height).
     */
    protected void refreshDirectionMultiplier() {

        if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            mMultiplier = new AGSizeF(mDefaultMultiplier.width, 0);
        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0);
        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_UP) {
            mMultiplier = new AGSizeF(0, mDefaultMultiplier.height);
        } else if (mAnimationDirection == GL_MOVE_ANIMATION_DIRECTION_DOWN) {
            mMultiplier = new AGSizeF(0, -mDefaultMultiplier.height);
        }

        // OUT flips both signs. For example, defaultMultiplier (10, 20) with DOWN OUT goes to (0,
        // -20) and then to (0, 20).
        if (mAnimationType == GL_MOVE_ANIMATION_OUT) {
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
        }
    }

}
