/*
 * Slides each text line in or out of place and hides whatever leaves the line's box. The
 * constructor picks an easing curve and a signed multiplier from the direction and type. The three
 * animateChange calls turn each line's time ratio into a move ratio, translate that line's model
 * matrix and store the offset in mLineOffsets. renderItem later reads the current line's offset
 * and writes a per-item mask coordinate, which the fragment shader uses to discard anything
 * outside 0..1. So changeLines must run before items render, or every offset stays 0.
 */
package com.privodex.gl.render.letter.animation.line;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Slides each line into (IN) or out of (OUT) its own place through a mask: the line moves by the
 * multiplier (in line sizes) along the direction, and only the part still inside the line's home
 * box is drawn. The mask coordinate of each item runs 0..1 over that home box.
 */
public class GLRenderLetterLineMaskAnimation extends GLRenderLetterLineAnimation {

    // Animation type
    public enum GLMaskAnimationType {
        GL_MASK_ANIMATION_TYPE_IN(0),
        GL_MASK_ANIMATION_TYPE_OUT(1);

        private final int value;

        GLMaskAnimationType(int value) {
            this.value = value;
        }
    }

    // Animation direction
    public enum GLMaskAnimationDirection {
        GL_MASK_ANIMATION_DIRECTION_UP(0),
        GL_MASK_ANIMATION_DIRECTION_DOWN(1),
        GL_MASK_ANIMATION_DIRECTION_LEFT(2),
        GL_MASK_ANIMATION_DIRECTION_RIGHT(3);

        private final int value;

        GLMaskAnimationDirection(int value) {
            this.value = value;
        }
    }

    /**
     * The base vertex shader with the mask coordinate passed on.
     */
    public static final String VERTEX = GLRenderLetterAnimation.VERTEX
            .replace("varying vec2 varPrimaryCoordinate;\n",
                    "attribute vec4 maskPositionVertices;\n" +
                    "varying vec2 varMaskTextureCoordinate;\n" +
                    "varying vec2 varPrimaryCoordinate;\n")
            .replace("    varPrimaryCoordinate = primaryCoordinate.xy;\n",
                    "    varMaskTextureCoordinate = maskPositionVertices.xy;\n" +
                    "    varPrimaryCoordinate = primaryCoordinate.xy;\n");

    /**
     * The base fragment shader, drawing nothing outside the mask.
     */
    public static final String FRAGMENT = GLRenderLetterAnimation.FRAGMENT
            .replace("varying highp vec2 varPrimaryCoordinate;\n",
                    "varying highp vec2 varMaskTextureCoordinate;\n" +
                    "varying highp vec2 varPrimaryCoordinate;\n")
            .replace("void main()\n{\n",
                    "void main()\n{\n" +
                    "    if(varMaskTextureCoordinate.x < 0.0 || varMaskTextureCoordinate.x > 1.0 ||\n" +
                    "       varMaskTextureCoordinate.y < 0.0 || varMaskTextureCoordinate.y > 1.0)\n" +
                    "        discard;\n");

    /**
     * IN eases the line from the moved position into place (move ratio 1 - curve); OUT eases it
     * away (move ratio = curve) and flips the multiplier's sign.
     */
    protected GLMaskAnimationType mAnimationType;
    /**
     * Chooses both the easing curve in initCurve and which axis and sign the multiplier takes.
     */
    protected GLMaskAnimationDirection mAnimationDirection;

    // Default multiplier
    protected AGSizeF mDefaultMultiplier;

    // Multiplier
    protected AGSizeF mMultiplier;

    // Current offset of each line in model units (clip space, two per ratio unit)
    protected float[] mLineOffsets;

    // Mask position vertices
    protected FloatBuffer mMaskPositionVertices;
    /**
     * Wraps the same buffer that glVertexAttribPointer receives, so renderCoordinates writes
     * straight into the array GL reads at draw time.
     */
    protected AtomicReference<FloatBuffer> mRefMaskPositionVertices;
    /**
     * Looked up in initProgramBack, after the base class has built mProgramId from VERTEX, which
     * declares maskPositionVertices.
     */
    protected int mMaskPositionVertexAttributeId;

    // MARK: initialize

