package com.privodex.ag.geometry;

import android.util.SizeF;

public class AGSizeF implements Cloneable {

    public float width = 0.f;
    public float height = 0.f;

    public static AGSizeF zero() { return new AGSizeF(); }

    /**
     * Accepts "[w,h]" or "{w,h}". A bracket pair is stripped only when both of its characters are
     * present. Float.parseFloat ignores surrounding spaces.
     */
    public static AGSizeF fromString(String sizeString) {
        if (sizeString.contains("[") && sizeString.contains("]")) {
            sizeString = sizeString.replace("[", "");
            sizeString = sizeString.replace("]", "");
        } else if (sizeString.contains("{") && sizeString.contains("}")) {
            sizeString = sizeString.replace("{", "");
            sizeString = sizeString.replace("}", "");
        }
        String[] values = sizeString.split("\\,");
        return new AGSizeF(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
    }

    /**
     * get Standard sizeF.
     *
     * @param originSize origin size.
     * @param standard standard size.
     * @param isLongSide long side or short side.
     * @return Standard sizeF.
     */
    public static AGSizeF getStandardSize(AGSize originSize, double standard, boolean isLongSide) {
        // The float and double overloads let callers pass either type; all of them end in the
        // double version.
        return getStandardSize(originSize.width, originSize.height, standard, isLongSide);
    }

    /**
     * get Standard sizeF.
     *
     * @param originSize origin size.
     * @param standard standard size.
     * @param isLongSide long side or short side.
     * @return Standard sizeF.
     */
    public static AGSizeF getStandardSize(AGSize originSize, float standard, boolean isLongSide) {
        return getStandardSize(originSize.width, originSize.height, standard, isLongSide);
    }

    /**
     * get Standard sizeF.
     *
     * @param originSize origin size.
     * @param standard standard size.
     * @param isLongSide long side or short side.
     * @return Standard sizeF.
     */
    public static AGSizeF getStandardSize(AGSizeF originSize, double standard, boolean isLongSide) {
        return getStandardSize(originSize.width, originSize.height, standard, isLongSide);
    }

    /**
     * get Standard sizeF.
     *
     * @param originSize origin size.
     * @param standard standard size.
     * @param isLongSide long side or short side.
     * @return Standard sizeF.
     */
    public static AGSizeF getStandardSize(AGSizeF originSize, float standard, boolean isLongSide) {
        return getStandardSize(originSize.width, originSize.height, standard, isLongSide);
    }

    /**
     * get Standard sizeF.
     *
     * @param originWidth origin width.
     * @param originHeight origin height.
     * @param standard standard size.
     * @param isLongSide long side or short side.
     * @return Standard sizeF.
     */
    public static AGSizeF getStandardSize(float originWidth, float originHeight, float standard, boolean isLongSide) {
        return getStandardSize(originWidth, originHeight, (double) standard, isLongSide);
    }

    /**
     * get Standard sizeF.
     *
     * @param originWidth origin width.
     * @param originHeight origin height.
     * @param standard standard size.
     * @param isLongSide long side or short side.
     * @return Standard sizeF.
     */
    public static AGSizeF getStandardSize(float originWidth, float originHeight, double standard, boolean isLongSide) {
        // Rule: the side chosen by isLongSide becomes standard, and the other side keeps the
        // aspect ratio. Example: 1920x1080 with standard 720 on the short side gives 1280x720. A
        // square goes to the else branch.
        if ((originWidth > originHeight && isLongSide) || (originWidth < originHeight && !isLongSide)) {
            return new AGSizeF((float) standard, (float) (standard * originHeight / originWidth));
        }
        else {
            return new AGSizeF((float) (standard * originWidth / originHeight), (float) standard);
        }
    }

    /**
     * get limited sizeF.
     *
     * @param originSize origin size.
     * @param limitLength limit length.
     * @return sizeF.
     */
    public static AGSizeF getLimitedSize(AGSize originSize, float limitLength) {
        return getLimitedSize(originSize.width, originSize.height, limitLength);
    }

    /**
     * get limited sizeF.
     *
     * @param originSize origin size.
     * @param limitLength limit length.
     * @return sizeF.
     */
    public static AGSizeF getLimitedSize(AGSize originSize, double limitLength) {
        return getLimitedSize(originSize.width, originSize.height, limitLength);
    }

    /**
     * get limited sizeF.
     *
     * @param originSize origin size.
     * @param limitLength limit length.
     * @return sizeF.
     */
    public static AGSizeF getLimitedSize(AGSizeF originSize, float limitLength) {
        return getLimitedSize(originSize.width, originSize.height, limitLength);
    }

    /**
     * get limited sizeF.
     *
     * @param originSize origin size.
     * @param limitLength limit length.
     * @return sizeF.
     */
    public static AGSizeF getLimitedSize(AGSizeF originSize, double limitLength) {
        return getLimitedSize(originSize.width, originSize.height, limitLength);
    }

    /**
     * get limited sizeF.
     *
     * @param originWidth origin width.
     * @param originHeight origin height.
     * @param limitLength limit length.
     * @return sizeF.
     */
    public static AGSizeF getLimitedSize(float originWidth, float originHeight, float limitLength) {
        return getLimitedSize(originWidth, originHeight, (double) limitLength);
    }

    /**
     * get limited sizeF.
     *
     * @param originWidth origin width.
     * @param originHeight origin height.
     * @param limitLength limit length.
     * @return sizeF.
     */
    public static AGSizeF getLimitedSize(float originWidth, float originHeight, double limitLength) {
        // Only shrinks, and never enlarges. When the sides are equal, the height branch decides.
        AGSizeF sizeF = new AGSizeF(originWidth, originHeight);
        if (originWidth > originHeight) {
            if (originWidth > limitLength) {
                sizeF.set((float) limitLength, (float) (limitLength * originHeight / originWidth));
            }
        } else {
            if (originHeight > limitLength) {
                sizeF.set((float) (limitLength * originWidth / originHeight), (float) limitLength);
            }
        }

        return sizeF;
    }

    /**
     * get ratio sizeF.
     *
     * @param originSize origin size.
     * @param ratio ratio.
     * @return sizeF
     */
    public static AGSizeF getRatioSize(AGSize originSize, float ratio) {
        return getRatioSize(originSize.width, originSize.height, ratio);
    }

    /**
     * get ratio sizeF.
     *
     * @param originWidth origin width.
     * @param originHeight origin height.
     * @param ratio ratio.
     * @return sizeF.
     */
    public static AGSizeF getRatioSize(float originWidth, float originHeight, float ratio) {
        return new AGSizeF(originWidth * ratio, originHeight * ratio);
    }

    public AGSizeF() {
        this.width = 0;
        this.height = 0;
    }

    public AGSizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public AGSizeF(AGSizeF sizeF) {
        this.width = sizeF.width;
        this.height = sizeF.height;
    }

    public AGSizeF(AGSize size) {
        this.width = (float)size.width;
        this.height = (float)size.height;
    }

    public AGSizeF(SizeF size) {
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    @Override
    public AGSizeF clone() {
        return new AGSizeF(this);
    }

    public void setZero() {
        this.width = 0.f;
        this.height = 0.f;
    }

    public void set(AGSizeF sizeF) {
        this.width = sizeF.width;
        this.height = sizeF.height;
    }

    public void set(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * This overload does not override equals(Object). Floats are compared exactly, with no
     * tolerance.
     */
    public final boolean equals(AGSizeF sizeF) {
        return width == sizeF.width && height == sizeF.height;
    }

    /**
     * Float division: a zero divisor yields Infinity or NaN rather than throwing.
     */
    public void divide(AGSizeF divideSize) {
        width = width / divideSize.width;
        height = height / divideSize.height;
    }

    public boolean isEmpty() {
        return width == 0.f && height == 0.f;
    }

    public boolean isZero() {
        return width == 0.f && height == 0.f;
    }

    /**
     * -0.0 equals 0.0, so negative zeros are not valid. NaN sides count as valid, because NaN != 0
     * is true.
     */
    public boolean isValid() {
        return width != 0.f || height != 0.f;
    }

    public int widthInt() {
        return (int) width;
    }

    public int heightInt() {
        return (int) height;
    }

    public final float getShortLength() {
        return this.width > this.height ? this.height : this.width;
    }

    public final float getLongLength() {
        return this.width < this.height ? this.height : this.width;
    }

    public final float getRatio() {
        return (this.height / this.width);
    }

    public final AGSizeF getInnerFitSize(AGSizeF frameSize) {
        AGSizeF innerFitRectF = new AGSizeF();

        // Returns the largest size with frameSize's aspect ratio that fits in this one. Example:
        // 400x300 with a 1:1 frame gives 300x300.
        if ((width / height) < (frameSize.width / frameSize.height)) {
            innerFitRectF.width = width;
            innerFitRectF.height = (width * frameSize.height) / frameSize.width;
        } else {
            innerFitRectF.height = height;
            innerFitRectF.width = (height * frameSize.width) / frameSize.height;
        }

        return innerFitRectF;
    }

    public final AGSizeF getMarginSize(AGEdgeF padding) {
        return new AGSizeF((width - padding.horizontal()), (height - padding.vertical()));
    }

    public final AGSizeF getInsetSize(float insetWidth, float insetHeight) {
        return new AGSizeF((width - insetWidth), (height - insetHeight));
    }

    public final AGSizeF getScaledSize(float scale) {
        return getScaledSize(scale, scale);
    }

    public final AGSizeF getScaledSize(float scaleWidth, float scaleHeight) {
        AGSizeF sizeF = new AGSizeF(this);
        sizeF.width *= scaleWidth;
        sizeF.height *= scaleHeight;
        return sizeF;
    }

    public final float max() {
        return Math.max(width, height);
    }

    public final float min() {
        return Math.min(width, height);
    }

    public final String toString() {
        return  "[" + width + "," + height + "]";
    }

    /**
     * Each side is truncated toward zero.
     */
    public final AGSize toIntSize() {
        return new AGSize((int) width, (int) height);
    }

    public SizeF toSizeF() {
        return new SizeF(width, height);
    }

    public AGSizeF toStandardSize(float standard, boolean isLongSide) {
        return getStandardSize(width, height, standard, isLongSide);
    }

    public AGSizeF toLimitedSize(float limitLength) {
        return getLimitedSize(width, height, limitLength);
    }
}
