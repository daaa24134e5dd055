package com.privodex.preset.sticker.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.group.StickerColorGroup;

public class StickerColorData extends PresetData<StickerColorGroup> {

    public static final String KEY = "StickerColorData";

    private static StickerColorData sharedData;

    /**
     * Fetched from PresetStore under KEY on first call and cached.
     */
    public static final StickerColorData data() {
        if (sharedData == null) {
            sharedData = (StickerColorData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    /**
     * Every item sits in the one group the parser adds first.
     */
    public StickerColorGroup getGlobalGroup() {
        return getGroups().get(0);
    }
}
