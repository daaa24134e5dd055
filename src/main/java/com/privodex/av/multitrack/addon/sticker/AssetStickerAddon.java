/*
 * Describes a sticker whose frames come from a cached asset directory, and turns that description
 * into a playable track source. initParsable fills the source name, loop type and intro, loop,
 * outro and represent ranges from a parsed map. It then reads the assetInfo.par parcel in the
 * cache directory to take the sticker's size and default duration. getImageSource reads that
 * parcel again and builds a TrackStickerSource whose options carry the ranges, speed, sample size
 * and bitmap config. appendExtraTo writes the same fields back out as asset-data and loop-data
 * tags. The source name drives every path, so it must be set before the cache key, the directory
 * or the source is asked for.
 */
package com.privodex.av.multitrack.addon.sticker;

import android.graphics.Bitmap;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.av.multitrack.source.TrackStickerSource;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.support.web.WebCacheString;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The four ranges split the sticker's timeline into intro, loop, outro and representative frame.
 * getNaturalLoopRange and getNaturalDelayRange combine them with the loop type and the sticker's
 * own time range.
 */
public class AssetStickerAddon extends StickerAddon implements Cloneable {

    /**
     * 애셋 소스 이름
     */
    protected String mSourceName;

    /**
     * 애셋파일 경로
     */
    protected String mAssetPath;

    /**
     * 애셋 정보.
     */
    protected Asset mAsset;

    /**
     * 인트로 구간
     */
    protected TimeRange mIntroRange;

    /**
     * 루프 구간
     */
    protected TimeRange mLoopRange;

    /**
     * 아웃트로 구간
     */
    protected TimeRange mOutroRange;

    /**
     * 대표 프레임 구간
     */
    protected TimeRange mRepresentRange;

    /**
     * 루프 타입
     */
    protected StickerPresetItem.LoopType mLoopType;

    //==============================================================================================
    // initialization
    //==============================================================================================

    public AssetStickerAddon() {}

    public AssetStickerAddon(OptionMap options) {
        super(options);
    }

    /**
     * Parsable Map 을 받아서 초기화 한다.
     */
    @Override
    public void initParsable(ParsableMap parsableMap) {

        // Base parsing runs first. Each key below overwrites its field only when the key is
        // present, so absent keys keep whatever value the field already had.
        super.initParsable(parsableMap);

        if (containsKey(parsableMap, StickerParsableKey.SOURCE_NAME)) {
            mSourceName = getObject(parsableMap, StickerParsableKey.SOURCE_NAME);
        }
        if (containsKey(parsableMap, StickerParsableKey.SOURCE_PATH)) {
            mAssetPath = getObject(parsableMap, StickerParsableKey.SOURCE_PATH);
        }
        if (containsKey(parsableMap, StickerParsableKey.LOOP_TYPE)) {
            String type = getObject(parsableMap, StickerParsableKey.LOOP_TYPE);
            mLoopType = StickerPresetItem.LoopType.fromString(type);
        }

        if (containsKey(parsableMap, StickerParsableKey.LOOP_RANGE)) {
            String rgnString = getObject(parsableMap, StickerParsableKey.LOOP_RANGE);
            // A present key holding a null string leaves the range unchanged; any other string is
            // handed to the TimeRange string constructor. The same pattern is used for the next
            // three ranges.
            if (rgnString != null) mLoopRange = new TimeRange(rgnString);
        }
        if (containsKey(parsableMap, StickerParsableKey.INTRO_RANGE)) {
            String rgnString = getObject(parsableMap, StickerParsableKey.INTRO_RANGE);
            if (rgnString != null) mIntroRange = new TimeRange(rgnString);
        }
        if (containsKey(parsableMap, StickerParsableKey.OUTRO_RANGE)) {
            String rgnString = getObject(parsableMap, StickerParsableKey.OUTRO_RANGE);
            if (rgnString != null) mOutroRange = new TimeRange(rgnString);
        }
        if (containsKey(parsableMap, StickerParsableKey.REPRESENT_RANGE)) {
            String rgnString = getObject(parsableMap, StickerParsableKey.REPRESENT_RANGE);
            if (rgnString != null) mRepresentRange = new TimeRange(rgnString);
        }

        // When no cover path was parsed, the cover falls back to the thumbnail cover of the preset
        // registered under this sticker's name. If there is no such preset, the cover stays null.
        if (mCoverPath == null) {
            StickerPresetItem presetItem = StickerManager.manager().getStickerPreset(mName);
            if (presetItem != null) mCoverPath = presetItem.getThumbImageCoverPath();
        }

        // Asset 생성
        Asset asset = newAsset();
        if (asset != null) {
            mSize = new AGSize(asset.width, asset.height);
            mDefaultDuration = asset.duration;
        }

        // The asset type is assigned last, so it replaces any type the base parsing set.
        mAssetType = Type.VIDEO;
    }

