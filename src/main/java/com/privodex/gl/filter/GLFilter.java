/*
 * Draws one full-screen quad through a GLSL program, sampling an input texture and up to four
 * extra buffers, into the process's rendering buffer. Construction runs a fixed chain of hooks on
 * the GL context: reset defaults, front values, program load, location lookup, back program work
 * and back values, so subclasses can add attributes or uniforms once the base locations exist.
 * Each processBufferOnContext call prepares and activates the output buffer, clears it, binds the
 * program, lets renderBasic and then renderAdditional set textures, attributes and uniforms, and
 * draws four vertices as a triangle strip. Subclasses change the result by overriding the shader
 * text, the two render methods and the rendering...Enabled switches.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilShader;

import java.nio.FloatBuffer;

/**
 * Definition for OpenGL filter object. Basically determined for resist shader, process option, rendering process.
 *
 * @see GLProcess
 * @see GLBuffer
 */
public class GLFilter extends GLProcess {

    public static final String TAG = "GLFilter";

    /* Member variable values */

    // Identifier of resist shader program.
    protected int mProgramId;

    // Identifiers of resist shader.
    protected int mInputVertexAttributeId;
    protected int mInputCoordinateAttributeId;
    /**
     * A uniform location of -1 makes the matching glUniform call do nothing, so a shader that
     * omits a sampler still renders.
     */
    protected int mInputBufferUniformId;
    protected int mOpacityUniformId;
    protected int mPrimaryBufferUniformId;
    protected int mSecondaryBufferUniformId;
    protected int mTertiaryBufferUniformId;
    protected int mQuaternaryBufferUniformId;

    // Input coordinates managing variables.
    protected FloatBuffer mRenderingPositionVertices;
    /**
     * Filled from GLUtil's default tables in initValuesDefault and read by renderBasic as two
     * floats per vertex.
     */
    protected FloatBuffer mRenderingTextureCoordinates;

    /* Constructor */

    protected GLFilter() {
        // Leaves the context and program unset; a caller using this form must call initContext
        // before processing, as the subclass constructors here do.
        super();
    }

    public GLFilter(GLContext context) {
        super();

        initContext(context);
    }

    /* Initialize methods */

