/*
 * A history tag that keeps its presets in use order and copies each added name into a persisted
 * StickerHistoryData. A name-keyed map shadows mPresets, so containsItem avoids a list scan.
 * addPresetItem moves a known preset to the end instead of duplicating it.
 */
package com.privodex.preset.sticker.item;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.sticker.data.StickerHistoryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerTagHistoryItem extends StickerTagItem {

    HashMap<String, StickerPresetItem> mPresetItemHashMap = new HashMap<>();
    StickerHistoryData mHistoryData;

    public StickerTagHistoryItem(OptionMap optionMap) {
        super(optionMap);

        // This runs after super returns, so any addPresetName call made during the superclass
        // constructor sees null and skips the history record.
        mHistoryData = StickerHistoryData.parse();
    }

    @Override
    public void addPresetName(String presetName) {
        super.addPresetName(presetName);

        if (mHistoryData != null) {
            mHistoryData.addPresetName(presetName);
        }
    }

    public void addPresetItem(StickerPresetItem presetItem) {
        // Re-adding a known preset first removes it from the list, the map and the names, so it
        // appears once, at the end. Adding A, B, then A gives B, A.
        if (containsItem(presetItem)) {
            removePresetItem(presetItem);
            mPresetNames.remove(presetItem.getName());
        }

        addPresetName(presetItem.getName());
        mPresets.add(presetItem);

        mPresetItemHashMap.put(presetItem.getName(), presetItem);
    }

    @Override
    public void setPresets(List<StickerPresetItem> presets) {
        super.setPresets(presets);

        // Null entries are logged and kept out of the map; the superclass has already received the
        // whole list.
        for (StickerPresetItem presetItem : presets) {
            if (presetItem != null) {
                mPresetItemHashMap.put(presetItem.getName(), presetItem);
            } else {
                Log.logInfo("ERROR SET STICKER PRESETS | PRESET IS NULL");
            }
        }
    }

    @Override
    public ArrayList<String> getPresetNames() {
        return mPresetNames;
    }

    public StickerHistoryData getHistoryData() { return mHistoryData; }

    public void removePresetItem(StickerPresetItem presetItem) {

        for (StickerPresetItem stickerPresetItem : mPresets) {

            if (stickerPresetItem.getName().equals(presetItem.getName())) {
                // The break is required, because removing from mPresets inside the for-each would
                // make the next iteration throw ConcurrentModificationException. Only the first
                // name match is removed, and mPresetNames is left for the caller to update.
                mPresets.remove(stickerPresetItem);
                break;
            }
        }

        mPresetItemHashMap.remove(presetItem.getName());
    }

    public boolean containsItem(StickerPresetItem presetItem) {
        return mPresetItemHashMap.containsKey(presetItem.getName());
    }

}
