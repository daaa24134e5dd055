/*
 * Places a watermark rectangle inside a frame and loads the watermark image as a GL buffer. Layout
 * options are held in static fields that all instances share, with one slot per orientation.
 * registerWatermarkOption fills a slot and sets mRegistered; getWatermarkOption then returns that
 * slot, and before any registration it returns a freshly built default. getWatermarkFrame reads
 * mDefaultWatermarkOption directly, so a portrait option must be registered before it, or the two
 * frame methods built on it, are called. Each frame method builds on the one before: a pixel rect,
 * then that rect as fractions of the frame, then the fractions with y measured from the bottom.
 */
package com.privodex.gl.util;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.util.AssetUtil;

public class GLUtilWatermark {

    public enum GLOrientation {
        LANDSCAPE(0),
        PORTRAIT(1);

        /**
         * Reads only the size, not the constant it is called on; a square size gives PORTRAIT
         * because the test is strictly greater-than.
         */
        public GLOrientation getOrientation(AGSizeF size) {

            if (size.width > size.height)
                return LANDSCAPE;
            else
                return PORTRAIT;
        }

        private final int value;

        private GLOrientation(int value) {
            this.value = value;
        }
    }

    /**
     * getWatermarkFrame multiplies the ratios by the frame's shorter side, using mSideMarginRatio
     * for LEFT_DOWN and mRightMarginRatio for RIGHT_DOWN.
     */
    public static class GLWatermarkOption {

        public double              mSideMarginRatio;
        public double              mBottomMarginRatio;
        public double              mRightMarginRatio;

        public double              mWidthRatio;
        public double              mHeightRatio;

        public double              mHeightDivRatio;
        public TextureLetterOption.Alignment mAlignment;
        public GLBlendMode         mBlendMode;
        public boolean             mStandardShort;
        public float               mRemoveBottomMarginRatio;
        public float               mRemoveLeftMarginRatio;
    }

    public static final double SIDE_MARGIN_RATIO          = 0.0896;
    public static final double BOTTOM_MARGIN_RATIO        = 0.071066;
    public static final double BOTTOM_EDIT_MARGIN_RATIO   = 0.0369;

    public static GLWatermarkOption mDefaultWatermarkOption = null;
    public static GLWatermarkOption mLandscapeWatermarkOption = null;

    public static boolean mRegistered = false;

    /**
     * Any orientation other than PORTRAIT goes to the landscape slot. mRegistered covers both
     * slots, so after only one is registered, getWatermarkOption for the other orientation returns
     * that slot's null.
     */
    public void registerWatermarkOption(GLWatermarkOption option, GLOrientation orientation) {
        if (orientation == GLOrientation.PORTRAIT){
            
            mDefaultWatermarkOption = option;
        } else {
            
            mLandscapeWatermarkOption = option;
        }

        mRegistered = true;
    }

    /**
     * Returns a new object on each call. Fields not set here, such as mRightMarginRatio, keep
     * Java's zero default.
     */
    public static GLWatermarkOption defaultWatermarkOption() {
        GLWatermarkOption option = new GLWatermarkOption();

        option.mSideMarginRatio = 0;
        option.mBottomMarginRatio = 0;
        option.mWidthRatio = 0.26;
        option.mHeightRatio = 0.13;
        option.mRemoveBottomMarginRatio = 0.0f;
        option.mRemoveLeftMarginRatio = 0.0f;

        option.mAlignment = TextureLetterOption.Alignment.RIGHT_DOWN;
        option.mBlendMode = GLBlendMode.SCREEN;

        option.mStandardShort = true;
        return option;
    }

    public GLWatermarkOption getWatermarkOption() {

        return getWatermarkOption(GLOrientation.PORTRAIT);
    }

    public static GLWatermarkOption getWatermarkOption(GLOrientation orientation) {

        if (mRegistered) {
            if (orientation == GLOrientation.PORTRAIT) {

                return mDefaultWatermarkOption;
            } else {

                return mLandscapeWatermarkOption;
            }
        }

        return defaultWatermarkOption();
    }

