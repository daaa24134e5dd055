package com.privodex.preset.sticker.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.sticker.group.StickerAnimationGroup;

public class StickerAnimationData extends PresetData<StickerAnimationGroup> {

    public static final String KEY = "StickerAnimationData";

    private static StickerAnimationData sharedData;

    /**
     * Fetched from PresetStore under KEY on first call and cached.
     */
    public static final StickerAnimationData data() {
        if (sharedData == null) {
            sharedData = (StickerAnimationData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    /**
     * Every item sits in the one group the parser adds first.
     */
    public StickerAnimationGroup getGlobalGroup() {
        return getGroups().get(0);
    }
}
