package com.privodex.preset.music.tag;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

/**
 * The one global group of music tags: HISTORY by id, the parsed tags by name.
 */
public class MusicTagGroup extends PresetGroup<MusicTagItem> {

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
