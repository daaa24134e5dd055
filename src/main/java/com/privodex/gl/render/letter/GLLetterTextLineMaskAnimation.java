/*
 * Mask-reveal animation for text lines, where each letter item gets a second set of coordinates,
 * the mask vertices. The fragment shader keeps only pixels whose mask coordinate lies inside the
 * unit square. Direction and IN/OUT type choose the easing curve and the signed multipliers, while
 * the default multiplier supplies their magnitude. Setup runs in order: initDetails allocates the
 * native mask buffer, initValuesBack looks up and enables its attribute once the program exists,
 * and renderItem refills the buffer per item and points the attribute at it. The text is drawn
 * white, with alpha taken from the input texture's red channel.
 */
package com.privodex.gl.render.letter;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.GLRenderAnimation;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLLetterTextLineMaskAnimation extends GLLetterTextLineAnimation {

    // Animation type
    public enum GLMaskAnimationType {
        GL_MASK_ANIMATION_TYPE_IN(0),
        GL_MASK_ANIMATION_TYPE_OUT(1);

        private final int value;

        GLMaskAnimationType(int value) {
            this.value = value;
        }
    }
    protected GLMaskAnimationType mAnimationType;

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
    protected GLMaskAnimationDirection mAnimationDirection;

    // Default multiplier
    protected AGSizeF mDefaultMultiplier;

    // Multipliers
    protected AGSizeF mMultiplier;
    /**
     * Set with the opposite sign of mMultiplier on the moving axis.
     */
    protected AGSizeF mMaskMultiplier;

    // Mask position vertices
    protected FloatBuffer mMaskPositionVertices;
    /**
     * Wraps the same buffer as mMaskPositionVertices. renderItem writes through this reference
     * while GL reads the field, so both must keep naming one buffer.
     */
    protected AtomicReference<FloatBuffer> mRefMaskPositionVertices;
    /**
     * Per GLES20 this is -1 when the linked program has no active attribute of that name.
     */
    protected int mMaskPositionVertexAttributeId;

    /**
     * Positions in [-1, 1] are halved and shifted into [0, 1] (-1 to 0, 0 to 0.5, 1 to 1) and
     * passed as a row vector through affineMatrix. They then go through the primary, text, line,
     * word and item matrices, primary applied first, and are mapped back to clip space with w
     * fixed at 1.
     */
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "attribute vec4 maskPositionVertices;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varMaskTextureCoordinate;\n" +
            "\n" +
            "uniform mat4 primaryMatrix;\n" +
            "\n" +
            "uniform mat3 affineMatrix;\n" +
            "uniform mat4 textMatrix;\n" +
            "uniform mat4 lineMatrix;\n" +
            "uniform mat4 wordMatrix;\n" +
            "uniform mat4 itemMatrix;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
            "    highp vec3 targetVertex = vec3(affineVertex.x, affineVertex.y, 1.0);\n" +
            "    targetVertex = targetVertex * affineMatrix;\n" +
            "    affineVertex = vec4(targetVertex.x, targetVertex.y, affineVertex.z, 1.0);\n" +
            "    affineVertex = itemMatrix * wordMatrix * lineMatrix * textMatrix * primaryMatrix * affineVertex;\n" +
            "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varMaskTextureCoordinate = maskPositionVertices.xy;\n" +
            "}\n";

    /**
     * Colour is always white, and alpha is the texture's red channel times every opacity level.
     * For example, red 0.8 with all levels at 1 and opacity 0.5 gives 0.4. Fragments whose mask
     * coordinate leaves [0, 1] on either axis get alpha 0.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varMaskTextureCoordinate;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "\n" +
            "uniform highp float textOpacity;\n" +
            "uniform highp float lineOpacity;\n" +
            "uniform highp float wordOpacity;\n" +
            "uniform highp float itemOpacity;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    if(varMaskTextureCoordinate.x >= 0.0 && varMaskTextureCoordinate.x <= 1.0 &&\n" +
            "       varMaskTextureCoordinate.y >= 0.0 && varMaskTextureCoordinate.y <= 1.0)\n" +
            "    {\n" +
            "        gl_FragColor = vec4(1.0, 1.0, 1.0, inputColor.r * textOpacity * lineOpacity * wordOpacity * itemOpacity * opacity);\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        gl_FragColor = vec4(1.0, 1.0, 1.0, 0.0);\n" +
            "    }\n" +
            "}";

    // MARK: initialize

    protected GLLetterTextLineMaskAnimation() {
        super();
    }

    public GLLetterTextLineMaskAnimation(GLContext glContext, boolean isFrameBufferEnabled,
                                  GLMaskAnimationDirection animationDirection,
                                  GLMaskAnimationType animationType,
                                  float defaultInterval,
                                  AGSizeF defaultMultiplier) {
        // The base constructor has already run initDetails here, with direction, type and
        // multiplier still null.
        super(glContext, isFrameBufferEnabled, defaultInterval);

        mAnimationDirection = animationDirection;
        mAnimationType = animationType;
        mDefaultMultiplier = defaultMultiplier;
        mTimeRangeMode = GLRenderAnimation.GLTimeRangeMode.TIME_RANGE_NONE;

        // Second pass now that the fields are set, which rebuilds the curve for the real direction
        // and type.
        initDetails();
    }

    @Override
    protected void initDetails() {
        super.initDetails();

        // Eight floats: four corners of two components each, matching the size 2 given to
        // glVertexAttribPointer. Each initDetails pass allocates a fresh buffer and reference.
        mMaskPositionVertices = GLUtil.getNativeFloatBuffer(8);
        mRefMaskPositionVertices = new AtomicReference<FloatBuffer>(mMaskPositionVertices);

        // Default setting
        initCurve();
    }

    @Override
    public void initValuesBack() {
        // Must run first so mProgramId refers to the built program before the attribute lookup.
        super.initValuesBack();

        mMaskPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "maskPositionVertices");
        GLES20.glEnableVertexAttribArray(mMaskPositionVertexAttributeId);
    }

    /**
     * Up and down share the same control points, while left and right each have their own. A null
     * direction, as on the first initDetails pass, falls to a linear curve.
     */
    protected void initCurve() {
        AGBezierRatio bezierRatio = new AGBezierRatio();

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
            if (mAnimationType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_IN) {
                bezierRatio.setStartForce(new AGPointD(0.0, 0.0));
                bezierRatio.setEndForce(new AGPointD(1.0, 1.0));
            } else {
                bezierRatio.setStartForce(new AGPointD(0.0, 0.0));
                bezierRatio.setEndForce(new AGPointD(1.0, 1.0));
            }
        }

        bezierRatio.calculate();
        mCurve = bezierRatio;
    }

    // MARK: refresh

    protected void refreshDirectionMultiplier() {
        // Example with a default of (0.5, 0.8) and RIGHT: mMultiplier is (-0.5, 0) and
        // mMaskMultiplier is (0.5, 0). OUT then gives (0.5, 0) and, by negating the already
        // flipped value, (-0.5, 0), so the two stay opposite.
        if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_LEFT) {
            mMultiplier = new AGSizeF(mDefaultMultiplier.width, 0.0f);
            mMaskMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0.0f);
        } else if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_RIGHT) {
            mMultiplier = new AGSizeF(-mDefaultMultiplier.width, 0.0f);
            mMaskMultiplier = new AGSizeF(mDefaultMultiplier.width, 0.0f);
        } else if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_UP) {
            mMultiplier = new AGSizeF(0.0f, mDefaultMultiplier.height);
            mMaskMultiplier = new AGSizeF(0.0f, -mDefaultMultiplier.height);
        } else if (mAnimationDirection == GLMaskAnimationDirection.GL_MASK_ANIMATION_DIRECTION_DOWN) {
            mMultiplier = new AGSizeF(0.0f, -mDefaultMultiplier.height);
            mMaskMultiplier = new AGSizeF(0.0f, mDefaultMultiplier.height);
        }
        if (mAnimationType == GLMaskAnimationType.GL_MASK_ANIMATION_TYPE_OUT) {
            mMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
            mMaskMultiplier = new AGSizeF(-mMultiplier.width, -mMultiplier.height);
        }
    }

    // Render

    @Override
    protected void renderLine(Time time, LetterLine line, OptionMap optionMap) {
    }


    @Override
    protected void renderItem(Time time, LetterItem item, LetterWord word, LetterLine line, OptionMap optionMap) {
        // Mask scale from the distance between the line's vertical center and the item's top
        float bottom = item.getTop();

        float scale = 1;
        // Example: line top 0 and height 100 give a center of 50. An item top of 60 keeps scale 1,
        // while an item top of 20 with height 80 gives translate 30 and scale 1 + 30 / 50 = 1.6.
        if (line.getTop() + (line.getHeight() * 0.5f) < bottom) {
            scale = 1f;
        } else {
            float translate = (line.getHeight() * 0.5f) - item.getTop() + line.getTop();
            // This is float division, so an item height equal to a nonzero translate yields an
            // infinite scale rather than an exception.
            scale = (1f + (translate / (item.getHeight() - translate)));
        }

        // For scale 1.6 the rect receives 1 - 1.6 = -0.6 and 1.6 as its second and fourth values.
        AGRectF maskRect = new AGRectF(0, 1f-scale, 1f, scale);
        GLUtilFrame.renderVertices(mRefMaskPositionVertices, maskRect.leftTop(), maskRect.rightBottom());

        // Two floats per vertex, tightly packed. It runs after the buffer is refilled, so GL
        // points at this item's mask.
        GLES20.glVertexAttribPointer(mMaskPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mMaskPositionVertices);
    }

    // MARK: shaders

    @Override
    protected String vertexText() {
        // Both shader sources are the static strings above, in place of the superclass shaders.
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
