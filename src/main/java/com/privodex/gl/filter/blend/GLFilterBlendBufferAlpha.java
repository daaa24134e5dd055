/*
 * Composites one image layer onto the incoming frame buffer for a given time. The layer comes from
 * a track image source, with a one-texture cache keyed by time, or else from the rendering
 * option's primary buffer. prepareBuffer picks it into mPrepareBuffer, and processBufferOnContext
 * takes it and clears it. The layer passes through an alpha-buffer or a color filter and is placed
 * by a transform; in and out animations may replace that transform and the opacity. It is then
 * either blended over a cleared full-size buffer through a hue-blend filter or drawn directly with
 * a transform render, and most setters forward their values to the sub-filters built by the
 * context constructor.
 */
package com.privodex.gl.filter.blend;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.buffer.GLFilterAlphaBuffer;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.render.GLFilterRenderHueBlend;
import com.privodex.gl.filter.render.GLFilterRenderTransformBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderColor;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

public class GLFilterBlendBufferAlpha extends GLFilter {
    
    public static final String TAG = "GLFilterBlendBufferAlpha";
    
    /**
     * When true, the layer runs through the alpha-buffer filter, which may halve its height,
     * instead of the color filter.
     */
    protected boolean mAlphaEnabled;    
    
    private GLFilterRenderHueBlend mBlendFilter;
    private GLFilterAlphaBuffer mAlphaBufferFilter;
    private GLFilterRenderTransformBuffer mTransformBufferRender;
    private GLRenderTransformBuffer mBufferRender;
    private GLRenderColor mBackgroundRender;
            
    protected GLBlendMode mBlendMode;    
    protected GLFillMode mFillMode;    
    protected float mHue;

    /**
     * Layer opacity; setOpacity sets it directly, and updateData overwrites it on each frame that
     * falls inside an in or out animation's range.
     */
    private float mRenderOpacity;
    
    protected GLColorComponents mColor;    
    protected GLColorComponents mBackgroundColor;
    protected boolean mColorEnabled;
    
    protected AGRectF mRatioFrame;
    
    /**
     * Scales the layer size only on the alpha path, before the transform is fitted; for example a
     * 540x960 layer with scale 2 is fitted as 1080x1920.
     */
    protected float mTextureScale;
    
    private GLFilterColor mColorFilter;
    /**
     * True whenever the blend mode is not NORMAL; it selects the blend path over the direct
     * transform draw.
     */
    private boolean mBlendEnabled;

    /**
     * Both render paths call getNaturalTransform3D on this, so it must be set, directly or by an
     * animation, before a frame with a layer is processed.
     */
    protected Transform3D mTransform3D;
    protected Transform3DAnimation mAnimationIn, mAnimationOut;
        
    /**
     * Time range of the current image source, compared in setImageSource to detect a changed
     * range.
     */
    private TimeRange cachedTimeRange;

    private TrackImageSource mImageSource;
    
    /**
     * Layer chosen by prepareBuffer for the current frame; processBufferOnContext consumes it and
     * resets it to null so the next frame chooses again.
     */
    private GLBuffer mPrepareBuffer;
    
    // Cached
    private GLBuffer cachedTextureBuffer;
    /**
     * Frame time of cachedTextureBuffer; the cache is reused only when this equals the requested
     * time, and resetCache nulls it to force a reload.
     */
    private Time cachedTime;
    /**
     * Set by setImageSource when the new source's start or duration differs from the old one;
     * while true, the cache is bypassed.
     */
    private boolean isTimeRangeChanged;
        
    /*
     * Constructor & Destructor
     */
    
    public GLFilterBlendBufferAlpha() {}
    
