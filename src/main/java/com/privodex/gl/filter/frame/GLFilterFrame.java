/*
 * Maps an input image into a rectangle of the output and supplies the vertex data and sizes a
 * frame shader uses to decide, per fragment, whether it lies inside that rectangle. setFrame
 * stores the frame in normalized units. Each renderAdditional compares input size, output size and
 * frame with the values last used; only when one differs does refreshFramePositionVertices rebuild
 * the frame, frame-fill, aspect-fit and aspect-fill buffers and sizes. updateData then derives the
 * fit multiplier, and everything is bound to whichever attributes and uniforms the linked program
 * exposes.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <pre>{@code
 * GLFilterFrame
 *
 * 프레임 클래스
 * 프레임은 프레임 내부에 이미지를 싣기 위한 클래스이다.
 * }</pre>
 */
public class GLFilterFrame extends GLFilter implements GLInterface.Frame {
    
    /** ------------------------------------------------------------------------------------------
     *  # Static.
     *  ------------------------------------------------------------------------------------------ */
    
    public static final String VERTEX =
            
            "attribute vec4 positionVertex;\n" +
                    "\n" +
            "attribute vec4 textureCoordinate;\n" +
            "attribute vec4 relativePositionVertex;\n" +
            "attribute vec4 framePositionVertex;\n" +
            "attribute vec4 frameFillPositionVertex;\n" +
            "attribute vec4 aspectFitPositionVertex;\n" +
            "attribute vec4 aspectFillPositionVertex;\n" +
                    "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varRelativeCoordinate;\n" +
            "varying vec2 varFrameTextureCoordinate;\n" +
            "varying vec2 varFrameFillTextureCoordinate;\n" +
            "varying vec2 varAspectFitTextureCoordinate;\n" +
            "varying vec2 varAspectFillTextureCoordinate;\n" +
                    "\n" +
            "uniform highp vec2 frameSize;\n" +
            "uniform highp vec2 aspectFitSize;\n" +
            "uniform highp vec2 aspectFillSize;\n" +
                    "\n" +
            "highp vec2 convertToTextureCoordinate(highp vec4 targetPosition, highp vec2 targetSize, \n" +
            "                                      highp vec4 standardPosition, highp vec2 standardCoordinate)\n" +
            "{\n" +
            "    // 기본 좌표계 기준에서 얼마나 떨어져있는지 계산\n" +
            "    highp vec2 offsetPosition = standardPosition.xy - targetPosition.xy;\n" +
            "    \n" +
            "    // TARGET 좌표계로 변경\n" +
            "    return vec2(standardCoordinate.x + offsetPosition.x / targetSize.x,\n" +
            "                standardCoordinate.y + offsetPosition.y / targetSize.y);\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionVertex;\n" +
                    "\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varRelativeCoordinate = relativePositionVertex.xy;\n" +
                    "\n" +
            "    varFrameTextureCoordinate = convertToTextureCoordinate(framePositionVertex, frameSize, positionVertex, varTextureCoordinate);\n" +
            "    varFrameFillTextureCoordinate = frameFillPositionVertex.xy;\n" +
            "    varAspectFitTextureCoordinate = convertToTextureCoordinate(aspectFitPositionVertex, aspectFitSize, positionVertex, varTextureCoordinate);\n" +
            "    varAspectFillTextureCoordinate = convertToTextureCoordinate(aspectFillPositionVertex, aspectFillSize, positionVertex, varTextureCoordinate);\n" +
            "}\n";
    
    /**
     * The vertex shader's convertToTextureCoordinate adds a vertex's offset from a target
     * rectangle, divided by that rectangle's size, to the vertex's texture coordinate. For
     * example, coordinate 0.0 at position 0.2, against a target at 0.6 of size 0.4, gives 0.0 +
     * (0.2 - 0.6) / 0.4 = -1.0, which is outside the frame. This fragment shader samples at the
     * frame-fill coordinate wherever it lies in [0, 1] on both axes, and at the aspect-fill
     * coordinate elsewhere.
     */
    public static final String FRAGMENT =
            
