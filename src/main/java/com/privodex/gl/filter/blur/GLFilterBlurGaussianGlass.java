/*
 * Gives a frosted-glass look. The input is scaled to a square of the standard length, blurred by
 * repeated vertical-then-horizontal passes of a single-direction Gaussian filter, tinted by the
 * glass color filter and finally sent through the base filter pass. refreshSizes must run first in
 * each call, because it derives both the square size and the per-axis spacing from the current
 * input. A spacing ratio of 0 skips resizing and blurring, leaving only the tint.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.color.GLFilterGlassColor;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussianGlass extends GLFilter implements GLInterface.StandardLength {

    protected GLFilter mResizeFilter;
    protected AGSize mResizedSize;
    protected GLFilterBlurGaussianSingleSide mSingleSideFilter;
    protected GLFilterGlassColor mGlassColor;

    protected int mProcessTimes;
    protected double mSpacingRatio;

    protected AGSizeF mSpacingSize;

    public GLFilterGlassColor getGlassColor() {
        return mGlassColor;
    }

    protected GLFilterBlurGaussianGlass() {
        super();
    }

    public GLFilterBlurGaussianGlass(GLContext context) {
        this(256.0, 12.0, context);
    }

    public GLFilterBlurGaussianGlass(double standardLength, double sigma) {
        // Radius defaults to twice sigma, truncated, so the default sigma 12.0 gives 24.
        this(standardLength, sigma, (int) (2 * sigma));
    }

    public GLFilterBlurGaussianGlass(double standardLength, double sigma, GLContext context) {
        this(standardLength, sigma, (int) (2 * sigma), context);
    }

    public GLFilterBlurGaussianGlass(double standardLength, double sigma, int radius) {
        this(standardLength, sigma, radius, GLContext.defaultContext());
    }

    public GLFilterBlurGaussianGlass(double standardLength, double sigma, int radius, GLContext context) {
        initContext(standardLength, sigma, radius, context);
    }

    protected void initContext(double standardLength, double sigma, int radius, GLContext context) {

        initContext(context);

        this.mStandardLength = standardLength;

        mResizeFilter = new GLFilter(context);
        mSingleSideFilter = new GLFilterBlurGaussianSingleSide(radius, sigma, context);
        mGlassColor = new GLFilterGlassColor(context);
        mGlassColor.setOpacity(0.5f);

        mSpacingRatio = 1.0;
        mProcessTimes = 1;
    }

    protected void refreshSizes(AGSize targetSize) {

        // The standard length is truncated to int, so 256.0 gives a 256 by 256 square.
        mResizedSize = new AGSize((int) mStandardLength, (int) mStandardLength);

        // Calculate spacing (texel offset).
        if (targetSize.width > targetSize.height) {
            // The longer axis keeps the full ratio and the shorter one is scaled by short over
            // long. A 1920 by 1080 input at ratio 1.0 gives spacing (0.5625, 1.0), and square
            // inputs take the else branch with equal spacing.
            mSpacingSize = new AGSizeF((float) mSpacingRatio * (((float) targetSize.height / (float) targetSize.width)), (float) mSpacingRatio);
        }
        else {
            mSpacingSize = new AGSizeF((float) mSpacingRatio, (float) mSpacingRatio * (((float) targetSize.width / (float) targetSize.height)));
        }
    }

    @Override
    public GLBuffer processBuffer(GLBuffer buffer, Option option) {

        if (mSpacingRatio == 0) {
            return super.processBuffer(mGlassColor.processBuffer(buffer, option), option);
        }

        GLBuffer resizeProcessedBuffer = null;

        refreshSizes(buffer.getSize());

        // Resizing is skipped when the input already equals the square size, and then nothing is
        // held or released.
        if (!buffer.getSize().equals(mResizedSize)) {
            mResizeFilter.setOutputSizeForced(mResizedSize);
            buffer = mResizeFilter.processBuffer(buffer, option);
            resizeProcessedBuffer = buffer;
        }

        if (resizeProcessedBuffer != null) {
            // Only the buffer created by the resize is held, which keeps it from being reused
            // while the blur passes read it.
            resizeProcessedBuffer.getUsingPool().holdObject(resizeProcessedBuffer);
        }

        GLBuffer swapBuffer = buffer;
        // With mProcessTimes at 0 or below, no pass runs and the unblurred square goes straight to
        // the tint.
        for (int i = 0; i < mProcessTimes; i++) {

            mSingleSideFilter.setSpacing(new AGSizeF(0, mSpacingSize.height));
            GLBuffer mSwapBuffer = mSingleSideFilter.processBuffer(swapBuffer, option);

            mSingleSideFilter.setSpacing(new AGSizeF(mSpacingSize.width, 0));
            swapBuffer = mSingleSideFilter.processBuffer(mSwapBuffer, option);
        }

        if (resizeProcessedBuffer != null) {
            resizeProcessedBuffer.getUsingPool().unholdObject(resizeProcessedBuffer);
        }

        // Held while the glass color filter reads the blurred result.
        swapBuffer.getUsingPool().holdObject(swapBuffer);
        GLBuffer glassProcessedBuffer = mGlassColor.processBuffer(swapBuffer, option);
        swapBuffer.getUsingPool().unholdObject(swapBuffer);

        return super.processBuffer(glassProcessedBuffer, option);
    }

    public double getSpacingRatio() {
        return mSpacingRatio;
    }

    public void setSpacingRatio(double spacingRatio) {
        this.mSpacingRatio = spacingRatio;
    }

    @Override
    public int getProcessTimes() {
        return mProcessTimes;
    }

    @Override
    public void setProcessTimes(int processTime) {
        this.mProcessTimes = processTime;
    }
}
