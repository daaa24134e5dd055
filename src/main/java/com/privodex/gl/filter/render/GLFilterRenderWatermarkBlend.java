/*
 * Stamps a watermark texture onto an image by configuring the inherited blend filter.
 * prepareBuffer picks an orientation from the input's shape and fetches the matching watermark
 * option. From these it derives a reference length and the watermark's pixel size, then builds or
 * reuses the watermark texture. The texture goes to the parent as the primary buffer, together
 * with the option's blend mode and a normalized frame from getRatioFrame. The
 * createWatermarkedBitmap helpers run this on a bitmap through a temporary instance that is
 * destroyed afterwards.
 */
package com.privodex.gl.filter.render;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtilWatermark;

public class GLFilterRenderWatermarkBlend extends GLFilterRenderBlend {

    public static final String TAG = GLFilterRenderWatermarkBlend.class.getSimpleName();


    protected boolean mGrayMode;

    protected GLUtilWatermark.GLOrientation mOrientation;
    protected boolean mUseTransform;
    protected boolean mUseAlignment;
    protected boolean mUseOrientation;

    protected TextureLetterOption.Alignment mAlignment;

    /**
     * Set by setGrayMode so the next prepareBuffer rebuilds the cached texture, and cleared once
     * it has been rebuilt.
     */
    private boolean mRefresh;

    /**
     * Watermark texture cached by this filter. It is rebuilt only when absent or flagged by
     * mRefresh, not when the input size changes, so its size comes from the input of the call that
     * built it.
     */
    protected GLBuffer mWatermarkTextureBuffer;

    public GLFilterRenderWatermarkBlend() {
        super();
    }


    /**
     * mUseAlignment stays false here, so prepareBuffer keeps the option's own alignment until
     * setAlignment is called.
     */
    public GLFilterRenderWatermarkBlend(GLContext glContext) {
        super(glContext);

        mOrientation = GLUtilWatermark.GLOrientation.PORTRAIT;
        mUseTransform = false;
        mUseOrientation = false;
        mAlignment = TextureLetterOption.Alignment.RIGHT_DOWN;
    }

    protected Bitmap createWatermarkedBitmap(Bitmap bitmap, boolean grayMode) {

        // Uses portrait orientation with the transform off, so getRatioFrame takes its
        // untransformed branch.
        return createWatermarkedBitmap(bitmap, grayMode, false, GLUtilWatermark.GLOrientation.PORTRAIT);

    }

    /**
     * Uses a fresh instance on this filter's context. The orientation argument only feeds
     * getStandLength when transformEnable is true, because getOrientation derives the frame
     * orientation from the bitmap shape.
     */
    protected Bitmap createWatermarkedBitmap(Bitmap bitmap, boolean grayMode, boolean transformEnable, GLUtilWatermark.GLOrientation orientation) {

        GLFilterRenderWatermarkBlend filterRenderWatermarkBlend = new GLFilterRenderWatermarkBlend(mGLContext);

        filterRenderWatermarkBlend.mGrayMode = grayMode;
        filterRenderWatermarkBlend.mUseTransform = transformEnable;
        filterRenderWatermarkBlend.mOrientation = orientation;

        // The one-argument overload runs on the temporary instance, so that instance's fields
        // drive the render, and destroy then releases its watermark texture.
        Bitmap resultBitmap = filterRenderWatermarkBlend.createWatermarkedBitmap(bitmap);

        filterRenderWatermarkBlend.destroy();

        return resultBitmap;

    }

    protected Bitmap createWatermarkedBitmap(Bitmap bitmap) {

        GLBuffer inBuffer = new GLBuffer(bitmap, true);

        Option option = new Option();

        // The result bitmap is read out before the input buffer is released.
        Bitmap resultBitmap = processBuffer(inBuffer, option).createBitmap();

        inBuffer.release();

        return resultBitmap;

    }

    public void setAlignment(TextureLetterOption.Alignment alignment) {
        mAlignment = alignment;
        // Marks the alignment as explicit, so prepareBuffer writes it into each watermark option
        // it fetches.
        mUseAlignment = true;
    }

    public void setGrayMode(boolean enabled) {

        mGrayMode = enabled;

        mRefresh = true;

    }