    /**
     * Builds every sub-filter and render on the given context; opacity and texture scale start at
     * 1, and the hue starts at 0.
     */
    public GLFilterBlendBufferAlpha(GLContext glContext) {
        super();
        initContext(glContext);
        
        mBlendFilter = new GLFilterRenderHueBlend(glContext);
        mAlphaBufferFilter = new GLFilterAlphaBuffer(glContext);
        mTransformBufferRender = new GLFilterRenderTransformBuffer(glContext);
        // The unit frame makes the transform render cover the whole output until setFrame changes
        // it.
        mTransformBufferRender.setFrame(new AGRectF(0,0,1,1));
        mBufferRender = new GLRenderTransformBuffer(glContext, false);
        mBackgroundRender = new GLRenderColor(glContext, false);
        mBackgroundColor = GLColorComponents.color();
        mTextureScale = 1;
        
        mColorFilter = new GLFilterColor(glContext);
        mBlendEnabled = false;
        mHue = 0;

        mRenderOpacity = 1;

        mTransform3D = null;

        mAnimationIn = null;
        mAnimationOut = null;

        this.cachedTextureBuffer = null;
        // Starting at zero is harmless, because a cache hit also needs a non-null
        // cachedTextureBuffer.
        this.cachedTime = Time.zero();
        this.isTimeRangeChanged = false;
    }
    
    @Override
    public void destroy() {
        super.destroy();
        
        // The image source is owned here, so it is destroyed with the filter.
        if (mImageSource != null) {
            mImageSource.destroy();
            mImageSource = null;
        }
        
        if (this.cachedTimeRange != null) {
            this.cachedTimeRange = null;
        }

        this.releaseCacheBuffer();
    }
    
    
    /*
     * Memory
     */
    
    public void releaseCacheBuffer() {
        // The cache hold is dropped first, then the buffer is pushed back to its own pool with a
        // delay of 1300.
        if (this.cachedTextureBuffer != null) {
            this.cachedTextureBuffer.getUsingPool().unholdObject(this.cachedTextureBuffer);
            this.cachedTextureBuffer.getUsingPool().pushObjectDelay(this.cachedTextureBuffer, 1300L);
            this.cachedTextureBuffer = null;
        }
    }
    
    /*
     * Utility
     */
    
    private void updateData(Time time) {

        // The in animation applies only while the time lies within its range, both ends included;
        // for a range starting at 2 s and lasting 1 s, times from 2 s to 3 s qualify, and the
        // transform and opacity are replaced by the animation's values.
        if (mAnimationIn != null) {
            TimeRange timeRange = mAnimationIn.getTimeRange();
            Time timeCalulated = time.subtract(timeRange.getStart());

            double timeSeconds = Time.secondsFrom(timeCalulated.value.longValue());

            if (timeSeconds >= 0 && timeSeconds <= Time.secondsFrom(timeRange.getDurationValue())) {
                mTransform3D = mAnimationIn.getTransform3D(time);
                mRenderOpacity = (float) mAnimationIn.opacityTime(time);
            }
        }

        // The out animation runs second and receives the current opacity and transform as its
        // base, so where both ranges cover the time it modifies the in animation's result.
        if (mAnimationOut != null) {
            TimeRange timeRange = mAnimationOut.getTimeRange();
            Time timeCalulated = time.subtract(timeRange.getStart());

            double timeSeconds = Time.secondsFrom(timeCalulated.value.longValue());

            if (timeSeconds >= 0 && timeSeconds <= Time.secondsFrom(timeRange.getDurationValue())) {
                mRenderOpacity = (float) mAnimationOut.opacityTime(time, timeRange, mRenderOpacity);
                mTransform3D = mAnimationOut.getTransform3D(time, mTransform3D);
            }
        }
    }
    

