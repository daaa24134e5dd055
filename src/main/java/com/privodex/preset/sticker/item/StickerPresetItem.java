/*
 * Describes one sticker preset parsed from an OptionMap: its asset type, playback and color
 * settings, frame ranges, source media and thumbnail sequence. The constructor reads the map, then
 * replaces the source frame count with any value cached in the default preferences under the
 * preset name, so setSourceTotalCount decides what later instances start with. getProcessInfo
 * packs the stored values back into an OptionMap keyed by StickerParsableKey names. The thumbnail
 * helpers build cache file paths and a frame animation from them. The nested enums convert modes
 * between text, integers and constants, falling back to a default on unknown input.
 */
package com.privodex.preset.sticker.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.addon.sticker.StickerParsableKey;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;
import com.privodex.support.store.StoreService;
import com.privodex.support.web.WebCacheString;

import java.util.ArrayList;

public class StickerPresetItem extends PresetItem{

    /**
     * This is the source media kind. Only the exact text sequence maps to SEQUENCE; anything else,
     * including video, gives VIDEO.
     */
    public enum AssetType {
        VIDEO,
        SEQUENCE;

        public String asString() {
            if (this == SEQUENCE) {
                return "sequence";
            } else {
                return "video";
            }
        }

        public static AssetType fromString(String assetType) {
            if (assetType.equals("sequence")) {
                return SEQUENCE;
            } else {
                return VIDEO;
            }
        }
    }

    /**
     * Loop modes use the integer codes NONE 0, ALL 1, RANGE 2 and FREEZE 3. toString gives the
     * lowercase text that fromString reads back, and unknown codes or text give NONE.
     */
    public enum LoopType {
        NONE,
        ALL,
        RANGE,
        FREEZE;

        public int toInt() {
            if (this == ALL) {
                return 1;
            } else if (this == RANGE) {
                return 2;
            } else if (this == FREEZE) {
                return 3;
            } else {
                return 0;
            }
        }

        public String toString() {
            if (this == ALL) {
                return "all";
            } else if (this == RANGE) {
                return "range";
            } else if (this == FREEZE) {
                return "freeze";
            } else {
                return "none";
            }
        }

        public static LoopType fromInt(int loopType) {
            if (loopType == 1) {
                return ALL;
            } else if (loopType == 2) {
                return RANGE;
            } else if (loopType == 3) {
                return FREEZE;
            } else {
                return NONE;
            }
        }

        public static LoopType fromString(String loopType) {
            if (loopType.equals("all")) {
                return ALL;
            } else if (loopType.equals("range")) {
                return RANGE;
            } else if (loopType.equals("freeze")) {
                return FREEZE;
            } else {
                return NONE;
            }
        }
    }

    /**
     * Color modes use the codes NONE 0, COLOR 1, COLOR_PALETTE 2 and HUE 3. toString and
     * fromString share the texts none, color, color_palette and hue, and unknown input gives NONE.
     */
    public enum ColorType {
        NONE,
        COLOR,
        COLOR_PALETTE,
        HUE;

        public int toInt() {
            if (this == NONE) {
                return 0;
            } else if (this == COLOR) {
                return 1;
            } else if (this == COLOR_PALETTE) {
                return 2;
            } else {
                return 3;
            }
        }

        public String toString() {
            if (this == COLOR) {
                return "color";
            } else if (this == COLOR_PALETTE) {
                return "color_palette";
            } else if (this == HUE) {
                return "hue";
            } else {
                return "none";
            }
        }

        public static ColorType fromInt(int loopType) {
            if (loopType == 1) {
                return COLOR;
            } else if (loopType == 2) {
                return COLOR_PALETTE;
            } else if (loopType == 3) {
                return HUE;
            } else {
                return NONE;
            }
        }

        public static ColorType fromString(String loopType) {
            if (loopType.equals("color")) {
                return COLOR;
            } else if (loopType.equals("color_palette")) {
                return COLOR_PALETTE;
            } else if (loopType.equals("hue")) {
                return HUE;
            } else {
                return NONE;
            }
        }
    }

    private AssetType mAssetType;

    private String mName;
    private String mRatio;
    private String mBlendMode;
    /**
     * Loop and color modes are kept as their raw text, not as enum values, and getProcessInfo
     * passes them on unchanged.
     */
    private String mLoopType;
    private String mColorType;
    private String mColorDefault;
    private String mBackgroundColor;
    private boolean mSupportAlpha;

    /**
     * Frame ranges are kept as raw strings and are forwarded only when present.
     */
    private String mIntroRange;
    private String mLoopRange;
    private String mOutroRange;
    private String mRepresentRange;

    private String mSourceName;
    private String mSourceSubPath;
    /**
     * -1 marks an unknown frame count, and availableSourceTotalCount only accepts values above 0.
     */
    private int mSourceTotalCount = -1;

