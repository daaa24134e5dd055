/*
 * Flips each text line into or out of view by rotating it about the horizontal axis, around a
 * pivot behind the line. The IN or OUT type picks the turn direction, easing curve and fade.
 * change measures a line spacing into mLineHeight, which sets how far behind the line the pivot
 * lies. animateChangeTo rebuilds each line's model matrix every frame from the eased ratio of that
 * line's time range. An early time before any ready call runs animateChangeReady first, and
 * animateChangeEnd leaves IN lines shown and OUT lines hidden.
 */
package com.privodex.gl.render.letter.animation.line;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLRenderLetterLineFlipHorizontalAnimation extends GLRenderLetterLineAnimation {

    //////////////////////////////////////////////////
    //***** Parameter
    //////////////////////////////////////////////////

    protected Type mType;

    protected boolean isAlreadyReady = false;

    /**
     * Rotations pivot at two thirds of this distance behind the line center. It stays 0 until
     * change sets it from the text.
     */
    protected float mLineHeight;

    /**
     * Builds the easing curve for the type. IN uses start force (0.3, 0) and end force (0, 1); any
     * other type, including null, uses (1, 0) and (0.7, 1). calculate runs before the curve is
     * stored, because animateChangeTo reads it. Projection mode LINE is set for every type.
     */
    protected void init() {
        AGBezierRatio curve = new AGBezierRatio();

        if (mType == Type.IN) {
            curve.setStartForce(new AGPointD(0.3, 0.0));
            curve.setEndForce(new AGPointD(0.0, 1.0));
        } else {
            curve.setStartForce(new AGPointD(1.0, 0.0));
            curve.setEndForce(new AGPointD(0.7, 1.0));
        }

        curve.calculate();
        mCurve = curve;

        mProjectionMode = ProjectionMode.LINE;
    }

    //////////////////////////////////////////////////
    //***** constructor
    //////////////////////////////////////////////////

    public GLRenderLetterLineFlipHorizontalAnimation(GLContext context, double duration, Type type) {
        super(context, duration);
        mType = type;
        init();
    }

    public GLRenderLetterLineFlipHorizontalAnimation(GLRenderLetterAnimation that) {
        super(that);

        // When that is a different class, mType stays null, so init and the animate methods take
        // the non-IN branches.
        if (that instanceof  GLRenderLetterLineFlipHorizontalAnimation) {
            mType = ((GLRenderLetterLineFlipHorizontalAnimation) that).mType;
        }
        init();
    }

    //////////////////////////////////////////////////
    //***** GLRenderLetterLineAnimation Override
    //////////////////////////////////////////////////

    @Override
    public void change(LetterText text, Time duration, Time offset, double speed) {
        super.change(text, duration, offset, speed);

        if (text != null) {
            if (text.getLineCount() == 1) {
                // A single line has no neighbor to measure against, so the spacing is its frame
                // height times 1.6.
                float lineHeight = text.getLine(0).getAbsoluteLineFrame(0, 2.0f).height();
                mLineHeight = lineHeight * 1.6f;
            } else {
                // With several lines, the spacing becomes the largest y gap between the origins of
                // consecutive lines, compared against the current mLineHeight. Example: origins at
                // 10, 50 and 100 give gaps of 40 and 50, so the spacing is 50 if mLineHeight is
                // lower.
                for (int i = 0; i < text.getLineCount() - 1; i++) {
                    LetterLine line1 = text.getLine(i);
                    LetterLine line2 = text.getLine(i + 1);

                    AGRectF lineFrame1 = line1.getAbsoluteLineFrame(0, 2.0f);
                    float y1 = lineFrame1.origin.y;

                    AGRectF lineFrame2 = line2.getAbsoluteLineFrame(0, 2.0f);
                    float y2 = lineFrame2.origin.y;

                    float dy = y2 - y1;
                    if (mLineHeight < dy) {
                        mLineHeight = dy;
                    }
                }
            }
        }
    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        for (int i = 0; i < mTotalLineCount; i++) {
            GLRenderLetterValue value = mLineValues.get(i);

            if (mType == Type.IN) {
                value.opacity = 0;
                // rotateM multiplies onto the existing model, so a hidden IN line is turned -90
                // degrees about the z axis.
                Matrix.rotateM(value.model, 0, -90, 0, 0, 1);
            } else {
                value.opacity = 1;
                Matrix.setIdentityM(value.model, 0);
            }
        }

        mTextValue.opacity = 1;
    }

    @Override
    public void animateChangeTo(Time time) {

        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }

        for (int i = 0; i < mTotalLineCount; i++) {
            LetterLine line = mAnimateObject.getLine(i);
            AGRectF lineRect = line.getAbsoluteLineFrame(0, 2.0f);

            GLRenderLetterValue value = mLineValues.get(i);
            TimeRange range = mTimeRanges.get(i);

            float ratio = (float)mCurve.getRatioValue(range.getRatioF(time));
            float dRatio = 1f - ratio;

            // The model is reset each frame so that transforms do not pile up across calls.
            Matrix.setIdentityM(value.model, 0);
            value.opacity = 1;

            if (mType == Type.IN) {
                // Read the calls bottom-up for a vertex, since Matrix post-multiplies: move the
                // line center to the origin, shift +2h/3 in z, rotate about x, shift back, then
                // restore the center. The pivot is therefore the line center moved 2h/3 toward
                // negative z, where h is mLineHeight.
                Matrix.translateM(value.model, 0, lineRect.centerX(), lineRect.centerY(), 0);

                Matrix.translateM(value.model, 0, 0, 0, -2 * mLineHeight / 3);

                // IN fades in three times faster than it turns: opacity reaches 1 at an eased
                // ratio of 1/3, while the angle runs from -90 to 0. For example, a ratio of 0.2
                // gives opacity 0.6 and angle -72.
                value.opacity = ratio * 3 > 1 ? 1 : ratio * 3;
                Matrix.rotateM(value.model, 0, -90 * (dRatio), 1, 0, 0);

                Matrix.translateM(value.model, 0, 0, 0, 2 * mLineHeight / 3);
                Matrix.translateM(value.model, 0, -lineRect.centerX(), -lineRect.centerY(), 0);

            } else {
                Matrix.translateM(value.model, 0, lineRect.centerX(), lineRect.centerY(), 0);

                Matrix.translateM(value.model, 0, 0, 0, -2 * mLineHeight / 3);

                // OUT stays opaque until an eased ratio of 2/3 while the angle runs from 0 to 90.
                // For example, a ratio of 0.9 gives dRatio 0.1, opacity 0.3 and angle 81.
                value.opacity = dRatio * 3 > 1 ? 1 : dRatio * 3;
                Matrix.rotateM(value.model, 0, 90 * ratio, 1, 0, 0);

                Matrix.translateM(value.model, 0, 0, 0, 2 * mLineHeight / 3);
                Matrix.translateM(value.model, 0, -lineRect.centerX(), -lineRect.centerY(), 0);

            }
        }
    }

    @Override
    public void animateChangeEnd() {

        // Clearing the flag lets an early time in the next run call animateChangeReady again.
        isAlreadyReady = false;

        for (int i = 0; i < mTotalLineCount; i++) {
            GLRenderLetterValue value = mLineValues.get(i);

            if (mType == Type.IN) {
                value.opacity = 1;
                Matrix.setIdentityM(value.model, 0);
            } else {
                value.opacity = 0;
                // OUT lines end hidden and turned 90 degrees about z, on top of their current
                // model.
                Matrix.rotateM(value.model, 0, 90, 0, 0, 1);
            }
        }

        mTextValue.opacity = 1;
    }

    //////////////////////////////////////////////////
    //***** Nest Class
    //////////////////////////////////////////////////

    public enum Type {

        /**
         * IN turns lines from -90 to 0 degrees and fades them in; OUT turns them from 0 to 90
         * degrees and fades them out.
         */
        IN(0),
        OUT(1);

        private final int value;

        Type(final int newValue) {
            value = newValue;
        }
    }

    @Override
    protected float defaultFov() {
        return 30.0f;
    }
}
