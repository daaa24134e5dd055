package com.privodex.preset.sticker.group;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.sticker.item.StickerPresetItem;

/**
 * The one global group of sticker presets, keyed by preset name.
 */
public class StickerPresetGroup extends PresetGroup<StickerPresetItem> {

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
