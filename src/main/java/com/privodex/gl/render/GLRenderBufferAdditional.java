/*
 * Extends buffer drawing with an extra flip and rotation, a secondary matrix on texture
 * coordinates, and optional clipping of samples outside the 0–1 texture range. initContext seeds
 * defaults before the parent's initialization, and initProgramBack looks up the two extra
 * uniforms. updateData uploads the secondary matrix (the "matrix" option or the identity) and the
 * clip flag on each render. Because that runs before changeValues, the overridden changeValues
 * passes the current secondary matrix into the texture-coordinate computation.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

public class GLRenderBufferAdditional extends GLRenderBuffer {

    /**
     * With clipping on, a coordinate such as x = 1.2 outputs (0, 0, 0, a), with the texel's alpha.
     * No opacity uniform is declared, so the parent's opacity location resolves to -1, and
     * setOpacity has no effect with this shader.
     */
    private static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform bool premultipliedAlphaEnabled;\n" +
            "\n" +
            "uniform bool clipEnabled;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "\n" +
            "    if(!clipEnabled ||\n" +
            "       (varTextureCoordinate.x <= 1.0 && varTextureCoordinate.x >= 0.0 &&\n" +
            "        varTextureCoordinate.y <= 1.0 && varTextureCoordinate.y >= 0.0)) \n" +
            "    {\n" +
            "        if(premultipliedAlphaEnabled){\n" +
            "            if(inputColor.a > 0.001)\n" +
            "                gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a);\n" +
            "            else\n" +
            "                gl_FragColor = vec4(0.0);\n" +
            "        }\n" +
            "        else {\n" +
            "            gl_FragColor = inputColor;\n" +
            "        }\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = vec4(0.0, 0.0, 0.0, inputColor.a);\n" +
            "    }\n" +
            "}";

    /**
     * Positions are mapped from [-1, 1] into [0, 1], transformed by primaryMatrix, and mapped
     * back. A 0.5 scale therefore keeps x = -1 fixed and moves x = 1 to 0, scaling about the
     * bottom-left corner. Texture coordinates are multiplied by secondaryMatrix.
     */
    private static final String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform mat4 primaryMatrix;\n" +
            "uniform mat4 secondaryMatrix;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 affineVertex = vec4((positionVertex.xyz / 2.0) + 0.5, 1.0);\n" +
            "    affineVertex = primaryMatrix * affineVertex;\n" +
            "    gl_Position = vec4((affineVertex.xyz - 0.5) * 2.0, 1.0);\n" +
            "    varTextureCoordinate = (secondaryMatrix * textureCoordinate).xy;\n" +
            "}\n";

    protected float[] mNaturalMatrix;
    /**
     * Replaced on every updateData by the "matrix" option or by mIdentityMatrix, and stored by
     * reference rather than copied.
     */
    protected float[] mSecondaryMatrix;
    protected int mAdditionalDegree;
    protected AGFlip mAdditionalFlip;
    protected AGFlip mBaseFlip;
    protected boolean mClipEnabled;

    // Uniform variable ID for back program.
    protected int mClipEnabledUniformId,
            mSecondaryMatrixUniformId;

    @Override
    public GLTransformMode getNaturalTransformMode() {
        // The flips and rotations are chained in this order: the additional flip, the additional
        // degree, then the transform mode's degree and its flip.
        return GLTransformMode.NONE
                .flip(mAdditionalFlip)
                .rotate(mAdditionalDegree)
                .rotate(mTransformMode.getDegree())
                .flip(mTransformMode.getFlip());
    }

    public int getAdditionalDegree() {
        return mAdditionalDegree;
    }

    public void setAdditionalDegree(int additionalDegree) {
        this.mAdditionalDegree = additionalDegree;
    }

    public AGFlip getAdditionalFlip() {
        return mAdditionalFlip;
    }

    public void setAdditionalFlip(AGFlip additionalFlip) {
        this.mAdditionalFlip = additionalFlip;
    }

    public boolean isClipEnabled() {
        return mClipEnabled;
    }

    public void setClipEnabled(boolean clipEnabled) {
        this.mClipEnabled = clipEnabled;
    }

    /** Constructor */
    protected GLRenderBufferAdditional() {}

    /** Constructor */
    public GLRenderBufferAdditional(GLContext context, boolean frontEnabled) {
        this();

        // Initializes basic OpenGL variables.
        initContext(context, frontEnabled);
    }

    @Override
    protected void initContext(GLContext context, boolean frontEnabled) {

        // Assigned before super.initContext, so that overridden methods reached during the
        // parent's initialization see a flip, a degree and matrices.
        mAdditionalDegree = 0;
        mAdditionalFlip = AGFlip.NONE;

        // Clipping is on by default.
        mClipEnabled = true;
        mSecondaryMatrix = new float[16];
        mNaturalMatrix = new float[16];

        super.initContext(context, frontEnabled);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Uniform variables.
        mClipEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "clipEnabled");
        // Queried from mProgramId after the parent's program setup; "secondaryMatrix" and
        // "clipEnabled" must match the names in VERTEX and FRAGMENT.
        mSecondaryMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryMatrix");
    }

    @Override
    public void changeValues(AGRectF frame, AGSizeF coordSize, AGSizeF textureSize, AGSizeF targetSize, AGSizeF sourceSize) {
        GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
        GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);

        changePositionVertices(mRefPositionVertices, frame);
        // Same steps as the parent, but mSecondaryMatrix takes the place of the parent's
        // mIdentityMatrix argument; the parameters line up by position with the parent's call.
        changeTextureCoordinates(mRefTextureCoordinates, frame.size, coordSize, targetSize, sourceSize,
                mFillMode, getNaturalTransformMode(), mPrimaryMatrix, mSecondaryMatrix);
    }

    @Override
    public void updateData(OptionMap optionMap, GLBuffer buffer) {
        super.updateData(optionMap, buffer);

        if (optionMap.containsKey("matrix")) {
            // The array needs at least 16 floats, read in column-major order since the upload
            // passes transpose false.
            mSecondaryMatrix = (float[]) optionMap.get("matrix");
        } else {
            // Shares the identity array itself, so mSecondaryMatrix must not be written in place.
            mSecondaryMatrix = mIdentityMatrix;
        }

        GLES20.glUniformMatrix4fv(mSecondaryMatrixUniformId, 1, false, mSecondaryMatrix, 0);

        // Uploaded on every render, so a setClipEnabled change takes effect at the next render.
        GLES20.glUniform1i(mClipEnabledUniformId, mClipEnabled ? 1 : 0);
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
