package com.privodex.preset.frame.group

import com.privodex.lang.OptionMap
import com.privodex.preset.PresetGroup
import com.privodex.preset.frame.item.PresetFrameItem

/**
 * The one global group of frame presets, keyed by preset name.
 */
class PresetFrameGroup : PresetGroup<PresetFrameItem>() {

    override fun initAttributes(attributes: OptionMap?) {
    }

    override fun isObtained(): Boolean {
        return true
    }

    override fun isUpdatingChecked(): Boolean {
        return true
    }
}
