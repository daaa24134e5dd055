/*
 * Darkens an image toward its edges, or lightens it for a negative strength, with a smooth ramp
 * that grows with distance from the centre. initContext prepares a second per-vertex coordinate
 * set, and initProgramBack finds the attribute and uniform locations. Each renderAdditional call
 * first recomputes GLVignettingData from the input size and mStrength through
 * updateDataWithInputSize, then binds the extra attribute and uploads the values. The uploads go
 * to whichever program is current, so renderAdditional relies on this filter's program being
 * bound.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

public class GLFilterVignetting extends GLFilter {

    /**
     * Passes relativePositionVertex through as a 0..1 position across the output quad. The
     * fragment shader uses it for distance from the centre, independently of the texture
     * coordinates.
     */
    public static final String VERTEX = ""
            + "attribute vec4 positionVertex;\n"
            + "\n"
            + "attribute vec4 textureCoordinate;\n"
            + "attribute vec4 relativePositionVertex;\n"
            + "\n"
            + "varying vec2 varTextureCoordinate;\n"
            + "varying vec2 varRelativeCoordinate;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = positionVertex;\n"
            + "   \n"
            + "    varTextureCoordinate = textureCoordinate.xy;\n"
            + "    varRelativeCoordinate = vec2(relativePositionVertex.x, relativePositionVertex.y);\n"
            + "}\n"
            + "";

    /**
     * The centre offset is scaled on the shorter axis by short/long, so distance is measured in
     * units of the longer side and the falloff stays round rather than stretched. The ramp is
     * (length - inLength)^2 / inoutLength^2, clamped to 0..1. With strength 1, a square image's
     * corner has length 0.707, giving 0.624^2 / 0.542^2 ≈ 1.33, which is clamped to 1. The colour
     * is then pushed toward black for a positive strength or toward white for a negative one.
     * Subtracting sin of the final strength brightens the result when that strength is negative.
     */
    public static final String FRAGMENT = ""
            + "varying highp vec2 varTextureCoordinate;\n"
            + "varying highp vec2 varRelativeCoordinate;\n"
            + "\n"
            + "uniform sampler2D inputTexture;\n"
            + "\n"
            + "uniform highp float opacity;\n"
            + "uniform highp float strength;\n"
            + "uniform highp float inputWidth;\n"
            + "uniform highp float inputHeight;\n"
            + "uniform highp float inLength;\n"
            + "uniform highp float outLength;\n"
            + "uniform highp float inoutLength;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
            + "   lowp vec3 vignettingColor;\n"
            + "   \n"
            + "   if(strength > 0.0)\n"
            + "       vignettingColor = vec3(0.0);\n"
            + "   else\n"
            + "       vignettingColor = vec3(1.0);\n"
            + "   \n"
            + "   // DETERMINE CENTER\n"
            + "   lowp vec2 position = varRelativeCoordinate - vec2(0.5);\n"
            + "   \n"
            + "   // ASPECT RATIO\n"
            + "   if(inputHeight > inputWidth)\n"
            + "       position.x *= inputWidth / inputHeight;\n"
            + "   else\n"
            + "       position.y *= inputHeight / inputWidth;\n"
            + "   \n"
            + "   // DETERMINE THE VECTOR LENGTH FROM CENTER\n"
            + "   lowp float posLength = length(position);\n"
            + "   lowp float posStrength;\n"
            + "   \n"
            + "   // DISTANCE\n"
            + "   lowp float powDistance = (inoutLength * inoutLength);\n"
            + "   lowp float posDistance = (posLength - inLength);\n"
            + "   \n"
            + "   if(posDistance > 0.0) {\n"
            + "       posDistance = posDistance * posDistance;\n"
            + "       posDistance = posDistance / powDistance;\n"
            + "   }\n"
            + "   else\n"
            + "       posDistance = 0.0;\n"
            + "   \n"
            + "   if(posDistance >= 1.0)\n"
            + "       posStrength = 1.0;\n"
            + "   else if(posDistance <= 0.0)\n"
            + "       posStrength = 0.0;\n"
            + "   else\n"
            + "       posStrength = posDistance;\n"
            + "   \n"
            + "   // INPUT\n"
            + "   // TARGET\n"
            + "   // STRENGTH\n"
            + "   // POSITION\n"
            + "   \n"
            + "   // RESULT\n"
            + "   // MIX(MIX(INPUT, TARGET, STRENGTH), (INPUT - STRENGTH), POSITION)\n"
            + "   \n"
            + "   lowp float finalStrength = posStrength * strength * opacity;\n"
            + "   lowp float sinFinalStrength = sin(finalStrength);\n"
            + "   lowp float absFinalStrength = abs(finalStrength);\n"
            + "   \n"
            + "   inputColor.rgb = mix(mix(inputColor.rgb, vignettingColor, absFinalStrength),\n"
            + "                       clamp(inputColor.rgb - vec3(sinFinalStrength), 0.0, 1.0),\n"
            + "                       posStrength);\n"
            + "   \n"
            + "   gl_FragColor = inputColor;\n"
            + "}\n"
            + "";

    protected int mStrengthUniformId;

    protected int mInputWidthUniformId;
    protected int mInputHeightUniformId;

    protected int mInLengthUniformId;
    protected int mOutLengthUniformId;
    protected int mInoutLengthUniformId;

    /**
     * Relative 0..1 positions fed to relativePositionVertex, two floats per vertex, built in
     * initContext from GLUtil.DEFAULT_TEXTURE_COORDINATES.
     */
    protected FloatBuffer mRelativePositionVertices;

    protected int mRelativePositionVertexAttributeId;

    protected float mStrength;

    protected GLVignettingData mVignettingData;

    protected class GLVignettingData {

        float strength = 0.0f;

        float inputWidth = 0.0f;
        float inputHeight = 0.0f;

        float inLength = 0.0f;
        float outLength = 0.0f;

        float inoutLength = 0.0f;

    }

    /**
     * Base radius of 0.25, from which updateDataWithInputSize derives both edges of the ramp.
     */
    public static float defaultRadius() {
        return 1.0f / 4.0f;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /// INIT
    ///////////////////////////////////////////////////////////////////////////////////

    public GLFilterVignetting() {
    }

    public GLFilterVignetting(GLContext context) {
        mVignettingData = new GLVignettingData();

        initContext(context);
    }

    @Override
    protected void initContext(GLContext glContext) {
        mRelativePositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        super.initContext(glContext);
    }

    @Override
    protected void initProgramBack() {

        mRelativePositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "relativePositionVertex");

        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");

        mInputWidthUniformId = GLES20.glGetUniformLocation(mProgramId, "inputWidth");
        mInputHeightUniformId = GLES20.glGetUniformLocation(mProgramId, "inputHeight");

        mInLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "inLength");
        mOutLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "outLength");
        mInoutLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "inoutLength");

        // glGetAttribLocation returns -1 when the linked program has no active attribute of that
        // name, and enabling index -1 would raise a GL error, so the array is enabled only when
        // the attribute is found.
        if (mRelativePositionVertexAttributeId != -1)
            GLES20.glEnableVertexAttribArray(mRelativePositionVertexAttributeId);
    }


    ///////////////////////////////////////////////////////////////////////////////////
    /// UPDATE
    ///////////////////////////////////////////////////////////////////////////////////

    protected void updateDataWithInputSize(AGSize inputSize) {

        // The ramp's shape depends only on the magnitude, so a strength of -0.5 gives the same
        // falloff as 0.5; the sign only chooses black or white in the shader.
        float lengthFix = Math.abs(mStrength);

        float radius = defaultRadius();
        // The inner edge is constant at 0.25 - 0.25/1.5 ≈ 0.0833, so pixels closer to the centre
        // than this are left untouched.
        float flowStart = defaultRadius() - (radius / 1.5f);
        // The ramp's length in radii shrinks as strength grows. |s| = 0 gives 4.0 and an outer
        // edge of 1.25, while |s| = 1 gives 1.5 and an outer edge of 0.625, so a stronger vignette
        // reaches full effect nearer the centre.
        float flowArea = (1.0f - lengthFix) * 2.5f + 1.5f;
        float flowEnd = defaultRadius() + (radius * flowArea);

        mVignettingData.inLength = flowStart;
        mVignettingData.outLength = flowEnd;

        // The shader squares this value and divides the ramp by it. For example, strength 1 gives
        // 0.625 - 0.0833 ≈ 0.542, and it stays positive while |strength| is below about 1.87.
        mVignettingData.inoutLength = mVignettingData.outLength - mVignettingData.inLength;

        // Raw pixel sizes are sent, but the shader uses only their ratio, for the aspect
        // correction.
        mVignettingData.inputWidth = inputSize.width;
        mVignettingData.inputHeight = inputSize.height;

        mVignettingData.strength = mStrength;
    }


    ///////////////////////////////////////////////////////////////////////////////////
    /// RENDER GL
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {

        updateDataWithInputSize(inputBuffer.getSize());

        // Stride 0 means the two-float pairs are tightly packed. As in initProgramBack, the
        // pointer is skipped when the attribute was not found.
        if (mRelativePositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mRelativePositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRelativePositionVertices);

        GLES20.glUniform1f(mInLengthUniformId, mVignettingData.inLength);
        GLES20.glUniform1f(mOutLengthUniformId, mVignettingData.outLength);
        GLES20.glUniform1f(mInoutLengthUniformId, mVignettingData.inoutLength);

        GLES20.glUniform1f(mInputWidthUniformId, mVignettingData.inputWidth);
        GLES20.glUniform1f(mInputHeightUniformId, mVignettingData.inputHeight);

        GLES20.glUniform1f(mStrengthUniformId, mVignettingData.strength);
    }


    ////////////////////////////////////////////////////////////////////////////////
    /// CONFIG
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setStrength(float strength) {
        mStrength = strength;
    }

    @Override
    public float getStrength() {
        return mStrength;
    }


    ///////////////////////////////////////////////////////////////////////////////////
    /// TEXT
    ///////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
