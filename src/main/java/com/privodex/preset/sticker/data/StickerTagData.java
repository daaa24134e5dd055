package com.privodex.preset.sticker.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.group.StickerTagGroup;

public class StickerTagData extends PresetData<StickerTagGroup> {

    public static final String KEY = "StickerTagData";

    private static StickerTagData sharedData;

    /**
     * Fetched from PresetStore under KEY on first call and cached.
     */
    public static final StickerTagData data() {
        if (sharedData == null) {
            sharedData = (StickerTagData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    /**
     * Every item sits in the one group the parser adds first.
     */
    public StickerTagGroup getGlobalGroup() {
        return getGroups().get(0);
    }
}