    @Override
    public GLBuffer prepareBuffer(GLBuffer buffer, GLProcess.Option renderingOption) {

        Time time = renderingOption.time;
        GLBufferPool bufferPool = GLBufferPool.defaultPool();

        // A true save_process flag in the option data disables cache reuse, so a fresh texture is
        // pooled for every such frame.
        boolean isOutput = false;
        if (renderingOption.data != null && renderingOption.data.containsKey("save_process")) {
            isOutput = renderingOption.data.getBoolean("save_process");
        }

        // A layer already chosen for this frame is kept; only an empty slot is filled.
        if (mPrepareBuffer == null) {
            if (mImageSource != null) {
                GLBuffer resultBuffer;

                // A cache hit needs a cached buffer at exactly this time, no save_process flag and
                // an unchanged time range.
                if (cachedTextureBuffer != null && cachedTime != null && cachedTime.compareTo(time) == 0 && !isOutput && !isTimeRangeChanged) {
                    mPrepareBuffer = cachedTextureBuffer;
                } else {
                    resultBuffer = mImageSource.poolTextureBuffer(time, bufferPool);

                    // Set cached buffer
                    if (resultBuffer != null) {
                        // The previous cached texture is released before the new one replaces it,
                        // and the new one is held so the pool does not hand it out while cached.
                        releaseCacheBuffer();
                        mPrepareBuffer = resultBuffer;

                        cachedTextureBuffer = resultBuffer;
                        cachedTime = time;

                        resultBuffer.getUsingPool().holdObject(cachedTextureBuffer);
                    } else {
                        // When the source yields nothing, the last cached texture, which may be
                        // null, is shown again.
                        mPrepareBuffer = cachedTextureBuffer;
                    }
                }
            } else if (renderingOption.getPrimaryBuffer() != null) {
                // Without an image source, the caller's primary buffer becomes the layer.
                mPrepareBuffer = renderingOption.getPrimaryBuffer();
            }
        }

        return super.prepareBuffer(buffer, renderingOption);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer,
                                           GLProcess.Option renderingOption) {

        boolean isOutput;
        // The default pool is used unless the option supplies a render pool; this pool provides
        // the full-size buffer on the blend path.
        GLBufferPool bufferPool = GLBufferPool.defaultPool();
        // Sub-filters get this fresh option rather than the caller's, so only what is set on it
        // here reaches them.
        GLProcess.Option option = new GLProcess.Option();

        if (renderingOption.data != null && renderingOption.data.containsKey("save_process")) {
            isOutput = renderingOption.data.getBoolean("save_process");
        }

        if ( renderingOption.getRenderBufferPool() != null) {
            bufferPool = renderingOption.getRenderBufferPool();
        }

        // Animations are evaluated before the layer is chosen, so the transform and opacity match
        // this frame's time.
        updateData(renderingOption.time);

        // Prepare resource buffer
        GLBuffer resourceBuffer = prepareBuffer(buffer, renderingOption);

        // Use and flush!
        resourceBuffer = mPrepareBuffer;
        // Clearing here makes the next call choose a layer again in prepareBuffer.
        mPrepareBuffer = null;

        // Without a layer, the incoming buffer goes unchanged to the superclass draw.
        if (resourceBuffer != null) {
            GLBuffer layerBuffer;
            AGSizeF layerInfoBufferSize;

            if (mAlphaEnabled) {
                // Non-square buffers are split in half vertically.
                AGSizeF clearBufferRatio = resourceBuffer.getSizeFloat();
                // The tolerance is 0.01; a 1080x3840 buffer fails the test and yields a 1080x1920
                // output, while 1080x1080 keeps its size.
                if (Math.abs(clearBufferRatio.width - clearBufferRatio.height) < 0.01) {
                    mAlphaBufferFilter.setOutputSizeForced(new AGSize(
                            resourceBuffer.getSize().width,
                            resourceBuffer.getSize().height));
                } else {
                    mAlphaBufferFilter.setOutputSizeForced(new AGSize(
                            resourceBuffer.getSize().width,
                            resourceBuffer.getSize().height / 2));
                }

                layerBuffer = mAlphaBufferFilter.processBuffer(resourceBuffer, option);
                // The hold keeps the layer alive until it is released at the end of the chosen
                // render path.
                layerBuffer.getUsingPool().holdObject(layerBuffer);

                layerInfoBufferSize = new AGSizeF(layerBuffer.getSizeFloat().width * mTextureScale,
                        layerBuffer.getSizeFloat().height * mTextureScale);
            } else {
                layerBuffer = mColorFilter.processBuffer(resourceBuffer, option);
                layerBuffer.getUsingPool().holdObject(layerBuffer);

                layerInfoBufferSize = layerBuffer.getSizeFloat();
            }

            if (mBlendEnabled) {
                // A buffer at the full output size is held across rendering and blending, then
                // unheld and pushed back below.
                GLBuffer fullSizeBuffer = bufferPool.poolBuffer(getOutputSize(buffer, renderingOption));
                bufferPool.holdObject(fullSizeBuffer);

                // Clear Buffer
                OptionMap clearOption = new OptionMap();
                clearOption.put("clear", true);
                // The clear fills the buffer with the background color set through
                // setBackgroundColor.
                mBackgroundRender.processInputOptionMap(clearOption, fullSizeBuffer);

                // Use Transform
                Transform3D calculatedTransform = mTransform3D.getNaturalTransform3D(fullSizeBuffer.getSize(), layerInfoBufferSize);

                // Render layer into the full size buffer
                mBufferRender.setTransform3D(calculatedTransform);
                // With fill and transform modes off, the computed transform alone places the
                // layer.
                mBufferRender.setFillMode(GLFillMode.NONE);
                mBufferRender.setTransformMode(GLTransformMode.NONE);

                OptionMap options = new OptionMap();
                options.put("time", renderingOption.time);
                options.put("buffer", layerBuffer);
                options.put("normalized_frame", new AGRectF(0, 0, 1, 1));
                mBufferRender.processInputOptionMap(options, fullSizeBuffer);

                GLProcess.Option renderOption = new GLProcess.Option();
                // The placed layer becomes the blend filter's primary buffer and is blended onto
                // the incoming buffer.
                renderOption.setPrimaryBuffer(fullSizeBuffer);

                // Blend
                mBlendFilter.setOpacity(mRenderOpacity);
                buffer = mBlendFilter.processBuffer(buffer, renderOption);
                buffer.getUsingPool().holdObject(buffer);

                // Destroy!
                bufferPool.unholdObject(fullSizeBuffer);
                bufferPool.pushObjectDelayDefault(fullSizeBuffer);
                if (layerBuffer != null) {
                    layerBuffer.getUsingPool().unholdObject(layerBuffer);
                    layerBuffer.getUsingPool().pushObjectDelayDefault(layerBuffer);
                }
            } else {
                // Use Transform
                AGSize bufferSize = mRenderingBuffer.getSize();
                // The transform is fitted to the rendering buffer's size rather than to an
                // output-sized buffer.
                Transform3D calculatedTransform = mTransform3D.getNaturalTransform3D(bufferSize, layerInfoBufferSize);

                mTransformBufferRender.setTransform3D(calculatedTransform);
                mTransformBufferRender.setOpacity(mRenderOpacity);
                // The layer becomes the primary input of the transform render, drawn over the
                // incoming buffer with the current opacity.
                option.setPrimaryBuffer(layerBuffer);
                buffer = mTransformBufferRender.processBuffer(buffer, option);
                buffer.getUsingPool().holdObject(buffer);

                // Destroy!
                if (layerBuffer != null) {
                    layerBuffer.getUsingPool().unholdObject(layerBuffer);
                    layerBuffer.getUsingPool().pushObjectDelayDefault(layerBuffer);
                }
            }
        }

        // Process (Draw)
        GLBuffer resultBuffer = super.processBufferOnContext(buffer, renderingOption);

        // The hold on the composed buffer is dropped only after the superclass has drawn from it,
        // and only when a layer was composed, since no hold exists otherwise.
        if (resourceBuffer != null) {
            buffer.getUsingPool().unholdObject(buffer);
        }

        return resultBuffer;
    }
    
    
    /*
     * Transform3D Matrix
     */

