/*
 * Blurs an image cheaply by shrinking it, blurring the small copy and scaling the result back.
 * When the longer side exceeds the standard length, a plain GLFilter resizes the input to a
 * standardLength square. The image is then optionally converted to grayscale, given a
 * horizontal-then-vertical Gaussian pass mBlurTimes times, and resized back to its original size
 * with bicubic sampling. The four sub-filters are created in initContext, which must run before
 * setStandardLength because that setter configures the downscaling filter.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.GLFilterGrayscale;
import com.privodex.gl.filter.transform.GLFilterBicubicResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurFastResize extends GLProcess {

    /* ---------------------------------------------------------------------------------------------
     * Variable
     * --------------------------------------------------------------------------------------------- */

    protected float mBlurRatio;
    /**
     * Side of the square the downscaling filter outputs, and also the threshold in
     * isBilinearFilterEnabled; 399 by default.
     */
    protected int mStandardLength;
    /**
     * Number of horizontal-plus-vertical pass pairs; 0 skips blurring, leaving only resizing and
     * grayscale.
     */
    protected int mBlurTimes;
    /**
     * When true, pass i multiplies its spacing by i + 1, widening each later pass.
     */
    protected boolean mBlurTimesRatio;
    protected boolean mGrayscale;

    protected GLFilterBlurGaussianSingleSide mSingleSideBlurFilter;
    protected GLFilterBicubicResize mUpscalingFilter;
    protected GLFilter mDownscalingFilter;
    protected GLFilterGrayscale mGrayscaleFilter;

    /* ---------------------------------------------------------------------------------------------
     * Override - Init
     * --------------------------------------------------------------------------------------------- */

    public GLFilterBlurFastResize(GLContext glContext) {
        super(glContext);
    }

    protected GLFilterBlurFastResize() {
    }

    @Override
    protected void initContext(GLContext glContext) {
        super.initContext(glContext);

        mSingleSideBlurFilter = new GLFilterBlurGaussianSingleSide(glContext);
        mDownscalingFilter = new GLFilter(glContext);
        mUpscalingFilter = new GLFilterBicubicResize(glContext);
        mGrayscaleFilter = new GLFilterGrayscale(glContext);

        setBlurRatio(1.0f);
        setBlurTimes(1);
        setStandardLength(399);
        mSingleSideBlurFilter.setSpacing(new AGSizeF(0.0f, 0.0f));
    }

    /* ---------------------------------------------------------------------------------------------
     * Getter / Setter
     * --------------------------------------------------------------------------------------------- */

    public int getStandardLength() {
        return mStandardLength;
    }

    public void setStandardLength(int standardLength) {
        mStandardLength = standardLength;

        /* 다운스케일링 필터는 스케일과 관계없이 가로 세로 모두 스탠다드 길이로 맞춘다. */
        mDownscalingFilter.setOutputSizeForced(new AGSize(mStandardLength, mStandardLength));
    }

    public float getBlurRatio() {
        return mBlurRatio;
    }

    public float getStandardBlurRatio(AGSize originalSize) {
        // Uses the longer side. A 399 x 399 downscaled buffer gives 399 / 399 = 1.0, while a 200 x
        // 100 buffer that was not downscaled gives 399 / 200 ≈ 2.0, which enlarges the spacing for
        // small inputs.
        float originalLength = originalSize.width > originalSize.height ? (float)originalSize.width : (float)originalSize.height;

        /* 스탠다드 길이 / 최대 길이. 블러 비율은 호출하는 쪽에서 곱한다. */
        float standardBlurRatio = mStandardLength / originalLength;

        return standardBlurRatio;
    }

    public boolean isBilinearFilterEnabled(AGSize originalSize) {
        if (originalSize.width > originalSize.height) {
            return originalSize.width > mStandardLength;
        }
        else {
            return originalSize.height > mStandardLength;
        }
    }

    public void setBlurRatio(float blurRatio) {
        mBlurRatio = blurRatio;
    }

    public int getBlurTimes() {
        return mBlurTimes;
    }

    public void setBlurTimes(int blurTimes) {
        mBlurTimes = blurTimes;
    }

    public boolean isBlurTimesRatio() {
        return mBlurTimesRatio;
    }

    public void setBlurTimesRatio(boolean blurTimesRatio) {
        mBlurTimesRatio = blurTimesRatio;
    }

    public boolean isGrayscale() {
        return mGrayscale;
    }

    public void setGrayscale(boolean grayscale) {
        mGrayscale = grayscale;
    }

    /* ---------------------------------------------------------------------------------------------
     * Override - Process
     * --------------------------------------------------------------------------------------------- */

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {
        AGSize originalSize = inputBuffer.getSize();
        boolean isDownscalingFilterEnabled = isBilinearFilterEnabled(originalSize);

        GLBuffer downscaledBuffer = inputBuffer;
        if (isDownscalingFilterEnabled) {
            downscaledBuffer = mDownscalingFilter.processBuffer(inputBuffer, option);
        }

        // Measured on the downscaled buffer, so any downscaled input gets 1.0 and its spacing
        // depends only on mBlurRatio and the pass multiplier.
        float standardBlurRatio = getStandardBlurRatio(downscaledBuffer.getSize());

        GLBuffer blurredBuffer = downscaledBuffer;

        if (mGrayscale) {
            blurredBuffer = mGrayscaleFilter.processBuffer(blurredBuffer, option);
        }

        for (int i = 0; i < mBlurTimes; i++) {
            // Example: blur ratio 1, three passes and mBlurTimesRatio on give spacings 1, 2 and 3
            // on a downscaled input.
            float spacing = mBlurRatio * standardBlurRatio;

            if (mBlurTimesRatio) {
                spacing = mBlurRatio * standardBlurRatio * (i + 1);
            }

            // The horizontal pass writes an intermediate buffer that the vertical pass reads, so
            // the two one-dimensional passes combine into a two-dimensional blur.
            mSingleSideBlurFilter.setSpacing(new AGSizeF(spacing, 0.0f));
            GLBuffer singleSideBlurredBuffer = mSingleSideBlurFilter.processBuffer(blurredBuffer, option);

            mSingleSideBlurFilter.setSpacing(new AGSizeF(0.0f, spacing));
            blurredBuffer = mSingleSideBlurFilter.processBuffer(singleSideBlurredBuffer, option);
        }

        GLBuffer upscaledBuffer = blurredBuffer;
        if (isDownscalingFilterEnabled) {
            /* 원본 크기로 업스케일 */
            mUpscalingFilter.setOutputSizeForced(originalSize);

            // Restores the original width and height, undoing the squeeze of non-square inputs
            // into a square.
            upscaledBuffer = mUpscalingFilter.processBuffer(blurredBuffer, option);
        }

        return upscaledBuffer;
    }

}
