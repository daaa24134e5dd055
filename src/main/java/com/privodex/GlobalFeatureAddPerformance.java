/*
 * Turns the stored quality and frame-rate choices and the device memory level into video and photo
 * lengths, scale factors and timing values. Quality and frame rate are kept as ints in
 * GlobalPreferences under fixed keys and rebuilt through their enums' from methods on every read,
 * so each getter reflects the latest put. The memory level picks a performance tier, and that tier
 * alone decides the add-on video length, both frame rates and the thread sleep interval.
 */
package com.privodex;

import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

class GlobalFeatureAddPerformance
{
    protected static final GlobalFeature.Quality getQuality() { return GlobalFeature.Quality.from(GlobalPreferences.getInt("GlobalFeature_Quality")); }
    /**
     * Stores the enum's asInt value, which is the same int that getQuality later passes to
     * Quality.from.
     */
    protected static void putQuality(GlobalFeature.Quality quality) { GlobalPreferences.editPreferences(editor -> editor.putInt("GlobalFeature_Quality", quality.asInt())); }
    protected static final int getQualityVideoLength() { return getQuality().asVideoLength(); }
    protected static final int getQualityLimitVideoLength() { return 8192; }
    protected static final AGSize getQualityVideoSize(AGSize size) { return getQualityVideoSize(size, getQuality()); }
    /**
     * This overload applies no texture limit, unlike the AGRatio overloads, which also pass
     * quality.asLimitLength of the GL maximum texture length.
     */
    protected static final AGSize getQualityVideoSize(AGSize size, GlobalFeature.Quality quality) { return AGSize.getStandardSize(size, quality.asVideoLength(), false); }
    protected static final AGSize getQualityVideoSize(AGRatio ratio, GlobalFeature.Quality quality) { return ratio.getSize(quality.asVideoLength(), quality.asLimitLength(GlobalFeature.getGlMaximumTextureLength()),  false); }
    protected static final AGSize getQualityVideoSize(AGRatio ratio) { return ratio.getSize(getQuality().asVideoLength(), getQuality().asLimitLength(GlobalFeature.getGlMaximumTextureLength()), false); }
    /**
     * Both origin-size overloads pass the quality-adjusted size and the fixed 8192 from
     * getQualityLimitVideoLength to AGSize.getOriginSize.
     */
    protected static final AGSize getQualityOriginSize(AGSize size) { return AGSize.getOriginSize(size, getQualityVideoSize(size), getQualityLimitVideoLength()); }
    protected static final AGSize getQualityOriginSize(AGSize size, GlobalFeature.Quality quality) { return AGSize.getOriginSize(size, getQualityVideoSize(size, quality), getQualityLimitVideoLength());}


    protected static final int getStandardProcessLength() {  return 1080; }

    protected static final GlobalFeature.FrameRate getFrameRate() {  return GlobalFeature.FrameRate.from(GlobalPreferences.getInt("GlobalFeature_FrameRate")); }
    protected static void setFrameRate(GlobalFeature.FrameRate frameRate) { GlobalPreferences.editPreferences(editor -> editor.putInt("GlobalFeature_FrameRate", frameRate.asInt()));  }
    protected static final int getStandardVideoLength() {
        return 1080;
    }

    /**
     * LOW gives 540, NORMAL gives 720, and HIGH or any other tier falls through to 1080.
     */
    protected static final int getStandardAddonVideoLength() {
        final GlobalFeature.PerformanceType type = getPerformanceType();

        if (type == GlobalFeature.PerformanceType.LOW) {
            return 540;
        }
        else if (type == GlobalFeature.PerformanceType.NORMAL) {
            return 720;
        }
        else {
            return 1080;
        }
    }

    protected static final int getStandardPhotoLength() {
        return 1080;
    }

    /**
     * The scale makes the shorter side equal the standard length. For example, 720 × 1280 gives
     * 1080 / 720 = 1.5. A zero short side gives an infinite scale instead of an exception, because
     * the division is done in double.
     */
    protected static final double getStandardVideoScale(AGSize size)
    {
        return (double)getStandardVideoLength() / (double)(size.width < size.height ? size.width : size.height);
    }

    protected static final double getStandardAddonVideoScale(AGSizeF size)
    {
        return (double)getStandardAddonVideoLength() / (double)(size.width < size.height ? size.width : size.height);
    }

    /**
     * The factor comes from standardSize but is applied to size. For example, size 360 × 640 with
     * standardSize 720 × 1280 gives 540 × 960.
     */
    protected static final AGSizeF getStandardVideoScaledSize(AGSize size, AGSize standardSize) {
        double scale = getStandardVideoScale(standardSize);

        return new AGSizeF((float)(size.width * scale), (float)(size.height * scale));
    }

    /**
     * Works like the method above but uses the tier-based add-on length. For example, on the
     * NORMAL tier (720), a standardSize with a short side of 360 doubles size.
     */
    protected static final AGSizeF getStandardAddonVideoScaleSize(AGSizeF size, AGSizeF standardSize) {
        double scale = getStandardAddonVideoScale(standardSize);

        return new AGSizeF((float)(size.width * scale), (float)(size.height * scale));
    }

    private static final String codecFileExtension = "mov";
    private static final String codecFileType = "mov";

    protected static final String getCodecFileExtension() { return codecFileExtension; }
    protected static final String getCodecFileType() { return codecFileType; }

    /**
     * Every tier-based value in this class goes through this lookup, so changing the thresholds
     * shifts the frame rates, the sleep interval and the add-on video length together.
     */
    protected static final GlobalFeature.PerformanceType getPerformanceType()
    {
        if (GlobalFeature.systemMemory.level >= 7) {
            return GlobalFeature.PerformanceType.HIGH;
        }
        else if (GlobalFeature.systemMemory.level >= 3) {
            return GlobalFeature.PerformanceType.NORMAL;
        }
        else {
            return GlobalFeature.PerformanceType.LOW;
        }
    }

    protected static final int getStandardVideoFrameRate()
    {
        GlobalFeature.PerformanceType type = getPerformanceType();

        if (type == GlobalFeature.PerformanceType.HIGH) {
            return 120;
        }
        else if (type == GlobalFeature.PerformanceType.NORMAL) {
            return 30;
        }
        else {
            return 15;
        }
    }

    protected static final int getStandardRefreshFrameRate()
    {
        GlobalFeature.PerformanceType type = getPerformanceType();

        if (type == GlobalFeature.PerformanceType.HIGH) {
            return 120;
        }
        else if (type == GlobalFeature.PerformanceType.NORMAL) {
            return 45;
        }
        else {
            return 20;
        }
    }

    /**
     * The result is in seconds: 1/120, 1/60 or 1/30, which is about 8.3, 16.7 or 33.3 ms.
     */
    protected static final float getStandardThreadSleepSeconds()
    {
        GlobalFeature.PerformanceType type = getPerformanceType();

        if (type == GlobalFeature.PerformanceType.HIGH) {
            return 1.0f / 120.0f;
        }
        else if (type == GlobalFeature.PerformanceType.NORMAL) {
            return 1.0f / 60.0f;
        }
        else {
            return 1.0f / 30.0f;
        }
    }
}
