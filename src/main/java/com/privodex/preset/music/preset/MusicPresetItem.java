/*
 * Holds one music preset's metadata, filled once by initAttributes from an OptionMap of parsed
 * attributes when the constructor runs. Incoming values are mostly strings and are converted:
 * flags by getStringToBoolean, ranges by getTimeRange, seconds by Double.parseDouble, and file
 * paths are derived from file names when no path is given. getProcessInfo writes the fields into a
 * fresh OptionMap under the same keys. The "new" check is kept in global shared preferences under
 * a key built from the preset name.
 */
package com.privodex.preset.music.preset;

import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.PresetItem;
import com.privodex.preset.music.tag.MusicTagItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicPresetItem extends PresetItem {

    protected String mName;

    protected String mPrimaryFileName;
    protected String mSecondaryFileName;

    protected String mPrimaryFilePath;
    protected String mSecondaryFilePath;

    /**
     * Both ranges start as zero so a missing key still leaves a zero-length range that the
     * total-seconds check in initAttributes can test with isZero.
     */
    protected TimeRange mIntroRange = TimeRange.zero();
    protected TimeRange mLoopRange = TimeRange.zero();

    /**
     * Natural durations in seconds; they stay 0 when their keys are absent, and 0 is treated as
     * unset when the total is derived.
     */
    protected double mNaturalIntroSeconds;
    protected double mNaturalLoopSeconds;
    protected double mNaturalTotalSeconds;

    protected boolean mPremium;
    protected boolean mNew;
    protected boolean mCopyright;

    /**
     * Set from the cloud flag when present, otherwise true only if a sub path was given.
     */
    protected boolean mCloud;

    protected List<String> mItemTags = new ArrayList<>();
    protected List<MusicTagItem> mTags = new ArrayList<>();
    protected Map<String, String> mTagData = new HashMap<>();

    protected String mSubPath = null;

    // for wave
    protected String mIntroWaveFileName;
    protected String mLoopWaveFileName;

    // for thumbnail image
    protected String mThumbnailName;

    public MusicPresetItem(OptionMap optionMap) {
        initAttributes(optionMap);
    }

    /**
     * Each attribute is read only if its key is present, so absent keys keep the field's initial
     * value; all values except the ranges are cast to String. Order matters: file names are read
     * before the path fallbacks at the end, and the sub path before the cloud default.
     */
    @Override
    public void initAttributes(OptionMap option) {

        // common

        if (containsKey(option, MusicParsableKey.NAME)) {
            this.mName = (String) getObject(option, MusicParsableKey.NAME);
        }

        if (containsKey(option, MusicParsableKey.PRIMARY_FILE_NAME)) {
            this.mPrimaryFileName = (String) getObject(option, MusicParsableKey.PRIMARY_FILE_NAME);
        }

        if (containsKey(option, MusicParsableKey.SECONDARY_FILE_NAME)) {
            this.mSecondaryFileName = (String) getObject(option, MusicParsableKey.SECONDARY_FILE_NAME);
        }

        if (containsKey(option, MusicParsableKey.SUB_PATH)) {
            this.mSubPath = (String) getObject(option, MusicParsableKey.SUB_PATH);
        }

        // An explicit cloud value wins even when it parses to false; only with no cloud key does a
        // sub path mark the item as cloud.
        if (containsKey(option, MusicParsableKey.CLOUD)) {
            this.mCloud = getStringToBoolean((String) getObject(option, MusicParsableKey.CLOUD));
        } else {
            if (containsKey(option, MusicParsableKey.SUB_PATH)) {
                this.mCloud = true;
            }
        }

        if (containsKey(option, MusicParsableKey.INTRO_RANGE)) {

            // Accepts either a ready TimeRange, the form getProcessInfo stores, or a "start|end"
            // string parsed by getTimeRange.
            Object object = getObject(option, MusicParsableKey.INTRO_RANGE);

            if (object instanceof TimeRange) {
                this.mIntroRange = (TimeRange) object;
            } else {
                this.mIntroRange = getTimeRange((String) object);
            }
        }

        if (containsKey(option, MusicParsableKey.LOOP_RANGE)) {

            Object object = getObject(option, MusicParsableKey.LOOP_RANGE);

            if (object instanceof TimeRange) {
                this.mLoopRange = (TimeRange) object;
            } else {
                this.mLoopRange = getTimeRange((String) object);
            }
        }

        // Double.parseDouble throws NumberFormatException on a malformed string and
        // NullPointerException on null.
        if (containsKey(option, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            this.mNaturalIntroSeconds = Double.parseDouble((String) getObject(option, MusicParsableKey.NATURAL_INTRO_SECONDS));
        }

        if (containsKey(option, MusicParsableKey.NATURAL_LOOP_SECONDS)) {
            this.mNaturalLoopSeconds = Double.parseDouble((String) getObject(option, MusicParsableKey.NATURAL_LOOP_SECONDS));
        }

        // Total is the intro range duration plus the natural loop seconds, e.g. a 4 s intro range
        // and loop 20 gives 24; with a zero intro range it is 20; with loop 0 neither branch runs
        // and the total stays 0.
        if (!mIntroRange.getDuration().isZero() && mNaturalLoopSeconds != 0) {
            this.mNaturalTotalSeconds = mIntroRange.getDuration().getSeconds() + mNaturalLoopSeconds;
        } else if (mNaturalLoopSeconds != 0) {
            this.mNaturalTotalSeconds = mNaturalLoopSeconds;
        }

        // wave & image

        if (containsKey(option, MusicParsableKey.INTRO_WAVE_FILE_NAME)) {
            this.mIntroWaveFileName = (String) getObject(option, MusicParsableKey.INTRO_WAVE_FILE_NAME);
        }

        if (containsKey(option, MusicParsableKey.LOOP_WAVE_FILE_NAME)) {
            this.mLoopWaveFileName = (String) getObject(option, MusicParsableKey.LOOP_WAVE_FILE_NAME);
        }

        if (containsKey(option, MusicParsableKey.THUMBNAIL_NAME)) {
            this.mThumbnailName = (String) getObject(option, MusicParsableKey.THUMBNAIL_NAME);
        }

        // option

        if (containsKey(option, MusicParsableKey.PREMIUM)) {
            this.mPremium = getStringToBoolean((String) getObject(option, MusicParsableKey.PREMIUM));
        }

        if (containsKey(option, MusicParsableKey.NEW)) {
            this.mNew = getStringToBoolean((String) getObject(option, MusicParsableKey.NEW));
        }

        if (containsKey(option, MusicParsableKey.COPY_RIGHT)) {
            this.mCopyright = getStringToBoolean((String) getObject(option, MusicParsableKey.COPY_RIGHT));
        }

        // resource

        if (containsKey(option, MusicParsableKey.PRIMARY_FILE_PATH)) {
            // Without an explicit path, the path is the file name up to its first dot, e.g.
            // "song.m4a" gives "song" and "a.b.mp3" gives "a"; a null name gives a null path.
            this.mPrimaryFilePath = (String) getObject(option, MusicParsableKey.PRIMARY_FILE_PATH);
        } else {
            this.mPrimaryFilePath = getFilePath(mPrimaryFileName);
        }

        if (containsKey(option, MusicParsableKey.SECONDARY_FILE_PATH)) {
            this.mSecondaryFilePath = (String) getObject(option, MusicParsableKey.SECONDARY_FILE_PATH);
        } else {
            this.mSecondaryFilePath = getFilePath(mSecondaryFileName);
        }

    }

    // New

    public void setNewChecked(Context context, boolean newChecked) {

        // Only true is stored; passing false leaves any earlier stored flag in place. commit()
        // writes synchronously.
        if (newChecked) {
            SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(context).edit();
            editor.putBoolean(getPresetStoreKey(), newChecked);
            editor.commit();
        }
    }

    public boolean isNewChecked(Context context) {

        SharedPreferences pref = GlobalPreferences.getSharedPreferences(context);
        // Defaults to false when the key was never written.
        return pref.getBoolean(getPresetStoreKey(), false);
    }

    public String getPresetStoreKey() {
        // Keyed by name only, so presets sharing a name share one flag; a null name yields
        // "JBMusicNew-null".
        return String.format("JBMusicNew-%s", mName);
    }

    public String getVersionPresetStoreKey() {
        // Puts the app version name directly before the preset name with no separator, so the key
        // differs for each app version.
        return String.format("JBMusicNew-%s%s", GlobalFeature.getAppPackageVersionName(), mName);
    }

    @Override
    public boolean isPremium() {
        return mPremium;
    }

    public boolean isNew() {
        return mNew;
    }

    public boolean isCopyright() {
        return mCopyright;
    }

    public boolean isCloud() {
        return mCloud;
    }

    /**
     * Fixed at false for every music preset, whatever the parsed attributes.
     */
    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    protected boolean getStringToBoolean(String booleanString) {

        // Only "1" or "yes" in any case count as true; null, "true", "0" and anything else give
        // false.
        if (booleanString != null && (booleanString.equals("1") || booleanString.equalsIgnoreCase("yes"))) {
            return true;
        }

        return false;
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

    protected String getFilePath(String fileName) {
        if (fileName != null) {
            // The dot is escaped because split takes a regex; a name with no dot is returned
            // whole.
            String[] splits = fileName.split("\\.");
            return splits[0];
        }

        return null;
    }

    public String getPrimaryFilePath() {
        return mPrimaryFilePath;
    }

    public String getSecondaryFilePath() {
        return mSecondaryFilePath;
    }

    protected TimeRange getTimeRange(String timeRangeString) {

        // Splits on a literal bar, e.g. "1.5|8" gives a range from 1.5 s to 8 s; parts past the
        // second are ignored, fewer than two give a zero range ("5|" too, since split drops the
        // trailing empty part), and a null string throws.
        String[] durations = timeRangeString.split("\\|");

        if (durations.length >= 2) {
            double introStartSeconds = Double.parseDouble(durations[0]);
            double introEndSeconds = Double.parseDouble(durations[1]);

            return new TimeRange(new Time(introStartSeconds), new Time(introEndSeconds));
        }

        return TimeRange.zero();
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

    public String getThumbnailName() {
        return mThumbnailName;
    }

    public String getSubPath() {
        return mSubPath;
    }

    // Parser

    public OptionMap getProcessInfo() {

        // Builds a fresh map on each call under the same keys initAttributes reads; ranges are
        // stored as TimeRange objects, which initAttributes accepts directly.
        OptionMap option = new OptionMap();

        putObject(option, mName, MusicParsableKey.NAME);

        // File

        if (mPrimaryFileName != null) {
            putObject(option, mPrimaryFileName, MusicParsableKey.PRIMARY_FILE_NAME);
        }

        if (mSecondaryFileName != null) {
            putObject(option, mSecondaryFileName, MusicParsableKey.SECONDARY_FILE_NAME);
        }

        putObject(option, mPrimaryFilePath, MusicParsableKey.PRIMARY_FILE_PATH);
        putObject(option, mSecondaryFilePath, MusicParsableKey.SECONDARY_FILE_PATH);

        putObject(option, mSubPath, MusicParsableKey.SUB_PATH);

        // Range

        putObject(option, mIntroRange, MusicParsableKey.INTRO_RANGE);
        putObject(option, mLoopRange, MusicParsableKey.LOOP_RANGE);
        putObject(option, mNaturalIntroSeconds, MusicParsableKey.NATURAL_INTRO_SECONDS);
        putObject(option, mNaturalLoopSeconds, MusicParsableKey.NATURAL_LOOP_SECONDS);
        putObject(option, mNaturalTotalSeconds, MusicParsableKey.NATURAL_TOTAL_SECONDS);

        // Etc

        putObject(option, mPremium, MusicParsableKey.PREMIUM);
        putObject(option, mCopyright, MusicParsableKey.COPY_RIGHT);
        putObject(option, mCloud, MusicParsableKey.CLOUD);

        // wave & image

        putObject(option, mIntroWaveFileName, MusicParsableKey.INTRO_WAVE_FILE_NAME);
        putObject(option, mLoopWaveFileName, MusicParsableKey.LOOP_WAVE_FILE_NAME);
        putObject(option, mThumbnailName, MusicParsableKey.THUMBNAIL_NAME);

        return option;
    }

    protected boolean containsKey(OptionMap optionMap, MusicParsableKey key) {
        // All three helpers key the map by the key's toString, so reads and writes use the same
        // string.
        return optionMap.containsKey(key.toString());
    }

    protected Object getObject(OptionMap optionMap, MusicParsableKey key) {
        return optionMap.get(key.toString());
    }

    protected void putObject(OptionMap optionMap, Object object, MusicParsableKey key) {
        optionMap.put(key.toString(), object);
    }

    /**
     * Appends without checking duplicates; getTags returns this same live list, so changes made by
     * callers show here.
     */
    public void addTag(MusicTagItem tagItem) {
        mTags.add(tagItem);
    }

    public List<MusicTagItem> getTags() {
        return mTags;
    }

    @Override
    public String toString() {
        return "MusicPresetItem{" +
                "mName='" + mName + '\'' +
                ", mPrimaryFileName='" + mPrimaryFileName + '\'' +
                ", mSecondaryFileName='" + mSecondaryFileName + '\'' +
                ", mPrimaryFilePath='" + mPrimaryFilePath + '\'' +
                ", mSecondaryFilePath='" + mSecondaryFilePath + '\'' +
                ", mIntroRange=" + mIntroRange +
                ", mLoopRange=" + mLoopRange +
                ", mNaturalIntroSeconds=" + mNaturalIntroSeconds +
                ", mNaturalLoopSeconds=" + mNaturalLoopSeconds +
                ", mNaturalTotalSeconds=" + mNaturalTotalSeconds +
                ", mPremium=" + mPremium +
                ", mNew=" + mNew +
                ", mCopyright=" + mCopyright +
                ", mCloud=" + mCloud +
                ", mTags=" + mTags +
                ", mTagData=" + mTagData +
                '}';
    }

}