    public GLRenderLetterLineMaskAnimation(GLContext glContext,
                                           GLMaskAnimationDirection animationDirection,
                                           GLMaskAnimationType animationType,
                                           double defaultInterval,
                                           AGSizeF defaultMultiplier) {
        super(glContext, defaultInterval);

        // Direction, type and default multiplier must be set before initCurve and
        // refreshDirectionMultiplier, which branch on them; a null default multiplier would fail
        // in refreshDirectionMultiplier when it reads width or height.
        mAnimationDirection = animationDirection;
        mAnimationType = animationType;
        mDefaultMultiplier = defaultMultiplier;

        initCurve();
        refreshDirectionMultiplier();
    }

    @Override
    protected void initValuesFront() {
        // The base values come first; then the mask buffer is added: 8 floats, four strip corners
        // of two coordinates each.
        super.initValuesFront();

        mMaskPositionVertices = GLUtil.getNativeFloatBuffer(8);
        mRefMaskPositionVertices = new AtomicReference<FloatBuffer>(mMaskPositionVertices);
        // Stays empty until changeLines sizes it, so renderItem's bounds check falls back to zero
        // offsets.
        mLineOffsets = new float[0];
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mMaskPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "maskPositionVertices");
        // Enabled once per program; renderItem only updates the pointer.
        GLES20.glEnableVertexAttribArray(mMaskPositionVertexAttributeId);
    }

    protected void initCurve() {
        AGBezierRatio bezierRatio = new AGBezierRatio();

        // UP and DOWN share the same control points for each type. Any direction not listed, such
        // as null, falls through to the (0,0)-(1,1) forces.
        if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN) {
            if (mAnimationType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {
                bezierRatio.setStartForce(new AGPointD(0.41, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                bezierRatio.setStartForce(new AGPointD(0.87, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.64, 1.0));
            }
        } else if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_UP) {
            if (mAnimationType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {
                bezierRatio.setStartForce(new AGPointD(0.41, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                bezierRatio.setStartForce(new AGPointD(0.87, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.64, 1.0));
            }
        } else if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT) {
            if (mAnimationType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {
                bezierRatio.setStartForce(new AGPointD(0.0, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.07, 1.0));
            } else {
                bezierRatio.setStartForce(new AGPointD(1.0, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.85, 1.0));
            }
        } else if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT) {
            if (mAnimationType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {
                bezierRatio.setStartForce(new AGPointD(0.0, 0.16));
                bezierRatio.setEndForce(new AGPointD(0.17, 1.0));
            } else {
                bezierRatio.setStartForce(new AGPointD(0.65, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.88, 0.38));
            }
        } else {
            bezierRatio.setStartForce(new AGPointD(0.0, 0.0));
            bezierRatio.setEndForce(new AGPointD(1.0, 1.0));
        }

        bezierRatio.calculate();
        // calculate() has already run on the curve, so getMoveRatio can sample it straight away.
        mCurve = bezierRatio;
    }

    // MARK: refresh

    protected void refreshDirectionMultiplier() {
        // For LEFT with width 0.5, the multiplier is (0.5, 0).
        if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT) {
            mMultiplier = new AGSizeF(mDefaultMultiplier.width, 0.0f);
        } else if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT) {
            // RIGHT moves the other way from LEFT. UP takes a positive height and DOWN a negative
            // one; a null direction also takes the DOWN branch.
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0.0f);
        } else if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_UP) {
            mMultiplier = new AGSizeF(0.0f, mDefaultMultiplier.height);
        } else {
            mMultiplier = new AGSizeF(0.0f, -mDefaultMultiplier.height);
        }
        if (mAnimationType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT) {
            // OUT negates both parts. For DOWN with height 0.3, the multiplier becomes (0, -0.3)
            // and then (0, 0.3).
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
        }
    }

    /**
     * Share of the full move still to go (IN) or already made (OUT) at a line's time ratio: 1 at
     * the start of IN and at the end of OUT, 0 when the line is in place.
     */
    public double getMoveRatio(double timeRatio) {
        double curved = mCurve.getRatioValue(timeRatio);
        // With a curve value of 0.25, IN gives 0.75 (three quarters of the move still to go) and
        // OUT gives 0.25.
        return mAnimationType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN ? 1.0 - curved : curved;
    }

    protected void changeLine(int index, double moveRatio) {
        // Line sizes in clip units: the item vertices map a ratio frame of 0..1 onto -1..1.
        AGRectF lineFrame = mAnimateObject.getLine(index).getAbsoluteRatioFrameDefault();
        // Example: multiplier width 0.5, line width 0.4 and move ratio 1 give offsetX = 0.5 * 0.4
        // * 2 = 0.4 clip units, which is half the line's width.
        float offsetX = (float) (mMultiplier.width * lineFrame.size.width * 2.0f * moveRatio);
        float offsetY = (float) (mMultiplier.height * lineFrame.size.height * 2.0f * moveRatio);

        // The model is reset before translating, so offsets are absolute for each frame and never
        // add up across frames.
        mLineValues.get(index).reset();
        Matrix.translateM(mLineValues.get(index).model, 0, offsetX, offsetY, 0);
        mLineValues.get(index).opacity = 1;

        // Kept per line, so renderItem can shift every item of the line by the same amount.
        mLineOffsets[index * 2] = offsetX;
        mLineOffsets[index * 2 + 1] = offsetY;
    }

    protected void changeLines(double fixedMoveRatio, Time time) {
        // Reallocated only when the line count changes; the new array starts at zero.
        if (mLineOffsets.length != mTotalLineCount * 2) {
            mLineOffsets = new float[mTotalLineCount * 2];
        }

        // mTimeRanges is built from getAnimateLineCount, so the loop is bounded by both counts in
        // case they differ.
        for (int i = 0; i < mTotalLineCount && i < mTimeRanges.size(); i++) {
            // With a null time, every line takes the same fixed ratio (ready and end); otherwise
            // each line eases by its own staggered range.
            double moveRatio = time == null ? fixedMoveRatio : getMoveRatio(mTimeRanges.get(i).getRatio(time));
            changeLine(i, moveRatio);
        }

        mTextValue.opacity = 1;
    }

    // MARK: animate

    @Override
    public void animateChangeReady() {
        // At ratio 0, IN lines start displaced and OUT lines start as far as the curve's start
        // value puts them.
        changeLines(getMoveRatio(0.0), null);
    }

    @Override
    public void animateChangeTo(Time time) {
        // The fixed ratio is used only if time is null; otherwise each line reads its own range.
        changeLines(0.0, time);
    }

    @Override
    public void animateChangeEnd() {
        changeLines(getMoveRatio(1.0), null);
    }

    // MARK: render

    @Override
    protected void renderItem(Time time, LetterItem item, LetterWord word, LetterLine line, OptionMap optionMap) {

        float offsetX = 0, offsetY = 0;
        // Guards against items rendered before changeLines has sized the array, or on a line index
        // past it.
        if (mTotalLineIndex * 2 + 1 < mLineOffsets.length) {
            offsetX = mLineOffsets[mTotalLineIndex * 2];
            offsetY = mLineOffsets[mTotalLineIndex * 2 + 1];
        }

        // A fragment is kept where the item, moved by the line offset, still covers its home box:
        // the mask coordinate is the item coordinate shifted by the offset in item sizes.
        AGRectF itemFrame = item.getRatioFrameDefault();
        // The offset is halved back to ratio units, then divided by the item size. Example:
        // offsetX 0.4 with item width 0.1 gives shiftX 2, so the mask runs 2..3 and the whole item
        // is discarded. Zero-size items get no shift, which avoids dividing by zero.
        float shiftX = itemFrame.size.width > 0 ? offsetX / 2.0f / itemFrame.size.width : 0;
        float shiftY = itemFrame.size.height > 0 ? offsetY / 2.0f / itemFrame.size.height : 0;

        // A fragment at item position u gets mask u + shift, which is its place measured from the
        // item's home box, so only the part still inside that box falls in 0..1.
        AGRectF maskRect = new AGRectF(shiftX, shiftY, 1f, 1f);
        GLUtilFrame.renderCoordinates(mRefMaskPositionVertices, maskRect);

        // Set for each item after its coordinates are written.
        GLES20.glVertexAttribPointer(mMaskPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mMaskPositionVertices);
    }

    // MARK: shaders

    @Override
    protected String vertexText() {
        // The mask attribute exists only if the base shader holds the exact lines the replace
        // calls match; String.replace returns the text unchanged when nothing matches.
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        // The discard test is inserted at the top of main, so masked fragments are dropped before
        // any base colour work.
        return FRAGMENT;
    }
}
