/*
 * Zooms a letter block in or out while fading it in. The Type, passed in or copied, picks a begin
 * and target scale and the easing curve mCurve. Each animateChangeTo() call rescales the model
 * from scratch and sets its opacity. IN grows from 0.25 to 1.0 and OUT shrinks from 2.0 to 1.0,
 * while NONE, or a null type, takes OUT's scales but changes only opacity per frame.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLRenderLetterTotalZoomAnimation extends GLRenderLetterAnimation {

    protected boolean isAlreadyReady = false;

    protected float mBeginTextScale;
    protected float mTargetTextScale;
    protected Type mType;

    public enum Type {

        NONE      (0),
        IN        (1),
        OUT       (2);

        private final int value;

        private Type(int value) {

            this.value = value;
        }
    };

    public GLRenderLetterTotalZoomAnimation(GLContext context, Type type) {

        super(context);

        mType = type;

        init();
    }

    /**
     * Copies type and scales from another zoom animation, then init() sets them from the type.
     */
    public GLRenderLetterTotalZoomAnimation(GLRenderLetterAnimation animation) {

        super(animation);

        // When the source is not a zoom animation, mType stays null and init() takes the final
        // else branches, the same ones NONE uses.
        if(animation instanceof GLRenderLetterTotalZoomAnimation) {

            GLRenderLetterTotalZoomAnimation letterTotalZoomAnimation = (GLRenderLetterTotalZoomAnimation) animation;

            mType = letterTotalZoomAnimation.mType;

            mBeginTextScale = letterTotalZoomAnimation.mBeginTextScale;
            mTargetTextScale = letterTotalZoomAnimation.mTargetTextScale;
        }

        init();
    }

    protected void init() {

        initTextScale();
        initAnimationCurve();
    }

    protected void initTextScale() {

        // NONE shares OUT's scales, but animateChangeTo() never applies a scale for it.
        if(mType == Type.IN) {

            mBeginTextScale = 0.25f;
            mTargetTextScale = 1.0f;
        }
        else if(mType == Type.OUT) {

            mBeginTextScale = 2.0f;
            mTargetTextScale = 1.0f;
        }
        else {

            mBeginTextScale = 2.0f;
            mTargetTextScale = 1.0f;
        }
    }

    protected void initAnimationCurve() {

        AGBezierRatio curve = new AGBezierRatio();

        // IN and OUT differ only in the start force's x, 0.80 against 0.35; the fallback uses 0
        // for both forces' x.
        if(mType == Type.IN) {

            curve.setStartForce(new AGPointD(0.80, 0.0));
            curve.setEndForce(new AGPointD(0.00, 1.0));
        }
        // 애니메이션 타입이 OUT 이면
        else if(mType == Type.OUT) {

            curve.setStartForce(new AGPointD(0.35, 0.0));
            curve.setEndForce(new AGPointD(0.00, 1.0));
        }
        else {

            curve.setStartForce(new AGPointD(0.0, 0.0));
            curve.setEndForce(new AGPointD(0.00, 1.0));
        }

        curve.calculate();

        mCurve = curve;
    }

    protected void setTextAlpha(Time time) {

        // Opacity uses its own range, built from mOffset and a zero Time, rather than
        // getTimeRange(), so it can follow a different ratio from the scale.
        double time_ratio = new TimeRange(mOffset, new Time(0L)).getRatio(time);

        // Set text alpha.
        mTextValue.opacity = (float) mCurve.getRatioValue(time_ratio);
    }

    @Override
    public void animateChangeReady() {

        isAlreadyReady = true;

        // Opacity is set to 0 here, so the text stays hidden until the first animated frame.
        Matrix.scaleM(mTextValue.model, 0, mBeginTextScale, mBeginTextScale, 0.0f);

        // Set text alpha.
        mTextValue.opacity = 0;
    }

    @Override
    public void animateChangeTo(Time time) {

        if(!isAlreadyReady) {
            // 아직 준비되지 않았고 시작 직후라면 준비만 하고 종료
            if (time.value < 33333) {
                animateChangeReady();
                return;
            }
        }

        mTextValue.reset();

        double timeRatio = getTimeRange().getRatio(time);

        // For IN and NONE this opacity stands, while OUT overwrites it further down.
        setTextAlpha(time);

        double value = mCurve.getRatioValue(timeRatio);

        if(mType == Type.IN) {

            // Example: curve value 0.5 gives 0.25 + 0.75 * 0.5 = 0.625.
            float scale_value = (float) ((mTargetTextScale - mBeginTextScale) * value);

            Matrix.scaleM(mTextValue.model, 0, mBeginTextScale + scale_value, mBeginTextScale + scale_value, 0.0f);
        }
        else if(mType == Type.OUT) {

            // OUT eases backwards from the target, so curve value 0.5 gives 1.0 + 1.0 * 0.5 = 1.5,
            // and value 1 gives 1.0.
            double add_scale_ratio = 1 - value;
            float scale_value = (float) ((mBeginTextScale - mTargetTextScale) * add_scale_ratio);

            Matrix.scaleM(mTextValue.model, 0, mTargetTextScale + scale_value, mTargetTextScale + scale_value, 0.0f);

            // Opacity ramps linearly with the scale ratio up to 0.375 and then stays at 1; for
            // example, timeRatio 0.15 gives 0.15 / 0.375 = 0.4.
            float alphaOutTimeRatio = 0.375f;

            // Set text alpha.
            mTextValue.opacity = (float) (timeRatio > alphaOutTimeRatio ? 1 : timeRatio / alphaOutTimeRatio);
        }
    }

    @Override
    public void animateChangeEnd() {

        isAlreadyReady = false;

        // Clearing the flag makes the next run start with the ready step again.
        mTextValue.reset();
    }
}
