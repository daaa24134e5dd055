/*
 * Applies a one-dimensional Gaussian blur in a single pass, with the blur direction set by the
 * spacing value. initValuesBack computes normalized Gaussian weights for the radius and sigma. It
 * then merges each pair of neighbouring taps into one bilinear sample: up to 15 main taps,
 * counting the centre, whose coordinates the vertex shader precomputes, and up to 30 extra taps
 * that the fragment shader samples in a loop. On each render, renderAdditional derives the texel
 * step from the output size and uploads the tap counts, step, offsets and weights. The fragment
 * shader then blends the blurred colour with the input by opacity.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

/**
 * Radius and sigma are fixed once constructed, with no setters, so a different blur width needs a
 * new instance.
 */
public class GLFilterBlurGaussianSingleSide extends GLFilter implements GLInterface.Spacing {

    /**
     * Number of Gaussian taps on each side of the centre, before neighbouring taps are merged in
     * pairs.
     */
    protected int mRadius;

    public int getRadius() {
        return mRadius;
    }

    /**
     * Standard deviation of the Gaussian, in texels; a zero value would divide by zero in the
     * weight formula.
     */
    protected double mSigma;

    public double getSigma() {
        return mSigma;
    }

    /**
     * Main taps: index 0 is the centre, and each following pair holds a negative and a positive
     * offset with equal weights; these arrays match the 15-element shader uniforms.
     */
    protected AGSizeF mTexelSize;
    protected float[] mOffsets;
    protected float[] mWeights;

    /**
     * Extra taps beyond the main 15, stored as negative/positive pairs in arrays matching the
     * 30-element shader uniforms; they share the main step size.
     */
    protected AGSizeF mExtraTexelSize;
    protected float[] mExtraOffsets;
    protected float[] mExtraWeights;

    /**
     * Count of main taps the shader reads, always odd, from 1 to 15; entries past it are ignored.
     */
    protected int mDataLength;
    protected int mDataLengthUniformId;
    protected int mTexelUniformId;
    protected int mOffsetsUniformId;
    protected int mWeightsUniformId;
    /**
     * Count of extra taps the shader loop reads, always even, from 0 to 30.
     */
    protected int mExtraLength;
    protected int mExtraLengthUniformId;
    protected int mExtraTexelUniformId;
    protected int mExtraOffsetsUniformId;
    protected int mExtraWeightsUniformId;

    /**
     * Leaves radius, sigma and all arrays unset, so a subclass using it must assign them before
     * values are computed or uploaded.
     */
    protected GLFilterBlurGaussianSingleSide() {}

    /**
     * Defaults to radius 4 and sigma 2.
     */
    public GLFilterBlurGaussianSingleSide(GLContext context) {
        this(4, 2, context);
    }

    public GLFilterBlurGaussianSingleSide(int radius, double sigma) {
        this(radius, sigma, GLContext.defaultContext());
    }

    /**
     * Fields and arrays are assigned before initContext, so setup triggered there sees them
     * populated.
     */
    public GLFilterBlurGaussianSingleSide(int radius, double sigma, GLContext context) {
        super();

        mRadius = radius;
        mSigma = sigma;

        mTexelSize = new AGSizeF();
        mOffsets = new float[15];
        mWeights = new float[15];

        mExtraTexelSize = new AGSizeF();
        mExtraOffsets = new float[30];
        mExtraWeights = new float[30];

        initContext(context);
    }

