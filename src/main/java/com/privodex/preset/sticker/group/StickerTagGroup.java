package com.privodex.preset.sticker.group;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.sticker.item.StickerTagItem;

/**
 * The one global group of sticker tags: ALL and HISTORY by id, the parsed tags by name.
 */
public class StickerTagGroup extends PresetGroup<StickerTagItem> {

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
