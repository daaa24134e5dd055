/*
 * Describes a sticker played from numbered JPG frames that share one name format inside the cache
 * directory. initParsable first reads the name format and the frame count, then runs the asset
 * parsing for the loop type and ranges, and then calls prepareSequence to compute the duration and
 * size. That order is required, because the duration computation needs the loop type and ranges.
 * getImageSource hands the name format, the count and the ranges to a TrackStickerSource, and
 * appendExtraTo writes the format and count back as a sequence-data tag.
 */
package com.privodex.av.multitrack.addon.sticker;

import android.graphics.BitmapFactory;

import com.privodex.ag.geometry.AGSize;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.av.multitrack.source.TrackStickerSource;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.sticker.item.StickerPresetItem;

public class SequenceStickerAddon extends AssetStickerAddon {

    /**
     * 이미지 파일 이름 포멧
     */
    String mImageNameFormat = "";

    /**
     * 전체 갯수
     */
    int mTotalCount = 0;

    /**
     * The SEQUENCE type is set after the base init, so it replaces whatever type that set.
     */
    @Override
    public void init() {

        super.init();

        mAssetType = Type.SEQUENCE;
    }

    /**
     * Parsable Map 을 받아서 초기화 한다.
     */
    @Override
    public void initParsable(ParsableMap parsableMap) {

        // Entries nested under "extra" and then "sequence-data" are copied into the top-level map,
        // so the lookups below and the base parsing can see them.
        if (parsableMap.containsKey("extra")) {
            OptionMap extraData = (OptionMap)parsableMap.get("extra");
            if (extraData.containsKey("sequence-data")) {
                OptionMap sequenceData = (OptionMap)extraData.get("sequence-data");
                parsableMap.putAll(sequenceData);
            }
        }

        if (parsableMap.containsKey(StickerParsableKey.SOURCE_NAME.toString())) {
            // The format is the source name before its first dot. Example: "heart_%02d.png" gives
            // "heart_%02d".
            mImageNameFormat = parsableMap.getString(StickerParsableKey.SOURCE_NAME.toString()).split("\\.")[0];
        }
        // The first of the three count keys found is used, and a missing or unreadable value
        // yields 0. The TOTAL_COUNT key, which getSequenceDataDescription writes, is checked last.
        if (parsableMap.containsKey(StickerParsableKey.SRC_TOTAL_COUNT.toString())) {
            mTotalCount = parsableMap.getInt(StickerParsableKey.SRC_TOTAL_COUNT.toString(), 0);
        } else if (parsableMap.containsKey(StickerParsableKey.SOURCE_COUNT.toString())) {
            mTotalCount = parsableMap.getInt(StickerParsableKey.SOURCE_COUNT.toString(), 0);
        } else if (parsableMap.containsKey(StickerParsableKey.TOTAL_COUNT.toString())) {
            mTotalCount = parsableMap.getInt(StickerParsableKey.TOTAL_COUNT.toString(), 0);
        }

        // Base parsing sets the asset type to VIDEO and reads the loop type and ranges.
        // prepareSequence then restores SEQUENCE and depends on those values.
        super.initParsable(parsableMap);

        prepareSequence();
    }

    public void prepareSequence() {

        mAssetType = Type.SEQUENCE;

        // Default Duration 을 연산한다.
        mDefaultDuration = getOriginDuration();

        // Size
        String sourceDirPath = getSourceDirPath();
        // The first frame uses index 0. Example: the format "heart_%02d" gives "heart_00.jpg" in
        // the cache directory.
        String firstSequencePath = sourceDirPath + "/" + String.format(mImageNameFormat, 0) + ".jpg";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the frame's bounds are decoded, so no pixels are loaded. If decoding fails, Android
        // sets outWidth and outHeight to -1, and that becomes the size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(firstSequencePath, options);
        mSize = new AGSize(options.outWidth, options.outHeight);
    }

    /**
     * 복제
     */
    @Override
    public SequenceStickerAddon clone() throws CloneNotSupportedException {

        SequenceStickerAddon sequenceStickerAddon = (SequenceStickerAddon)super.clone();

        try {
            sequenceStickerAddon.mTotalCount = mTotalCount; // 새로운 복사본에 total count 복사.
            sequenceStickerAddon.mImageNameFormat = new String(mImageNameFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sequenceStickerAddon;
    }

    //==============================================================================================
    // get
    //==============================================================================================

    public Time getOriginDuration() {

        Time originDuration = Time.zero();

        if (mLoopType == StickerPresetItem.LoopType.ALL) {

            // ALL counts frames at 60 per second. Example: 120 frames give 2 s, and a count of 0
            // gives zero.
            originDuration = Time.valueSecondsOf((double)mTotalCount / 60.0);

        } else {

            // For other loop types, the duration is the sum of the intro, loop and outro ranges
            // that are set and valid. Example: 1 s + 2 s + 0.5 s gives 3.5 s.
            if (mIntroRange != null && mIntroRange.isValid()) originDuration = originDuration.add(mIntroRange.getDuration());
            if (mLoopRange != null && mLoopRange.isValid()) originDuration = originDuration.add(mLoopRange.getDuration());
            if (mOutroRange != null && mOutroRange.isValid()) originDuration = originDuration.add(mOutroRange.getDuration());
        }

        return originDuration;
    }

    //==============================================================================================
    // source
    //==============================================================================================

    @Override
    public TrackImageSource getImageSource(String sourceDirPath, boolean isInitializeSource) {

        String sourceDirectory = getSourceDirPath();
        // The id here is the raw identifier turned into a string, and the options always include
        // the intro, loop and represent ranges, even when they are null.
        String assetUniqueString = "" + mIdentifier;

        OptionMap options = new OptionMap();

        options.put("id", assetUniqueString);
        options.put("origin_duration", getDefaultDuration());
        options.put("speed_rate", getSpeedRate());
        options.put("loop_type", mLoopType);
        options.put("sample_size", defaultTextureScale(isInitializeSource));
        options.put("intro_range", getIntroRange());
        options.put("loop_range", getLoopRange());
        options.put("present_range", getRepresentRange());
        options.put("total_count", mTotalCount);

        // The source gets the zero-padded name format, not getSourceFormat, together with the
        // frame count.
        TrackStickerSource trackSource = new TrackStickerSource(mImageNameFormat, sourceDirectory, mTimeRange, options);

        return trackSource;
    }

    //==============================================================================================
    // parsable
    //==============================================================================================

    @Override
    public void appendExtraTo(Data data) {
        super.appendExtraTo(data);
        data.appendTabString(getSequenceDataDescription());
    }

    public String getSequenceDataDescription() {

        // The attribute names come from StickerParsableKey, so the tag written here carries the
        // same key strings that initParsable looks up.
        String string = "<sequence-data " + StickerParsableKey.SOURCE_NAME.toString() + "='" + mImageNameFormat + "' ";
        string += StickerParsableKey.TOTAL_COUNT.toString() + "='" + mTotalCount + "' ";

        // Close tag.
        string += "/>";

        return string;
    }
}
