/*
 * Composites a primary buffer, carried in the process option, over the input image.
 * processBufferOnContext runs the inherited prepareBuffer and refreshes the normalized frame
 * through updateValues. It then draws the input across the whole rendering buffer with no
 * transform. When a non-empty frame has been set, it also blends the primary buffer on top, using
 * the texture transform mode and the opacity. Without a primary buffer the input passes through
 * untouched.
 */
package com.privodex.gl.filter.render;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.gl.util.GLUtilTransform;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

public class GLFilterRenderTransformBuffer extends GLProcess {

    public static final String TAG = GLFilterRenderTransformBuffer.class.getSimpleName();

    protected GLFillMode mFillMode;

    protected AGRectF mNormalizedBufferFrame;
    protected AGRectF mBufferFrame;

    protected GLBuffer mPrimaryBuffer;

    protected GLRenderBuffer mBackgroundRender;

    protected GLRenderTransformBuffer mBufferRender;

    public GLFilterRenderTransformBuffer() {

    }

    /**
     * Only this constructor creates the two renderers and the empty frame; an instance built with
     * the no-argument constructor leaves them null.
     */
    public GLFilterRenderTransformBuffer(GLContext glContext) {

        super(glContext);

        // mBufferRender draws the blended layer and holds the premultiplied-alpha and 3D transform
        // settings that the setters below forward to it, while mBackgroundRender draws the base
        // copy.
        mBufferRender = new GLRenderTransformBuffer(glContext, false);
        mBackgroundRender = new GLRenderBuffer(glContext, false);

        mBufferFrame = new AGRectF();

    }

    @Override
    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
    }

    @Override
    public void setFrame(AGRectF frame) {

        // Stores the given rectangle itself; an empty rectangle turns off the blend pass through
        // isBufferFrameEnabled.
        mBufferFrame = frame;

    }

    public void setPremultipliedAlphaEnabled(boolean premultipliedAlphaEnabled) {
        mBufferRender.setPremultipliedAlphaEnable(premultipliedAlphaEnabled);
    }

    public void setTransform3D(Transform3D transform3D) {
        mBufferRender.setTransform3D(transform3D);
    }

    @Override
    public GLFillMode getFillMode() {
        return mBufferRender.getFillMode();
    }

    public boolean isBufferFrameEnabled() {
        return !mBufferFrame.isEmpty();
    }

    public boolean isPremultipliedAlphaEnabled() {
        return mBufferRender.isPremultipliedAlphaEnable();
    }

    public void updateValues(GLBuffer inputBuffer, Option option) {

        AGSizeF textureSize = inputBuffer.getSizeFloat();

        GLTransformMode resultTransformMode = mResultTransformMode;

        // The texture size is adjusted for the result transform mode first, so square fitting
        // works against the displayed size; the fitted or raw frame is then normalized with that
        // same mode.
        textureSize = GLUtilTransform.textureSizeWithTransformMode(resultTransformMode, textureSize);

        AGRectF normalizedTopBufferFrame = GLUtilNormalize.normalizedFrame(resultTransformMode, mSquareFitEnabled ? GLUtilNormalize.normalizedSquareFittedFrame(textureSize, mBufferFrame) : mBufferFrame);

        mNormalizedBufferFrame = normalizedTopBufferFrame;

    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {

        // Without a primary buffer nothing is rendered and the input buffer is returned as is.
        if (option.hasPrimaryBuffer()) {

            mPrimaryBuffer = option.getPrimaryBuffer();

            // The inherited prepareBuffer runs first, because updateValues and both draws read
            // inherited fields such as mResultTransformMode, mTextureTransformMode and
            // mRenderingBuffer afterwards.
            super.prepareBuffer(inputBuffer, option);

            updateValues(inputBuffer, option);

            // Both passes use this unit rectangle, so each draw covers the whole rendering buffer.
            AGRectF normalizedBufferFrame = new AGRectF(0, 0, 1, 1);

            /** background rendering **/
            OptionMap optionMap = new OptionMap();
            optionMap.put("buffer", inputBuffer);
            optionMap.put("normalized_frame", normalizedBufferFrame);

            // The background pass copies the input with FILL and no transform, so the target holds
            // the input before anything is blended onto it.
            mBackgroundRender.setFillMode(GLFillMode.FILL);
            mBackgroundRender.setTransformMode(GLTransformMode.NONE);
            mBackgroundRender.processInputOptionMap(optionMap, mRenderingBuffer);

            if (isBufferFrameEnabled()) {

                // primary buffer blended over the background
                optionMap = new OptionMap();
                optionMap.put("buffer", mPrimaryBuffer);
                optionMap.put("normalized_frame", normalizedBufferFrame);
                optionMap.put("blend", true);

                // The wait flag goes only into the blend pass's options, and only when it is set.
                if (option.waitUntilCompleted) {
                    optionMap.put("wait_until_completed", option.waitUntilCompleted);
                }

                mBufferRender.setFillMode(GLFillMode.FILL);
                mBufferRender.setTransformMode(mTextureTransformMode);
                mBufferRender.setOpacity(mOpacity);

                mBufferRender.processInputOptionMap(optionMap, mRenderingBuffer);

            }

            // The composited rendering buffer replaces the input as the return value.
            inputBuffer = mRenderingBuffer;

        }

        return inputBuffer;

    }



}
