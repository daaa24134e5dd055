package com.privodex.preset.animation;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

/**
 * One named list of animation presets; the name comes from the JSON list it was read from.
 */
public class AnimationPresetGroup extends PresetGroup<AnimationPresetItem> {

    protected String mName;

    @Override
    public void initAttributes(OptionMap attributes) {
        mName = attributes.getString("name");
    }

    public String getName() {
        return mName;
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
