/*
 * Group type for sticker animations: it takes no attributes from the parser and answers true to
 * both isObtained and isUpdatingChecked.
 */
package com.privodex.preset.sticker.group;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.sticker.item.StickerAnimationItem;

/**
 * The one global group of sticker animations, keyed by id.
 */
public class StickerAnimationGroup extends PresetGroup<StickerAnimationItem> {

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
