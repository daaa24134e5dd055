/*
 * Spin transition built from a chain of sub-filters instead of a single shader. Each frame, the
 * input frame and the primary frame are both downscaled to the same size and Gaussian-blurred,
 * then combined by the double-input spin blur filter. The result goes through a plain GLFilter for
 * output. Progress and blur strength come from the curved time ratio through updateData, and each
 * intermediate buffer is held in the default buffer pool until the filter that reads it has
 * returned.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurDoubleInputSpin;
import com.privodex.gl.filter.blur.GLFilterBlurGaussian;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterTransitionSpin
        extends GLFilterTransitionBasic {

    // Params
    protected float mTargetBlurRatio;
    protected float mTargetStrength;
    /**
     * Curved progress for the current frame, copied in updateData and passed to the spin filter.
     */
    protected float mTargetProcess;

    // Filters
    protected GLFilterMeanResize mResizeFilter;
    /**
     * All sub-filters are created in initContext, so they exist only after the base constructor
     * has run it.
     */
    protected GLFilterBlurGaussian mGaussianBlurFilter;
    protected GLFilterBlurDoubleInputSpin mBlurSpinFilter;
    protected GLFilter mOutputFilter;

    @Override
    public AGBezierInterface defaultBezier() {

        AGBezierRatio timeRatio = new AGBezierRatio();
        timeRatio.setStartForce(new AGPointD(0.6, 0.2));
        timeRatio.setEndForce(new AGPointD(0.4, 1));
        timeRatio.calculate();

        return timeRatio;
    }

    public GLFilterTransitionSpin(GLContext glContext) {
        super(glContext);
    }

    @Override
    protected void initContext(GLContext glContext) {
        super.initContext(glContext);

        mResizeFilter = new GLFilterMeanResize(glContext);
        mGaussianBlurFilter = new GLFilterBlurGaussian(3, 10.0f, glContext);
        mBlurSpinFilter = new GLFilterBlurDoubleInputSpin(glContext);

        // The spin range is -2π, with rotation 0 for the input and 2π for the primary.
        mBlurSpinFilter.setRotationRange(defaultRotationRange());
        mBlurSpinFilter.setStandardRotationInput(defaultStandardRotationInput());
        mBlurSpinFilter.setStandardRotationPrimary(defaultStandardRotationPrimary());

        mOutputFilter = new GLFilter(mGLContext);
    }

    // Default ... //
    protected float defaultStandardLength() {
        // Target length in pixels of the longer side of the downscaled frames used in updateData.
        return 699;
    }

    protected float defaultRotationRange() {
        return (float) -Math.PI * 2.0f;
    }

    protected float defaultStandardRotationInput() {
        return (float) 0;
    }

    protected float defaultStandardRotationPrimary() {
        return (float) Math.PI * 2.0f;
    }

    @Override
    public double calculateRatioValue(double ratio) {

        return super.calculateRatioValue(ratio);
    }

    public void updateData(AGSize size) {

        // refreshTime must already have run so that mTimeRatioCurved matches this frame.
        mTargetProcess = (float) mTimeRatioCurved;

        // The blur ratio rises and falls like a triangle: 0 at both ends, 1 at the midpoint. For
        // example, a progress of 0.25 or of 0.75 both give 0.5.
        if (mTargetProcess == 0.5) {
            mTargetBlurRatio = 1.0f;
        } else if (mTargetProcess < 0.5) {
            mTargetBlurRatio = mTargetProcess * 2.0f;
        } else if (mTargetProcess > 0.5) {
            mTargetBlurRatio = (1.0f - mTargetProcess) * 2.0f;
        }

        float vmaxs = defaultStandardLength();
        float vmins = 0;

        // The longer side is fixed at 699 and the shorter side is scaled to keep the aspect ratio,
        // with the int cast truncating. For example, 1920x1080 gives 699 x 393 (from 393.19), and
        // 1080x1920 gives 393 x 699.
        if (size.width > size.height) {
            vmins = vmaxs * size.height / size.width;

            mResizeFilter.setOutputSizeForced(new AGSize((int) vmaxs, (int) vmins));
        } else {
            vmaxs = vmaxs * size.width / size.height;
            vmins = defaultStandardLength();

            mResizeFilter.setOutputSizeForced(new AGSize((int) vmaxs, (int) vmins));
        }
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, GLProcess.Option option) {

        // The time must be refreshed first, because updateData reads the curved ratio that this
        // call updates.
        refreshTime(option.time);

        // Data 업데이트
        if (buffer.getSize().width > 0 && buffer.getSize().height > 0) {

            // A zero-sized buffer skips the update, so the resize size and ratios from the
            // previous frame stay in use.
            updateData(buffer.getSize());
        }

        // 업데이트된 Rotation 값을 Filter 입력
        mBlurSpinFilter.setProgress(mTargetProcess);
        mBlurSpinFilter.setBlurRatio(mTargetBlurRatio);

        // Filter에 따른 Frame 순환
        GLBuffer currentBuffer = buffer;
        GLBuffer currentTransitionBuffer;
        GLBuffer primaryBuffer = getPrimaryBuffer();

        // Each buffer is held only while a filter consumes it, and is unheld once that filter has
        // returned its output.
        GLBufferPool.defaultPool().holdObject(currentBuffer);
        currentBuffer = mResizeFilter.processBuffer(currentBuffer, option);
        GLBufferPool.defaultPool().unholdObject(buffer);

        GLBuffer resizedBuffer = currentBuffer;
        GLBufferPool.defaultPool().holdObject(resizedBuffer);
        // 1. currentBuffer is Blurred Frame
        mGaussianBlurFilter.setOpacity(mTargetBlurRatio);
        currentBuffer = mGaussianBlurFilter.processBuffer(resizedBuffer, option);
        GLBufferPool.defaultPool().unholdObject(resizedBuffer);

        GLBufferPool.defaultPool().holdObject(currentBuffer);

        GLBufferPool.defaultPool().holdObject(primaryBuffer);
        // 2. currentTransitionBuffer is Blurred Target Frame
        currentTransitionBuffer = mResizeFilter.processBuffer(primaryBuffer, option);
        GLBufferPool.defaultPool().unholdObject(primaryBuffer);

        GLBuffer resizedTransitionBuffer = currentTransitionBuffer;
        GLBufferPool.defaultPool().holdObject(resizedTransitionBuffer);
        mGaussianBlurFilter.setOpacity(mTargetBlurRatio);
        currentTransitionBuffer = mGaussianBlurFilter.processBuffer(resizedTransitionBuffer, option);
        GLBufferPool.defaultPool().unholdObject(resizedTransitionBuffer);

        GLBufferPool.defaultPool().holdObject(currentTransitionBuffer);

        // 3. BlurSpinProcess
        GLBuffer blurredBuffer = currentBuffer;
        // The spin filter receives the blurred input and the blurred primary, with progress and
        // blur ratio set at the top of this method.
        currentBuffer = mBlurSpinFilter.processBuffer(blurredBuffer, currentTransitionBuffer, null);
        GLBufferPool.defaultPool().unholdObject(blurredBuffer);
        GLBufferPool.defaultPool().unholdObject(currentTransitionBuffer);

        // 4. outputProcess
        currentBuffer = mOutputFilter.processBuffer(currentBuffer, option);

        return currentBuffer;
    }

}
