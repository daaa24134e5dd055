/*
 * Blurs a downscaled square copy of the input and mixes the blur back over the full-size input at
 * this filter's opacity. Each call recomputes the square size and per-axis spacing, always resizes
 * and runs vertical-then-horizontal Gaussian passes mProcessTimes times. It finishes with a buffer
 * filter whose output is forced to the input size. The work happens in processBufferOnContext, and
 * unlike the glass variant no tint is applied and a zero spacing ratio has no shortcut.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.GLFilterBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussianOpacity extends GLFilter implements GLInterface.StandardLength {

    GLFilterBuffer mOpacityFilter;
    GLFilterBlurGaussianSingleSide mSingleSideFilter;

    protected GLFilter mResizeFilter;

    protected AGSizeF mResizedSize;
    protected AGSizeF mSpacingSize;
    protected double mSpacingRatio;

    protected int mProcessTimes;

    protected GLFilterBlurGaussianOpacity() {
        super();
    }

    public GLFilterBlurGaussianOpacity(GLContext context) {
        this(context, 256.0, 12.0);
    }

    public GLFilterBlurGaussianOpacity(GLContext context, double standardLength, double sigma) {
        // Radius is twice sigma, truncated, so the default sigma 12.0 gives 24 over a 256 square.
        this(context, standardLength, (int) (sigma * 2), sigma);
    }

    public GLFilterBlurGaussianOpacity(GLContext context, double standardLength, int radius, double sigma) {
        initContext(context, standardLength, radius, sigma);
    }

    protected void initContext(GLContext context, double standardLength, int radius, double sigma) {

        initContext(context);

        this.mStandardLength = standardLength;

        mResizeFilter = new GLFilter(context);
        mSingleSideFilter = new GLFilterBlurGaussianSingleSide(radius, sigma, context);
        mOpacityFilter = new GLFilterBuffer(context);

        mSpacingRatio = 1.0;
        mProcessTimes = 1;
    }

    public void setSpacingRatio(double spacingRatio) {
        this.mSpacingRatio = spacingRatio;
    }

    public double getSpacingRatio() {
        return mSpacingRatio;
    }

    @Override
    public void setProcessTimes(int processTimes) {
        this.mProcessTimes = processTimes;
    }

    @Override
    public int getProcessTimes() {
        return mProcessTimes;
    }

    protected void refreshSizes(AGSize targetSize) {

        mResizedSize = new AGSizeF((float) mStandardLength, (float) mStandardLength);

        // Calculate spacing (texel offset).
        if (targetSize.width > targetSize.height) {
            // The shorter axis is scaled by short over long. A 1080 by 1920 portrait input at
            // ratio 1.0 takes the else branch and gets spacing (1.0, 0.5625).
            mSpacingSize = new AGSizeF((float) mSpacingRatio * (((float) targetSize.height / (float) targetSize.width)), (float) mSpacingRatio);
        }
        else {
            mSpacingSize = new AGSizeF((float) mSpacingRatio, (float) mSpacingRatio * (((float) targetSize.width / (float) targetSize.height)));
        }
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        getOpacity();

        refreshSizes(buffer.getSize());

        // The resize runs even when the input already has this size.
        mResizeFilter.setOutputSizeForced(mResizedSize.toIntSize());

        GLBuffer resizeProcessedBuffer = mResizeFilter.processBuffer(buffer, option);

        // Held so the resized copy is not reused while the blur passes read it; the null check
        // guards only the hold and release.
        if (resizeProcessedBuffer != null) {
            resizeProcessedBuffer.getUsingPool().holdObject(resizeProcessedBuffer);
        }

        GLBuffer blurProcessBuffer = resizeProcessedBuffer;

        // Each pass reads the previous pass's output. With mProcessTimes at 0 or below, the
        // resized copy itself becomes the primary buffer.
        for (int time = 0; time < mProcessTimes; time++) {

            mSingleSideFilter.setSpacing(new AGSizeF(0, mSpacingSize.height));
            blurProcessBuffer = mSingleSideFilter.processBuffer(blurProcessBuffer, option);

            mSingleSideFilter.setSpacing(new AGSizeF(mSpacingSize.width, 0));
            blurProcessBuffer = mSingleSideFilter.processBuffer(blurProcessBuffer, option);
        }

        if (resizeProcessedBuffer != null) {
            resizeProcessedBuffer.getUsingPool().unholdObject(resizeProcessedBuffer);
        }

        blurProcessBuffer.getUsingPool().holdObject(blurProcessBuffer);

        // Forcing the output back to the input size makes the result match the original dimensions
        // rather than the blurred square.
        mOpacityFilter.setOutputSizeForced(buffer.getSize());

        mOpacityFilter.setOpacity(getOpacity());
        mOpacityFilter.setPrimaryBuffer(blurProcessBuffer);

        // The original input is the base here, with the blurred square as the primary buffer mixed
        // in at getOpacity().
        GLBuffer opacityProcessBuffer = mOpacityFilter.processBuffer(buffer, option);

        blurProcessBuffer.getUsingPool().unholdObject(blurProcessBuffer);

        return opacityProcessBuffer;
    }
}
