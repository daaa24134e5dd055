/*
 * Holds the setting presets as SettingPresetGroups and hands out the single instance that
 * PresetStore keeps under KEY.
 */
package com.privodex.preset.setting;

import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

public class SettingPresetData extends PresetData<SettingPresetGroup> {

    public static final String KEY = "SettingPresetData";

    private static SettingPresetData sharedData;

    /**
     * Fetched from PresetStore under KEY on first call and cached.
     */
    public static final SettingPresetData data() {
        // The cache is set only when the store returns an object; a null result is fetched again
        // on the next call.
        if (sharedData == null) {
            sharedData = (SettingPresetData) PresetStore.store().getData(KEY);
        }
        return sharedData;
    }
}
