/*
 * Resizes in one pass that pairs its own vertex shader with the fragment shader of
 * GLRenderBufferBicubic. On each render it uploads the input's size in pixels and sets the
 * resizable uniform to 1.
 */
package com.privodex.gl.filter.transform;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBufferBicubic;

/**
 * Upscales the input to the forced output size with the cubic B-spline of GLRenderBufferBicubic.
 */
public class GLFilterBicubicResize extends GLFilter {

    /**
     * The bicubic coordinate is in input texels, shifted by half a texel so whole numbers fall on
     * texel centres: on an input 100 pixels wide, coordinate 0.5 becomes 49.5. varTextureScale
     * turns texel steps back into texture coordinates, which is 0.01 for that width.
     */
    public static final String VERTEX = ""
            + "attribute vec4 positionVertex;\n"
            + "attribute vec4 textureCoordinate;\n"
            + "\n"
            + "uniform highp vec2 textureSize;\n"
            + "\n"
            + "varying vec2 varTextureCoordinate;\n"
            + "varying vec2 varTextureCoordinateBicubic;\n"
            + "varying vec2 varTextureScale;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = positionVertex;\n"
            + "    varTextureCoordinate = textureCoordinate.xy;\n"
            + "    varTextureScale = 1.0 / textureSize;\n"
            + "    varTextureCoordinateBicubic = textureCoordinate.xy * textureSize - 0.5;\n"
            + "}\n";

    protected int mTextureSizeUniformId;
    protected int mResizableUniformId;

    public GLFilterBicubicResize(GLContext context) {
        super(context);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Both locations come from the linked program here, and renderAdditional writes to them on
        // each draw.
        mTextureSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "textureSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
    }

    @Override
    public void renderAdditional(GLBuffer input, GLBuffer output, GLProcess.Option option) {
        super.renderAdditional(input, output, option);

        // The texture size is the input's, whose texels the spline interpolates between.
        GLES20.glUniform2f(mTextureSizeUniformId, input.getSize().width, input.getSize().height);
        GLES20.glUniform1i(mResizableUniformId, 1);
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return GLRenderBufferBicubic.FRAGMENT;
    }
}
