/*
 * Softens an image by shrinking it to a fixed 399 by 399 square, Gaussian-blurring that small copy
 * and blending the blur over the full-size input. The blend then runs through this filter's own
 * base pass. Blend mode and blend opacity go to the inner blend filter, not to this filter's own
 * settings. Each intermediate buffer is held in its pool while the next step reads it.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blend.GLFilterBlendBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussianBlend extends GLFilter {

    private static String TAG = "GLFilterBlurGaussianBlend";

    protected GLFilterBlurGaussian mBlurFilter;
    protected GLFilter mResizeFilter;
    protected GLFilterBlendBuffer mBufferBlendFilter;

    protected GLFilterBlurGaussianBlend() {
        super();
    }

    public GLFilterBlurGaussianBlend(GLContext context) {
        this(0.015, context);
    }

    public GLFilterBlurGaussianBlend(double radiusRatio, GLContext context) {
        super(context);

        int outputDimension = 399;
        // Radius is half the ratio of 399, truncated. The default 0.015 gives 2.9925, which
        // truncates to 2, so the blur below gets radius 4 and sigma 2. Any ratio under 2/399
        // yields 0.
        int radius = (int) (radiusRatio * outputDimension / 2);

        mResizeFilter = new GLFilter(context);
        mResizeFilter.setOutputSizeForced(new AGSize(outputDimension, outputDimension));

        mBlurFilter = new GLFilterBlurGaussian(radius * 2, radius, context);
        mBlurFilter.setOutputSizeForced(new AGSize(outputDimension, outputDimension));

        mBufferBlendFilter = new GLFilterBlendBuffer(context);
    }

    @Override
    public void setBlendMode(GLBlendMode blendMode) {
        mBufferBlendFilter.setBlendMode(blendMode);
    }

    public void setBlendOpacity(float newValue) {
        mBufferBlendFilter.setOpacity(newValue);
    }

    @Override
    public GLBuffer processBuffer(GLBuffer buffer, Option option) {

        GLBuffer resizeProcessedBuffer = mResizeFilter.processBuffer(buffer, option);

        resizeProcessedBuffer.getUsingPool().holdObject(resizeProcessedBuffer);
        GLBuffer blurProcessedBuffer = mBlurFilter.processBuffer(resizeProcessedBuffer, option);
        resizeProcessedBuffer.getUsingPool().unholdObject(resizeProcessedBuffer);

        // Held so the blurred buffer stays valid while the blend reads it as its primary buffer.
        blurProcessedBuffer.getUsingPool().holdObject(blurProcessedBuffer);
        mBufferBlendFilter.setPrimaryBuffer(blurProcessedBuffer);

        mBufferBlendFilter.setOpacity(mBufferBlendFilter.getOpacity());

        // The original input, not the resized copy, is the blend's base buffer, and the blurred
        // square is its primary buffer.
        GLBuffer blendProcessBuffer = mBufferBlendFilter.processBuffer(buffer, option);
        blurProcessedBuffer.getUsingPool().unholdObject(blurProcessedBuffer);
        GLBuffer processedBuffer = super.processBuffer(blendProcessBuffer, option);

        return processedBuffer;
    }
}