            "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varRelativeCoordinate;\n" +
                    "varying highp vec2 varFrameTextureCoordinate;\n" +
                    "varying highp vec2 varFrameFillTextureCoordinate;\n" +
                    "varying highp vec2 varAspectFitTextureCoordinate;\n" +
                    "varying highp vec2 varAspectFillTextureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp vec2 fitMultiplier;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    if(varFrameFillTextureCoordinate.x >= 0.0 && varFrameFillTextureCoordinate.x <= 1.0 &&\n" +
                    "       varFrameFillTextureCoordinate.y >= 0.0 && varFrameFillTextureCoordinate.y <= 1.0) {\n" +
                    "        gl_FragColor = texture2D(inputTexture, varFrameFillTextureCoordinate);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        gl_FragColor = texture2D(inputTexture, varAspectFillTextureCoordinate);\n" +
                    "    }\n" +
                    "}\n";
    
    /** ------------------------------------------------------------------------------------------
     *  # Member Variables.
     *  ------------------------------------------------------------------------------------------ */

    protected AGSizeF mRenderedFrameSize;
    /**
     * Together with mRenderedFrameSize, these sizes are written by refreshFramePositionVertices
     * through the ref fields and uploaded as frameSize, aspectFitSize and aspectFillSize, the
     * divisors in the vertex shader's conversion.
     */
    protected AGSizeF mRenderedFrameAspectFitSize;
    protected AGSizeF mRenderedFrameAspectFillSize;
    /**
     * Set by updateData to the frame size scaled so its longer side is 1.0, and sent as
     * fitMultiplier.
     */
    protected AGSizeF mRenderedFitMultiplier;

    /**
     * Each position buffer holds 8 floats, four (x, y) pairs. This matches the size 2 given to
     * glVertexAttribPointer and the four-step copy loop in refreshFramePositionVertices. Relative
     * positions start from GLUtil.DEFAULT_TEXTURE_COORDINATES.
     */
    protected FloatBuffer mRelativePositionVertices;
    protected FloatBuffer mFramePositionVertices;
    protected FloatBuffer mFrameFillPositionVertices;
    protected FloatBuffer mAspectFitPositionVertices;
    protected FloatBuffer mAspectFillPositionVertices;

    /**
     * A location is -1 when the linked program has no active variable by that name, for instance
     * when a fragment shader never reads the varying an attribute feeds. Every enable, pointer and
     * uniform call below is skipped for -1.
     */
    protected int mRelativePositionVertexAttributeId;
    protected int mFramePositionVertexAttributeId;
    protected int mFrameFillPositionVertexAttributeId;
    protected int mAspectFitPositionVertexAttributeId;
    protected int mAspectFillPositionVertexAttributeId;
    protected int mFrameSizeUniformId;
    protected int mAspectFitSizeUniformId;
    protected int mAspectFillSizeUniformId;
    protected int mFitMultiplierUniformId;

    /**
     * Each reference is created around the same object as the matching m-field, which is what
     * renderAdditional binds. refreshFramePositionVertices hands these references, not the fields,
     * to GLUtilFrame.
     */
    protected AtomicReference<FloatBuffer> refFramePositionVertices;
    protected AtomicReference<FloatBuffer> refFrameFillPositionVertices;
    protected AtomicReference<FloatBuffer> refAspectFitPositionVertices;
    protected AtomicReference<FloatBuffer> refAspectFillPositionVertices;
    protected AtomicReference<AGSizeF> refRenderedFrameSize;
    protected AtomicReference<AGSizeF> refRenderedFrameAspectFitSize;
    protected AtomicReference<AGSizeF> refRenderedFrameAspectFillSize;
    
    /** ------------------------------------------------------------------------------------------
     *  # Render Status
     *  ------------------------------------------------------------------------------------------ */

    protected AGSizeF mRenderedInputSizeForce;
    /**
     * These hold the values last used to build the vertex buffers, and renderAdditional compares
     * against them to decide on a rebuild. When the forced input size above is non-zero, it
     * replaces the input buffer's size.
     */
    protected AGRectF mRenderedFrame;
    protected AGSizeF mRenderedOutputSize;
    protected AGSizeF mRenderedInputSize;
    
