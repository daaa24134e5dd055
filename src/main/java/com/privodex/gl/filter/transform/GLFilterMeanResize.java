package com.privodex.gl.filter.transform;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.process.GLProcess;

/**
 * Box-filter downscale to the forced output size: a horizontal GLFilterMeanResizeSingleSide pass
 * to (output width, input height), then a vertical one to the output size. One pass averages at
 * most MAX_RATIO source pixels, so a larger reduction on an axis goes through intermediate sizes.
 */
public class GLFilterMeanResize extends GLProcess {

    /**
     * The single-side shader holds 15 taps.
     */
    protected static final int MAX_RATIO = 15;

    protected GLFilterMeanResizeSingleSide mHorizontalFilter;
    protected GLFilterMeanResizeSingleSide mVerticalFilter;

    public GLFilterMeanResize(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        mHorizontalFilter = new GLFilterMeanResizeSingleSide(context);
        mHorizontalFilter.setDirection(GLFilterMeanResizeSingleSide.Direction.Horizontal);

        mVerticalFilter = new GLFilterMeanResizeSingleSide(context);
        mVerticalFilter.setDirection(GLFilterMeanResizeSingleSide.Direction.Vertical);
    }

    /**
     * Next size on one axis: the target, or the smallest size one pass can reach from current.
     */
    protected static int stepLength(int current, int target) {
        if (target > 0 && current > target * MAX_RATIO) {
            return (int) Math.ceil((double) current / MAX_RATIO);
        }
        return target;
    }

    @Override
    public GLBuffer processBuffer(GLBuffer buffer, Option option) {

        AGSize outputSize = getOutputSize(buffer, option);
        GLBuffer currentBuffer = buffer;

        while (!currentBuffer.getSize().equals(outputSize)) {
            AGSize currentSize = currentBuffer.getSize();
            GLBuffer previousBuffer = currentBuffer;

            GLBufferPool.defaultPool().holdObject(previousBuffer);
            if (currentSize.width != outputSize.width) {
                mHorizontalFilter.setOutputSizeForced(new AGSize(stepLength(currentSize.width, outputSize.width), currentSize.height));
                currentBuffer = mHorizontalFilter.processBuffer(previousBuffer, option);
            } else {
                mVerticalFilter.setOutputSizeForced(new AGSize(currentSize.width, stepLength(currentSize.height, outputSize.height)));
                currentBuffer = mVerticalFilter.processBuffer(previousBuffer, option);
            }
            GLBufferPool.defaultPool().unholdObject(previousBuffer);
        }

        return currentBuffer;
    }

    @Override
    public void destroy() {
        mHorizontalFilter.destroy();
        mVerticalFilter.destroy();

        super.destroy();
    }
}