    /**
     * 복제
     */
    @Override
    public AssetStickerAddon clone() throws CloneNotSupportedException {

        // super.clone gives a field-by-field copy; the steps below replace the parts that need
        // their own instances. The ranges get their own copies, so editing a clone's range does
        // not change the original. The Asset and the loop type stay the same references.
        AssetStickerAddon assetStickerAddon = (AssetStickerAddon)super.clone();

        try {
            assetStickerAddon.mSourceName = new String(mSourceName);
            assetStickerAddon.mAsset = mAsset;
            assetStickerAddon.mLoopType = mLoopType;

            if (mAssetPath != null) assetStickerAddon.mAssetPath = mAssetPath;
            if (mIntroRange != null) assetStickerAddon.mIntroRange = mIntroRange.clone();
            if (mLoopRange != null) assetStickerAddon.mLoopRange = mLoopRange.clone();
            if (mOutroRange != null) assetStickerAddon.mOutroRange = mOutroRange.clone();
            if (mRepresentRange != null) assetStickerAddon.mRepresentRange = mRepresentRange.clone();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return assetStickerAddon;
    }

    /**
     * Map 객체를 반환한다.
     *
     * @return 객체의 Map 리턴
     */
    @Override
    public HashMap<String, Object> getParsableMap() {

        // The map adds nothing beyond the base class; this class's own fields are written through
        // appendExtraTo instead.
        HashMap<String, Object> parsableMap = super.getParsableMap();

        return parsableMap;
    }

    //==============================================================================================
    // get
    //==============================================================================================

    public TimeRange getNaturalLoopRange() {

        // ALL loops over the whole time range. For example, a 10 s range gives a loop range of 0
        // to 10 s. The RANGE and FREEZE branches dereference the intro range and either the outro
        // or the loop range, so those ranges must be set for these types.
        if (mLoopType == StickerPresetItem.LoopType.ALL) {

            return new TimeRange(Time.zero(), mTimeRange.getDuration());

        } else if (mLoopType == StickerPresetItem.LoopType.RANGE) {

            // The loop runs from the end of the intro for the time left after intro and outro.
            // Example: 10 s total, intro 0 to 2 s, outro 1 s long gives start 2 s and duration 10
            // − (2 + 1) = 7 s.
            Time introWithChromakeyFrameDuration = mIntroRange.getDuration().add(mOutroRange.getDuration());
            Time duration = mTimeRange.getDuration().subtract(introWithChromakeyFrameDuration);
            Time start = mIntroRange.getEnd();

            return new TimeRange(start, duration);

        } else if (mLoopType == StickerPresetItem.LoopType.FREEZE) {

            // FREEZE starts at the outro and lasts for what remains after intro and loop. Example:
            // 10 s total, intro 2 s, loop 3 s, outro starting at 5 s gives start 5 s and duration
            // 10 − (2 + 3) = 5 s.
            Time introWithChromakeyFrameDuration = mIntroRange.getDuration().add(mLoopRange.getDuration());
            Time duration = mTimeRange.getDuration().subtract(introWithChromakeyFrameDuration);
            Time start = mOutroRange.getStart();

            return new TimeRange(start, duration);

        }

        // A null loop type, or any type not handled above, yields an empty range.
        return TimeRange.zero();
    }

    public TimeRange getNaturalDelayRange() {

        // FREEZE has no delay range. Every other type, including a null loop type, needs
        // mIntroRange to be set.
        if (mLoopType == StickerPresetItem.LoopType.FREEZE) {

            return TimeRange.zero();

        } else {

            // The delay starts where the intro starts and covers everything after the intro's
            // length. Example: 10 s total with intro 0 to 2 s gives start 0 and duration 8 s.
            Time duration = mTimeRange.getDuration().subtract(mIntroRange.getDuration());
            Time start = mIntroRange.getStart();

            return new TimeRange(start, duration);
        }
    }

    //==============================================================================================
    // set
    //==============================================================================================

    public void setSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    public void setAssetPath(String assetPath) {
        mAssetPath = assetPath;
    }

    public void setAsset(Asset asset) {
        mAsset = asset;
    }

    public void setIntroRange(TimeRange introRange) {
        mIntroRange = introRange;
    }

    public void setLoopRange(TimeRange loopRange) {
        mLoopRange = loopRange;
    }

    public void setOutroRange(TimeRange outroRange) {
        mOutroRange = outroRange;
    }

    public void setRepresentRange(TimeRange representRange) {
        mRepresentRange = representRange;
    }

    public void setLoopType(StickerPresetItem.LoopType loopType) {
        mLoopType = loopType;
    }

    //==============================================================================================
    // source
    //==============================================================================================

    @Override
    public TrackImageSource getImageSource(String sourceDirPath, boolean isInitializeSource) {

        String sourceFormat = getSourceFormat();
        TimeRange timeRange = getTimeRange();

        // The parcel is read from the directory passed in, not from getSourceDirPath, and its
        // duration becomes the source's original duration.
        Asset asset = AssetUtil.assetFromParcelFile(sourceDirPath + "/" + "assetInfo.par");

        OptionMap options = new OptionMap();

        options.put("id", getIdentifierString());
        options.put("origin_duration", asset.duration);
        options.put("speed_rate", getSpeedRate());
        options.put("loop_type", mLoopType);
        // Sample size and bitmap config both depend on isInitializeSource. When initializing they
        // resolve to scale 1 and ARGB_8888, as computed in defaultTextureScale and getBitmapConfig
        // below.
        options.put("sample_size", defaultTextureScale(isInitializeSource));
        options.put("bitmap_config", getBitmapConfigString(isInitializeSource));

        // Each range is added only when it is set, so unset ranges are absent from the options
        // rather than null. The represent range goes under the "present_range" key.
        if (mIntroRange != null) options.put("intro_range", mIntroRange);
        if (mLoopRange != null) options.put("loop_range", mLoopRange);
        if (mOutroRange != null) options.put("outro_range", mOutroRange);
        if (mRepresentRange != null) options.put("present_range", mRepresentRange);

        TrackStickerSource trackSource = new TrackStickerSource(sourceFormat, sourceDirPath, timeRange, options);

        return trackSource;
    }

    //==============================================================================================
    // get source
    //==============================================================================================

    protected Asset newAsset() {

        // The parcel is read only if the file exists; otherwise the result is null and callers
        // must check for it.
        final String assetFilePath = getSourceDirPath() + "/" + "assetInfo.par";
        File assetFile = new File(assetFilePath);

        return (!assetFile.exists() ? null : AssetUtil.assetFromParcelFile(assetFilePath));
    }

    //==============================================================================================
    // get
    //==============================================================================================

    /**
     * Source Format 을 얻어온다.
     * 보통 mSourceName 에서 Format 을 지우고 얻어온다.
     * 지우지 않을경우 %02d 가 들어가있기때문에 지워야한다.
     *
     * @return 소스 포멧
     */
    public String getSourceFormat() {
        // Appends an unpadded frame-index pattern to the cache key. Example: cache key "heart"
        // gives "heart_%d".
        return getSourceCacheKey() + "_%d";
    }

    /**
     * Source 의 캐시 키를 얻어온다.
     *
     * @return 캐시 키
     */
    public String getSourceCacheKey() {

        // Keeps the part of the source name before the first dot and then removes "_%02d".
        // Example: "heart_%02d.png" becomes "heart_%02d" and then "heart". A null mSourceName
        // makes this throw.
        return mSourceName.split("\\.")[0].replace("_%02d", "");
    }

    /**
     * Source 가 있는 곳의 경로를 얻어온다.
     *
     * @return 소스 경로
     */
    @Override
    public String getSourceDirPath() {
        // The directory is resolved from the cache key, so it depends only on mSourceName.
        return WebCacheString.directoryPath(getSourceCacheKey());
    }

    //==============================================================================================
    // get
    //==============================================================================================

    public String getSourceName() {
        return mSourceName;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    public Asset getAsset() {
        return mAsset;
    }

    public TimeRange getIntroRange() {
        return mIntroRange;
    }

    public TimeRange getLoopRange() {
        return mLoopRange;
    }

    public TimeRange getOutroRange() {
        return mOutroRange;
    }

    public TimeRange getRepresentRange() {
        return mRepresentRange;
    }

    @Override
    public double defaultTextureScale(boolean shouldInitializeSource) {

        // Initialization always uses scale 1. Otherwise HIGH and NORMAL performance types get 2
        // and every other type gets 4.
        if (shouldInitializeSource) {
            return 1;
        } else {

            GlobalFeature.PerformanceType performanceType = GlobalFeature.getPerformanceType();
            if (performanceType == GlobalFeature.PerformanceType.HIGH
                    || performanceType == GlobalFeature.PerformanceType.NORMAL) {
                return 2;
            }

            return 4;
        }
    }

    /**
     * Bitmap 컬러 규격을 반환한다.
     */
    protected String getBitmapConfigString(boolean isInitializeSource) {

        Bitmap.Config config = getBitmapConfig(isInitializeSource);

        return config.toString();
    }

    protected Bitmap.Config getBitmapConfig(boolean isInitializeSource) {

        Bitmap.Config config;

        // Initializing a source always uses full ARGB_8888.
        if (isInitializeSource) {

            config = Bitmap.Config.ARGB_8888;

        } else {

            // Only the HUE color type drops to RGB_565, which has no alpha channel and uses 2
            // bytes per pixel instead of 4. Every other color type keeps ARGB_8888.
            if (mColorType != StickerPresetItem.ColorType.HUE) {
                config = Bitmap.Config.ARGB_8888;
            } else {
                config = Bitmap.Config.RGB_565;
            }
        }

        return config;
    }

    @Override
    public void appendExtraTo(Data data) {
        // Writes the base extras first, then one asset-data tag and one loop-data tag, each on its
        // own tabbed line.
        super.appendExtraTo(data);

        String assetDataString = toAssetDataParsableString();
        if (assetDataString != null) {
            data.appendTabString(assetDataString);
        }

        String loopDataString = toLoopDataParsableString();
        if (loopDataString != null) {
            data.appendTabString(loopDataString);
        }
    }

    protected String toAssetDataParsableString() {

        // Example output: <asset-data source-name='heart_%02d.png'/>.
        String string = String.format("<asset-data %s='%s'",
                "source-name",
                mSourceName);

        // Close tag.
        string += "/>";

        return string;
    }

    protected String toLoopDataParsableString() {

        // The loop type is always written, and each range attribute follows only when that range
        // is set. Example: <loop-data loop-type='…' intro-range='…' />, keeping the trailing space
        // before the close tag.
        String string = String.format("<loop-data %s='%s' ",
                "loop-type",
                mLoopType.toString());

        if (mIntroRange != null) string += String.format("%s='%s' ", "intro-range", mIntroRange.toParsableString());
        if (mLoopRange != null) string += String.format("%s='%s' ", "loop-range", mLoopRange.toParsableString());
        if (mOutroRange != null) string += String.format("%s='%s' ", "outro-range", mOutroRange.toParsableString());
        if (mRepresentRange != null) string += String.format("%s='%s' ", "represent-range", mRepresentRange.toParsableString());

        // Close tag.
        string += "/>";

        return string;
    }

    @Override
    public void testLog() {

        // Writes a boxed debug summary of the name, the ranges that are set, and the color,
        // opacity and hue values.
        Log.a("===========================================");

        Log.a("NAME: " + mName);

        if (mIntroRange != null) Log.a("INTRO: " + mIntroRange.toString());
        if (mLoopRange != null) Log.a("LOOP: " + mLoopRange.toString());
        if (mOutroRange != null) Log.a("OUTRO" + mOutroRange.toString());

        Log.a("COLOR TYPE: " + mColorType
                + " COLOR: " + mColor
                + " BACK COLOR: " + mBackgroundColor);

        Log.a("OPACITY: " + mOpacity + " HUE: " + mHue);

        Log.a("===========================================");
    }
}
