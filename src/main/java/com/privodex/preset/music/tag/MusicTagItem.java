/*
 * Describes one music tag read from an attribute map: its id, index, type, name, language key and
 * the resource names derived from its thumbnail, plus the presets and preset names that the parser
 * attaches. MusicTagParser fills the tag through setPresets and addPresetName. getPresets hands
 * out a copy, reversed when the tag's name is History in any letter case.
 */
package com.privodex.preset.music.tag;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetTagItem;
import com.privodex.preset.music.preset.MusicPresetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicTagItem extends PresetTagItem {

    public static int ALL_TAG_ID = 20201001;
    public static int HISTORY_TAG_ID = 20201013;

    protected List<MusicPresetItem> mPresets;
    protected String mThumbnailName;

    /**
     * Names in the order they were added, which can include names that have no matching preset.
     */
    protected ArrayList<String> mPresetNames = new ArrayList<String>();

    public MusicTagItem(OptionMap attributeMap) {
        super(attributeMap);
        this.initAttributes(attributeMap);
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public void initAttributes(OptionMap attributeMap) {
        // Each key is optional, so a missing key leaves whatever value the field already held.
        if(attributeMap.containsKey("id")) {
            this.mId = (int) attributeMap.get("id");
        }
        if (attributeMap.containsKey("index")) {
            this.mIndex = (int) attributeMap.get("index");
        }
        if (attributeMap.containsKey("type")) {
            Type type = Type.fromString((String) attributeMap.get("type"));
            this.mType = type;
        }
        if (attributeMap.containsKey("name")) {
            this.mName = (String) attributeMap.get("name");
        }
        if (attributeMap.containsKey("language-key")) {
            this.mLanguageKey = (String) attributeMap.get("language-key");
        }
        if (attributeMap.containsKey("thumbnail")) {
            this.mThumbnailName = (String) attributeMap.get("thumbnail");
            // Theme tags get separate normal and selected images, e.g. thumbnail "star" gives
            // "star_off" and "star_on"; other types use the thumbnail name for both.
            if (this.mType == Type.THEME) {
                this.mNormalResourceName = String.format("%s_%s", this.mThumbnailName, "off");
                this.mSelectedResourceName = String.format("%s_%s", this.mThumbnailName,"on");
            } else {
                this.mNormalResourceName = this.mSelectedResourceName = this.mThumbnailName;
            }
        }
    }

    public void setPresets(List<MusicPresetItem> presets) {
        this.mPresets = presets;
    }

    public List<MusicPresetItem> getPresets() {
        // Requires setPresets to have run first. Returns a new list, so reversing it or edits by
        // callers leave mPresets untouched; for the history tag the reversal puts the most
        // recently added preset first.
        List<MusicPresetItem> presets = new ArrayList<>();
        presets.addAll(this.mPresets);
        if(isTagHistory()) {
            Collections.reverse(presets);
        }
        return presets;
    }

    public boolean isTagAll() {
        return getName().equalsIgnoreCase("All");
    }

    public boolean isTagHistory() {
        // Case-insensitive, so the parser's tag named HISTORY matches.
        return getName().equalsIgnoreCase("History");
    }

    public String getThumbnailName() {
        return this.mThumbnailName;
    }

    public void addPresetName(String presetName) {
        this.mPresetNames.add(presetName);
    }

    @Override
    public String getName() {
        return mName;
    }

    public void debugLog() {
        Log.d("JBTEST", "==============================");
        Log.d("JBTEST","NAME: " + mName + " ID: " + this.mId + " TYPE: " + this.mType + " INDEX: " + this.mIndex);
        Log.d("JBTEST", "PRESET NAMES COUNT: " + this.mPresetNames.size());
    }
}