    /**
     * Returns left, top, width and height as fractions of the image, measured from the top-left.
     * Without a watermark option, fixed margin ratios place the mark at the left near the top.
     * With one, its side and bottom margin ratios are scaled by standLength, and RIGHT_DOWN pins
     * the mark to the right.
     */
    protected AGRectF getRatioFrame(AGSizeF imageSize, AGSizeF drawWatermarkSize, float standLength, GLUtilWatermark.GLOrientation orientation, GLUtilWatermark.GLWatermarkOption watermarkOption) {

        double outImageWidth = imageSize.width;
        double outImageHeight = imageSize.height;

        double width = drawWatermarkSize.width;
        double height = drawWatermarkSize.height;

        double useLeft = 0;
        double useBottom = 0;
        boolean transformEnable = false;
        boolean rightEnable = false;
        boolean downEnable = false;

        if (watermarkOption != null) {
            useLeft = watermarkOption.mSideMarginRatio;
            useBottom = watermarkOption.mBottomMarginRatio;
            transformEnable = mUseTransform;

            if (watermarkOption.mAlignment == TextureLetterOption.Alignment.RIGHT_DOWN) {
                rightEnable = true;
            }

            downEnable = true;

        } else {
            useLeft = 0.0896;
            useBottom = 0.071066;
            rightEnable = false;
            downEnable = false;
        }

        double useLeftPixel = standLength * useLeft;
        double useBottomPixel = standLength * useBottom;
        double useTopPixel = standLength * useBottom;

        double outLeftRatio = 0;
        double outTopRatio = 0;
        double outWidthRatio = 0;
        double outHeightRatio = 0;

        // Example: a 1000x800 image, a 200x50 mark, standLength 1000 and margins 0.05 and 0.04
        // give 50 and 40 px. Right and down give left (1000-250)/1000 = 0.75 and top 1-(50+40)/800
        // = 0.8875, so the mark ends 40 px above the bottom edge.
        if (!transformEnable) {

            if (rightEnable) {
                outLeftRatio = outImageWidth - (width + useLeftPixel);
            } else {
                outLeftRatio = useLeftPixel;
            }

            if (downEnable) {
                outTopRatio = height + useBottomPixel;
            } else {
                // Not down: after the flip below, the top edge lands useTopPixel below the image
                // top.
                outTopRatio = outImageHeight - useTopPixel;
            }

            outLeftRatio = outLeftRatio / outImageWidth;
            outTopRatio = 1.0 - (outTopRatio / outImageHeight);

            outWidthRatio = width / outImageWidth;
            outHeightRatio = height / outImageHeight;

        } else {

            // The transformed branch swaps the image's width and height, as for a quarter turn;
            // its width and height results stay in pixels until they are divided below.
            outImageWidth = imageSize.height;
            outImageHeight = imageSize.width;

            if (orientation == GLUtilWatermark.GLOrientation.PORTRAIT) {

                if (rightEnable) {
                    outLeftRatio = outImageWidth - (width + useLeftPixel);
                } else {
                    outLeftRatio = useLeftPixel;
                }

                outTopRatio = outImageHeight - (height + useBottomPixel);

                outWidthRatio = width;
                outHeightRatio = height;

            } else {

                // Landscape swaps the mark's sides and places it its height plus the bottom margin
                // from the right edge. Along the other axis it is offset by the side ratio times
                // the image extent instead of standLength, and without right alignment it is moved
                // to the opposite end.
                outLeftRatio = outImageWidth - (height + useBottomPixel);
                outTopRatio = outImageHeight * useLeft;

                if (!rightEnable) {
                    outTopRatio = outImageHeight - (outTopRatio + width);
                }

                outWidthRatio = height;
                outHeightRatio = width;

            }

            outLeftRatio /= outImageWidth;
            outTopRatio /= outImageHeight;

            outWidthRatio /= outImageWidth;
            outHeightRatio /= outImageHeight;

        }

        return new AGRectF((float) outLeftRatio, (float) outTopRatio, (float) outWidthRatio, (float) outHeightRatio);

    }

