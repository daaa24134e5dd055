/*
 * Runs a separable Gaussian blur as repeated horizontal-then-vertical passes of one
 * single-direction filter, then mixes the blurred result with the original input if opacity is
 * below 1. Strength sets the texel spacing of both passes, and process times sets how many pass
 * pairs run. The single-side filter is shared by both directions, so its spacing is reset before
 * every pass.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilterBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussian extends GLProcess implements GLInterface.Strength, GLInterface.ProcessTimes {

    private static String TAG = "GLFilterBlurGaussian";

    protected GLFilterBlurGaussianSingleSide mSingleSideFilter;
    protected GLFilterBuffer mOpacityFilter;

    protected GLFilterBlurGaussian() {
        super();
    }

    public GLFilterBlurGaussian(GLContext context) {
        // Defaults to kernel radius 4 and sigma 2.0.
        this(4, 2.0f, context);
    }

    public GLFilterBlurGaussian(int radius, float sigma) {
        this(radius, sigma, GLContext.defaultContext());
    }

    public GLFilterBlurGaussian(int radius, float sigma, GLContext context) {

        // init context
        initContext(context);
        initDetails(radius, sigma);
    }

    protected void initDetails(int radius, float sigma) {

        mSingleSideFilter = new GLFilterBlurGaussianSingleSide(radius, sigma, mGLContext);
        mOpacityFilter = new GLFilterBuffer(mGLContext);

        setStrength(0.5f);
        setProcessTimes(1);
    }

    public int getRadius() {
        return mSingleSideFilter.getRadius();
    }

    public double getSigma() {
        return mSingleSideFilter.getSigma();
    }

    @Override
    public GLBuffer processBuffer(GLBuffer buffer, Option option) {

        int times = getProcessTimes();
        GLBuffer resultBuffer = buffer;
        GLBuffer blurBuffer = buffer;

        // Each pass blurs the previous output. With times <= 0 the loop never runs, and the result
        // stays the input unless opacity is below 1.
        for (int time = 0; time < times; time++) {

            // Spacing is twice the strength, so the default strength 0.5 steps 1.0 along x here
            // and then 1.0 along y.
            mSingleSideFilter.setSpacing(new AGSizeF(getStrength() * 2, 0));
            GLBuffer horizontalBuffer = mSingleSideFilter.processBuffer(blurBuffer, option);

            mSingleSideFilter.setSpacing(new AGSizeF(0, getStrength() * 2));
            blurBuffer = mSingleSideFilter.processBuffer(horizontalBuffer, option);

            resultBuffer = blurBuffer;
        }

        if (mOpacity < 1) {

            // Held so the pool keeps the blurred buffer intact while the opacity filter reads it
            // as its primary buffer.
            GLBufferPool.defaultPool().holdObject(blurBuffer);

            mOpacityFilter.setOpacity(mOpacity);
            mOpacityFilter.setPrimaryBuffer(blurBuffer);

            // The mix is against the original input, not the last pass output. With times <= 0,
            // blurBuffer is the input itself, so the input is mixed with itself.
            resultBuffer = mOpacityFilter.processBuffer(buffer, option);

            GLBufferPool.defaultPool().unholdObject(blurBuffer);
        }

        return resultBuffer;
    }
}
