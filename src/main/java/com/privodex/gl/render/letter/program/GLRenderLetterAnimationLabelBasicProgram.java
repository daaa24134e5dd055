/*
 * Base shader program for decoration labels on letter text. It holds the current text, a 3D
 * transform, the quad vertex buffers, the attribute and uniform locations and the label texture
 * buffer. setLetterText stores the text and then calls renderLabelBuffer, which is empty here and
 * which subclasses override to rebuild or release mLabelBuffer. Attribute locations are read by
 * field initializers, which run right after the superclass constructor. Uniform locations are read
 * later, in initProgramBack. destroy releases the label texture and drops the buffers.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSingleProgram;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.transform.Transform3D;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderLetterAnimationLabelBasicProgram extends GLSingleProgram {

    protected LetterText mLetterText;

    // MARK: Vertices and Texture Coordinate.
    protected int mInputVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "positionVertex");
    protected int mInputCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "textureCoordinate");

    /**
     * These buffers are what subclasses hand to glVertexAttribPointer, and the atomic references
     * below wrap these same objects when created.
     */
    protected FloatBuffer mRenderingPositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_POSITION_VERTICES);
    protected FloatBuffer mRenderingTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

    protected AtomicReference<FloatBuffer> mRefRenderingPositionVertices = new AtomicReference<FloatBuffer>(mRenderingPositionVertices);
    protected AtomicReference<FloatBuffer> mRefRenderingTextureCoordinates = new AtomicReference<FloatBuffer>(mRenderingTextureCoordinates);

    protected GLBuffer mLabelBuffer;
    /**
     * Key of the content that the current mLabelBuffer was built from; subclasses compare against
     * it so that an unchanged label does not rebuild the texture.
     */
    protected String mLabelKey;

    // MARK: Uniform and Transform3D.
    protected int mLabelTextureUniformId;
    
    protected int mOpacityUniformId;

    protected int mStrengthUniformId;
    protected int mAffineMatrixUniformId;
    protected int mNormalizingSizeUniformId;

    protected int mTypeUniformId;
    protected int mRoundnessUniformId;
    protected int mThicknessUniformId;
    protected int mShadowStrengthUniformId;

    protected Transform3D mTransform3D;
    /**
     * Filled by subclasses from mTransform3D before drawing and uploaded as the affineMatrix
     * uniform.
     */
    protected float[] mAffineMatrix;

    public GLRenderLetterAnimationLabelBasicProgram(GLContext glContext) {
        super(glContext);
    }

    // MARK: Initialization.

    @Override
    public void initProgramBack() {
        // A name the linked shaders do not use yields location -1, and GL ignores uniform calls at
        // -1, so subclasses can share this lookup even when their shaders use different uniforms.
        mLabelTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "labelTexture");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");

        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
        mAffineMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "affineMatrix");
        mNormalizingSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "normalizingSize");

        mTypeUniformId = GLES20.glGetUniformLocation(mProgramId, "type");
        mRoundnessUniformId = GLES20.glGetUniformLocation(mProgramId, "roundness");
        mThicknessUniformId = GLES20.glGetUniformLocation(mProgramId, "thickness");
        mShadowStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "shadowStrength");
    }

    @Override
    public void destroy() {
        super.destroy();

        // After this the vertex buffers and references are null, so the program must not render
        // again.
        mLetterText = null;

        mRefRenderingPositionVertices = null;
        mRefRenderingTextureCoordinates = null;

        if (mRenderingPositionVertices != null) {
            mRenderingPositionVertices.clear();
            mRenderingPositionVertices = null;
        }

        if (mRenderingTextureCoordinates != null) {
            mRenderingTextureCoordinates.clear();
            mRenderingTextureCoordinates = null;
        }

        if (mLabelBuffer != null) {
            mLabelBuffer.release();
            mLabelBuffer = null;
        }

    }

    // MARK: Setter.

    public void setLetterText(LetterText letterText) {
        mLetterText = letterText;
        // Rebuilds the label buffer at once, so a new text takes effect before the next draw.
        renderLabelBuffer();
    }

    public void setTransform3D(Transform3D transform3D) {
        // Keeps a new Transform3D built from the argument rather than the caller's reference.
        mTransform3D = new Transform3D(transform3D);
    }

    // MARK: Rendering.

    public void renderLabelBuffer() {
    }

}
