/*
 * Blends the input texture with a primary buffer by opacity, each sampled through its own
 * coordinate attribute. It turns off the base class's texture-coordinate upload and instead points
 * textureCoordinate and a primaryCoordinate attribute at two separate FloatBuffers, both filled
 * from the default coordinates during setup. processBuffer with an explicit buffer makes it the
 * primary buffer only for that one call.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

public class GLFilterDoubleInput extends GLFilter implements GLInterface.PrimaryBuffer {

    /* Member variable values */

    // Input coordinates managing variables.
    protected int mPrimaryCoordinateAttributeId;
    /**
     * Kept as separate fields so input and primary coordinates can differ; renderBasic uploads
     * both on every draw.
     */
    protected FloatBuffer mInputTextureCoordinates;
    protected FloatBuffer mPrimaryTextureCoordinates;

    /* Constructor */

    protected GLFilterDoubleInput() {
        super();
    }

    public GLFilterDoubleInput(GLContext context) {
        super();

        initContext(context);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Looked up after the base locations, then enabled at the end of this method.
        mPrimaryCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "primaryCoordinate");

        // mRenderingTextureCoordinates was set by initValuesDefault earlier in the setup chain.
        mInputTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
        mPrimaryTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        GLES20.glEnableVertexAttribArray(mPrimaryCoordinateAttributeId);
    }

    @Override
    public void renderBasic(GLBuffer input, GLBuffer output, Option option) {
        // The parent call binds textures, positions and opacity; the two uploads below supply the
        // coordinates it skipped.
        super.renderBasic(input, output, option);

        // Because renderingTextureCoordinatesEnabled returns false, this is the only upload of the
        // textureCoordinate attribute.
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2,
                GLES20.GL_FLOAT, false, 0, mInputTextureCoordinates);
        GLES20.glVertexAttribPointer(mPrimaryCoordinateAttributeId, 2,
                GLES20.GL_FLOAT, false, 0, mPrimaryTextureCoordinates);
    }

    /**
     * Render filter process with input, primary buffer, option object.
     *
     * @param input Input {@link GLBuffer}.
     * @param buffer Primary {@link GLBuffer}.
     * @param option {@link Option} object.
     * @return Rendered {@link GLBuffer} with input, primary buffer and option.
     * @see Option
     */
    public GLBuffer processBuffer(GLBuffer input, GLBuffer buffer, Option option) {
        // With a null buffer the primary buffer already set, if any, is used unchanged.
        if (buffer != null) {
            setPrimaryBuffer(buffer);
            GLBuffer result = processBuffer(input, option);
            // Reset to null afterwards rather than to any primary buffer set before the call.
            setPrimaryBuffer(null);
            return result;
        } else {
            return processBuffer(input, option);
        }
    }

    /**
     * Empty hook; no method in this class calls it.
     */
    public void updateData(GLBuffer input, GLBuffer primaryBuffer, Option option) {}

    /**
     * Off so renderBasic here uploads mInputTextureCoordinates instead of
     * mRenderingTextureCoordinates.
     */
    @Override
    protected boolean renderingTextureCoordinatesEnabled() { return false; }

    /**
     * Returns vertex shader source code for filter process.
     * @return Text of vertex shader source code.
     */
    @Override
    protected String vertexText() {
        return "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "attribute vec4 primaryCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "varying vec2 varPrimaryCoordinate;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = positionVertex;\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
                "}\n";
    }

    /**
     * Returns flagment shader source code for filter process.
     * @return Text of flagment shader source code.
     */
    @Override
    protected String fragmentText() {
        // Mixes all four channels by opacity, alpha included, unlike GLFilterBuffer, which keeps
        // the input alpha.
        return "varying highp vec2 varTextureCoordinate;\n" +
                "varying highp vec2 varPrimaryCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform sampler2D primaryTexture;\n" +
                "\n" +
                "uniform highp float opacity;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = mix(\n" +
                "        texture2D(inputTexture, varTextureCoordinate), \n" +
                "        texture2D(primaryTexture, varPrimaryCoordinate), opacity);\n" +
                "}\n";
    }
}
