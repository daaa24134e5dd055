package com.privodex.preset.sticker.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.group.StickerPresetGroup;

public class StickerPresetData extends PresetData<StickerPresetGroup> {

    public static final String KEY = "StickerPresetData";

    private static StickerPresetData sharedData;

    /**
     * Fetched from PresetStore under KEY on first call and cached.
     */
    public static final StickerPresetData data() {
        if (sharedData == null) {
            sharedData = (StickerPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    /**
     * Every item sits in the one group the parser adds first.
     */
    public StickerPresetGroup getGlobalGroup() {
        return getGroups().get(0);
    }
}
