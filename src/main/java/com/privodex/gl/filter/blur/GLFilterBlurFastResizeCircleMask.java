/*
 * Puts a fast-resize blur behind a circular mask. The blur is registered as the mask's target
 * process, and each blur accessor here forwards to that one inner instance. The context
 * constructor builds and configures the blur first, then sets the circle geometry, calls
 * initContext and registers the target. The protected no-argument constructor leaves mBlurFilter
 * null, so any forwarding accessor throws NullPointerException until a subclass assigns it.
 */
package com.privodex.gl.filter.blur;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.mask.GLFilterCircleMask;

public class GLFilterBlurFastResizeCircleMask extends GLFilterCircleMask {

    protected GLFilterBlurFastResize mBlurFilter;

    // Set & Get

    public int getStandardLength() {
        return mBlurFilter.getStandardLength();
    }

    public void setStandardLength(int standardLength) {
        mBlurFilter.setStandardLength(standardLength);
    }

    public float getBlurRatio() {
        return mBlurFilter.getBlurRatio();
    }

    public float getStandardBlurRatio(AGSize size) {
        return mBlurFilter.getStandardBlurRatio(size);
    }

    public boolean isBilinearFilterEnabled(AGSize size) {
        return mBlurFilter.isBilinearFilterEnabled(size);
    }

    public void setBlurRatio(float blurRatio) {
        mBlurFilter.setBlurRatio(blurRatio);
    }

    public int getBlurTimes() {
        return mBlurFilter.getBlurTimes();
    }

    public void setBlurTimes(int blurTimes) {
        mBlurFilter.setBlurTimes(blurTimes);
    }

    public boolean isBlurTimesRatio() {
        return mBlurFilter.isBlurTimesRatio();
    }

    public void setBlurTimesRatio(boolean blurTimesRatio) {
        mBlurFilter.setBlurTimesRatio(blurTimesRatio);
    }

    public boolean isGrayscale() {
        return mBlurFilter.isGrayscale();
    }

    public void setGrayscale(boolean grayscale) {
        mBlurFilter.setGrayscale(grayscale);
    }

    protected GLFilterBlurFastResizeCircleMask() {
        super();
    }

    public GLFilterBlurFastResizeCircleMask(GLContext context) {
        this();

        mBlurFilter = new GLFilterBlurFastResize(context);
        mBlurFilter.setBlurTimes(1);
        mBlurFilter.setStandardLength(599);
        setCenter(new AGPointF(0.5f, 0.5f));
        setRadius(0.3f);
        setOuterGradientSize(0.5f);
        initContext(context);
        // The accessors above share this same instance, so changing blur settings after
        // construction changes what the mask applies without registering it again.
        setTargetProcess(mBlurFilter);
    }


}