    private String mThumbName;
    private String mThumbSubPath;
    private int mThumbCount;
    private double mThumbAnimationDuration;
    private double mThumbPrefferedFPS;
    private int mThumbCoverIndex;

    private boolean mPremium;

    private ArrayList<StickerTagItem> mTags;
    private String mCoverName;

    public StickerPresetItem(OptionMap optionMap) {
        // initAttributes must run before initTotalCount, because the cached count is looked up by
        // mName. A cached count then overrides the one read from the map.
        initAttributes(optionMap);
        initTotalCount();
        mTags = new ArrayList<>();
    }

    public void addTag(StickerTagItem tagItem) {
        // mTags starts empty in the constructor and is filled only here. Adding the same tag twice
        // stores it twice.
        mTags.add(tagItem);
    }

    public OptionMap getProcessInfo() {

        // Repacks the preset for the sticker parser. NAME carries the preset name, SOURCE_NAME
        // carries the source file name, and COLOR_TYPE receives what initAttributes read from
        // COLOR_CHANGE. Core values are put even when null, optional colors and ranges only when
        // set, and ALPHA_ENABLED always goes in as a Boolean.
        OptionMap optionMap = new OptionMap();

        String sourceName = mName;
        // Boxed so it can go into the map; it holds -1 when no count is known.
        Integer count = mSourceTotalCount;

        String ratio = mRatio;
        String blendMode = mBlendMode;
        String loopType = mLoopType;
        String colorType = mColorType;

        String coverPath = getThumbImageCoverPath();

        // Set Sticker Parse Data (optionMap <- Data )

        putObject(optionMap, sourceName, StickerParsableKey.NAME);
        putObject(optionMap, ratio, StickerParsableKey.RATIO);
        putObject(optionMap, mSourceName, StickerParsableKey.SOURCE_NAME);
        putObject(optionMap, count, StickerParsableKey.SOURCE_COUNT);
        putObject(optionMap, blendMode, StickerParsableKey.BLEND_MODE);
        putObject(optionMap, loopType, StickerParsableKey.LOOP_TYPE);
        putObject(optionMap, colorType, StickerParsableKey.COLOR_TYPE);
        putObject(optionMap, coverPath, StickerParsableKey.THUMB_COVER_PATH);

        if (mColorDefault != null) {
            putObject(optionMap, mColorDefault, StickerParsableKey.DEFAULT_COLOR);
        }

        if (mBackgroundColor != null) {
            putObject(optionMap, mBackgroundColor, StickerParsableKey.BACKGROUND_COLOR);
        }
        putObject(optionMap, mSupportAlpha, StickerParsableKey.ALPHA_ENABLED);

        if (mIntroRange != null) {
            putObject(optionMap, mIntroRange, StickerParsableKey.INTRO_RANGE);
        }

        if (mLoopRange != null) {
            putObject(optionMap, mLoopRange, StickerParsableKey.LOOP_RANGE);
        }

        if (mOutroRange != null) {
            putObject(optionMap, mOutroRange, StickerParsableKey.OUTRO_RANGE);
        }

        if (mRepresentRange != null) {
            putObject(optionMap, mRepresentRange, StickerParsableKey.REPRESENT_RANGE);
        }

        return optionMap;
    }

    //
    // Get, Put
    //

    protected boolean containsKey(OptionMap optionMap, StickerParsableKey stickerParsableKey) {
        // Keys are the enum constant's toString text, so these helpers and direct OptionMap string
        // lookups address the same entries.
        return optionMap.containsKey(stickerParsableKey.toString());
    }

    protected Object getObject(OptionMap optionMap, StickerParsableKey stickerParsableKey) {
        return optionMap.get(stickerParsableKey.toString());
    }

    protected void putObject(OptionMap optionMap, Object object, StickerParsableKey stickerParsableKey) {
        optionMap.put(stickerParsableKey.toString(), object);
    }

    //
    // Override
    //

