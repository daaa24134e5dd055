/*
 * Builds a music tag from an attribute map and keeps that tag's presets in insertion order, with a
 * name index in mPresetItemHashMap. Every added name is also passed to the MusicHistoryData loaded
 * at construction. Re-adding a preset that is already present moves it to the end of mPresets and
 * mPresetNames, and MusicTagItem.getPresets reverses that order for a history tag, so the newest
 * comes first.
 */
package com.privodex.preset.music.tag;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.music.data.MusicHistoryData;
import com.privodex.preset.music.preset.MusicPresetItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicTagHistoryItem extends MusicTagItem {

    /**
     * Name-keyed index over mPresets that containsItem relies on, so every change to mPresets made
     * here also updates this map.
     */
    protected HashMap<String, MusicPresetItem> mPresetItemHashMap = new HashMap<String, MusicPresetItem>();

    protected MusicHistoryData mHistoryData;

    public MusicTagHistoryItem(OptionMap attributeMap) {
        super(attributeMap);
        // May be null; addPresetName here and MusicTagParser both check for that before using it.
        this.mHistoryData = MusicHistoryData.parse();
    }

    @Override
    public void addPresetName(String presetName) {
        super.addPresetName(presetName);
        if (this.mHistoryData != null) {
            this.mHistoryData.addPresetName(presetName);
        }
    }

    public void addPresetItem(MusicPresetItem item) {
        // For a duplicate, the old entry is dropped from the list, the map and the names first, so
        // the preset appears once, at the end; mPresetNames.remove drops only the first equal
        // name.
        if (containsItem(item)) {
            removePresetItem(item);
            this.mPresetNames.remove(item.getName());
        }
        addPresetName(item.getName());
        this.mPresets.add(item);
        this.mPresetItemHashMap.put(item.getName(), item);
    }

    @Override
    public void setPresets(List<MusicPresetItem> presets) {
        super.setPresets(presets);
        for(MusicPresetItem item : presets) {
            if(item != null) {
                // Null entries still reach mPresets through super.setPresets; only this map skips
                // them.
                this.mPresetItemHashMap.put(item.getName(), item);
            } else {
                Log.logInfo("ERROR SET MUSIC PRESETS | PRESET IS NULL");
            }
        }
    }

    public void setPresetNames(ArrayList<String> presetNames) {
        this.mPresetNames = presetNames;
    }

    public List<String> getPresetNames() {
        return this.mPresetNames;
    }

    public MusicHistoryData getHistoryData() {
        return this.mHistoryData;
    }

    public void removePresetItem(MusicPresetItem item){
        for(MusicPresetItem preset : this.mPresets) {
            if(preset.getName().equals(item.getName())) {
                // The break ends the for-each right after the removal, so its iterator is not used
                // again; only the first preset with a matching name is removed.
                this.mPresets.remove(preset);
                break;
            }
        }
        this.mPresetItemHashMap.remove(item.getName());
    }

    public boolean containsItem(MusicPresetItem item) {
        return this.mPresetItemHashMap.containsKey(item.getName());
    }
}
