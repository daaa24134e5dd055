/*
 * Stores a tag id, a tag name and an ordered list of preset names, and saves them as one Gson JSON
 * string in the app's default SharedPreferences. parse reads the JSON from a key and rebuilds the
 * object. commit writes the whole object back, under getKey() unless another key is given.
 * addPresetName moves a name to the end of the list, so the last entry is always the newest, and
 * then saves at once.
 */
package com.privodex.preset.history;

import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.privodex.GlobalPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryData {

    protected int mTagId;
    protected String mTagName;
    protected List<String> mPresetNames;

    public static String getKey() {
        return "history_data_key";
    }

    /**
     * Returns null when the key holds no value or when any exception occurs. A modelClass that is
     * not HistoryData or a subclass fails the cast, and that exception is caught too, so the
     * result is also null.
     */
    public static <T> HistoryData parse(String key, Class<T> modelClass) {
        HistoryData values = null;
        try {
            String json = GlobalPreferences.getDefaultPreferences().getString(key, null);
            if (json != null) {
                GsonBuilder builder = new GsonBuilder();
                values = (HistoryData) builder.create().fromJson(json, modelClass);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public HistoryData() {
        mTagId = -1;
        mTagName = "";
        mPresetNames = new ArrayList<>();
    }

    public HistoryData(int mTagId, String mTagName) {
        this.mTagId = mTagId;
        this.mTagName = mTagName;
        this.mPresetNames = new ArrayList<>();
    }

    public HistoryData(int mTagId, String mTagName, List<String> mPresetNames) {
        this.mTagId = mTagId;
        this.mTagName = mTagName;
        // The caller's list is stored by reference, so changes made through it later show up in
        // this object.
        this.mPresetNames = mPresetNames;
    }

    public void commit() {
        commit(getKey());
    }

    public void commit(String key) {
        try {
            GsonBuilder builder = new GsonBuilder();
            String stringDataArray = builder.create().toJson(this);
            SharedPreferences.Editor editor = GlobalPreferences.getDefaultPreferences().edit();
            editor.putString(key, stringDataArray);
            // apply() writes in the background and reports no failure to the caller.
            editor.apply();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPresetName(String presetName) {
        // Removing an earlier copy first keeps each name once, e.g. [a, b, c] plus "a" becomes [b,
        // c, a].
        int lastIndex = getIndexFromName(presetName);
        if ( lastIndex >= 0 ) {
            mPresetNames.remove(lastIndex);
        }
        mPresetNames.add(presetName);
        // Always saves under the default key, even if this object was parsed from a different key.
        commit();
    }

    public int getIndexFromName(String presetName) {
        if ( mPresetNames != null && mPresetNames.size() > 0 ) {
            // Scans from the end, so it returns the last matching index; null entries are skipped,
            // and a null or empty list gives -1.
            for (int i = mPresetNames.size() - 1; i >= 0; i--) {
                String item = mPresetNames.get(i);
                if ( Objects.nonNull(item) && item.equals(presetName) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setTagId(int mTagId) {
        this.mTagId = mTagId;
    }

    public void setTagName(String mTagName) {
        this.mTagName = mTagName;
    }

    public void setPresetNames(List<String> mPresetNames) {
        this.mPresetNames = mPresetNames;
    }

    public int getTagId() {
        return mTagId;
    }

    public String getTagName() {
        return mTagName;
    }

    public List<String> getPresetNames() {
        return mPresetNames;
    }
}