    @Override
    public void initAttributes(OptionMap om) {

        // A missing TYPE defaults to the text video, which fromString maps to VIDEO. The asset
        // type is set on every call.
        mAssetType = AssetType.fromString(
                om.getString(StickerParsableKey.TYPE.toString(), "video"));

        // From here on, each field is assigned only when its key is present. Otherwise it keeps
        // its current value: null, false or 0 on a fresh object, with mSourceTotalCount at -1.
        if (containsKey(om, StickerParsableKey.NAME)) {
            mName = (String) getObject(om, StickerParsableKey.NAME);
        }

        if (containsKey(om, StickerParsableKey.RATIO)) {
            mRatio = (String) getObject(om, StickerParsableKey.RATIO);
        }

        if (containsKey(om, StickerParsableKey.BLEND_MODE)) {
            mBlendMode = (String) getObject(om, StickerParsableKey.BLEND_MODE);
        }

        if (containsKey(om, StickerParsableKey.LOOP_TYPE)) {
            mLoopType = (String) getObject(om, StickerParsableKey.LOOP_TYPE);
        }

        if (containsKey(om, StickerParsableKey.COLOR_CHANGE)) {
            mColorType = (String) getObject(om, StickerParsableKey.COLOR_CHANGE);
        }

        if (containsKey(om, StickerParsableKey.DEFAULT_COLOR)) {
            mColorDefault = (String) getObject(om, StickerParsableKey.DEFAULT_COLOR);
        }

        if (containsKey(om, StickerParsableKey.BACKGROUND_COLOR)) {
            mBackgroundColor = (String) getObject(om, StickerParsableKey.BACKGROUND_COLOR);
        }

        if (containsKey(om, StickerParsableKey.SUPPORT_ALPHA)) {
            // The value must be a String. parseBoolean returns true only for "true" in any letter
            // case, so any other text gives false.
            mSupportAlpha = Boolean.parseBoolean((String) getObject(om, StickerParsableKey.SUPPORT_ALPHA));
        }


        if (containsKey(om, StickerParsableKey.INTRO_RANGE)) {
            mIntroRange = (String) getObject(om, StickerParsableKey.INTRO_RANGE);
        }

        if (containsKey(om, StickerParsableKey.LOOP_RANGE)) {
            mLoopRange = (String) getObject(om, StickerParsableKey.LOOP_RANGE);
        }

        if (containsKey(om, StickerParsableKey.OUTRO_RANGE)) {
            mOutroRange = (String) getObject(om, StickerParsableKey.OUTRO_RANGE);
        }

        if (containsKey(om, StickerParsableKey.REPRESENT_RANGE)) {
            mRepresentRange = (String) getObject(om, StickerParsableKey.REPRESENT_RANGE);
        }

        if (containsKey(om, StickerParsableKey.SRC_NAME)) {
            mSourceName = (String) getObject(om, StickerParsableKey.SRC_NAME);
        }

        if (containsKey(om, StickerParsableKey.SRC_SUB_PATH)) {
            mSourceSubPath = (String) getObject(om, StickerParsableKey.SRC_SUB_PATH);
        }

        if (containsKey(om, StickerParsableKey.SRC_TOTAL_COUNT)) {
            // Read through getInt with a default of 0, unlike the thumbnail numbers below. Those
            // are parsed from strings and throw NumberFormatException on non-numeric text.
            mSourceTotalCount = om.getInt(StickerParsableKey.SRC_TOTAL_COUNT.toString(), 0);
        }

        if (containsKey(om, StickerParsableKey.THUMB_NAME)) {
            mThumbName = (String) getObject(om, StickerParsableKey.THUMB_NAME);
        }

        if (containsKey(om, StickerParsableKey.THUMB_COUNT)) {
            mThumbCount = Integer.parseInt((String) getObject(om, StickerParsableKey.THUMB_COUNT));
        }

        // The preferred thumbnail rate is reset to 10 on every call, and a parsed int is widened
        // into the double field.
        mThumbPrefferedFPS = 10;
        if (containsKey(om, StickerParsableKey.THUMB_PREFFERED_FPS)) {
            mThumbPrefferedFPS = Integer.parseInt((String) getObject(om, StickerParsableKey.THUMB_PREFFERED_FPS));
        }

        if (containsKey(om, StickerParsableKey.THUMB_COVER_INDEX)) {
            mThumbCoverIndex = Integer.parseInt((String) getObject(om, StickerParsableKey.THUMB_COVER_INDEX));
        }

        if (containsKey(om, StickerParsableKey.THUMB_SUB_PATH)) {
            mThumbSubPath = (String) getObject(om, StickerParsableKey.THUMB_SUB_PATH);
        }

        // mItemType is inherited from PresetItem. It changes only when the premium key exists, so
        // a map without that key leaves the inherited value in place.
        if (containsKey(om, StickerParsableKey.PREMIUM)) {
            mPremium = Boolean.parseBoolean((String) getObject(om, StickerParsableKey.PREMIUM));

            if (mPremium) {
                mItemType = ItemType.PREMIUM;
            } else {
                mItemType = ItemType.NORMAL;
            }
        }

    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        // The flag is stored in StoreService under a key that contains the app version name and
        // the preset name. A flag set under one app version is not read back after the version
        // changes.
        return StoreService.service().getBoolean(getUpdatingStoreKey());
    }

    public void setUpdatingChecked(boolean checked) {
        StoreService.service().setValue(getUpdatingStoreKey(), checked);
    }

