/*
 * Holds an integer width and height, with static helpers that derive aspect-preserving sizes:
 * scaled to a standard side, capped at a length limit, multiplied by a ratio, or shrunk to fit a
 * frame. The helpers compute in float and truncate back to int with casts, so results round toward
 * zero. Instance methods compare, scale, fit and pad the size and convert it to AGSizeF or Android
 * Size. toString and fromString share the "{w,h}" form. A few methods simply forward their own
 * fields to the static helpers.
 */
package com.privodex.ag.geometry;

import android.graphics.Bitmap;
import android.util.Size;

public class AGSize implements Cloneable {

    public int width = 0;
    public int height = 0;

    public static AGSize zero() { return new AGSize(); }

    /**
     * Strips the braces, then parses two integers: "{640,480}" becomes "640,480" and then
     * (640,480). Integer.parseInt does not trim whitespace, so a space after the comma throws
     * NumberFormatException; a missing field throws ArrayIndexOutOfBoundsException.
     */
    public static AGSize fromString(String sizeString) {
        sizeString = sizeString.replace("{", "");
        sizeString = sizeString.replace("}", "");
        String[] values = sizeString.split("\\,");
        return new AGSize(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
    }

    /**
     * get Standard size.
     *
     * @param originSize origin size.
     * @param standard standard size.
     * @param isLongSide long side or short side.
     * @return Standard size.
     */
    public static AGSize getStandardSize(AGSize originSize, int standard, boolean isLongSide) {
        return getStandardSize(originSize.width, originSize.height, standard, isLongSide);
    }

    /**
     * get Standard size.
     *
     * @param originWidth origin width.
     * @param originHeight origin height.
     * @param standard standard size.
     * @param isLongSide long side or short side.
     * @return Standard size.
     */
    public static AGSize getStandardSize(int originWidth, int originHeight, int standard, boolean isLongSide) {
        // Holding standard as a float makes the later product and quotient float arithmetic, so
        // the aspect ratio is not lost to integer division before the cast.
        float fStandard = standard;

        // The side set to standard is the long side when isLongSide is true, else the short side.
        // Example: 1920x1080, standard 720, long side gives (720, 720*1080/1920 = 405). Equal
        // width and height never match this test, so a square goes to the else branch and comes
        // out standard by standard.
        if ((originWidth > originHeight && isLongSide) || (originWidth < originHeight && !isLongSide)) {
            return new AGSize((int) fStandard, (int) (fStandard * originHeight / originWidth));
        }
        else {
            return new AGSize((int) (fStandard * originWidth / originHeight), (int) fStandard);
        }
    }

    /**
     * get limited size.
     *
     * @param originSize origin size.
     * @param limitLength limit length.
     * @return AGSize.
     */
    public static AGSize getLimitedSize(AGSize originSize, int limitLength) {
        return getLimitedSize(originSize.width, originSize.height, limitLength);
    }

    /**
     * get limited size.
     *
     * @param originWidth origin width.
     * @param originHeight origin height.
     * @param limitLength limit length.
     * @return AGSize.
     */
    public static AGSize getLimitedSize(int originWidth, int originHeight, int limitLength) {
        // Returns the original size unless the longer side exceeds limitLength; in that case the
        // longer side becomes the limit and the other side is scaled and truncated. Example:
        // 3000x2000 with limit 1000 gives (1000, 666). A square is checked through its height.
        AGSize limitedSize = new AGSize(originWidth, originHeight);
        float flimitLength = limitLength;
        if (originWidth > originHeight) {
            if (originWidth > limitLength) {
                limitedSize.set((int) flimitLength, (int) (flimitLength * originHeight / originWidth));
            }
        } else {
            if (originHeight > limitLength) {
                limitedSize.set((int) (flimitLength * originWidth / originHeight), (int) flimitLength);
            }
        }
        return limitedSize;
    }

    /**
     * get ratio AGSize.
     *
     * @param originSize origin size.
     * @param ratio ratio.
     * @return AGSize
     */
    public static AGSize getRatioSize(AGSize originSize, float ratio) {
        return getRatioSize(originSize.width, originSize.height, ratio);
    }

    /**
     * get ratio AGSize.
     *
     * @param originWidth origin width.
     * @param originHeight origin height.
     * @param ratio ratio.
     * @return AGSize.
     */
    public static AGSize getRatioSize(float originWidth, float originHeight, float ratio) {
        // Each side is scaled and truncated on its own, so 101x51 with ratio 0.5 gives (50, 25).
        return new AGSize((int) (originWidth * ratio), (int) (originHeight * ratio));
    }

    /**
     * get origin AGSizeF.
     *
     * @param originImageSize origin image size.
     * @param frameSize frame size.
     * @param limitLength limit length.
     * @return origin AGSizeF.
     */
    public static AGSizeF getOriginSizeF(AGSizeF originImageSize, AGSizeF frameSize, int limitLength) {
        // Portrait images, where width is less than height, are fitted to the frame height when
        // taller than it; all others are fitted to the frame width when wider than it. After
        // fitting, a width above limitLength is capped and the height is rescaled. Example:
        // 4000x3000 in frame 1000x800 with limit 800 fits to 1000x750, then is capped to 800x600.
        // An image within the frame is returned unchanged and the limit is not applied.
        AGSizeF originSize = new AGSizeF();

        if (originImageSize.width < originImageSize.height) {
            if (originImageSize.height > frameSize.height) {
                originSize.width = frameSize.height * (originImageSize.width / originImageSize.height);
                originSize.height = frameSize.height;

                if (originSize.width > limitLength) {
                    originSize.width = limitLength;
                    originSize.height = limitLength * (originImageSize.height / originImageSize.width);
                }
            } else {
                originSize.set(originImageSize);
            }
        } else {
            if (originImageSize.width > frameSize.width) {
                originSize.width = frameSize.width;
                originSize.height = frameSize.width * (originImageSize.height / originImageSize.width);

                if (originSize.width > limitLength) {
                    originSize.width = limitLength;
                    originSize.height = limitLength * (originImageSize.height / originImageSize.width);
                }
            } else {
                originSize.set(originImageSize);
            }
        }

        return originSize;
    }

    /**
     * get origin AGSize.
     *
     * @param originImageSize origin image size.
     * @param frameSize frame size.
     * @param limitLength limit length.
     * @return origin AGSize.
     */
    public static AGSize getOriginSize(AGSize originImageSize, AGSize frameSize, int limitLength) {
        // Converts both sizes to float, runs the float calculation, then truncates the result back
        // to integers.
        return getOriginSizeF(originImageSize.toFloatSize(), frameSize.toFloatSize(), limitLength).toIntSize();
    }

    public AGSize() {
        this.width = 0;
        this.height = 0;
    }

    public AGSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public AGSize(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public AGSize(AGSize size) {
        this.width = size.width;
        this.height = size.height;
    }

    public AGSize(AGSizeF size) {
        this.width = ((int) size.width);
        this.height = ((int) size.height);
    }

    public AGSize(Size size) {
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    @Override
    public AGSize clone() {
        return new AGSize(this);
    }

    public void setZero() {
        this.width = 0;
        this.height = 0;
    }

    public void set(AGSize size) {
        this.width = size.width;
        this.height = size.height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is picked only when the argument's
     * static type is AGSize.
     */
    public final boolean equals(AGSize size) {
        return width == size.width && height == size.height;
    }

    /**
     * Math.round on the float quotient rounds to the nearest integer, so 10 divided by 3 becomes 3
     * and 10 divided by 4 becomes 3 (2.5 rounds up).
     */
    public void divide(AGSizeF divideSize) {
        width = Math.round(width / divideSize.width);
        height = Math.round(height / divideSize.height);
    }
    public boolean isZero() {
        return width == 0 && height == 0;
    }

    public boolean isEmpty() {
        return width == 0 && height == 0;
    }

    /**
     * Negation of isZero: true when either side is non-zero, so (0,5) counts as valid.
     */
    public boolean isValid() {
        return width != 0 || height != 0;
    }

    public float widthFloat() {
        return width;
    }

    public float heightFloat() {
        return height;
    }

    public final int getShortLength() {
        return width > height ? height : width;
    }

    public final int getLongLength() {
        return width < height ? height : width;
    }

    /**
     * Height over width, so 1920x1080 gives 0.5625; float division means a zero width yields
     * Infinity or NaN instead of throwing.
     */
    public final float getRatio() {
        return ((float) height / (float) width);
    }

    public final AGSize getInnerFitSize(AGSize frameSize) {
        AGSize innerFitRectF = new AGSize();

        // Compares aspect ratios in float. When this size is relatively narrower than the frame,
        // it keeps its width and takes the height from the frame ratio; otherwise it keeps its
        // height. Example: 100x100 with frame 200x100 gives 1 < 2, so the result is (100,
        // 100*100/200 = 50). Multiplying before the integer division keeps precision, but the
        // result is still truncated.
        if ((width / heightFloat()) < (frameSize.width / frameSize.heightFloat())) {
            innerFitRectF.width = width;
            innerFitRectF.height = (width * frameSize.height) / frameSize.width;
        } else {
            innerFitRectF.height = height;
            innerFitRectF.width = (height * frameSize.width) / frameSize.height;
        }

        return innerFitRectF;
    }

    public final AGSize getMarginSize(AGEdge padding) {
        // Subtracts the padding's horizontal and vertical amounts without clamping, so a large
        // padding can give negative sides.
        return new AGSize((width - padding.horizontal()), (height - padding.vertical()));
    }

    /**
     * Each amount is subtracted once per dimension, whereas AGRectF.getInsetRect subtracts twice
     * per dimension.
     */
    public final AGSize getInsetSize(int insetWidth, int insetHeight) {
        return new AGSize((width - insetWidth), (height - insetHeight));
    }

    public final AGSize getScaledSize(float scale) {
        return getScaledSize(scale, scale);
    }

    public final AGSize getScaledSize(float scaleWidth, float scaleHeight) {
        AGSize sizeF = new AGSize(this);
        sizeF.width = (int)(sizeF.width * scaleWidth);
        sizeF.height = (int)(sizeF.height * scaleHeight);
        return sizeF;
    }

    public final int max() {
        return Math.max(width, height);
    }

    public final int min() {
        return Math.min(width, height);
    }

    public final String toString() {
        return  "{" + width + "," + height + "}";
    }

    public AGSizeF toFloatSize() {
        return new AGSizeF(width, height);
    }

    public Size toSize() {
        return new Size(width, height);
    }

    public AGSize toStandardSize(int standard, boolean isLongSide) {
        return getStandardSize(width, height, standard, isLongSide);
    }

    public AGSize toLimitedSize(int limitLength) {
        return getLimitedSize(width, height, limitLength);
    }
}
