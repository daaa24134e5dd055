/*
 * Slides each text line along one axis while fading it, either into place (IN) or away from it
 * (OUT). The constructors store the settings, and init() then builds a position Bezier curve, an
 * alpha duration, an alpha start ratio and an alpha Bezier curve, each chosen by direction and
 * type. change() measures the widest and tallest line and stores the signed offset in mMultiplier.
 * animateChangeReady, animateChangeTo and animateChangeEnd each reset every line's model matrix
 * and opacity for the start, an intermediate time and the end. Those animate calls read
 * mMultiplier, which only change() with a non-null letterText assigns, so change() must run first.
 */
package com.privodex.gl.render.letter.animation.line;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineMoveAnimation extends GLRenderLetterLineAnimation {

    //region ENUM

    public enum GLMoveAnimationDirection {
        GL_MOVE_ANIMATION_DIRECTION_UP    (0),
        GL_MOVE_ANIMATION_DIRECTION_DOWN  (1),
        GL_MOVE_ANIMATION_DIRECTION_LEFT  (2),
        GL_MOVE_ANIMATION_DIRECTION_RIGHT (3),
        ;

        private final int value;
        private GLMoveAnimationDirection(int value) { this.value = value; }
    }

    public enum GLMoveAnimationType {
        GL_MOVE_ANIMATION_IN  (0),
        GL_MOVE_ANIMATION_OUT (1),
        ;

        private final int value;
        private GLMoveAnimationType(int value) { this.value = value; }
    }

    //endregion

    //region FIELD

    protected GLMoveAnimationDirection mDirection;
    protected GLMoveAnimationType mType;

    /**
     * Signed offset in the same units as the line frames, rebuilt by refreshDirectionMultiplier on
     * each change(); IN lines start here and travel to zero, OUT lines travel from zero to here.
     */
    protected AGSizeF mMultiplier;

    /**
     * Maps a line's time ratio to how far along the move it is; control points depend on direction
     * and type.
     */
    protected AGBezierRatio mTransformCurve;

    /**
     * Fraction of a line's time range taken by the fade: an absolute length divided by mTimeValue,
     * e.g. IN LEFT 44 / 88 gives 0.5.
     */
    protected double mAlphaDuration;
    /**
     * 8 / mTimeValue for OUT LEFT and RIGHT, otherwise 0.
     */
    protected double mAlphaStartRatio;
    protected AGBezierRatio mAlphaCurve;

    /**
     * Total length that the absolute alpha lengths are divided by; with zero the derived ratios
     * become infinite or NaN.
     */
    protected double mTimeValue;

    /**
     * Scales the IN offset as m * (1 - curve); with 1 the line starts at the full offset. In the
     * OUT path it cancels out.
     */
    protected float mDefaultTransformMultiplier;
    protected AGSizeF mDefaultMultiplier;

    /**
     * True once the start state is applied; animateChangeEnd clears it.
     */
    protected boolean isAlreadyReady = false;

    //endregion

    //region CONSTRUCTOR

    public GLRenderLetterLineMoveAnimation(GLContext glContext, boolean isSystemTimeValue, double reducedDurationRatio, GLMoveAnimationDirection direction, GLMoveAnimationType type, AGSizeF multiplier, float transformMultiplier, double timeValue) {
        super(glContext, reducedDurationRatio);

        this.mDirection = direction;
        this.mType = type;
        this.mTimeValue = timeValue;

        this.mDefaultTransformMultiplier = transformMultiplier;

        this.mDefaultMultiplier = multiplier;

        // Set before init(); setTimeRangeMode can replace it later.
        mTimeRangeMode = TimeRangeMode.NONE;

        init();

    }

    public GLRenderLetterLineMoveAnimation(GLContext glContext, boolean isSystemTimeValue, double reducedDurationRatio, GLMoveAnimationDirection direction, GLMoveAnimationType type, AGSizeF multiplier, double timeValue) {
        // Uses 1.0 as the transform multiplier, so IN lines start at the full offset.
        this(glContext, isSystemTimeValue, reducedDurationRatio, direction, type, multiplier, 1.0f, timeValue);
    }

    public GLRenderLetterLineMoveAnimation(GLRenderLetterAnimation letterAnimation) {
        super(letterAnimation);

        // Throws ClassCastException unless the source is this class; mMultiplier is not copied, so
        // change() must run again on the copy.
        GLRenderLetterLineMoveAnimation lineAnimation = (GLRenderLetterLineMoveAnimation) letterAnimation;

        this.mDirection = lineAnimation.mDirection;
        this.mType = lineAnimation.mType;

        this.mTimeValue = lineAnimation.mTimeValue;

        this.mDefaultTransformMultiplier = lineAnimation.mDefaultTransformMultiplier;

        // Assigns the same AGSizeF object, so both animations share it.
        this.mDefaultMultiplier = lineAnimation.mDefaultMultiplier;

        this.mTimeRangeMode = lineAnimation.mTimeRangeMode;

        // Rebuilds the curves and alpha ratios from the copied direction, type and time value.
        init();
    }

    //endregion

    //region INITIALIZE

    private void init() {
        // Curves need only direction and type; the two alpha ratios also divide by mTimeValue,
        // which the constructors set before calling this.
        this.initCurve();

        this.initAlphaDuration();
        this.initAnimationAlphaStartRatio();
        this.initAlphaCurve();
    }

    /**
     * A null direction falls to the last branch, a linear curve from (0,0) to (1,1). OUT shares
     * one curve for every direction except LEFT.
     */
    protected void initCurve() {

        AGBezierRatio bezierRatio = new AGBezierRatio();

        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                bezierRatio.setStartForce(new AGPointD(0.03, 0.18));
                bezierRatio.setEndForce(new AGPointD(0, 1));

            } else {

                bezierRatio.setStartForce(new AGPointD(0.71, 0.1));
                bezierRatio.setEndForce(new AGPointD(0.93, 0.45));
            }

        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                bezierRatio.setStartForce(new AGPointD(0.1, 1));
                bezierRatio.setEndForce(new AGPointD(1, 1));

            } else {

                bezierRatio.setStartForce(new AGPointD(0.71, 0.1));
                bezierRatio.setEndForce(new AGPointD(0.93, 0.45));
            }

        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                bezierRatio.setStartForce(new AGPointD(0.31, 0.0));
                bezierRatio.setEndForce(new AGPointD(0, 1));

            } else {

                bezierRatio.setStartForce(new AGPointD(0.71, 0.1));
                bezierRatio.setEndForce(new AGPointD(0.93, 0.45));
            }

        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                bezierRatio.setStartForce(new AGPointD(0.31, 0.0));
                bezierRatio.setEndForce(new AGPointD(0, 1));

            } else {

                bezierRatio.setStartForce(new AGPointD(0.51, 0.07));
                bezierRatio.setEndForce(new AGPointD(0.88, 0.37));
            }

        } else {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                bezierRatio.setStartForce(new AGPointD(0.0, 0.0));
                bezierRatio.setEndForce(new AGPointD(1.0, 1.0));

            } else {

                bezierRatio.setStartForce(new AGPointD(0.0, 0.0));
                bezierRatio.setEndForce(new AGPointD(1.0, 1.0));
            }
        }

        // Must run after both forces are set and before getRatioValue is used.
        bezierRatio.calculate();

        mTransformCurve = bezierRatio;
    }

    /**
     * IN fades over 56, or 44 for LEFT and RIGHT. OUT uses 28 for UP and for a null direction, 20
     * for LEFT and RIGHT, and mTimeValue itself for DOWN, which makes the fade span the whole
     * range.
     */
    protected void initAlphaDuration() {
        double absoluteDuration;

        if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
            absoluteDuration = 56;

            if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN
                    || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {

            } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT
                    || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {

                absoluteDuration = 44;
            }

        } else {

            if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
                absoluteDuration = mTimeValue;

            } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
                absoluteDuration = 28;

            } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT
                    || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {

                absoluteDuration = 20;

            } else {
                absoluteDuration = 28;
            }
        }

        mAlphaDuration = absoluteDuration / mTimeValue;
    }

    protected void initAnimationAlphaStartRatio() {
        double startRatio = 0;

        if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_OUT) {

            if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT
                    || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
                startRatio = 8;
            }
        }

        // E.g. OUT RIGHT with mTimeValue 80 gives 0.1.
        mAlphaStartRatio = startRatio / mTimeValue;
    }

    /**
     * For LEFT and RIGHT the alpha methods replace the curve value with the raw ratio, so only UP
     * and DOWN opacity depends on these points.
     */
    protected void initAlphaCurve() {

        mAlphaCurve = new AGBezierRatio();

        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                mAlphaCurve.setStartForce(new AGPointD(0.33, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(0, 1));

            } else {

                mAlphaCurve.setStartForce(new AGPointD(1, 0));
                mAlphaCurve.setEndForce(new AGPointD(0.62, 1));
            }

        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                mAlphaCurve.setStartForce(new AGPointD(0.33, 0));
                mAlphaCurve.setEndForce(new AGPointD(0, 1));

            } else {

                mAlphaCurve.setStartForce(new AGPointD(1, 0));
                mAlphaCurve.setEndForce(new AGPointD(0.62, 1));
            }

        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));

            } else {

                mAlphaCurve.setStartForce(new AGPointD(0.66, 0.15));
                mAlphaCurve.setEndForce(new AGPointD(0.84, 0.33));
            }

        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));

            } else {

                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));
            }

        } else {

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));

            } else {

                mAlphaCurve.setStartForce(new AGPointD(0.0, 0.0));
                mAlphaCurve.setEndForce(new AGPointD(1.0, 1.0));
            }
        }

        mAlphaCurve.calculate();
    }

    //endregion

    //region ANIMATION

    protected void refreshDirectionMultiplier(float maxLineWidth, float maxLineHeight) {

        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            mMultiplier = new AGSizeF(mDefaultMultiplier.width * maxLineWidth, 0);

        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width * maxLineWidth, 0);

        } else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_UP) {
            mMultiplier = new AGSizeF(0, mDefaultMultiplier.height * maxLineHeight);

        }  else if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_DOWN) {
            mMultiplier = new AGSizeF(0, -mDefaultMultiplier.height * maxLineHeight);
        }

        // Out animations move in the opposite direction
        if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_OUT) {
            // Negating means an OUT LEFT line ends at (-100, 0), on the side an IN RIGHT line
            // starts from.
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
        }
    }

    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        // The base class updates its state first; the offset is measured afterwards.
        super.change(letterText, duration, offset, speed);

        // A null letterText keeps the previous mMultiplier. With zero lines both maxima stay 0, so
        // lines do not move.
        if (letterText != null) {
            float maxLineWidth = 0f;
            float maxLineHeight = 0f;
            for (int i = 0; i < letterText.getLineCount(); i++) {
                // The widest and tallest frames are used so every line moves the same distance.
                AGRectF lineFrame = letterText.getLine(i).getAbsoluteLineFrame(0f, 2f);

                if (lineFrame.height() > maxLineHeight) {
                    maxLineHeight = lineFrame.height();
                }

                if (lineFrame.width() > maxLineWidth) {
                    maxLineWidth = lineFrame.width();
                }
            }

            this.refreshDirectionMultiplier(maxLineWidth, maxLineHeight);
        }
    }

    @Override
    public void animateChangeReady() {

        isAlreadyReady = true;

        for (int i = 0; i < mTotalLineCount; i++) {

            // translateM multiplies the model in place, so the reset must come first or offsets
            // would pile up.
            mLineValues.get(i).reset();

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                Matrix.translateM(mLineValues.get(i).model, 0, mMultiplier.width, mMultiplier.height, 0);
                mLineValues.get(i).opacity = 0;

            } else {
                mLineValues.get(i).opacity = 1;
            }
        }

        // Whole-text opacity stays 1, so per-line opacity alone decides visibility.
        mTextValue.opacity = 1;
    }

    @Override
    public void animateChangeTo(Time atTime) {

        // Near the start and not yet prepared: show the initial state instead
        if (isAlreadyReady == false && atTime.value < 33333) {
            // Until the ready state has been applied, any time below 33333 shows the start state;
            // the flag is then set, so later calls interpolate.
            this.animateChangeReady();
            return;
        }

        for (int i = 0; i < mTotalLineCount; i++) {

            // Each line has its own time range, so lines can move at different times.
            double time = mTimeRanges.get(i).getRatio(atTime);

            mLineValues.get(i).reset();

            if (mType == GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {

                this.changeTransformIn(time, i);
                this.changeAlphaInRatio(time, i);

            } else {

                this.changeTransformOut(time, i);
                this.changeAlphaOutRatio(time, i);
            }
        }

        mTextValue.opacity = 1;
    }

    @Override
    public void animateChangeEnd() {

        // Clearing the flag makes the next early animateChangeTo apply the start state again.
        isAlreadyReady = false;

        for (int i = 0; i < mTotalLineCount; i++) {

            mLineValues.get(i).reset();

            if (mType != GLMoveAnimationType.GL_MOVE_ANIMATION_IN) {
                Matrix.translateM(mLineValues.get(i).model, 0, mMultiplier.width, mMultiplier.height, 0);
                mLineValues.get(i).opacity = 0;

            } else {
                mLineValues.get(i).opacity = 1;
            }
        }

        mTextValue.opacity = 1;
    }

    protected void changeTransformIn(double ratio, int index) {
        // Example: m = 1 and curve 0.25 give factor 0.75, so a (100, 0) offset translates 75.
        double currentCurveRatio = mTransformCurve.getRatioValue(ratio);

        float currentTransformMultiplierY = (float) (1 - (currentCurveRatio * mDefaultTransformMultiplier + (1 -
                mDefaultTransformMultiplier)));

        Matrix.translateM(mLineValues.get(index).model, 0, mMultiplier.width * currentTransformMultiplierY,
                mMultiplier.height * currentTransformMultiplierY, 0);
    }

    protected void changeTransformOut(double ratio, int index) {
        double currentCurveRatio = mTransformCurve.getRatioValue(ratio);

        // Equals the curve value for any nonzero m, e.g. curve 0.25 moves 25 of a 100 offset.
        float currentTransformMultiplierY = (float) (currentCurveRatio * mDefaultTransformMultiplier * (1 /
                mDefaultTransformMultiplier));

        Matrix.translateM(mLineValues.get(index).model, 0, mMultiplier.width * currentTransformMultiplierY,
                mMultiplier.height * currentTransformMultiplierY, 0);
    }

    /**
     * The fade completes in the first mAlphaDuration of the ratio: ratio 0.25 with duration 0.5
     * reads the curve at 0.5. Past that, the ratio is clamped to 1.
     */
    protected void changeAlphaInRatio(double ratio, int index) {

        double currentAlphaRatio = 0;
        float currentOpacity = 0;

        currentAlphaRatio = ratio / mAlphaDuration;

        if (currentAlphaRatio > 1) {
            currentAlphaRatio = 1;
        }

        currentOpacity = (float) mAlphaCurve.getRatioValue(currentAlphaRatio);

        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT
                || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT) {
            // LEFT and RIGHT ignore the curve and duration, so opacity equals the time ratio.
            currentOpacity = (float) ratio;
        }

        mLineValues.get(index).opacity = currentOpacity;
    }

    protected void changeAlphaOutRatio(double ratio, int index) {

        double currentAlphaRatio;
        float currentOpacity = 0;

        // The fade occupies the last mAlphaDuration of the range: with duration 0.25, ratio 0.9
        // gives 0.6, and anything below 0.75 clamps to 0, keeping opacity at 1 minus the curve's
        // start value.
        currentAlphaRatio = (ratio - (1 - mAlphaDuration)) / mAlphaDuration;

        if (currentAlphaRatio < 0) {
            currentAlphaRatio = 0;
        }

        currentOpacity = (float) (1 - mAlphaCurve.getRatioValue(currentAlphaRatio));

        if (mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_LEFT
                || mDirection == GLMoveAnimationDirection.GL_MOVE_ANIMATION_DIRECTION_RIGHT) {
            // LEFT and RIGHT fade linearly, e.g. ratio 0.3 gives 0.7.
            currentOpacity = (float) (1 - ratio);
        }

        mLineValues.get(index).opacity = currentOpacity;
    }

    //endregion

    //region SETTER & GETTER

    @Override
    public void setTimeRangeMode(TimeRangeMode mode) {
        // Only stores the mode; nothing here is recomputed.
        mTimeRangeMode = mode;
    }

    //endregion
}
