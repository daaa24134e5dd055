/*
 * Horizontal flip animation for text lines. The IN or OUT type picks the Bezier easing curve
 * stored in mCurve. Each line-size refresh sets the perspective values: a fixed target of 500, a
 * translation of two-thirds of the line height, and an angle of pi. initDetails runs twice on
 * construction: once from the base constructor while mAnimationType is still null, and once from
 * this constructor after the type is set.
 */
package com.privodex.gl.render.letter;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterLine;
import com.privodex.gl.GLContext;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLLetterTextLineFlipHorizontalAnimation extends GLLetterTextLineAnimation {

    // Animation type
    public enum GLFlipHorizontalAnimationType {
        GL_FLIP_HORIZONTAL_ANIMATION_IN(0),
        GL_FLIP_HORIZONTAL_ANIMATION_OUT(1);

        private final int value;

        GLFlipHorizontalAnimationType(int value) {
            this.value = value;
        }
    }
    /**
     * Assigned only after the base constructor returns, which is why this constructor calls
     * initDetails again.
     */
    protected GLFlipHorizontalAnimationType mAnimationType;

    // Perspective
    protected float mPerspectiveAngle;
    protected float mPerspectiveTargetValue;
    protected float mPerspectiveTranslation;

    // MARK: init

    protected GLLetterTextLineFlipHorizontalAnimation() {
        super();
    }

    public GLLetterTextLineFlipHorizontalAnimation(GLContext glContext, boolean isFrameBufferEnabled,
                                                   float defaultInterval, GLFlipHorizontalAnimationType animationType) {
        super(glContext, isFrameBufferEnabled, defaultInterval);

        mAnimationType = animationType;

        initDetails();
    }

    /**
     * On the first pass mAnimationType is null, so the OUT curve is built and then replaced by the
     * second pass.
     */
    @Override
    protected void initDetails() {
        super.initDetails();

        // Default setting

        AGBezierRatio bezierRatio;
        if (mAnimationType == GLFlipHorizontalAnimationType.GL_FLIP_HORIZONTAL_ANIMATION_IN) {
            bezierRatio = new AGBezierRatio();
            bezierRatio.setStartForce(new AGPointD(0.30, 0.00));
            bezierRatio.setEndForce(new AGPointD(0.00, 1.00));
        } else {
            bezierRatio = new AGBezierRatio();
            bezierRatio.setStartForce(new AGPointD(1.00, 0.00));
            bezierRatio.setEndForce(new AGPointD(0.70, 1.00));
        }
        // The curve is calculated after both forces are set and before it becomes mCurve.
        bezierRatio.calculate();
        mCurve = bezierRatio;

    }

    // MARK: refresh

    @Override
    public void refreshTextLineSize() {
        super.refreshTextLineSize();

        // Fixed at 500 whatever the line size.
        mPerspectiveTargetValue = 500;
        // The translation is two-thirds of the line height, for example 60 for a height of 90.
        // Nothing has set mTextLineSize before the first refresh, so it starts as a zero size.
        if (mTextLineSize == null) {
            mTextLineSize = new AGSizeF();
        }
        mPerspectiveTranslation = (mTextLineSize.height * 2f / 3f);
        // Pi radians, a half turn.
        mPerspectiveAngle = ((float) Math.PI);
    }

    // MARK: render

    @Override
    protected void renderLine(Time time, LetterLine line, OptionMap optionMap) {
    }

}