    /**
     * Example with mStandardShort: 2600x1200 is landscape and yields 24*2600/26 = 2400, and
     * 1080x2600 has ratio 2.41, above 28/12, so it yields 9*2600/21 ≈ 1114.3. A 1080x1920 input
     * yields its width, 1080. Otherwise the width is used, or the height when the transform is on
     * in portrait.
     */
    protected float getStandLength(AGSizeF bufferSize, GLUtilWatermark.GLWatermarkOption watermarkOption) {

        if (watermarkOption.mStandardShort) {

            if (bufferSize.width > bufferSize.height) {
                return 24 * bufferSize.width / 26;
            } else if ((bufferSize.height / bufferSize.width) > (28f / 12f)) {
                return 9 * bufferSize.height / 21;
            } else {
                return bufferSize.width;
            }

        } else {

            if (mUseTransform) {

                if (mOrientation == GLUtilWatermark.GLOrientation.PORTRAIT) {
                    return bufferSize.height;
                } else {
                    return bufferSize.width;
                }

            } else {
                return bufferSize.width;
            }

        }
    }

    /**
     * Example: standLength 1000 and width ratio 0.3 give 300 px, and with mHeightRatio 0 and
     * mHeightDivRatio 4 the height is 300/4 = 75. A nonzero mHeightRatio instead sizes the height
     * from standLength directly.
     */
    protected AGSizeF getWatermarkDrawSize(float standLength, GLUtilWatermark.GLWatermarkOption watermarkOption) {

        AGSizeF resultSize = new AGSizeF();

        resultSize.width = (float) (watermarkOption.mWidthRatio * standLength);

        if (watermarkOption.mHeightRatio != 0) {
            resultSize.height = (float) (standLength * watermarkOption.mHeightRatio);
        } else {
            resultSize.height = (float) (resultSize.width / watermarkOption.mHeightDivRatio);
        }

        return resultSize;

    }


    // Utils
    
    protected GLUtilWatermark.GLOrientation getOrientation(AGSizeF bufferSize) {

        // When mUseOrientation is false the input's shape decides, and a square input counts as
        // portrait; otherwise the stored mOrientation is returned.
        if (!mUseOrientation) {
            if (bufferSize.width > bufferSize.height) {
                return GLUtilWatermark.GLOrientation.LANDSCAPE;
            } else {
                return GLUtilWatermark.GLOrientation.PORTRAIT;
            }
        }

        return mOrientation;

    }

    @Override
    public GLBuffer prepareBuffer(GLBuffer inputBuffer, Option option) {

        AGSizeF inSize = inputBuffer.getSizeFloat();

        GLUtilWatermark.GLOrientation orientation = getOrientation(inSize);

        // Every later step reads this option, and the alignment override is written into it, so
        // the orientation must be resolved first.
        GLUtilWatermark.GLWatermarkOption watermarkOption = GLUtilWatermark.getWatermarkOption(orientation);

        float standLength = getStandLength(inSize, watermarkOption);

        AGSizeF watermarkDrawSize = getWatermarkDrawSize(standLength, watermarkOption);

        if (mUseAlignment) {
            watermarkOption.mAlignment = mAlignment;
        }

        // The old texture is released before a new one is built with this call's draw size.
        if (mWatermarkTextureBuffer == null || mRefresh) {

            mRefresh = false;

            if (mWatermarkTextureBuffer != null) {
                mWatermarkTextureBuffer.release();
            }

            mWatermarkTextureBuffer = GLUtilWatermark.createWatermarkTextureGrayMode(mGrayMode, watermarkDrawSize);

        }

        // Passes the watermark through the option as the primary buffer, and sets the blend mode,
        // frame and FRAME mode before the parent's prepareBuffer runs.
        option.setPrimaryBuffer(mWatermarkTextureBuffer);
        
        setBlendMode(watermarkOption.mBlendMode);
        mFrame = getRatioFrame(inSize, watermarkDrawSize, standLength, orientation, watermarkOption);

        setFrameMode(GLFrameMode.FRAME);

        return super.prepareBuffer(inputBuffer, option);

    }

    @Override
    public void destroy() {
        super.destroy();

        // Drops the filter's own reference to the watermark texture built in prepareBuffer.
        if (mWatermarkTextureBuffer != null) {
            mWatermarkTextureBuffer.release();
        }
        // Cleared so that a later prepareBuffer on this instance builds a new texture instead of
        // reusing the released one.
        mWatermarkTextureBuffer = null;
    }

}
