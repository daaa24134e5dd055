/*
 * Hue-blends a target primary buffer over the input and returns the shared rendering buffer. Each
 * pass prepares the rendering buffer, copies the input into it, then has the hue blend render draw
 * the input and the blend buffer over that copy. The hue blend render also gets the normalized
 * frame, the coordinate size and an optional tertiary buffer as its alpha source. Hue, opacity,
 * blend mode and fill mode are all stored on the hue blend render, so those methods only delegate.
 * The renders exist only when the context constructor is used.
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
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderHueBlend;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

public class GLFilterRenderHueBlend extends GLProcess implements GLInterface.Frame,
                                                                    GLInterface.TertiaryBuffer,
                                                                    GLInterface.ResultTransformMode,
                                                                    GLInterface.TextureTransformMode {

    public static final String TAG = "GLFilterRenderHueBlend";

    // MARK: - Property

    private GLRenderHueBlend mHueBlendRender;
    private GLRenderBuffer mBackgroundRender;

    // MARK: - Frame

    private AGRectF mNormalizedFrame;
    /**
     * Only added to the parameters when non-empty; this class starts it at zero size and never
     * changes it.
     */
    private AGSizeF mNormalizedCoordSize;

    // MARK: - Constructor

    public GLFilterRenderHueBlend() {
        super();
    }

    public GLFilterRenderHueBlend(GLContext context) {

        super(context);

        this.mBackgroundRender = new GLRenderBuffer(context, false);
        this.mHueBlendRender = new GLRenderHueBlend(context, false);

        this.mNormalizedFrame = new AGRectF();
        this.mNormalizedCoordSize = new AGSizeF(0, 0);

    }

    // MARK: - Primary Buffer

    @Override
    public void setPrimaryBuffer(GLBuffer buffer) {

        super.setPrimaryBuffer(buffer);
        // Sets output size.
        if (this.mPrimaryBuffer != null) {
            // The output size tracks the primary buffer's size, or becomes an empty size when the
            // buffer is cleared.
            setOutputSizeForced(this.mPrimaryBuffer.getSize());
        } else {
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

        // Drops the tertiary buffer reference after the superclass cleanup.
        this.mTertiaryBuffer = null;
    }

    @Override
    public void setHueValue(float value) {
        // The hue value is passed to the render unchanged as its degree value.
        this.mHueBlendRender.setDegreeValue(value);
    }

    /** Sets blend mode. */
    @Override
    public void setBlendMode(GLBlendMode glBlendMode) {
        this.mHueBlendRender.setBlendMode(glBlendMode);
    }

    /** Sets fill mode. */
    @Override
    public void setFillMode(GLFillMode glFillMode) {
        this.mHueBlendRender.setFillMode(glFillMode);
    }

    @Override
    public GLBlendMode getBlendMode() {
        return this.mHueBlendRender.getBlendMode();
    }

    @Override
    public GLFillMode getFillMode() {
        return this.mHueBlendRender.getFillMode();
    }

    @Override
    public void setOpacity(float opacity) {
        this.mHueBlendRender.setOpacity(opacity);
    }

    public void refreshValues(GLBuffer drawBuffer, Option options) {

        // Only the normalized frame is rebuilt, from the result transform mode and the frame;
        // drawBuffer and options are not read.
        this.mNormalizedFrame = GLUtilNormalize.normalizedFrame(getResultTransformMode(), this.mFrame);

    }

    @Override
    public GLBuffer processBufferOnContext(final GLBuffer inputBuffer, final Option options) {

        // Must come first, because the following steps draw into mRenderingBuffer.
        prepareBuffer(inputBuffer, options);

        // Refresh all frame values after bind frame buffer and viewport
        refreshValues(inputBuffer, options);

        // Parameters
        OptionMap parameters = new OptionMap();
        parameters.put("buffer", inputBuffer);
        parameters.put("blend", getTargetPrimaryBuffer(options));

        // The input is copied into the rendering buffer first, so the hue blend draws over it.
        this.mBackgroundRender.processInputOptionMap(new OptionMap("buffer", inputBuffer), mRenderingBuffer);

        // An empty frame is left out instead of being sent as a zero rectangle.
        if (this.mNormalizedFrame != null && !this.mNormalizedFrame.isEmpty()) {
            parameters.put("normalized_frame", this.mNormalizedFrame);
        }

        if (this.mNormalizedCoordSize != null && !this.mNormalizedCoordSize.isEmpty()) {
            parameters.put("normalized_coord_size", this.mNormalizedCoordSize);
        }

        // The tertiary buffer is passed under the "blend_alpha" key, and only when one is present.
        GLBuffer tertiaryBuffer = getTargetTertiaryBuffer(options);
        if (tertiaryBuffer != null) {
            parameters.put("blend_alpha", tertiaryBuffer);
        }

        // Setting option
        this.mHueBlendRender.setTransformMode(this.mTextureTransformMode);

        // The texture transform mode was set just before this call, so the pass uses the current
        // mode.
        this.mHueBlendRender.processInputOptionMap(parameters, this.mRenderingBuffer);

        return this.mRenderingBuffer;

    }

}
