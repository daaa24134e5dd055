package com.privodex.preset.frame.tag

import com.privodex.lang.OptionMap
import com.privodex.preset.PresetGroup

/**
 * The one global group of frame tags: NONE, ALL and HISTORY, then the parsed tags, keyed by name.
 */
class PresetFrameTagGroup : PresetGroup<PresetFrameTag>() {

    override fun initAttributes(attributes: OptionMap?) {
    }

    override fun isObtained(): Boolean {
        return true
    }

    override fun isUpdatingChecked(): Boolean {
        return true
    }

    /**
     * The ALL tag, which collects every preset; null before the parser adds it.
     */
    fun allTag(): PresetFrameAllTag? {
        return items.firstOrNull { it is PresetFrameAllTag } as PresetFrameAllTag?
    }
}
