package com.privodex.preset.music.data;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;
import com.privodex.preset.music.preset.MusicPresetGroup;

public class MusicPresetData extends PresetData<MusicPresetGroup> {

    public static final String KEY = "MusicPresetData";

    private static MusicPresetData sharedData;

    /**
     * Fetched from PresetStore under KEY on first call and cached.
     */
    public static final MusicPresetData data() {
        if (sharedData == null) {
            sharedData = (MusicPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }

    /**
     * Every item sits in the one group the parser adds first.
     */
    public MusicPresetGroup getGlobalGroup() {
        return getGroups().get(0);
    }
}