    public void setTransform3D(Transform3D transform3D) {
        mTransform3D = transform3D;
    }
    
    
    
    
    
    /*
     * Option
     */
    
    public void setRatioFrame(AGRectF ratioFrame) {
        // The ratio frame reaches only the blend filter, so it affects the blend path alone.
        mRatioFrame = ratioFrame;
        if (mBlendFilter != null) {
            mBlendFilter.setFrame(ratioFrame);
        }
    }
    
    @Override
    public void setFrame(AGRectF theFrame) {
        // Only the direct-draw path uses this frame; the blend path keeps its ratio frame.
        mTransformBufferRender.setFrame(theFrame);
    }

    @Override
    public void setBlendMode(GLBlendMode blendMode) {
        mBlendMode = blendMode;
        // Any mode but NORMAL routes frames through the blend filter.
        mBlendEnabled = (mBlendMode != GLBlendMode.NORMAL);
        if (mBlendFilter != null) {
            mBlendFilter.setBlendMode(blendMode);
        }
    }    
    
    @Override
    public void setFillMode(GLFillMode fillMode) {
        
        mFillMode = fillMode;
        if (mBlendFilter != null) {
            mBlendFilter.setFillMode(fillMode);
        }
    }

    public void setColor(GLColorComponents color) {
        mColor = color;
        if (mAlphaBufferFilter != null) {
            mAlphaBufferFilter.setColorComponents(mColor);
        }
    }
    
