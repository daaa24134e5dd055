/*
 * Sharpens a texture with a 3x3 kernel in a fragment shader, then blends the result back into the
 * source by a strength and by an opacity. On each renderAdditional call, updateDataWithInputSize
 * rebuilds the kernel weights, texel offsets and scaled strength in the shared GLSharpenData from
 * the input buffer's size. The method then uploads those values as uniforms, using the locations
 * that initProgramBack looked up. glUniform* writes to the currently bound program, so
 * renderAdditional must run after initProgramBack and while this filter's program is in use.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

import java.nio.FloatBuffer;

public class GLFilterSharpen extends GLFilter {

    /**
     * Each fragment sums its nine neighbours, each multiplied by its weight. A neighbour whose
     * coordinate falls outside 0..1 is replaced by the fragment's own colour, so at an image edge
     * the missing taps count as the centre pixel. The sum's rgb is blended in by strength with the
     * input alpha kept, then blended again by opacity, so the output alpha always equals the input
     * alpha.
     */
    public static final String FRAGMENT = ""
            + "varying highp vec2 varTextureCoordinate;\n"
            + "\n"
            + "uniform sampler2D inputTexture;\n"
            + "\n"
            + "uniform highp float opacity;\n"
            + "\n"
            + "uniform highp float strength;\n"
            + "uniform highp float weight[9];\n"
            + "uniform highp float offsetX[9];\n"
            + "uniform highp float offsetY[9];\n"
            + "\n"
            + "uniform highp int size;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
            + "   highp vec4 kernelColor  = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "   highp vec4 outputColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "   highp vec2 outputCoordinate = vec2(0.0, 0.0);\n"
            + "   \n"
            + "   for(int i = 0; i < size; i++)\n"
            + "   {\n"
            + "       outputCoordinate = vec2(varTextureCoordinate.x + offsetX[i], varTextureCoordinate.y + offsetY[i]);\n"
            + "       \n"
            + "       if(outputCoordinate[0] < 0.0 || outputCoordinate[0] > 1.0 ||\n"
            + "           outputCoordinate[1] < 0.0 || outputCoordinate[1] > 1.0)\n"
            + "       {\n"
            + "           kernelColor = inputColor * weight[i];\n"
            + "       }\n"
            + "       else {\n"
            + "           kernelColor = texture2D(inputTexture, outputCoordinate) * weight[i];\n"
            + "       }\n"
            + "       \n"
            + "       outputColor += kernelColor;\n"
            + "   }\n"
            + "   \n"
            + "   outputColor = mix(inputColor, vec4(outputColor.rgb, inputColor.a), strength);\n"
            + "   \n"
            + "   gl_FragColor = mix(inputColor, outputColor, opacity);"
            + "}\n"
            + "";

    /**
     * Length of the weight and offset arrays in both the shader and GLSharpenData; every array
     * upload sends exactly this many values.
     */
    protected static final int KERNEL_SIZE = 9;

    protected int mStrengthUniformId;

    protected int mWeightUniformId;

    protected int mOffsetXUniformId;

    protected int mOffsetYUniformId;

    protected int mKernelSizeUniformId;

    protected float mStrength;

    /**
     * Rewritten in full from mStrength and the input size on every render, so it carries nothing
     * from one frame to the next.
     */
    protected GLSharpenData mSharpenData;

    protected class GLSharpenData {

        float strength = 0.0f;

        float[] weight = new float[KERNEL_SIZE];

        float[] offsetX = new float[KERNEL_SIZE];

        float[] offsetY = new float[KERNEL_SIZE];

    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// INIT
    ///////////////////////////////////////////////////////////////////////////////////

    public GLFilterSharpen() {
    }

    public GLFilterSharpen(GLContext context) {
        mSharpenData = new GLSharpenData();

        initContext(context);
    }

    @Override
    protected void initProgramBack() {

        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");

        mWeightUniformId = GLES20.glGetUniformLocation(mProgramId, "weight");
        mOffsetXUniformId = GLES20.glGetUniformLocation(mProgramId, "offsetX");
        mOffsetYUniformId = GLES20.glGetUniformLocation(mProgramId, "offsetY");

        mKernelSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "size");
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// UPDATE
    ///////////////////////////////////////////////////////////////////////////////////

    protected void updateDataWithInputSize(AGSize inputSize) {

        // 기존 강도 조절
        mSharpenData.strength = mStrength / 1.5f;

        // WEIGHT 값
        mSharpenData.weight[0] = -1;
        mSharpenData.weight[1] = -1;
        mSharpenData.weight[2] = -1;
        mSharpenData.weight[3] = -1;
        // The centre weight equals KERNEL_SIZE (9) against eight -1 neighbours, so the weights sum
        // to 1: a flat colour area comes out unchanged, and only differences from the neighbours
        // are amplified.
        mSharpenData.weight[4] = KERNEL_SIZE;
        mSharpenData.weight[5] = -1;
        mSharpenData.weight[6] = -1;
        mSharpenData.weight[7] = -1;
        mSharpenData.weight[8] = -1;

        // One texel in texture-coordinate units; for example, a 1080-wide input gives 1/1080 ≈
        // 0.000926, and width and height must be nonzero. The offsets below walk the 3x3 grid row
        // by row, from dy = -1 to +1, in the same order as the weights.
        float inputWidth = 1.0f / inputSize.width;
        float inputHeight = 1.0f / inputSize.height;

        // OFFSET X
        mSharpenData.offsetX[0] = -inputWidth;
        mSharpenData.offsetX[1] = 0.0f;
        mSharpenData.offsetX[2] = inputWidth;
        mSharpenData.offsetX[3] = -inputWidth;
        mSharpenData.offsetX[4] = 0.0f;
        mSharpenData.offsetX[5] = inputWidth;
        mSharpenData.offsetX[6] = -inputWidth;
        mSharpenData.offsetX[7] = 0.0f;
        mSharpenData.offsetX[8] = inputWidth;

        // OFFSET Y
        mSharpenData.offsetY[0] = -inputHeight;
        mSharpenData.offsetY[1] = -inputHeight;
        mSharpenData.offsetY[2] = -inputHeight;
        mSharpenData.offsetY[3] = 0.0f;
        mSharpenData.offsetY[4] = 0.0f;
        mSharpenData.offsetY[5] = 0.0f;
        mSharpenData.offsetY[6] = inputHeight;
        mSharpenData.offsetY[7] = inputHeight;
        mSharpenData.offsetY[8] = inputHeight;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// RENDER GL
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {

        updateDataWithInputSize(inputBuffer.getSize());

        // Uploads the scaled strength. For example, mStrength 1.5 gives 0.75, so the shader's mix
        // takes 75% of the sharpened colour before opacity is applied.
        GLES20.glUniform1f(mStrengthUniformId, mSharpenData.strength);

        GLES20.glUniform1fv(mWeightUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.weight));
        GLES20.glUniform1fv(mOffsetXUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.offsetX));
        GLES20.glUniform1fv(mOffsetYUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.offsetY));

        // This is the shader's loop bound, so it must not exceed the declared array length of 9.
        GLES20.glUniform1i(mKernelSizeUniformId, KERNEL_SIZE);
    }

    ////////////////////////////////////////////////////////////////////////////////
    /// CONFIG
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public float getStrength() {
        return mStrength;
    }

    @Override
    public void setStrength(float strength) {
        mStrength = strength;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// TEXT
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
