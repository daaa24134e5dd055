package com.privodex.preset.music.preset;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

/**
 * The one global group of music presets, keyed by preset name.
 */
public class MusicPresetGroup extends PresetGroup<MusicPresetItem> {

    @Override
    public void initAttributes(OptionMap attributes) {

    }

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return true;
    }
}