    /**
     * Returns the rect in pixels with a top-left origin. With the defaults on a 1080x1920 frame:
     * width 280.8, height 140.4, x = 1080 - 0 - 280.8 = 799.2, y = 1920 - 0 - 140.4 = 1779.6.
     * Alignments other than LEFT_DOWN and RIGHT_DOWN leave x and y at 0.
     */
    public AGRectF getWatermarkFrame(AGSizeF frameSize) {
        // MARK: - Logo Size Calculate

        double resize;
        if (frameSize.width < frameSize.height) {
            resize = frameSize.width;
        } else {
            resize = frameSize.height;
        }

        float watermarkWidth = ((float) (mDefaultWatermarkOption.mWidthRatio * resize));
        float watermarkHeight = ((float) (mDefaultWatermarkOption.mHeightRatio * resize));

        float watermarkX = 0;
        float watermarkY = 0;


        if (mDefaultWatermarkOption.mAlignment == TextureLetterOption.Alignment.LEFT_DOWN) {
            watermarkX = (float) (mDefaultWatermarkOption.mSideMarginRatio * resize);
            watermarkY = (float) (resize * mDefaultWatermarkOption.mBottomMarginRatio);
            // Turns the bottom margin into a distance from the top, so the watermark's lower edge
            // sits one margin above the frame's bottom.
            watermarkY = frameSize.height - watermarkY - watermarkHeight;

        } else if (mDefaultWatermarkOption.mAlignment == TextureLetterOption.Alignment.RIGHT_DOWN) {
            watermarkX = (float) (mDefaultWatermarkOption.mRightMarginRatio * resize);
            watermarkY = (float) (resize * mDefaultWatermarkOption.mBottomMarginRatio);
            watermarkX = frameSize.width - watermarkX - watermarkWidth;
            watermarkY = frameSize.height - watermarkY - watermarkHeight;

        }

        return new AGRectF(watermarkX, watermarkY, watermarkWidth, watermarkHeight);
    }

    /**
     * Divides the new rect by the frame size in place. In the 1080x1920 example this gives x 0.74,
     * y 0.926875, width 0.26 and height 0.073125.
     */
    public AGRectF getWatermarkRatioFrame(AGSizeF frameSize) {

        AGRectF watermarkRatioFrame = getWatermarkFrame(frameSize);

        watermarkRatioFrame.origin.x = watermarkRatioFrame.origin.x / frameSize.width;
        watermarkRatioFrame.origin.y = watermarkRatioFrame.origin.y / frameSize.height;
        watermarkRatioFrame.size.width = watermarkRatioFrame.size.width / frameSize.width;
        watermarkRatioFrame.size.height = watermarkRatioFrame.size.height / frameSize.height;

        return watermarkRatioFrame;
    }

    public AGRectF getWatermarkGLRatioFrame(AGSizeF frameSize) {

        AGRectF watermarkGLRatioFrame = getWatermarkRatioFrame(frameSize);

        // Measures y from the bottom instead of the top. In the example, 1 - (0.926875 + 0.073125)
        // = 0, so a watermark flush with the bottom gets y 0.
        watermarkGLRatioFrame.origin.y = 1.0f - (watermarkGLRatioFrame.origin.y +
                watermarkGLRatioFrame.size.height);

        return watermarkGLRatioFrame;
    }

    public GLBuffer createWatermarkTexture() {

        return createWatermarkTextureGrayMode(false, new AGSizeF());
    }

    public static GLBuffer createWatermarkTextureGrayMode(boolean isGrayMode, AGSizeF watermarkSizeDp) {

        // Loads watermark.png through AssetUtil and wraps it in a new GLBuffer on each call.
        Bitmap watermarkBitmap = AssetUtil.getBitmap("watermark.png");

        return new GLBuffer(watermarkBitmap, true);
    }
}
