/*
 * Blends a target primary buffer over the input and returns the shared rendering buffer. Each pass
 * first prepares the rendering buffer, then copies the input into it with a plain buffer render,
 * then has the blend render draw the input and the blend buffer over that copy. The blend render
 * also gets the normalized frame, the coordinate size and an optional secondary buffer as its
 * alpha source. Blend and fill modes are held by the blend render itself, so these getters and
 * setters only delegate. The renders exist only when the context constructor is used.
 */
package com.privodex.gl.filter.render;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBlend;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

public class GLFilterRenderBlend extends GLProcess implements GLInterface.Frame,
                                                                GLInterface.SecondaryBuffer,
                                                                GLInterface.ResultTransformMode,
                                                                GLInterface.TextureTransformMode {

    // MARK: - Final

    public static final String TAG = "GLFilterRenderBlend";

    // MARK: - Property

    private GLRenderBlend mBlendRender;
    private GLRenderBuffer mBackgroundRender;

    // MARK: - Frame

    private AGRectF mNormalizedFrame;
    /**
     * Only added to the blend parameters when non-empty; this class starts it at zero size and
     * never changes it.
     */
    private AGSizeF mNormalizedCoordSize;

    // MARK: - Constructor

    public GLFilterRenderBlend() {
        super();
    }

    public GLFilterRenderBlend(GLContext context) {
        super(context);

        this.mBlendRender = new GLRenderBlend(context, false);
        this.mBackgroundRender = new GLRenderBuffer(context, false);

        this.mNormalizedFrame = new AGRectF();
        this.mNormalizedCoordSize = new AGSizeF(0, 0);
    }

    // MARK: - Primary Buffer

    @Override
    public void setPrimaryBuffer(GLBuffer buffer) {
        super.setPrimaryBuffer(buffer);

        // Sets output size.
        if (this.mRenderingBuffer != null) {
            // The output size follows the rendering buffer held when the primary buffer is set, or
            // becomes an empty size if there is none.
            setOutputSizeForced(this.mRenderingBuffer.getSize());
        }
        else {
            setOutputSizeForced(new AGSize());
        }
    }

    @Override
    public GLBuffer getPrimaryBuffer() {
        return this.mPrimaryBuffer;
    }


    @Override
    public void destroy() {
        super.destroy();

        // Drops the secondary buffer reference only after the superclass has finished its own
        // cleanup.
        mSecondaryBuffer = null;
    }

    /** Sets blend mode. */
    @Override
    public void setBlendMode(GLBlendMode glBlendMode) {
        this.mBlendRender.setBlendMode(glBlendMode);
    }

    /** Sets fill mode. */
    @Override
    public void setFillMode(GLFillMode glFillMode) {
        this.mBlendRender.setFillMode(glFillMode);
    }

    @Override
    public GLBlendMode getBlendMode() {
        return this.mBlendRender.getBlendMode();
    }

    @Override
    public GLFillMode getFillMode() {
        return this.mBlendRender.getFillMode();
    }

    /** Refresh all frame values. */
    public void refreshValues(AGSizeF coordSize) {

        // Only the normalized frame is rebuilt, from the result transform mode and the current
        // frame; the coordSize argument is not read.
        this.mNormalizedFrame = GLUtilNormalize.normalizedFrame(getResultTransformMode(), this.mFrame);

    }

    @Override
    public GLBuffer processBufferOnContext(final GLBuffer inputBuffer, final Option options) {

        // Must run first, because the steps below read mRenderingBuffer and draw into it.
        prepareBuffer(inputBuffer, options);

        // Refresh all frame values after bind frame buffer and viewport
        refreshValues(this.mRenderingBuffer.getSizeFloat());

        // Parameters
        OptionMap parameters = new OptionMap();
        parameters.put("buffer", inputBuffer);
        parameters.put("blend", getTargetPrimaryBuffer(options));

        // The plain input copy is drawn before the blend pass, so the blend result lands on top of
        // the unblended input.
        this.mBackgroundRender.processInputOptionMap(new OptionMap("buffer", inputBuffer), mRenderingBuffer);

        // An empty frame is left out of the map rather than sent as a zero rectangle.
        if (mNormalizedFrame != null && !mNormalizedFrame.isEmpty()) {
            parameters.put("normalized_frame", mNormalizedFrame);
        }

        if (this.mNormalizedCoordSize != null && !this.mNormalizedCoordSize.isEmpty()) {
            parameters.put("normalized_coord_size", this.mNormalizedCoordSize);
        }

        GLBuffer blendAlphaBuffer = getTargetSecondaryBuffer(options);
        if (blendAlphaBuffer != null) {
            parameters.put("blend_alpha", blendAlphaBuffer);
        }

        // The flag is put in the map only when it is true.
        if (options.waitUntilCompleted ) {
            parameters.put("wait_until_completed", options.waitUntilCompleted);
        }

        // Setting option
        this.mBlendRender.setTransformMode(this.mTextureTransformMode);

        // The texture transform mode is set just before this call, so the blend render draws with
        // the current mode.
        this.mBlendRender.processInputOptionMap(parameters, this.mRenderingBuffer);

        return this.mRenderingBuffer;

    }

    public void performWaitUntilCompleted() {
        if (this.mBlendRender != null) {
            this.mBlendRender.performWaitUntilCompleted();
        }
    }

}
