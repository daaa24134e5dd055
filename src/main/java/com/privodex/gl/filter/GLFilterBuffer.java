/*
 * Extends the base filter with a primary buffer that the fragment shader blends over the input by
 * opacity, sampled through its own coordinate attribute divided by a bufferRatio uniform. On each
 * draw with a primary buffer, renderAdditional takes the buffer size, adjusts it for the texture
 * transform and fill mode, and has GLUtil.changeCoordinates compute the buffer coordinates and
 * ratio before uploading them. Static helpers map an orientation and flip flag to a transform mode
 * and push it through a process tree to every filter that has texture transform mode enabled.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilTransform;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLFilterBuffer extends GLFilter implements GLInterface.PrimaryBuffer, GLInterface.TextureTransformMode, GLInterface.FillMode {

    /* Member variable values */

    // Flag for enabling texture transform mode, rotated and flipped.
    protected boolean mTextureTransformModeEnabled;

    // Input coordinates managing variables.
    protected int mBufferCoordinateAttributeId;
    /**
     * Starts empty in initValuesFront and is rewritten by changeCoordinates on each draw before
     * the shader divides buffer coordinates by it.
     */
    protected int mStandardRatioUniformId;
    protected FloatBuffer mBufferCoordinates;
    protected AGSizeF mStandardRatio;

    /* Constructor */

    protected GLFilterBuffer() {
        super();
    }

    public GLFilterBuffer(GLContext context) {
        super();

        initContext(context);
    }

    /* Initialize methods */

    @Override
    protected void initValuesFront() {
        super.initValuesFront();

        mStandardRatio = new AGSizeF();
        // mRenderingTextureCoordinates already holds the defaults here because initValuesDefault
        // runs before initValuesFront.
        mBufferCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Queried after the base locations exist and enabled once, like the base attributes.
        mBufferCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "bufferCoordinate");
        GLES20.glEnableVertexAttribArray(mBufferCoordinateAttributeId);

        // The shader uniform is named bufferRatio even though the field is called standard ratio.
        mStandardRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "bufferRatio");
    }

    public boolean isTextureTransformModeEnabled() {
        return mTextureTransformModeEnabled;
    }

    /**
     * Only a flag: refreshTextureTransform checks it before changing the mode, and
     * renderAdditional checks it to pick texture coordinates.
     */
    public void setTextureTransformModeEnabled(boolean textureTransformModeEnabled) {
        mTextureTransformModeEnabled = textureTransformModeEnabled;
    }

    /* Render methods */

    /**
     * Render primary buffer coordinates and ratio with current fill mode and texture transform mode.
     *
     * @param input {@link GLBuffer} object.
     * @param output Output {@link GLBuffer} object.
     * @param option Option values and objects.
     */
    @Override
    public void renderAdditional(GLBuffer input, GLBuffer output, Option option) {
        // Without a primary buffer nothing beyond renderBasic's bindings is set.
        if (mPrimaryBuffer != null) {
            // Apply buffer with texture coordinate by preview rotation mode
            FloatBuffer texCoordinates = isTextureTransformModeEnabled() ? GLUtil.duplicateFloatBuffer(GLUtil.getTextureCoordinatesForTransformMode(getTextureTransformMode())) : GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

            // The buffer's own pixel size is the reference that changeCoordinates fits against the
            // input size.
            AGSize bufferSize = mPrimaryBuffer.getSize();

            AGSizeF referenceSize = bufferSize.toFloatSize();

            GLTransformMode curTextureTransform = mTextureTransformMode;

            // The reference size is first passed through the current transform mode via
            // GLUtilTransform.
            referenceSize = GLUtilTransform.textureSizeWithTransformMode(curTextureTransform, referenceSize);

            // Only in FILL mode with a rotating transform are width and height exchanged; e.g. a
            // 1080 by 1920 reference becomes 1920 by 1080 before fitting.
            if (mFillMode == GLFillMode.FILL && curTextureTransform != GLTransformMode.NONE &&
                    curTextureTransform.isRotatedEnabled()) {
                referenceSize.set(referenceSize.height, referenceSize.width);
            }

            // changeCoordinates gets the fill mode, reference size, input size and the constant
            // 3000.0f; afterwards mBufferCoordinates and mStandardRatio are what get uploaded.
            GLUtil.changeCoordinates(mFillMode,
                    new AtomicReference<FloatBuffer>(mBufferCoordinates), referenceSize,
                    new AtomicReference<FloatBuffer>(texCoordinates), input.getSizeFloat(),
                    new AtomicReference<AGSizeF>(mStandardRatio), 3000.0f);

            // Non-rotating modes get the ratio exchanged, e.g. width 0.5 and height 1.0 become
            // width 1.0 and height 0.5; this reads mTextureTransformMode whether or not texture
            // transform mode is enabled.
            if (!mTextureTransformMode.isRotatedEnabled()) {
                mStandardRatio.set(mStandardRatio.height, mStandardRatio.width);
            }

            // Update subclass filters process if needed.
            updateData();

            // Define buffer vertices information.
            GLES20.glVertexAttribPointer(mBufferCoordinateAttributeId, 2,
                    GLES20.GL_FLOAT, false, 0, mBufferCoordinates);
            // The vertex shader divides bufferCoordinate.xy by this pair per component, e.g.
            // coordinate (1, 1) with ratio (2, 1) gives (0.5, 1).
            GLES20.glUniform2f(mStandardRatioUniformId, mStandardRatio.width, mStandardRatio.height);
        }
    }

    /**
     * Empty hook called from renderAdditional.
     */
    public void updateData() {}

    /* Buffer Vertex shader source code for filter process. */
    @Override
    protected String vertexText() {
        // Same as the base vertex shader, plus the buffer coordinate divided by bufferRatio and
        // passed on as its own varying.
        return "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "attribute vec4 bufferCoordinate;\n" +
                "\n" +
                "uniform highp vec2 bufferRatio;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "varying vec2 varBufferCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = positionVertex;\n" +
                "\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "    varBufferCoordinate = bufferCoordinate.xy / bufferRatio;\n" +
                "}\n";
    }

    /* Buffer Flagment shader source code for filter process. */
    @Override
    protected String fragmentText() {
        // Mixes only the rgb of input and primary by opacity and keeps the input alpha: opacity 0
        // gives the input, 1 gives the primary colour, 0.25 gives 75 percent input and 25 percent
        // primary.
        return "varying highp vec2 varTextureCoordinate;\n" +
                "varying highp vec2 varBufferCoordinate;\n" +
                "\n" +
                "uniform highp float opacity;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform sampler2D primaryTexture;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "    highp vec4 primaryColor = texture2D(primaryTexture, varBufferCoordinate);\n" +
                "\n" +
                "    gl_FragColor = vec4(mix(inputColor.rgb, primaryColor.rgb, opacity), inputColor.a);\n" +
                "}\n";
    }

    /* Create default transform mode with texture used by preview image rendering. */
    public static GLTransformMode defaultTextureTransform() {
        // ROTATE_RIGHT, the same mode getTextureTransformMode uses for orientations outside 90,
        // 180 and 270.
        return GLTransformMode.ROTATE_RIGHT;
    }

    /* Get GLTransformMode by AGOrientation and flip option. */
    public static GLTransformMode getTextureTransformMode(AGOrientation orientation, boolean isFlip) {
        // Get raw transform mode by orientation 270, 180, 90 or default.
        GLTransformMode mode = GLTransformMode.ROTATE_RIGHT;
        // Any other orientation, null included, since these are == checks, keeps ROTATE_RIGHT.
        if (orientation == AGOrientation.DEGREE_180) { mode = GLTransformMode.ROTATE_LEFT; } // 180
        else if (orientation == AGOrientation.DEGREE_90) { mode = GLTransformMode.NONE; } // 90
        else if (orientation == AGOrientation.DEGREE_270) { mode = GLTransformMode.ROTATE_UP_DOWN; } // 270
        // The flip is applied after the orientation mapping, always as a vertical flip.
        return isFlip ? mode.flip(AGFlip.VERTICAL) : mode;
    }

    /* Update texture transform with AGOrientation and flip option. */
    public static void refreshTextureTransform(GLProcess process, AGOrientation curOrientation, boolean isFlip) {
        GLTransformMode curTransformMode = getTextureTransformMode(curOrientation, isFlip);
        refreshTextureTransform(process, curTransformMode);
    }

    /* Update texture transform with GLTransformMode. */
    public static void refreshTextureTransform(GLProcess process, GLTransformMode curTransformMode) {
        // Walks groups depth first, nested groups included; processes that are neither a group nor
        // a GLFilterBuffer are passed over.
        if (process instanceof GLProcessGroup) {
            for (GLProcess child : ((GLProcessGroup) process).getProcesses()) {
                refreshTextureTransform(child, curTransformMode);
            }
        } else if (process instanceof GLFilterBuffer) {
            GLFilterBuffer filter = (GLFilterBuffer) process;

            // Check if flag is enabled then apply to process mode modified.
            if (filter.isTextureTransformModeEnabled()) {
                // Filters with the flag off keep their current mode.
                filter.setTextureTransformMode(curTransformMode);
            }
        }
    }
}