    @Override
    protected void initContext(GLContext context) {
        // The parent call comes first because the next line calls bindingSync on mGLContext.
        super.initContext(context);

        // Order matters: fields are reset before the program is built, and initProgramBack and
        // initValuesBack run after the base locations are queried, so overrides there can use
        // mProgramId and every location field.
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                initValuesDefault();

                initValuesFront();

                initProgramFront();
                initProgram();
                initProgramBack();

                initValuesBack();
            }
        });
    }

    protected void initValuesDefault() {
        // -1 marks no program and no location until initProgramFront and initProgram fill them in.
        mProgramId = -1;

        mInputVertexAttributeId = -1;
        mInputCoordinateAttributeId = -1;
        mInputBufferUniformId = -1;
        mPrimaryBufferUniformId = -1;
        mSecondaryBufferUniformId = -1;
        mTertiaryBufferUniformId = -1;

        mRenderingPositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_POSITION_VERTICES);
        mRenderingTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        // Full opacity by default; renderBasic sends mOpacity to the opacity uniform on each draw.
        setOpacity(1.0f);
    }

    protected void initValuesFront() {}

    protected void initProgramFront() {
        // Built from vertexText and fragmentText, so a subclass changes the shaders only by
        // overriding those two methods.
        mProgramId = GLUtilShader.loadProgram(vertexText(), fragmentText());
    }

    protected void initProgram() {
        GLES20.glUseProgram(mProgramId);

        // Each name must match a shader variable; a name the shader does not declare gives -1,
        // e.g. the base fragment shader has no primaryTexture sampler, so mPrimaryBufferUniformId
        // becomes -1 there.
        mInputVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "positionVertex");
        mInputCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "textureCoordinate");
        mInputBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
        mPrimaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryTexture");
        mSecondaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryTexture");
        mTertiaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "tertiaryTexture");
        mQuaternaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "quaternaryTexture");

        // Enabled once here; renderBasic points them at client-side FloatBuffers on every draw.
        GLES20.glEnableVertexAttribArray(mInputVertexAttributeId);
        GLES20.glEnableVertexAttribArray(mInputCoordinateAttributeId);
    }

    protected void initProgramBack() {}

    protected void initValuesBack() {}

    /**
     * Process buffer object. Make output buffer has result image with {@code input} and {@code option}.
     *
     * @param input {@link GLBuffer} object.
     * @param option Option values and objects.
     * @return Output {@link GLBuffer} object.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer input, Option option) {
        // prepareBuffer runs before mRenderingBuffer is made the render target by active().
        prepareBuffer(input, option);

        mRenderingBuffer.active();

        // Clear screen.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The program must be in use before renderBasic, since glUniform calls apply to the
        // current program.
        GLES20.glUseProgram(mProgramId);

        // renderBasic sets the shared bindings first, so renderAdditional can add to or replace
        // them before the draw.
        renderBasic(input, mRenderingBuffer, option);
        renderAdditional(input, mRenderingBuffer, option);

        // Render triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The result is mRenderingBuffer as prepareBuffer left it, now holding the drawn image.
        return mRenderingBuffer;
    }

    /**
     * Texture units 2 to 6 are given in turn to input, primary, secondary, tertiary and quaternary
     * buffers; each sampler uniform gets the unit number, not the texture id.
     */
    public void renderBasic(GLBuffer input, GLBuffer output, Option option) {
        // Define renderer texture for input.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, input.getTextureId());
        GLES20.glUniform1i(mInputBufferUniformId, 2);

        // Define renderer texture for primary buffer.
        if (renderingPrimaryBufferEnabled()) {
            GLBuffer primaryBuffer = getTargetPrimaryBuffer(option);
            // A null buffer is skipped, so that sampler keeps whatever unit it was last given.
            if (primaryBuffer != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, primaryBuffer.getTextureId());
                GLES20.glUniform1i(mPrimaryBufferUniformId, 3);
            }
        }

        // Define renderer texture for secondary buffer.
        if (renderingSecondaryBufferEnabled()) {
            GLBuffer secondaryBuffer = getTargetSecondaryBuffer(option);
            if (secondaryBuffer != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondaryBuffer.getTextureId());
                GLES20.glUniform1i(mSecondaryBufferUniformId, 4);
            }
        }

        // Define renderer texture for tertiary buffer.
        if (renderingTertiaryBufferEnabled()) {
            GLBuffer tertiaryBuffer = getTargetTertiaryBuffer(option);
            if (tertiaryBuffer != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tertiaryBuffer.getTextureId());
                GLES20.glUniform1i(mTertiaryBufferUniformId, 5);
            }
        }

        // Define renderer texture for quaternary buffer.
        if (renderingQuaternaryBufferEnabled()) {
            GLBuffer quaternaryBuffer = getTargetQuaternaryBuffer(option);
            if (quaternaryBuffer != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, quaternaryBuffer.getTextureId());
                GLES20.glUniform1i(mQuaternaryBufferUniformId, 6);
            }
        }

        // Define vertices information.
        if (renderingPositionVerticesEnabled()) {
            // Two floats per vertex, tightly packed with stride 0; the draw reads four vertices,
            // so at least eight floats are read from each buffer.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2,
                    GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
        }
        if (renderingTextureCoordinatesEnabled()) {
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2,
                    GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);
        }

        if (renderingOpacityEnabled()) {
            // mOpacity is the value last passed to setOpacity, 1.0 unless changed.
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);
        }
    }

    public void renderAdditional(GLBuffer input, GLBuffer output, Option option) {}

    /**
     * Switches let subclasses stop a default upload; GLFilterDoubleInput turns texture coordinates
     * off to upload its own.
     */
    protected boolean renderingPositionVerticesEnabled() { return true; }

    protected boolean renderingTextureCoordinatesEnabled() { return true; }

    protected boolean renderingOpacityEnabled() { return true; }

    protected boolean renderingPrimaryBufferEnabled() { return true; }

    protected boolean renderingSecondaryBufferEnabled() { return true; }

    protected boolean renderingTertiaryBufferEnabled() { return true; }

    protected boolean renderingQuaternaryBufferEnabled() { return true; }

    /**
     * Returns vertex shader source code for filter process.
     * @return Text of vertex shader source code.
     */
    protected String vertexText() {
        // Passes the position through unchanged and hands the xy of the texture coordinate to the
        // fragment stage.
        return "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = positionVertex;\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "}\n";
    }

    /**
     * Returns flagment shader source code for filter process.
     * @return Text of flagment shader source code.
     */
    protected String fragmentText() {
        // Copies the input texel as is; opacity is declared but not read, so the base filter's
        // output matches its input at any opacity.
        return "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform highp float opacity;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "}\n";
    }
}
