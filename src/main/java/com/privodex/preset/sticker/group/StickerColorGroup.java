package com.privodex.preset.sticker.group;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.sticker.item.StickerColorItem;

/**
 * The one global group of sticker colours, keyed by id.
 */
public class StickerColorGroup extends PresetGroup<StickerColorItem> {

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