    private String getUpdatingStoreKey() {
        // For example, version V and preset heart give UpdateStickerPresetItem-V-heart.
        return String.format("UpdateStickerPresetItem-%s-%s", GlobalFeature.getAppPackageVersionName(), getName());
    }


    //
    // Gets
    //

    public String getName() {
        return mName;
    }

    public AssetType getAssetType() { return mAssetType; }

    public String getSourceName() {
        return mSourceName;
    }

    public String getSourceExtension() {

        Log.logInfo("SOURCE NAME | " + mSourceName);
        // Returns the text after the last dot: heart.mp4 gives mp4, and a name without a dot comes
        // back whole.
        String[] temp = mSourceName.split("\\.");

        return temp[temp.length - 1];
    }

    public String getSourceNameFormat() {
        // Keeps the text before the first dot and appends _%d as the frame-number slot. For
        // example, heart.mp4 gives heart_%d and a.b.png gives a_%d.
        String[] temp = mSourceName.split("\\.");
        String splitted = temp[0];

        return splitted + "_%d";
    }
    public String getSourceSubPath() {
        return mSourceSubPath;
    }
    public String getThumbName() { return mThumbName; }
    public String getThumbSubPath() { return mThumbSubPath; }
    public String getThumbCacheKey() {

        // The cache key is the last path segment cut at its first dot, so stickers/heart/cover.png
        // gives cover.
        String[] splitArray = mThumbSubPath.split("/");
        String fileNameWithExt = splitArray[splitArray.length-1];

        String[] fileNameSplitArray = fileNameWithExt.split("\\.");
        return fileNameSplitArray[0];
    }

    public Asset getVideoAsset(Context context, String path) {
        return Asset.valueOf(context,
                path,
                Asset.Type.VIDEO);
    }

    public Asset getSequenceAsset(Context context, String path) {
        // The joined path is used as a format pattern with 0 as its only argument, so a %d in the
        // source name becomes frame 0. For example, dir plus seq_%d.png becomes dir/seq_0.png.
        return Asset.valueOf(context,
                String.format(path + "/" + getSourceName(), 0),
                Asset.Type.SEQUENCE);
    }

    /**
     * Adds one frame per thumbnail, mThumbCount frames in index order, each shown for a fixed 100
     * ms. For example, 12 frames give a 1.2 s cycle, and a count of 0 gives a drawable with no
     * frames.
     */
    public AnimationDrawable getThumbAnimationDrawable(Resources res) {

        AnimationDrawable animationDrawable = new AnimationDrawable();

        int duration = 100;

        for (int i = 0; i < mThumbCount; i++) {

            String imagePath = getThumbImageSequencePath(i, "png");
            Drawable frame = getThumbImageSequenceDrawable(res, imagePath);

            animationDrawable.addFrame(frame, duration);
        }

        return animationDrawable;
    }

    private Drawable getThumbImageSequenceDrawable(Resources res, String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile returns null when the file cannot be decoded, which leaves that frame without
        // a bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return new BitmapDrawable(res, bitmap);
    }

    private String getThumbImageSequencePath(int index, String ext) {

        String formatted = getThumbImageIndexString(index);

        String thumbCacheKey = mThumbName;

        // The path is the cache file path for mThumbName, followed by an underscore, the padded
        // index and the extension, so index 3 with png ends in _03.png. mThumbName serves as both
        // the key and the name here; getThumbCacheKey is not used.
        return WebCacheString.filePath(thumbCacheKey, mThumbName) + "_" + formatted + "." + ext;
    }

    public String getThumbImageCoverPath() {
        // The cover frame index is 0 when the map had no cover index.
        return getThumbImageSequencePath(mThumbCoverIndex, "png");
    }

    private String getThumbImageIndexString(int index) {

        // Only single digits are padded: 3 gives 03, while 12 and 123 stay as they are.
        if (index < 10) {
            return "0" + index;
        } else {
            return "" + index;
        }
    }

    //
    // Cache total count
    //

    public void initTotalCount() {
        // Cached counts live in the default preferences keyed by the preset name, the same key
        // that setSourceTotalCount writes.
        if (GlobalPreferences.getDefaultPreferences().contains(mName)) {
            mSourceTotalCount = GlobalPreferences.getDefaultPreferences().getInt(mName, 0);
        }
    }

    public void setSourceTotalCount(int count) {
        mSourceTotalCount = count;

        // apply() updates the preferences in memory at once and writes to disk in the background,
        // so a later initTotalCount for the same name reads the new count.
        SharedPreferences.Editor edit = GlobalPreferences.getDefaultPreferences().edit();
        edit.putInt(mName, count);
        edit.apply();
    }

    public int getSourceTotalCount() { return mSourceTotalCount; }

    public boolean availableSourceTotalCount() {
        return mSourceTotalCount > 0;
    }

    public ArrayList<StickerTagItem> getTags() {
        return mTags;
    }

}
