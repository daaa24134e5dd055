/*
 * Smooths an image in four steps. The image is shrunk only if its longer side exceeds
 * mStandardLength. The bilateral single-side filter then runs twice, vertically and then
 * horizontally, with a spacing scaled to the working size. The result goes to the skin-mask filter
 * together with the unresized original. The sub-filters are created in initContext before any
 * setter that forwards to them, and opacity times strength is applied only in the final stage.
 */
package com.privodex.gl.filter.smoothing;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterSmoothing extends GLProcess implements GLInterface.Strength {

    // region ▶▶▶▶▶ Setter / Getter
    public float getSpacingLength() {
        return mSpacingLength;
    }
    public void setSpacingLength(float spacingLength) {
        mSpacingLength = spacingLength;
    }

    public int getStandardLength() {
        return mStandardLength;
    }
    public void setStandardLength(int standardLength) {
        mStandardLength = standardLength;
    }

    public void setBackground(boolean isBackground) {
        mSkinMaskFilter.setBackground(isBackground);
    }
    public boolean isBackground() {
        return mSkinMaskFilter.isBackground();
    }

    public void setDistanceFactor(float distanceFactor) {
        mSingleSideFilter.setDistanceFactor(distanceFactor);
    }
    public float getDistanceFactor() {
        return mSingleSideFilter.getDistanceFactor();
    }
    // endregion

    // region ▶▶▶▶▶ Internal fields
    protected float mSpacingLength;
    protected int mStandardLength;

    protected GLProcess mResizeFilter;
    protected GLFilterBilateralSingleSide mSingleSideFilter;
    protected GLFilterSmoothingBicubicSkinMask mSkinMaskFilter;

    public float getStandardBlurRatio(AGSize size) {
        // Longer side divided by mStandardLength: a 500×300 input gives 500/699 ≈ 0.715, and any
        // resized input gives exactly 1, because resizing makes its longer side mStandardLength.
        return (size.width > size.height) ? size.widthFloat() / mStandardLength : size.heightFloat() / mStandardLength;
    }

    public boolean isResizeEnabled(AGSize sizeInt) {
        // True only when the longer side exceeds mStandardLength, so inputs are shrunk but never
        // enlarged.
        return (sizeInt.width > sizeInt.height) ? sizeInt.width > mStandardLength : sizeInt.height > mStandardLength;
    }

    /**
     * Sets the longer side to mStandardLength and scales the other side by the same ratio,
     * rounding down: 1920×1080 becomes 699×floor(393.19), which is 699×393.
     */
    public AGSize getResizeTargetSize(AGSize sizeInt) {
        AGSize targetSizeInt = new AGSize(sizeInt);
        if (sizeInt.width > sizeInt.height) {
            targetSizeInt.width = mStandardLength;
            targetSizeInt.height = (int) Math.floor((float) mStandardLength * sizeInt.height / sizeInt.width);
        }
        else {
            targetSizeInt.height = mStandardLength;
            targetSizeInt.width = (int) Math.floor((float) mStandardLength * sizeInt.width / sizeInt.height);
        }
        return targetSizeInt;
    }
    // endregion

    // region ▶▶▶▶▶ Constructors
    private GLFilterSmoothing() {
        super();
    }

    public GLFilterSmoothing(GLContext context) {
        this();

        // initialize context
        initContext(context);
    }
    // endregion

    // region ▶▶▶▶▶ initialize context
    @Override
    protected void initContext(GLContext context) {
        // The sub-filters must exist before the setters below, because setDistanceFactor and
        // setBackground forward to them.
        mResizeFilter = new GLFilterMeanResize(context);
        mSkinMaskFilter = new GLFilterSmoothingBicubicSkinMask(context);
        mSingleSideFilter = new GLFilterBilateralSingleSide(7.0f, context);

        setStrength(0.65f);
        setSpacingLength(4.0f);
        setDistanceFactor(7.0f);
        setStandardLength(699);

        setBackground(true);

        super.initContext(context);
    }
    // endregion

    // region ▶▶▶▶▶ Process buffer on context handler

    @Override
    public GLBuffer processBufferOnContext(GLBuffer originBuffer, GLProcess.Option option) {

        // step: resize buffer
        GLBuffer buffer = originBuffer;
        if (isResizeEnabled(buffer.getSize())) {
            mResizeFilter.setOutputSizeForced(getResizeTargetSize(buffer.getSize()));
            buffer = mResizeFilter.processBuffer(buffer, null);
        }

        //
        // Smooth Filter
        float standardBlurRatio = getStandardBlurRatio(buffer.getSize());
        // Keeps the blur reach proportional to the working size: about 2.86 pixels for a 500×300
        // input, and 4 pixels for any resized input.
        float spacingLength = mSpacingLength * standardBlurRatio;

        // step: process single side filter (vertical)
        buffer.getUsingPool().holdObject(buffer);
        // Each pass holds its source buffer in that buffer's pool while the filter reads it and
        // unholds it right after. Intermediate passes receive a null option.
        mSingleSideFilter.setSpacing(new AGSizeF(0, spacingLength));
        GLBuffer verticalBuffer = mSingleSideFilter.processBuffer(buffer, null);
        buffer.getUsingPool().unholdObject(buffer);

        // step: process single side filter (horizontal)
        verticalBuffer.getUsingPool().holdObject(verticalBuffer);
        mSingleSideFilter.setSpacing(new AGSizeF(spacingLength, 0));
        GLBuffer bilateralBuffer = mSingleSideFilter.processBuffer(verticalBuffer, null);
        verticalBuffer.getUsingPool().unholdObject(verticalBuffer);

        //
        // SMOOTH-SKINMASK
        // save & hold bilateral filtered buffer
        bilateralBuffer.getUsingPool().holdObject(bilateralBuffer);

        // output
        mSkinMaskFilter.setPrimaryBuffer(originBuffer);
        // With the default strength of 0.65 and an opacity of 1, the smoothed result is applied at
        // 0.65.
        mSkinMaskFilter.setOpacity(getOpacity() * getStrength());
        // Only this final stage gets the caller's option. The bilateral buffer stays held until
        // this stage returns.
        GLBuffer outputBuffer = mSkinMaskFilter.processBuffer(bilateralBuffer, option);

        // release bilateral filtered buffer
        bilateralBuffer.getUsingPool().unholdObject(bilateralBuffer);

        return outputBuffer;
    }
    // endregion
}