    /**
     * Looks up each uniform by the exact name used in the shader text below, so a renamed GLSL
     * variable must be renamed here too.
     */
    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mDataLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "dataLength");
        mTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "texel");
        mOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "offsets");
        mWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "weights");

        mExtraLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "extraLength");
        mExtraTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "extraTexel");
        mExtraOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraOffsets");
        mExtraWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraWeights");
    }

    @Override
    protected void initValuesBack() {

        // Sized radius + 2 so that an odd radius can pair its last tap with a zero entry: with
        // radius 3, index 4 stays 0 and the last merged tap lands exactly on offset 3.
        float[] sigmaWeights = new float[mRadius + 2];

        float sigmaWeightSum = 0.0f;
        for (int i = 0; i < mRadius + 1; i++) {
            // Normal density at distance i, for i from 0 to radius.
            float sigmaWeight = (float) (1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(mSigma, 2.0)) * Math.exp(-Math.pow(i, 2.0) / (2.0 * Math.pow(mSigma, 2.0))));
            sigmaWeights[i] = sigmaWeight;
            // Non-centre weights are counted twice in the sum because each is applied on both
            // sides of the centre.
            if (i != 0) {
                sigmaWeight = sigmaWeight * 2.0f;
            }
            sigmaWeightSum = sigmaWeightSum + sigmaWeight;
        }
        // Normalizes so that centre plus both sides sums to 1; with radius 4 and sigma 2, the raw
        // values 0.1995, 0.1760, 0.1210, 0.0648 and 0.0270 sum to 0.9771 and become 0.2042,
        // 0.1801, 0.1238, 0.0663 and 0.0276.
        for (int i = 0; i < mRadius + 1; i++) {
            sigmaWeights[i] = sigmaWeights[i] / sigmaWeightSum;
        }


        // Number of merged pairs per side, the radius divided by 2 and rounded up: radius 4 gives
        // 2 and radius 5 gives 3.
        int halfWeightLength = mRadius / 2 + mRadius % 2;

        // The first 7 pairs fill the main arrays and up to 15 more go to the extra arrays; a
        // radius above 44 needs more than 22 pairs, and the pairs past that are not sampled.
        int mainWeightLength = Math.min(7, halfWeightLength);
        int extraWeightLength = Math.min(15, halfWeightLength - mainWeightLength);

        // With radius 4, this gives dataLength 5 and extraLength 0.
        mDataLength = mainWeightLength * 2 + 1;
        mExtraLength = extraWeightLength * 2;

        // 메인 데이터 생성
        mOffsets[0] = 0.0f;
        // The centre tap keeps its own weight and sits at offset 0.
        mWeights[0] = sigmaWeights[0];
        for (int i = 0; i < mainWeightLength; i++) {
            // Taps 2i+1 and 2i+2 are replaced by one bilinear sample placed at their
            // weight-averaged position and carrying their combined weight.
            float firstWeight = sigmaWeights[(i * 2) + 1];
            float secondWeight = sigmaWeights[(i * 2) + 2];
            float optimizedWeight = firstWeight + secondWeight;
            // With radius 4 and sigma 2, pair 0 gives weight 0.1801 + 0.1238 = 0.3039 at offset
            // (0.1801 + 2·0.1238) / 0.3039 ≈ 1.407, and pair 1 gives 0.0939 at about 3.294.
            float optimizedOffset = ((firstWeight * ((i * 2) + 1)) + (secondWeight * ((i * 2) + 2))) / optimizedWeight;
            // The same merged tap is mirrored to both sides, at slots 2i+1 and 2i+2.
            mOffsets[(i * 2) + 1] = -optimizedOffset;
            mOffsets[(i * 2) + 2] = optimizedOffset;
            mWeights[(i * 2) + 1] = optimizedWeight;
            mWeights[(i * 2) + 2] = optimizedWeight;
        }

        // 추가 데이터 생성
        if (extraWeightLength > 0) {
            for (int i = 0; i < extraWeightLength; i++) {
                // Pair indices continue after the main pairs, so extra pair i merges taps
                // 2(i+main)+1 and 2(i+main)+2.
                float firstWeight = sigmaWeights[((i + mainWeightLength) * 2) + 1];
                float secondWeight = sigmaWeights[((i + mainWeightLength) * 2) + 2];
                float optimizedWeight = firstWeight + secondWeight;
                float optimizedOffset = ((firstWeight * ((2 * (i + mainWeightLength)) + 1)) + (secondWeight * ((2 * (i + mainWeightLength)) + 2))) / optimizedWeight;
                mExtraOffsets[2 * i] = -optimizedOffset;
                mExtraOffsets[(2 * i) + 1] = optimizedOffset;
                mExtraWeights[2 * i] = optimizedWeight;
                mExtraWeights[(2 * i) + 1] = optimizedWeight;
            }
        }
    }

    /**
     * Step between taps in texture coordinates, scaled per axis by the spacing: an output width of
     * 1081 with spacing width 1 gives 1/1080, and a spacing of 0 on one axis means no blur along
     * that axis.
     */
    protected void updateData(AGSizeF outputSize) {
        this.mTexelSize.width = mSpacing.width / (outputSize.width - 1);
        this.mTexelSize.height = mSpacing.height / (outputSize.height - 1);

        // Extra taps step by the same amount as the main taps.
        this.mExtraTexelSize.width = this.mTexelSize.width;
        this.mExtraTexelSize.height = this.mTexelSize.height;
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        super.renderAdditional(inputBuffer, outputBuffer, option);

        updateData(outputBuffer.getSizeFloat());

        GLES20.glUniform1i(mDataLengthUniformId, mDataLength);    // 웨이트 데이터 길이
        GLES20.glUniform2f(mTexelUniformId, mTexelSize.width, mTexelSize.height);
        // The full fixed-size arrays are always uploaded, and the shader uses only the first
        // dataLength and extraLength entries, so stale values past them are harmless.
        GLES20.glUniform1fv(mOffsetsUniformId, 15, mOffsets, 0);
        GLES20.glUniform1fv(mWeightsUniformId, 15, mWeights, 0);

        GLES20.glUniform1i(mExtraLengthUniformId, mExtraLength);  // 웨이트 추가 데이터 길이
        GLES20.glUniform2f(mExtraTexelUniformId, mExtraTexelSize.width, mExtraTexelSize.height);
        GLES20.glUniform1fv(mExtraOffsetsUniformId, 30, mExtraOffsets, 0);
        GLES20.glUniform1fv(mExtraWeightsUniformId, 30, mExtraWeights, 0);
    }

    @Override
    protected String vertexText() {
        return ""
                + "attribute vec4 positionVertex;\n"
                + "attribute vec4 textureCoordinate;\n"
                + "\n"
                + "varying vec2 varTextureCoordinate;\n"
                + "\n"
                + "varying vec2 varOffsetCoordinate0;\n"
                + "varying vec2 varOffsetCoordinate1;\n"
                + "varying vec2 varOffsetCoordinate2;\n"
                + "varying vec2 varOffsetCoordinate3;\n"
                + "varying vec2 varOffsetCoordinate4;\n"
                + "varying vec2 varOffsetCoordinate5;\n"
                + "varying vec2 varOffsetCoordinate6;\n"
                + "varying vec2 varOffsetCoordinate7;\n"
                + "varying vec2 varOffsetCoordinate8;\n"
                + "varying vec2 varOffsetCoordinate9;\n"
                + "varying vec2 varOffsetCoordinate10;\n"
                + "varying vec2 varOffsetCoordinate11;\n"
                + "varying vec2 varOffsetCoordinate12;\n"
                + "varying vec2 varOffsetCoordinate13;\n"
                + "varying vec2 varOffsetCoordinate14;\n"
                + "\n"
                + "uniform highp float offsets[15];\n"
                + "uniform highp vec2 texel;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = positionVertex;\n"
                + "\n"
                + "    varTextureCoordinate = textureCoordinate.xy;\n"
                + "\n"
                + "    varOffsetCoordinate0 =  varTextureCoordinate + texel * offsets[0];\n"
                + "    varOffsetCoordinate1 =  varTextureCoordinate + texel * offsets[1];\n"
                + "    varOffsetCoordinate2 =  varTextureCoordinate + texel * offsets[2];\n"
                + "    varOffsetCoordinate3 =  varTextureCoordinate + texel * offsets[3];\n"
                + "    varOffsetCoordinate4 =  varTextureCoordinate + texel * offsets[4];\n"
                + "    varOffsetCoordinate5 =  varTextureCoordinate + texel * offsets[5];\n"
                + "    varOffsetCoordinate6 =  varTextureCoordinate + texel * offsets[6];\n"
                + "    varOffsetCoordinate7 =  varTextureCoordinate + texel * offsets[7];\n"
                + "    varOffsetCoordinate8 =  varTextureCoordinate + texel * offsets[8];\n"
                + "    varOffsetCoordinate9 =  varTextureCoordinate + texel * offsets[9];\n"
                + "    varOffsetCoordinate10 = varTextureCoordinate + texel * offsets[10];\n"
                + "    varOffsetCoordinate11 = varTextureCoordinate + texel * offsets[11];\n"
                + "    varOffsetCoordinate12 = varTextureCoordinate + texel * offsets[12];\n"
                + "    varOffsetCoordinate13 = varTextureCoordinate + texel * offsets[13];\n"
                + "    varOffsetCoordinate14 = varTextureCoordinate + texel * offsets[14];\n"
                + "}\n";
    }

    @Override
    protected String fragmentText() {
        return ""
                + "varying highp vec2 varTextureCoordinate;\n"
                + "\n"
                + "varying mediump vec2 varOffsetCoordinate0;\n"
                + "varying mediump vec2 varOffsetCoordinate1;\n"
                + "varying mediump vec2 varOffsetCoordinate2;\n"
                + "varying mediump vec2 varOffsetCoordinate3;\n"
                + "varying mediump vec2 varOffsetCoordinate4;\n"
                + "varying mediump vec2 varOffsetCoordinate5;\n"
                + "varying mediump vec2 varOffsetCoordinate6;\n"
                + "varying mediump vec2 varOffsetCoordinate7;\n"
                + "varying mediump vec2 varOffsetCoordinate8;\n"
                + "varying mediump vec2 varOffsetCoordinate9;\n"
                + "varying mediump vec2 varOffsetCoordinate10;\n"
                + "varying mediump vec2 varOffsetCoordinate11;\n"
                + "varying mediump vec2 varOffsetCoordinate12;\n"
                + "varying mediump vec2 varOffsetCoordinate13;\n"
                + "varying mediump vec2 varOffsetCoordinate14;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform highp float opacity;\n"
                + "\n"
                + "uniform int dataLength;\n"
                + "uniform highp float weights[15];\n"
                + "\n"
                + "uniform highp int extraLength;\n"
                + "uniform highp vec2 extraTexel;\n"
                + "uniform highp float extraOffsets[30];\n"
                + "uniform highp float extraWeights[30];\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
                + "    lowp vec4 outputColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
                + "\n"
                + "    if(dataLength > 0)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate0)  * weights[0];\n"
                + "\n"
                + "    if(dataLength > 1)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate1)  * weights[1];\n"
                + "\n"
                + "    if(dataLength > 2)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate2)  * weights[2];\n"
                + "\n"
                + "    if(dataLength > 3)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate3)  * weights[3];\n"
                + "\n"
                + "    if(dataLength > 4)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate4)  * weights[4];\n"
                + "\n"
                + "    if(dataLength > 5)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate5)  * weights[5];\n"
                + "\n"
                + "    if(dataLength > 6)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate6)  * weights[6];\n"
                + "\n"
                + "    if(dataLength > 7)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate7)  * weights[7];\n"
                + "\n"
                + "    if(dataLength > 8)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate8)  * weights[8];\n"
                + "\n"
                + "    if(dataLength > 9)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate9)  * weights[9];\n"
                + "\n"
                + "    if(dataLength > 10)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate10) * weights[10];\n"
                + "\n"
                + "    if(dataLength > 11)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate11) * weights[11];\n"
                + "\n"
                + "    if(dataLength > 12)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate12) * weights[12];\n"
                + "        \n"
                + "    if(dataLength > 13)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate13) * weights[13];\n"
                + "\n"
                + "    if(dataLength > 14)\n"
                + "        outputColor += texture2D(inputTexture, varOffsetCoordinate14) * weights[14];\n"
                + "\n"
                + "    if(extraLength > 0){\n"
                + "        for(int i = 0; i < extraLength; i++){\n"
                + "            outputColor += texture2D(inputTexture, varTextureCoordinate + extraTexel * extraOffsets[i]) * extraWeights[i];\n"
                + "        }\n"
                + "    }\n"
                + "\n"
                + "    gl_FragColor = mix(inputColor, outputColor, opacity);\n"
                + "}\n";
    }
}