    /** ------------------------------------------------------------------------------------------
     *  # Initialization
     *  ------------------------------------------------------------------------------------------ */

    protected GLFilterFrame() { }

    /**
     * The no-argument constructor leaves every field null, so this constructor runs initContext to
     * fill them.
     */
    public GLFilterFrame(GLContext aContext) {
        this();
        this.initContext(aContext);
    }

    @Override
    protected void initContext(GLContext aContext) {
        // All sizes, buffers and references are created before super.initContext. Until this point
        // the render sizes are null, and refreshFramePositionVertices returns early on that, so a
        // setFrame arriving sooner changes no vertices.
        mRenderedInputSizeForce = new AGSizeF();
        mRenderedFrame = new AGRectF();

        mRenderedOutputSize = new AGSizeF();
        mRenderedInputSize = new AGSizeF();

        mRelativePositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        mFramePositionVertices = GLUtil.getNativeFloatBuffer(8);
        mFrameFillPositionVertices = GLUtil.getNativeFloatBuffer(8);
        mAspectFitPositionVertices = GLUtil.getNativeFloatBuffer(8);
        mAspectFillPositionVertices = GLUtil.getNativeFloatBuffer(8);

        mRenderedFrameSize = new AGSizeF();
        mRenderedFrameAspectFitSize = new AGSizeF();
        mRenderedFrameAspectFillSize = new AGSizeF();
        mRenderedFitMultiplier = new AGSizeF();

        refFramePositionVertices = new AtomicReference<FloatBuffer>(mFramePositionVertices);
        refFrameFillPositionVertices = new AtomicReference<FloatBuffer>(mFrameFillPositionVertices);
        refAspectFitPositionVertices = new AtomicReference<FloatBuffer>(mAspectFitPositionVertices);
        refAspectFillPositionVertices = new AtomicReference<FloatBuffer>(mAspectFillPositionVertices);

        refRenderedFrameSize = new AtomicReference<AGSizeF>(mRenderedFrameSize);
        refRenderedFrameAspectFitSize = new AtomicReference<AGSizeF>(mRenderedFrameAspectFitSize);
        refRenderedFrameAspectFillSize = new AtomicReference<AGSizeF>(mRenderedFrameAspectFillSize);

        super.initContext(aContext);
    }

    /** ------------------------------------------------------------------------------------------
     *  # Override : Initialization
     *  ------------------------------------------------------------------------------------------ */

