/*
 * Reveals or hides letter text through a rectangular mask that grows out from, or shrinks toward,
 * the centre of the text's bounds, either vertically or horizontally. change measures the bounds
 * of every item and stores a centre point and signed half-extents. The ready, step and end hooks
 * turn these into mMaskFrame, eased by a Bezier curve that is picked per direction and type.
 * renderText passes the frame's two corners to the fragment shader, which draws only the fragments
 * whose model-space position lies inside them. change must run before the hooks, and a hook must
 * run before renderText, because each step reads fields that the earlier one writes.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalMaskAnimation extends GLRenderLetterAnimation {

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Enum
    //
    ///////////////////////////////////////////////////////////////////////////////

    public enum Direction {

        UP_DOWN         (0),
        LEFT_RIGHT      (1);

        private final int value;

        Direction(int value) {
            this.value = value;
        }
    }

    public enum Type {

        IN         (0),
        OUT        (1);

        private final int value;

        Type(int value) {
            this.value = value;
        }
    }

    /**
     * Links the hooks together: animateChangeReady sets it, animateChangeEnd clears it, and
     * animateChangeTo checks it to decide whether to run the ready step on an early first frame.
     */
    protected boolean isAlreadyReady;

    protected Direction mDirection;
    protected Type mType;

    protected AGSizeF mDefaultMultiplier;
    /**
     * Signed half-extents of the text bounds, slightly enlarged. They are negative for IN and
     * positive for OUT, so the mask formulas can add them for IN and subtract them for OUT and
     * still get a rectangle of positive size.
     */
    protected AGSizeF mMultiplier;
    /**
     * Centre of the text bounds, in the same model space as the vertex shader's letterPosition.
     */
    protected AGPointF mMiddlePoint;
    /**
     * Current mask rectangle as origin plus size. renderText reads it on every frame, so one of
     * the three hooks must set it first.
     */
    protected AGRectF mMaskFrame;

    ///////////////////////////////////////////////////////////////////////////////

    public GLRenderLetterTotalMaskAnimation(GLContext glContext, Direction direction, Type type, AGSizeF defaultMultiplier) {
        super(glContext);
        mDirection = direction;
        mDefaultMultiplier = defaultMultiplier;
        mType = type;
        // initCurve reads mDirection and mType, so they must be assigned before this call.
        init();
    }

    public GLRenderLetterTotalMaskAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        // Copies only direction, default multiplier and type; init then sets curve and flag. Mask
        // state is not set here.
        if (animation instanceof GLRenderLetterTotalMaskAnimation) {
            mDirection = ((GLRenderLetterTotalMaskAnimation) animation).mDirection;
            mDefaultMultiplier = ((GLRenderLetterTotalMaskAnimation) animation).mDefaultMultiplier;
            mType = ((GLRenderLetterTotalMaskAnimation) animation).mType;
        }
        // If the source is not a mask animation, mDirection and mType stay null, and initCurve
        // falls through to its last branch with forces (0,0) and (1,1).
        init();
    }

    private void init() {
        initCurve();

        // Cleared so that the first early frame in animateChangeTo runs animateChangeReady.
        isAlreadyReady = false;
    }

    ///////////////////////////////////////////////////////////////////////////////

    private void initCurve() {
        AGBezierRatio curve = new AGBezierRatio();
        if (mDirection == Direction.UP_DOWN) {

            if (mType == Type.IN) {
                curve.setStartForce(new AGPointD(0.75, 0.01));
                curve.setEndForce(new AGPointD(0.7, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.56, 0.1));
                curve.setEndForce(new AGPointD(0.49, 0.85));
            }

        } else if (mDirection == Direction.LEFT_RIGHT) {

            if (mType == Type.IN) {
                curve.setStartForce(new AGPointD(0.27, 0.0));
                curve.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                curve.setStartForce(new AGPointD(0.47, 0.0));
                curve.setEndForce(new AGPointD(0.36, 1.0));
            }

        } else {
            curve.setStartForce(new AGPointD(0.0, 0.0));
            curve.setEndForce(new AGPointD(1.0, 1.0));
        }
        // calculate runs only after both forces are set. animateChangeTo then maps the linear time
        // ratio through mCurve.getRatioValue.
        curve.calculate();

        mCurve = curve;
    }

    ///////////////////////////////////////////////////////////////////////////////

    private void refreshDirectionMultiplier(float textWidth, float textHeight,
                                            float leftTopWidth, float leftTopHeight) {

        // The half-extents are 51% of the width and 54% of the height, so the full mask (twice
        // these) is 2% wider and 8% taller than the bounds. For example, width 1.0 and height 0.4
        // give (-0.51, -0.216).
        mMultiplier = new AGSizeF(-1 * textWidth * 0.510f, -1 * textHeight * 0.540f);
        // The last two arguments are the sums left+right and top+bottom, so halving them gives the
        // centre; for example, left -0.5 and right 0.5 give x 0.
        mMiddlePoint = new AGPointF(leftTopWidth / 2f, leftTopHeight / 2f);

        // OUT flips both signs, which turns the example into (0.51, 0.216).
        if (mType == Type.OUT) {
            mMultiplier = new AGSizeF(-1 * mMultiplier.width, -1 * mMultiplier.height);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Masking
    //
    ///////////////////////////////////////////////////////////////////////////////

    protected int mMaskLeftTopUniformId;
    protected int mMaskRightBottomUniformId;

    @Override
    public void initValuesBack() {
        super.initValuesBack();

        // glGetUniformLocation returns -1 for a name the linked program lacks, and glUniform2f
        // ignores location -1.
        mMaskLeftTopUniformId = GLES20.glGetUniformLocation(mProgramId, "maskLeftTop");
        mMaskRightBottomUniformId = GLES20.glGetUniformLocation(mProgramId, "maskRightBottom");
    }

    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        super.change(letterText, duration, offset, speed);

        // For null text the superclass change still runs, but the centre and multiplier keep
        // whatever values they had before.
        if (letterText == null) {
            return;
        }

        // The bounds start inverted so that the first item sets them. The seeds also clamp:
        // minLeft and minTop never exceed 1, and maxRight and maxBottom never drop below -1. With
        // no items, width and height come out as -2 and the centre as (0,0), so IN gets (1.02,
        // 1.08) and OUT gets (-1.02, -1.08).
        float minLeft = 1;
        float minTop = 1;
        float maxRight = -1;
        float maxBottom = -1;

        for (int i = 0; i < letterText.getLineCount(); i++) {
            LetterLine letterLine = letterText.getLine(i);
            for (int j = 0; j < letterLine.size(); j++) {
                LetterWord letterWord = letterLine.getWord(j);
                for (int k = 0; k < letterWord.size(); k++) {
                    // Every item of every word of every line widens the running bounds through its
                    // frame from getItemFrame(0.0f, 2.0f).
                    AGRectF itemFrame = letterWord.getItem(k).getItemFrame(0.0f, 2.0f);

                    if (minTop > itemFrame.top()) {
                        minTop = itemFrame.top();
                    }
                    if (maxBottom < itemFrame.bottom()) {
                        maxBottom = itemFrame.bottom();
                    }

                    if (minLeft > itemFrame.left()) {
                        minLeft = itemFrame.left();
                    }
                    if (maxRight < itemFrame.right()) {
                        maxRight = itemFrame.right();
                    }
                }
            }
        }

        // Passes the width and height, then the sums used to compute the centre.
        refreshDirectionMultiplier(maxRight - minLeft, maxBottom - minTop,
                maxRight + minLeft, maxBottom + minTop);
    }

    @Override
    public void animateChangeReady() {
        // Marks the ready step as done, so animateChangeTo stops running it in place of a step.
        isAlreadyReady = true;

        mTextValue.reset();

        // IN starts from a default-constructed AGRectF. OUT starts from the full enlarged bounds,
        // running from the centre minus the half-extents to the centre plus them, for example
        // (-0.51, -0.216) to (0.51, 0.216).
        if (mType == Type.IN) {
            mMaskFrame = new AGRectF();
        } else {
            mMaskFrame = new AGRectF(mMiddlePoint.x - mMultiplier.width, mMiddlePoint.y - mMultiplier.height, 2 * mMultiplier.width, 2 * mMultiplier.height);
        }
    }

    @Override
    public void animateChangeTo(Time time) {

        // While the ready step has not run, a time below 33333 runs it instead and computes no
        // step on this call. At or above that value the step runs even if ready never ran.
        if (!isAlreadyReady && time.value < 33333) {
            animateChangeReady();
            return;
        }

        mTextValue.reset();

        // t is the position of time within the time range, and the curve eases it into tValue. As
        // tValue goes from 0 to 1, tMul falls from 1 to 0.001 and tPosition rises from 0.001 to 1,
        // so neither scale reaches zero.
        float t = getTimeRange().getRatioF(time);
        float tValue = (float) mCurve.getRatioValue(t);
        float tMul = 0.001f + ((1 - tValue) * 0.999f);
        float tPosition = 0.001f + (tValue * 0.999f);

        if (mType == Type.IN) {

            // IN with negative half-extents: the mask spans the full enlarged width and grows out
            // from the centre line along y by tPosition. For example, at tPosition 0.5 with a
            // half-extent of -0.216, y runs from -0.108 to 0.108.
            if (mDirection == Direction.UP_DOWN) {
                mMaskFrame = new AGRectF(mMiddlePoint.x + mMultiplier.width, mMiddlePoint.y + (mMultiplier.height * tPosition), -2 * mMultiplier.width, -2 * tPosition * mMultiplier.height);
            } else {
                // The same growth along x, this time keeping the full enlarged height.
                mMaskFrame = new AGRectF(mMiddlePoint.x + (mMultiplier.width * tPosition), mMiddlePoint.y + mMultiplier.height, -2 * tPosition * mMultiplier.width, -2 * mMultiplier.height);
            }

        } else {

            // OUT with positive half-extents: the mask keeps the full width while its y band
            // shrinks toward the centre as tMul falls, down to 0.1% of its height.
            if (mDirection == Direction.UP_DOWN) {
                mMaskFrame = new AGRectF(mMiddlePoint.x - mMultiplier.width, mMiddlePoint.y - (mMultiplier.height * tMul), 2 * mMultiplier.width, 2 * tMul * mMultiplier.height);
            } else {
                // The same shrinking along x, keeping the full height.
                mMaskFrame = new AGRectF(mMiddlePoint.x - (mMultiplier.width * tMul), mMiddlePoint.y - mMultiplier.height, 2 * tMul * mMultiplier.width, 2 * mMultiplier.height);
            }

        }
    }

    @Override
    public void animateChangeEnd() {
        // Cleared so that the next run's first early frame calls animateChangeReady again.
        isAlreadyReady = false;

        mTextValue.reset();

        // IN ends on the full enlarged bounds, which the step formula reaches at tPosition 1. OUT
        // ends on a default-constructed AGRectF.
        if (mType == Type.IN) {
            mMaskFrame = new AGRectF(mMiddlePoint.x + mMultiplier.width, mMiddlePoint.y + mMultiplier.height, -2 * mMultiplier.width, -2 * mMultiplier.height);
        } else {
            mMaskFrame = new AGRectF();
        }
    }

    @Override
    protected void renderText(Time outTime, OptionMap param) {
        // These are the two corners the fragment shader tests letterPosition against. The test is
        // inclusive on all four edges and needs origin to be the smaller corner, which the signed
        // half-extents give in every branch.
        GLES20.glUniform2f(mMaskLeftTopUniformId, mMaskFrame.origin.x, mMaskFrame.origin.y);
        GLES20.glUniform2f(mMaskRightBottomUniformId, mMaskFrame.origin.x + mMaskFrame.size.width, mMaskFrame.origin.y + mMaskFrame.size.height);
    }

    ///////////////////////////////////////////////////////////////////////////////

    public static final String FRAGMENT =
            "varying highp vec2 varPrimaryCoordinate;\n" +
            "varying highp vec2 varSecondaryCoordinate;\n" +
            "varying highp vec2 varPatternTextureCoordinate;\n" +
            "varying highp vec4 letterPosition;\n" +
            "\n" +
            "uniform lowp int status;\n" +
            "uniform highp float opacity;\n" +
            "uniform highp float strength;\n" +
            "uniform lowp vec3 fillColor;\n" +
            "\n" +
            "uniform highp float outlineStrength;\n" +
            "uniform lowp vec3 outlineColor;\n" +
            "\n" +
            "uniform highp float shadowStrength;\n" +
            "uniform lowp vec3 shadowColor;\n" +
            "\n" +
            "uniform highp vec2 maskLeftTop;\n" +
            "uniform highp vec2 maskRightBottom;\n" +
            "\n" +
            "uniform highp float textOpacity;\n" +
            "uniform highp float lineOpacity;\n" +
            "uniform highp float wordOpacity;\n" +
            "uniform highp float itemOpacity;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D patternTexture;\n" +
            "\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
            "uniform bool patternEnabled;\n" +
            "uniform bool secondaryEnabled;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    mediump float inputOpacity = textOpacity * lineOpacity * wordOpacity * itemOpacity;\n" +
            "\n" +
            "    lowp vec4 normalInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
            "    lowp vec4 shadowInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
            "    lowp vec4 textInputColor;\n" +
            "\n" +
            "    mediump vec3 primaryTextColor;\n" +
            "    mediump vec3 secondaryTextColor;\n" +
            "    mediump vec3 resultTextColor;\n" +
            "\n" +
            "    mediump float primaryTextAlpha;\n" +
            "    mediump float secondaryTextAlpha;\n" +
            "    mediump float resultTextAlpha;\n" +
            "\n" +
            "    lowp float opacity;\n" +
            "\n" +
            "    if(letterPosition.x >= maskLeftTop.x && letterPosition.x <= maskRightBottom.x &&\n" +
            "       letterPosition.y >= maskLeftTop.y && letterPosition.y <= maskRightBottom.y)\n" +
            "    {\n" +
            "       // SHADOW\n" +
            "       if(status == 0){\n" +
            "           opacity = max(max(shadowInputColor.b, normalInputColor.r), normalInputColor.g);\n" +
            "           opacity *= strength;\n" +
            "\n" +
            "           gl_FragColor = vec4(shadowColor, opacity * inputOpacity * inputOpacity);\n" +
            "       }\n" +
            "\n" +
            "       // OUTLINE\n" +
            "       else if(status == 1){\n" +
            "           opacity = normalInputColor.g;\n" +
            "           opacity *= strength;\n" +
            "\n" +
            "           gl_FragColor = vec4(outlineColor, opacity * inputOpacity);\n" +
            "       }\n" +
            "\n" +
            "       // FILL\n" +
            "       else {\n" +
            "           opacity = normalInputColor.r;\n" +
            "           if(secondaryEnabled) \n" +
            "               textInputColor = texture2D(inputTexture, varSecondaryCoordinate);\n" +
            "           else if(patternEnabled) \n" +
            "               textInputColor = texture2D(patternTexture, varPatternTextureCoordinate);\n" +
            "           else \n" +
            "               textInputColor = vec4(fillColor, 1.0);\n" +
            "\n" +
            "           opacity *= strength;\n" +
            "\n" +
            "           gl_FragColor = vec4(textInputColor.rgb, opacity * inputOpacity);\n" +
            "       }\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        gl_FragColor = vec4(1.0, 1.0, 1.0, 0.0);\n" +
            "    }\n" +
            "}\n";

    /**
     * letterPosition is the vertex after textModel, lineModel, wordModel and itemModel are
     * applied, in that order. It is taken before viewProjection and affineMatrix, so the mask
     * lives in that model space rather than on screen.
     */
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 primaryCoordinate;\n" +
            "attribute vec4 secondaryCoordinate;\n" +
            "attribute vec4 patternTextureCoordinate;\n" +
            "\n" +
            "varying vec2 varPrimaryCoordinate;\n" +
            "varying vec2 varSecondaryCoordinate;\n" +
            "varying vec2 varPatternTextureCoordinate;\n" +
            "varying vec4 letterPosition;\n" +
            "\n" +
            "uniform mat4 affineMatrix;\n" +
            "uniform mat4 viewProjection;\n" +
            "\n" +
            "uniform mat4 textModel;\n" +
            "uniform mat4 lineModel;\n" +
            "uniform mat4 wordModel;\n" +
            "uniform mat4 itemModel;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +
            "\n" +
            "    letterPosition = itemModel * wordModel * lineModel * textModel * targetVertex;\n" +
            "    targetVertex = affineMatrix * viewProjection * vec4(letterPosition.xyz, 1.0);\n" +
            "\n" +
            "    gl_Position = targetVertex;\n" +
            "\n" +
            "    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
            "    varSecondaryCoordinate = secondaryCoordinate.xy;\n" +
            "    varPatternTextureCoordinate = patternTextureCoordinate.xy;\n" +
            "}\n";

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        // Outside the mask, the fragment shader writes transparent white. Inside it, status 0
        // draws the shadow with inputOpacity applied twice, status 1 draws the outline from the
        // green channel, and any other status fills from the red channel. The fill colour comes
        // from the secondary texture, else the pattern texture, else fillColor.
        return FRAGMENT;
    }
}