    public void setColorString(String colorString) {
        // A null string leaves the color unchanged.
        if (colorString == null) {
            return;
        }
        
        setColor(GLUtilColor.getGLColorComponentsFromString(colorString));
    }
    
    public void setColorEnabled(boolean colorEnabled) {
        mColorEnabled = colorEnabled;
        if (mAlphaBufferFilter != null) {
            mAlphaBufferFilter.setColorComponentsEnabled(mColorEnabled);                
        }
    }
    
    public void setAlphaEnabled(boolean alphaEnabled) {
        mAlphaEnabled = alphaEnabled;
    }
    
    public void setBackgroundColor(GLColorComponents backgroundColor) {
        mBackgroundColor = backgroundColor;
        
        if (mBackgroundRender != null) {
            mBackgroundRender.setColorComponents(mBackgroundColor);
        }
    }

    public void setBackgroundColorString(String backgroundColorString) {
        if (backgroundColorString == null) {
            return;
        }

        setBackgroundColor(GLUtilColor.getGLColorComponentsFromString(backgroundColorString));
    }
    
    public void setHue(float hue) {
        mHue = hue;
        // Both filters get the hue, so it applies whichever path the alpha flag selects.
        mAlphaBufferFilter.setHue(mHue);
        mColorFilter.setHue(mHue);
    }
    
    @Override
    public void setOpacity(float opacity) {
        // An animation active at the frame time replaces this value during updateData.
        mRenderOpacity = opacity;
        
        if (mTransformBufferRender != null) {
            mTransformBufferRender.setOpacity(mRenderOpacity);
        }
        if (mBlendFilter != null) {
            mBlendFilter.setOpacity(mRenderOpacity);
        }
    }      
    
    public void setImageSource(TrackImageSource imageSource) {
        // A first source only records its range; a later one with the same start but a 5 s instead
        // of 4 s duration sets isTimeRangeChanged.
        if (mImageSource == null) {
            cachedTimeRange = imageSource.getTimeRange();
        } else {
            TimeRange newTimeRange = imageSource.getTimeRange();
            if (cachedTimeRange.getStart().compareTo(newTimeRange.getStart()) == 0
                    && cachedTimeRange.getDuration().compareTo(newTimeRange.getDuration()) == 0) {
                this.isTimeRangeChanged = false;
            } else {
                this.isTimeRangeChanged = true;
            }
        }
        // The old source is destroyed only when a different object replaces it, so passing the
        // same source again keeps it alive.
        if (mImageSource != null && mImageSource != imageSource) {
            mImageSource.destroy();
        }
        mImageSource = imageSource;

        cachedTimeRange = imageSource.getTimeRange();
    }
    
    public TrackImageSource getImageSource() {
        return mImageSource;
    }

    public void setAnimationIn(Transform3DAnimation _animationIn) {
        mAnimationIn = _animationIn;
    }

    public void setAnimationOut(Transform3DAnimation _animationOut) {
        mAnimationOut = _animationOut;
    }

    public void setTextureScale(float textureScale) {
        mTextureScale = textureScale;
    }
    
    public void resetCache() {
        // The next prepareBuffer then misses the cache and any pending layer is dropped; the
        // cached texture stays held until it is replaced or releaseCacheBuffer runs.
        cachedTime = null;
        mPrepareBuffer = null;
    }

}