    @Override
    protected void initProgramBack() {
        // The base call runs before mProgramId is queried here. GLFilterColorFrame queries its own
        // uniform only after this method returns.
        super.initProgramBack();

        mRelativePositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "relativePositionVertex");
        mFramePositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "framePositionVertex");
        mFrameFillPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "frameFillPositionVertex");
        mAspectFitPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "aspectFitPositionVertex");
        mAspectFillPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "aspectFillPositionVertex");

        mFrameSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "frameSize");
        mAspectFitSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectFitSize");
        mAspectFillSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectFillSize");
        mFitMultiplierUniformId = GLES20.glGetUniformLocation(mProgramId, "fitMultiplier");

        // The arrays are enabled once here rather than on each render. In OpenGL ES 2.0 this
        // enable state belongs to the context, not to the program, so it stays on until something
        // disables it.
        if (mRelativePositionVertexAttributeId != -1) {
            GLES20.glEnableVertexAttribArray(mRelativePositionVertexAttributeId);
        }
        if (mFramePositionVertexAttributeId != -1) {
            GLES20.glEnableVertexAttribArray(mFramePositionVertexAttributeId);
        }
        if (mFrameFillPositionVertexAttributeId != -1) {
            GLES20.glEnableVertexAttribArray(mFrameFillPositionVertexAttributeId);
        }
        if (mAspectFitPositionVertexAttributeId != -1) {
            GLES20.glEnableVertexAttribArray(mAspectFitPositionVertexAttributeId);
        }
        if (mAspectFillPositionVertexAttributeId != -1) {
            GLES20.glEnableVertexAttribArray(mAspectFillPositionVertexAttributeId);
        }
    }
    
    /** ------------------------------------------------------------------------------------------
     *  # Override : Renderer
     *  ------------------------------------------------------------------------------------------ */

    public void setFrame(AGRectF aFrame, AGSize aSize) {
        // Converts a pixel rectangle into fractions of aSize: origin (100, 50) and size (200, 100)
        // in a 400x200 area become (0.25, 0.25, 0.5, 0.5). The division is in float, so a zero
        // width or height in aSize gives infinite or NaN components instead of an exception.
        this.setFrame(new AGRectF(
                aFrame.origin.x / (float) aSize.width,
                aFrame.origin.y / (float) aSize.height,
                aFrame.size.width / (float) aSize.width,
                aFrame.size.height / (float) aSize.height));
    }

    @Override
    public void setFrame(AGRectF aFrame) {
        // The refresh reads mRenderedFrame, not the argument. mRenderedFrame is copied from mFrame
        // only in renderAdditional, once the two no longer match.
        super.setFrame(aFrame);
        this.refreshFramePositionVertices();
    }

    public void refreshFramePositionVertices() {
        // Null sizes mean initContext has not run yet.
        if (mRenderedInputSize == null || mRenderedOutputSize == null) { return; }
        // Without both sizes the aspect rectangles cannot be computed. In that case only the frame
        // vertices change, copying the x, y of the four rendering vertices, while the other
        // buffers and all sizes keep their previous contents.
        if (mRenderedInputSize.isZero() || mRenderedOutputSize.isZero()) {
            for (int i = 0; i < 4; i++) {
                mFramePositionVertices.put(i * 2, mRenderingPositionVertices.get(i * 2));
                mFramePositionVertices.put(i * 2 + 1, mRenderingPositionVertices.get(i * 2 + 1));
            }

            return;
        }

        AGRectF vertexFrame = new AGRectF();

        // A zero rectangle counts as no frame and is replaced by the whole unit area (0, 0, 1, 1).
        if (!mRenderedFrame.equals(AGRectF.zero())) {
            vertexFrame.set(mRenderedFrame);
        } else {
            vertexFrame.set(0.0f, 0.0f, 1.0f, 1.0f);
        }

        // Render frame size.
        GLUtilFrame.renderVertices(refFramePositionVertices, vertexFrame);

        // This size becomes frameSize, the divisor that turns vertex offsets into frame
        // coordinates.
        GLUtilFrame.renderSize(refRenderedFrameSize, vertexFrame.size);

        // Render frame fill size. (Not aspect-fill)
        GLUtilFrame.renderVertices(refFrameFillPositionVertices, vertexFrame.leftTop(), vertexFrame.rightBottom());

        // Render aspect fit size.
        AGRectF aspectFitRatioFrame = GLUtilFrame.getAspectFitRatioFrame(mRenderedInputSize, mRenderedOutputSize);

        // The aspect-fit and aspect-fill rectangles come from the input and output sizes alone;
        // the frame plays no part in them.
        GLUtilFrame.renderVertices(refAspectFitPositionVertices, aspectFitRatioFrame);

        GLUtilFrame.renderSize(refRenderedFrameAspectFitSize, aspectFitRatioFrame.size);

        // Render aspect fill size.
        AGRectF aspectFillRatioFrame = GLUtilFrame.getAspectFillRatioFrame(mRenderedInputSize, mRenderedOutputSize);

        GLUtilFrame.renderVertices(refAspectFillPositionVertices, aspectFillRatioFrame);

        // This size feeds aspectFillSize, which the default fragment shader uses for every
        // fragment outside the frame-fill area.
        GLUtilFrame.renderSize(refRenderedFrameAspectFillSize, aspectFillRatioFrame.size);
    }
    
    /** ------------------------------------------------------------------------------------------
     *  # Run-time.
     *  ------------------------------------------------------------------------------------------ */

    public void updateData() {
        // Scales the frame size so its longer side is 1.0: a 0.5x1.0 frame gives (0.5, 1.0), and a
        // 1.0x0.25 frame gives (1.0, 0.25). Equal sides take the else branch and give (1.0, 1.0),
        // while a 0x0 size divides 0 by 0 there and makes the height NaN.
        if (mRenderedFrameSize.width < mRenderedFrameSize.height) {
            mRenderedFitMultiplier.height = 1.0f;
            mRenderedFitMultiplier.width = mRenderedFrameSize.width / mRenderedFrameSize.height;
        }
        else {
            mRenderedFitMultiplier.width = 1.0f;
            mRenderedFitMultiplier.height = mRenderedFrameSize.height / mRenderedFrameSize.width;
        }

    }
    
    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option renderingSizeOption) {
        // Copy of the previous input size, compared after the update below.
        AGSizeF preRenderedInputSize = new AGSizeF();
        preRenderedInputSize.set(mRenderedInputSize);
        // A non-zero forced size overrides the input buffer's own size, so the geometry follows
        // the forced size whatever buffer arrives.
        if (!mRenderedInputSizeForce.isZero()) {
            if (!mRenderedInputSize.equals(mRenderedInputSizeForce)) {
                mRenderedInputSize.set(mRenderedInputSizeForce);
            }
        }
        else {
            if (!mRenderedInputSize.equals(inputBuffer.getSizeFloat())) {
                mRenderedInputSize.set(inputBuffer.getSizeFloat());
            }
        }

        // A rebuild runs only when the input size, output size or frame differs from the last
        // values. The output size and frame are stored in the same step, so the next call compares
        // against them.
        if (!mRenderedInputSize.equals(preRenderedInputSize) ||
                !mRenderedOutputSize.equals(outputBuffer.getSizeFloat()) ||
                !mRenderedFrame.equals(mFrame)) {
            mRenderedOutputSize.set(outputBuffer.getSizeFloat());
            mRenderedFrame.set(mFrame);

            this.refreshFramePositionVertices();
        }

        // This runs on every call, even when nothing was rebuilt, so it always reads the current
        // mRenderedFrameSize.
        this.updateData();

        if (mRelativePositionVertexAttributeId != -1) {
            // Two floats per vertex with stride 0, matching the 8-float position buffers.
            GLES20.glVertexAttribPointer(mRelativePositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRelativePositionVertices);
        }

        if (mFramePositionVertexAttributeId != -1) {
            GLES20.glVertexAttribPointer(mFramePositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mFramePositionVertices);
        }

        if (mFrameFillPositionVertexAttributeId != -1) {
            GLES20.glVertexAttribPointer(mFrameFillPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mFrameFillPositionVertices);
        }

        if (mAspectFitPositionVertexAttributeId != -1) {
            GLES20.glVertexAttribPointer(mAspectFitPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mAspectFitPositionVertices);
        }

        if (mAspectFillPositionVertexAttributeId != -1) {
            GLES20.glVertexAttribPointer(mAspectFillPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mAspectFillPositionVertices);
        }

        // The uniforms are set on every call. When no rebuild happened they carry the same values
        // as the previous call, and fitMultiplier is whatever updateData just computed.
        if (mFrameSizeUniformId != -1) {
            GLES20.glUniform2f(mFrameSizeUniformId, mRenderedFrameSize.width, mRenderedFrameSize.height);
        }

        if (mAspectFitSizeUniformId != -1) {
            GLES20.glUniform2f(mAspectFitSizeUniformId, mRenderedFrameAspectFitSize.width, mRenderedFrameAspectFitSize.height);
        }

        if (mAspectFillSizeUniformId != -1) {
            GLES20.glUniform2f(mAspectFillSizeUniformId, mRenderedFrameAspectFillSize.width, mRenderedFrameAspectFillSize.height);
        }

        if (mFitMultiplierUniformId != -1) {
            GLES20.glUniform2f(mFitMultiplierUniformId, mRenderedFitMultiplier.width, mRenderedFitMultiplier.height);
        }
    }

    /** ------------------------------------------------------------------------------------------
     *  # Datasource : Shader
     *  ------------------------------------------------------------------------------------------ */

    @Override
    protected String vertexText() { return VERTEX; }

    @Override
    protected String fragmentText() { return FRAGMENT; }

}
