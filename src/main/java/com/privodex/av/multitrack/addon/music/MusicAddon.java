/*
 * Models a music track inside a multitrack composition: it reads its settings from a parsed option
 * map and turns them back into audio options, a parsable map or tagged markup text. initParsable
 * first resets defaults through initValues. It then merges the "extra" map, and the preset item's
 * process info when an "audio" key is present, into the same map before reading names, paths, wave
 * items, ranges, natural durations and flags. For a cloud track it also fills cache paths through
 * setCacheKey. getAudioOptions later chooses primary/secondary files and ranges by whether the
 * natural intro length is zero, and opens a descriptor per file. cache and cacheAddon keep
 * snapshots readable through getCachedCompositionRange and getCachedAddon.
 */
package com.privodex.av.multitrack.addon.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.privodex.GlobalContext;
import com.privodex.GlobalResource;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.addon.AudioAddon;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.preset.MusicPresetGroup;
import com.privodex.preset.music.preset.MusicPresetItem;
import com.privodex.preset.music.wave.MusicWaveItem;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.support.web.WebCacheString;
import com.privodex.support.web.WebFeature;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class MusicAddon extends AudioAddon implements Cloneable {

    public static final String KEY = "music";
    /**
     * Snapshot made by cacheAddon through clone(); initValues and removeCache set it back to null.
     */
    protected MusicAddon mCachedAddon;

    /**
     * Preset entry found by name in the global music preset group while parsing, or set directly
     * from the PRESET_ITEM key or setPresetItem.
     */
    protected MusicPresetItem mPresetItem;

    protected String mName;
    protected String mThumbnailName;
    /**
     * File names come from the "data" attribute of the primary-asset and secondary-asset entries.
     * When no explicit path key is given, each path defaults to the name cut at its first dot, so
     * "song_a.mp3" gives "song_a", and a name without a dot is used whole.
     */
    protected String mPrimaryFileName;
    protected String mSecondaryFileName;
    protected String mPrimaryFilePath;
    protected String mSecondaryFilePath;
    /**
     * Cache paths are the cache directory key joined to each file name by setCacheKey. The path
     * getters return these instead of the plain paths when the track is a cloud track.
     */
    protected String mCachePrimaryFilePath;
    protected String mCacheSecondaryFilePath;

    /**
     * For cloud tracks, the cache URL and cache directory are derived from this value.
     */
    protected String mSubPath;

    /**
     * initValues resets all three to zero ranges. The composition range is what getMusicTimeRange
     * returns and setMusicTimeRange replaces. The cached copy is built only by cache().
     */
    protected TimeRange mIntroRange;
    protected TimeRange mLoopRange;
    protected TimeRange mCompositionRange;
    protected TimeRange mCachedCompositionRange;

    /**
     * Seconds taken from the preset item, which explicit NATURAL_* keys can override. The total
     * also sets the length of the default mTimeRange.
     */
    protected double mNaturalIntroSeconds;
    protected double mNaturalLoopSeconds;
    protected double mNaturalTotalSeconds;

    protected boolean mPremium;
    protected boolean mCopyright;
    protected boolean mCloud;

    /**
     * Negated start of the track range given to setTrackPassTime, so a track starting at 12 s
     * stores -12.
     */
    protected double mTrackPassSeconds;

    /**
     * Wave names refer to JSON files under data/music/wave in the app assets. getWaveItem parses
     * the items as soon as a name is read, and an item stays null when the name is absent or
     * parsing fails.
     */
    protected String mIntroWaveFileName;
    protected String mLoopWaveFileName;
    protected MusicWaveItem mIntroWaveItem;
    protected MusicWaveItem mLoopWaveItem;

    public MusicAddon() {
        super();
    }

    public MusicAddon(OptionMap optionMap) {
        super(optionMap);
    }

    /**
     * The ranges are cloned, so the copy can change them without touching the source; the preset
     * item and wave items stay shared references. Track pass seconds, cached snapshots and
     * superclass state such as volume are not taken from the source. The source's ranges must be
     * non-null, as they are after initValues.
     */
    public MusicAddon(MusicAddon addon) {
        this.mName = addon.mName;
        this.mPresetItem = addon.mPresetItem;

        this.mPrimaryFileName = addon.mPrimaryFileName;
        this.mSecondaryFileName = addon.mSecondaryFileName;
        this.mPrimaryFilePath = addon.mPrimaryFilePath;
        this.mSecondaryFilePath = addon.mSecondaryFilePath;
        this.mCachePrimaryFilePath = addon.mCachePrimaryFilePath;
        this.mCacheSecondaryFilePath = addon.mCacheSecondaryFilePath;

        this.mSubPath = addon.mSubPath;

        this.mIntroRange = addon.mIntroRange.clone();
        this.mLoopRange = addon.mLoopRange.clone();
        this.mCompositionRange = addon.mCompositionRange.clone();

        this.mNaturalIntroSeconds = addon.mNaturalIntroSeconds;
        this.mNaturalLoopSeconds = addon.mNaturalLoopSeconds;
        this.mNaturalTotalSeconds = addon.mNaturalTotalSeconds;

        this.mPremium = addon.mPremium;
        this.mCopyright = addon.mCopyright;
        this.mCloud = addon.mCloud;

        this.mIntroWaveFileName = addon.mIntroWaveFileName;
        this.mLoopWaveFileName = addon.mLoopWaveFileName;
        this.mIntroWaveItem = addon.mIntroWaveItem;
        this.mLoopWaveItem = addon.mLoopWaveItem;

        this.mThumbnailName = addon.mThumbnailName;
    }

    /**
     * Sets the defaults that keys missing from a parsed map leave in place: zero ranges, zero
     * track pass time, volume 0.6, no fade-in, fade-out on, looping on, and no cached addon.
     * initParsable calls this first.
     */
    public void initValues() {
        // Initialize
        this.mIntroRange = TimeRange.zero();
        this.mLoopRange = TimeRange.zero();
        this.mCompositionRange = TimeRange.zero();

        this.mTrackPassSeconds = 0;

        this.mVolume = 0.6f;
        this.mFadeIn = false;
        this.mFadeOut = true;
        this.mLoop = true;

        this.mCachedAddon = null;
    }

    /**
     * Reads the map in a fixed order in which later steps overwrite earlier ones. The merged extra
     * and preset entries come first, then asset-derived names and paths, then explicit keys, wave
     * files, the thumbnail, ranges, durations and flags. The default time range and cloud cache
     * paths are set last, from the values already read.
     */
    @Override
    public void initParsable(ParsableMap map) {

        initValues();

        // set extra.
        if (map.containsKey("extra")) {
            // Nested "extra" entries are copied to the top level before the superclass parses, so
            // both the superclass and the lookups below see them as ordinary keys; this changes
            // the caller's map.
            map.putAll((OptionMap) map.get("extra"));
        }
        super.initParsable(map);

        // set name.
        if (containsKey(map, MusicParsableKey.NAME)) {
            // NAME is either a plain string or an OptionMap whose NAME entry is itself a map
            // holding the string under NAME, which is why the map form is unwrapped twice.
            Object obj = getObject(map, MusicParsableKey.NAME);
            if (obj instanceof String) {
                this.mName = (String) obj;
            }
            else if (obj instanceof OptionMap) {
                this.mName = (String) getObject((OptionMap) getObject((OptionMap) obj, MusicParsableKey.NAME), MusicParsableKey.NAME);
            }
        }

        // set preset info.
        if (map.containsKey("audio")) {
            // The lookup uses the name parsed just above. A match supplies the natural seconds,
            // and its process info is merged into the map, so the file and range keys read below
            // can come from the preset. When a group exists but has no match, getItem's result
            // still replaces mPresetItem.
            MusicPresetGroup presetGroup = MusicPresetData.data().getGlobalGroup();
            if (presetGroup != null) {
                MusicPresetItem presetItem = presetGroup.getItem(mName);

                this.mPresetItem = presetItem;

                if (this.mPresetItem != null) {
                    this.mNaturalIntroSeconds = this.mPresetItem.getIntroSeconds();
                    this.mNaturalLoopSeconds = this.mPresetItem.getLoopSeconds();
                    this.mNaturalTotalSeconds = this.mPresetItem.getTotalSeconds();
                    map.putAll(presetItem.getProcessInfo());
                }
            }
        }

        // set asset names & path.
        if (map.containsKey("primary-asset")) {
            // The entry must be an OptionMap whose "data" value is the file name; a missing "data"
            // value makes the path derivation below throw on null.
            String fileName = (String) ((OptionMap) map.get("primary-asset")).get("data");
            this.mPrimaryFileName = fileName;
            if (!containsKey(map, MusicParsableKey.PRIMARY_FILE_PATH)) {
                this.mPrimaryFilePath = mPrimaryFileName.split("\\.")[0];
            }
        }
        if (map.containsKey("secondary-asset")) {
            String fileName = (String) ((OptionMap) map.get("secondary-asset")).get("data");
            this.mSecondaryFileName = fileName;
            if (!containsKey(map, MusicParsableKey.SECONDARY_FILE_PATH)) {
                this.mSecondaryFilePath = mSecondaryFileName.split("\\.")[0];
            }
        }

        // Explicit keys win over values derived above. PRESET_ITEM replaces the looked-up preset,
        // path keys replace paths cut from file names, and name keys replace names from asset
        // entries.
        if (containsKey(map, MusicParsableKey.PRESET_ITEM)) {
            this.mPresetItem = (MusicPresetItem) getObject(map, MusicParsableKey.PRESET_ITEM);
        }
        if (containsKey(map, MusicParsableKey.PRIMARY_FILE_PATH)) {
            this.mPrimaryFilePath = (String) getObject(map, MusicParsableKey.PRIMARY_FILE_PATH);
        }
        if (containsKey(map, MusicParsableKey.SECONDARY_FILE_PATH)) {
            this.mSecondaryFilePath = (String) getObject(map, MusicParsableKey.SECONDARY_FILE_PATH);
        }

        if (containsKey(map, MusicParsableKey.PRIMARY_FILE_NAME)) {
            this.mPrimaryFileName = (String) getObject(map, MusicParsableKey.PRIMARY_FILE_NAME);
        }
        if (containsKey(map, MusicParsableKey.SECONDARY_FILE_NAME)) {
            this.mSecondaryFileName = (String) getObject(map, MusicParsableKey.SECONDARY_FILE_NAME);
        }

        if (containsKey(map, MusicParsableKey.SUB_PATH)) {
            this.mSubPath = (String) getObject(map, MusicParsableKey.SUB_PATH);
        }

        // set wave file names.
        if (containsKey(map, MusicParsableKey.INTRO_WAVE_FILE_NAME)) {
            // A wave name arrives either as a map carrying it under "data" (the form appendExtraTo
            // writes) or as a plain string.
            Object obj = getObject(map, MusicParsableKey.INTRO_WAVE_FILE_NAME);
            if (obj instanceof OptionMap) {
                mIntroWaveFileName = (String) ((OptionMap) obj).get("data");
            }
            else {
                mIntroWaveFileName = (String) getObject(map, MusicParsableKey.INTRO_WAVE_FILE_NAME);
            }
            mIntroWaveItem = getWaveItem(mIntroWaveFileName);
        }
        if (containsKey(map, MusicParsableKey.LOOP_WAVE_FILE_NAME)) {
            Object obj = getObject(map, MusicParsableKey.LOOP_WAVE_FILE_NAME);
            if (obj instanceof OptionMap) {
                mLoopWaveFileName = (String) ((OptionMap) obj).get("data");
            }
            else {
                mLoopWaveFileName = (String) getObject(map, MusicParsableKey.LOOP_WAVE_FILE_NAME);
            }
            mLoopWaveItem = getWaveItem(mLoopWaveFileName);
        }

        // set thumbnail name.
        if (containsKey(map, MusicParsableKey.THUMBNAIL_NAME)) {
            this.mThumbnailName = (String) getObject(map, MusicParsableKey.THUMBNAIL_NAME);
        }

        // set musicRange info.
        if (containsKey(map, MusicParsableKey.INTRO_RANGE)) {
            // A map form holds a parsable string under "value", which the TimeRange(String)
            // constructor parses. A TimeRange object is stored as the same reference, unlike the
            // composition range below, which is rebuilt through the copy constructor.
            Object obj = getObject(map, MusicParsableKey.INTRO_RANGE);
            if (obj instanceof OptionMap) {
                String rangeString = (String) ((OptionMap) obj).get("value");
                this.mIntroRange = new TimeRange(rangeString);
            }
            else {
                this.mIntroRange = (TimeRange) getObject(map, MusicParsableKey.INTRO_RANGE);
            }
        }
        if (containsKey(map, MusicParsableKey.LOOP_RANGE)) {
            Object obj = getObject(map, MusicParsableKey.LOOP_RANGE);
            if (obj instanceof OptionMap) {
                String rangeString = (String) ((OptionMap) obj).get("value");
                this.mLoopRange = new TimeRange(rangeString);
            }
            else {
                this.mLoopRange = (TimeRange) getObject(map, MusicParsableKey.LOOP_RANGE);
            }
        }

        if (containsKey(map, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            // These casts unbox, so the entries must be Double or Boolean. An Integer or another
            // boxed type throws ClassCastException, and a null value throws NullPointerException.
            this.mNaturalIntroSeconds = (double) getObject(map, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }
        if (containsKey(map, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            this.mNaturalLoopSeconds = (double) getObject(map, MusicParsableKey.NATURAL_LOOP_SECONDS);
        }
        if (containsKey(map, MusicParsableKey.NATURAL_TOTAL_SECONDS)) {
            this.mNaturalTotalSeconds = (double) getObject(map, MusicParsableKey.NATURAL_TOTAL_SECONDS);
        }

        if (containsKey(map, MusicParsableKey.PREMIUM)) {
            this.mPremium = (boolean) getObject(map, MusicParsableKey.PREMIUM);
        }

        if (containsKey(map, MusicParsableKey.COPY_RIGHT)) {
            this.mCopyright = (boolean) getObject(map, MusicParsableKey.COPY_RIGHT);
        }

        if (containsKey(map, MusicParsableKey.CLOUD)) {
            this.mCloud = (boolean) getObject(map, MusicParsableKey.CLOUD);
        }

        if (containsKey(map, MusicParsableKey.COMPOSITION_RANGE)) {
            Object obj = getObject(map, MusicParsableKey.COMPOSITION_RANGE);
            if (obj instanceof OptionMap) {
                String rangeString = (String) ((OptionMap) obj).get("value");
                this.mCompositionRange = new TimeRange(rangeString);
            }
            else {
                this.mCompositionRange = new TimeRange((TimeRange) getObject(map, MusicParsableKey.COMPOSITION_RANGE));
            }
        }

        // Music total time.
        if (mTimeRange == null) {
            // Only when the superclass left no time range: it spans zero to the natural total, so
            // a total of 95.5 gives 0–95.5 s.
            mTimeRange = new TimeRange(Time.zero(), new Time(mNaturalTotalSeconds));
        }

        if (isCloud()) {
            // The sub path goes through cacheURL, cacheKeyFromURL and directoryPath to give the
            // cache directory, which setCacheKey joins to both file names. On
            // MalformedURLException the trace is printed and the cache paths keep their earlier
            // values.
            try {
                setCacheKey(WebCacheString.directoryPath(WebFeature.cacheKeyFromURL(WebFeature.cacheURL(getSubPath()))));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        debugLog();

    }

    public void setPresetItem(MusicPresetItem presetItem) {
        this.mPresetItem = presetItem;
    }

    /**
     * Joins the key and each file name with "/", so key "dir" and "intro.mp3" give
     * "dir/intro.mp3". A null name becomes the text "null" through string concatenation, so the
     * file names should be set first.
     */
    public void setCacheKey(String key) {
        this.mCachePrimaryFilePath = key + "/" + mPrimaryFileName;
        this.mCacheSecondaryFilePath = key + "/" + mSecondaryFileName;
    }

    @Override
    public MusicAddon clone() throws CloneNotSupportedException {
        // super.clone() copies fields shallowly; the ranges are then cloned so that the clone's
        // ranges are separate objects. Any exception in the block is printed, and the clone is
        // returned anyway.
        MusicAddon clone = (MusicAddon) super.clone();

        try {

            clone.mName = mName;

            clone.mPrimaryFileName = mPrimaryFileName;
            clone.mSecondaryFileName = mSecondaryFileName;
            clone.mPrimaryFilePath = mPrimaryFilePath;
            clone.mSecondaryFilePath = mSecondaryFilePath;

            clone.mIntroRange = mIntroRange.clone();
            clone.mLoopRange = mLoopRange.clone();
            clone.mCompositionRange = mCompositionRange.clone();

            clone.mNaturalIntroSeconds = mNaturalIntroSeconds;
            clone.mNaturalLoopSeconds = mNaturalLoopSeconds;
            clone.mNaturalTotalSeconds = mNaturalTotalSeconds;

            clone.mPremium = mPremium;
            clone.mCopyright = mCopyright;
            clone.mCloud = mCloud;

            clone.mIntroWaveFileName = mIntroWaveFileName;
            clone.mLoopWaveFileName = mLoopWaveFileName;
            clone.mIntroWaveItem = mIntroWaveItem;
            clone.mLoopWaveItem = mLoopWaveItem;

            clone.mThumbnailName = mThumbnailName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public void setVolume(float volume) {
        this.mVolume = volume;
    }

    public void setMusicTimeRange(TimeRange timeRange) {
        // Keeps the caller's object rather than a copy, so later changes to that range show up in
        // this addon.
        mCompositionRange = timeRange;
    }

    public void setTrackPassTime(TimeRange trackTimeRange) {
        // Stores the negated start, for example -3.5 for a track range starting at 3.5 s.
        mTrackPassSeconds = -trackTimeRange.getStart().getSeconds();
    }

    /* ========================================
     * Get.
     * ======================================== */

    public boolean isLoopRangeOverlappedIntroRange() {

        // True when the intro range ends after the composition range starts: an intro ending at 8
        // s and a composition starting at 5 s give true, and a start at 8 s gives false.
        return (mIntroRange.getEnd().compareTo(mCompositionRange.getStart()) > 0);
    }

    public boolean isFileExist(){
        // Checks the plain paths, not the cloud cache paths, and needs both files on the file
        // system.
        return isFileExist(mPrimaryFilePath) && isFileExist(mSecondaryFilePath);
    }
    public boolean isFileExist(String path){
        return path != null ? new File(path).exists() : false;
    }

    public boolean isPremium() {
        return mPremium;
    }
    public boolean isCopyright() {
        return mCopyright;
    }

    /**
     * Only a looping track can qualify. introEndSec is the natural intro length minus the intro
     * range end, and introLoopSec is the intro duration plus the loop duration. Example: natural
     * intro 10 s, intro range 0–10 and loop duration 20 give 0 and 30. A composition range of 0–45
     * returns true; one of 2–45 returns false.
     */
    public boolean isExceptionIntro(){
        if (isLoop()) {
            double introEndSec = getIntroSeconds() - getIntroRange().getEnd().getSeconds();
            double introLoopSec = getIntroRange().getDuration().getSeconds() + getLoopRange().getDuration().getSeconds();

            if ((getMusicTimeRange().getStart().getSeconds() <= introEndSec)
                    && (getMusicTimeRange().getEnd().getSeconds() >= introLoopSec)) {
                return true;
            }
        }
        return false;
    }

    public TimeRange getMusicTimeRange() {
        return mCompositionRange;
    }

    public boolean isCloud() {
        return mCloud;
    }

    public String getName() {
        return mName;
    }

    public String getPrimaryFileName() {
        return mPrimaryFileName;
    }
    public String getSecondaryFileName() {
        return mSecondaryFileName;
    }

    public String getPrimaryFilePath() {
        // Cloud tracks read from the cache paths set by setCacheKey, other tracks from the plain
        // paths.
        if (isCloud()) {
            return mCachePrimaryFilePath;
        }
        else {
            return mPrimaryFilePath;
        }
    }
    public String getSecondaryFilePath() {
        if (isCloud()) {
            return mCacheSecondaryFilePath;
        }
        else {
            return mSecondaryFilePath;
        }
    }

    public String getSubPath() {
        return mSubPath;
    }

    public TimeRange getIntroRange() {
        return mIntroRange;
    }
    public TimeRange getLoopRange() {
        return mLoopRange;
    }

    public double getIntroSeconds() {
        return mNaturalIntroSeconds;
    }
    public double getLoopSeconds() {
        return mNaturalLoopSeconds;
    }
    public double getTotalSeconds() {
        return mNaturalTotalSeconds;
    }

    public double getTrackPassTime() {
        return mTrackPassSeconds;
    }

    /**
     * A null path, or any exception, gives null with the trace printed. A cloud track opens the
     * path as a MUSIC asset. Otherwise the path is treated as a raw resource name and resolved
     * with GlobalResource.getId("raw", path) before openRawResourceFd.
     */
    public AssetFileDescriptor getAssetFileDescriptor(Context context, String path) {

        AssetFileDescriptor descriptor = null;

        try {
            if (path != null) {
                if (mCloud) {
                    Asset asset = Asset.valueOf(context, path, Asset.Type.MUSIC);
                    descriptor = asset.openDescriptor();
                } else {
                    int id = GlobalResource.getId("raw", path);
                    descriptor = context.getResources().openRawResourceFd(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return descriptor;
    }

    public String getThumbnailName() {
        return mThumbnailName;
    }

    public MusicWaveItem getIntroWaveItem() {
        return mIntroWaveItem;
    }
    public MusicWaveItem getLoopWaveItem() {
        return mLoopWaveItem;
    }

    /**
     * Builds the asset path from the name, so "a.json" opens data/music/wave/a.json, then parses
     * it as preset JSON into a MusicWaveItem. Any failure is printed and gives null.
     */
    protected MusicWaveItem getWaveItem(String fileName) {
        if (fileName != null) {
            String filePath = String.format("data/music/wave/%s", fileName);
            try {
                InputStream inputStream = AssetUtil.open(filePath);
                OptionMap parserOption = new OptionMap("input_stream", inputStream);
                PresetJsonParser parser = new PresetJsonParser(parserOption);
                Map parsingData = parser.getRootObject();

                return new MusicWaveItem(parsingData);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public TimeRange getCachedCompositionRange() {
        return mCachedCompositionRange;
    }

    public MusicPresetItem getPresetItem() {
        return mPresetItem;
    }

    /**
     * Builds a new map on each call, keyed by MusicParsableKey strings, and opens new descriptors
     * each time. With a zero natural intro, the track is treated as loop-only: the loop range and
     * loop seconds go under the intro keys and the secondary file under the primary keys, with no
     * loop or secondary entries. The FILE_PATH entries carry plain paths, while the descriptors
     * use the cloud-aware getters.
     */
    public HashMap<String, Object> getAudioOptions() {

        HashMap<String, Object> optionMap = new HashMap<>();

        // basic.
        setAudioOptions(optionMap, MusicParsableKey.ID, mIdentifier);
        setAudioOptions(optionMap, MusicParsableKey.TIME_RANGE, mTimeRange);
        setAudioOptions(optionMap, MusicParsableKey.COMPOSITION_RANGE, mCompositionRange);
        setAudioOptions(optionMap, MusicParsableKey.OFFSET_TIME, mOffset);
        setAudioOptions(optionMap, MusicParsableKey.TRACK_PASS_SECONDS, mTrackPassSeconds);

        // volume.
        setAudioOptions(optionMap, MusicParsableKey.VOLUME, mVolume);
        setAudioOptions(optionMap, MusicParsableKey.FADE_IN, mFadeIn);
        setAudioOptions(optionMap, MusicParsableKey.FADE_OUT, mFadeOut);
        setAudioOptions(optionMap, MusicParsableKey.LOOP, mLoop);
        // Worked out from the current ranges at call time, so it reflects any composition range
        // set since parsing.
        setAudioOptions(optionMap, MusicParsableKey.EXCEPTION_INTRO, isExceptionIntro());

        // file.
        if (mNaturalIntroSeconds == 0) { // without intro.
            setAudioOptions(optionMap, MusicParsableKey.INTRO_RANGE, mLoopRange);
            setAudioOptions(optionMap, MusicParsableKey.NATURAL_INTRO_SECONDS, mNaturalLoopSeconds);
            setAudioOptions(optionMap, MusicParsableKey.PRIMARY_FILE_NAME, mSecondaryFileName);
            setAudioOptions(optionMap, MusicParsableKey.PRIMARY_FILE_PATH, mSecondaryFilePath);
            setAudioOptions(optionMap, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR, getAssetFileDescriptor(GlobalContext.context(), getSecondaryFilePath()));
        }
        else { // with intro.
            setAudioOptions(optionMap, MusicParsableKey.INTRO_RANGE, mIntroRange);
            setAudioOptions(optionMap, MusicParsableKey.NATURAL_INTRO_SECONDS, mNaturalIntroSeconds);
            setAudioOptions(optionMap, MusicParsableKey.LOOP_RANGE, mLoopRange);
            setAudioOptions(optionMap, MusicParsableKey.NATURAL_LOOP_SECONDS, mNaturalLoopSeconds);

            setAudioOptions(optionMap, MusicParsableKey.PRIMARY_FILE_NAME, mPrimaryFileName);
            setAudioOptions(optionMap, MusicParsableKey.PRIMARY_FILE_PATH, mPrimaryFilePath);
            setAudioOptions(optionMap, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR, getAssetFileDescriptor(GlobalContext.context(), getPrimaryFilePath()));

            setAudioOptions(optionMap, MusicParsableKey.SECONDARY_FILE_NAME, mSecondaryFileName);
            setAudioOptions(optionMap, MusicParsableKey.SECONDARY_FILE_PATH, mSecondaryFilePath);
            setAudioOptions(optionMap, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR, getAssetFileDescriptor(GlobalContext.context(), getSecondaryFilePath()));
        }

        return optionMap;
    }

    /* ========================================
     * Put.
     * ======================================== */

    public void setAudioOptions(HashMap<String, Object> options, MusicParsableKey key, Object object) {
        // Keys are stored as key.toString(), the same form containsKey and getObject look up.
        options.put(key.toString(), object);
    }
    protected boolean containsKey(HashMap<String, Object> options, MusicParsableKey key) {
        return options.containsKey(key.toString());
    }

    @Override
    protected void putObject(OptionMap map, Object object, MusicParsableKey key) {
        map.put(key.toString(), object);
    }
    protected Object getObject(HashMap<String, Object> options, MusicParsableKey key) {
        return options.get(key.toString());
    }

    /* ========================================
     * Parsable.
     * ======================================== */

    public HashMap<String, Object> getParsableMap() {
        // Holds the name, file names, intro and loop ranges, natural seconds, flags, wave and
        // thumbnail names, volume, fades and loop. Paths, sub path, composition range and track
        // pass time are left out.
        OptionMap parsable = new OptionMap();

        putObject(parsable, mName, MusicParsableKey.NAME);
        putObject(parsable, mPrimaryFileName, MusicParsableKey.PRIMARY_FILE_NAME);
        putObject(parsable, mSecondaryFileName, MusicParsableKey.SECONDARY_FILE_NAME);
        putObject(parsable, mIntroRange, MusicParsableKey.INTRO_RANGE);
        putObject(parsable, mLoopRange, MusicParsableKey.LOOP_RANGE);
        putObject(parsable, mNaturalIntroSeconds, MusicParsableKey.NATURAL_INTRO_SECONDS);
        putObject(parsable, mNaturalLoopSeconds, MusicParsableKey.NATURAL_LOOP_SECONDS);
        putObject(parsable, mNaturalTotalSeconds, MusicParsableKey.NATURAL_TOTAL_SECONDS);
        putObject(parsable, mPremium, MusicParsableKey.PREMIUM);
        putObject(parsable, mCopyright, MusicParsableKey.COPY_RIGHT);
        putObject(parsable, mCloud, MusicParsableKey.CLOUD);

        putObject(parsable, mIntroWaveFileName, MusicParsableKey.INTRO_WAVE_FILE_NAME);
        putObject(parsable, mLoopWaveFileName, MusicParsableKey.LOOP_WAVE_FILE_NAME);
        putObject(parsable, mThumbnailName, MusicParsableKey.THUMBNAIL_NAME);

        putObject(parsable, mVolume, MusicParsableKey.VOLUME);
        putObject(parsable, mFadeIn, MusicParsableKey.FADE_IN);
        putObject(parsable, mFadeOut, MusicParsableKey.FADE_OUT);

        putObject(parsable, mLoop, MusicParsableKey.LOOP);

        return parsable;
    }

    @Override
    public void appendExtraTo(Data data) {

        // Writes the name in a CDATA section, then an audio element with type and thumbnail, then
        // intro, loop and composition ranges as "value" attributes in the form initParsable
        // parses.
        data.appendTabFormat("<name><![CDATA[%s]]></name>", mName);
        String audioExtra = "<audio ";
        audioExtra += "type='music' ";
        audioExtra += "thumbnail='" + mThumbnailName + "' ";
        audioExtra += "/>";
        data.appendTabString(audioExtra);
        data.appendTabString("<intro-range value='" + mIntroRange.toParsableString() + "' />" );
        data.appendTabString("<loop-range value='" + mLoopRange.toParsableString() + "' />" );
        data.appendTabString("<composition-range value='" + mCompositionRange.toParsableString() + "' />" );
        data.appendString("\n");

        // Each asset element is written only when its path is non-null but carries the file name,
        // matching the "data" attribute that initParsable reads from primary-asset and
        // secondary-asset.
        if (mPrimaryFilePath != null) {
            data.appendTabString("<primary-asset data='" + mPrimaryFileName + "' />");
        }
        if (mSecondaryFilePath != null) {
            data.appendTabString("<secondary-asset data='" + mSecondaryFileName + "' />");
        }

        // Wave names use the "data" attribute form that initParsable unwraps from a map.
        if (mIntroWaveFileName != null) {
            data.appendTabFormat("<%s data='%s' />", MusicParsableKey.INTRO_WAVE_FILE_NAME.toString(), mIntroWaveFileName);
        }

        if (mLoopWaveFileName != null) {
            data.appendTabFormat("<%s data='%s' />", MusicParsableKey.LOOP_WAVE_FILE_NAME.toString(), mLoopWaveFileName);
        }
    }

    @Override
    public boolean appendExtraEnabled() {
        return true;
    }

    /* ========================================
     * Cached.
     * ======================================== */

    @Override
    public void cache() {
        // After the superclass caching, a new TimeRange is built from the current composition
        // range, so a later setMusicTimeRange replacing mCompositionRange leaves this value as it
        // was.
        super.cache();

        mCachedCompositionRange = new TimeRange(mCompositionRange);
    }

    public void cacheAddon() {
        try {
            // On CloneNotSupportedException the trace is printed and the previous snapshot, if
            // any, stays.
            mCachedAddon = clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public MusicAddon getCachedAddon() {
        return mCachedAddon;
    }

    public void removeCache() {
        // Clears only the addon snapshot; the cached composition range from cache() stays.
        mCachedAddon = null;
    }


    /**
     * Logs the parsed state; the three ranges must be non-null, as they are after initValues.
     */
    public void debugLog() {
        Log.d("JBTEST", "NAME: " + mName);
        if (mPresetItem != null) {
            Log.d("JBTEST", "HAS PRESET ITEM: " + mPresetItem.getName());
        }
        Log.d("JBTEST", "PRIMARY FILE NAME: " + mPrimaryFileName + " FILE PATH: " + mPrimaryFilePath);
        Log.d("JBTEST", "SECONDARY FILE NAME: " + mSecondaryFileName + " FILE PATH: " + mSecondaryFilePath);

        Log.d("JBTEST", "INTRO: " + mIntroRange.toParsableString() + " LOOP: " + mLoopRange.toParsableString() + " COMPOSITION: " + mCompositionRange.toParsableString());
        Log.d("JBTEST", "NATURAL INTRO SEC: " + mNaturalIntroSeconds + " LOOP SEC: " + mNaturalLoopSeconds + " TOTAL SEC: " + mNaturalTotalSeconds);

        Log.d("JBTEST", "PREMIUM: " + mPremium + " COPYRIGHT: " + mCopyright + " CLOUD: " + mCloud);

        Log.d("JBTEST", "INTRO SAVE FILE: " + mIntroWaveFileName + " LOOP WAVE FILE: " + mLoopWaveFileName + " THUMB NAME: " + mThumbnailName);
    }

}
