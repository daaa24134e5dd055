/*
 * Base preset group holding an ordered item list, a name list and a thumbnail name, all reset when
 * attributes are initialized. Subclasses override the add methods and naturalPresets to change
 * storage and display order.
 */
package com.privodex.preset.frame.tag

import com.privodex.lang.OptionMap
import com.privodex.preset.PresetTagItem
import com.privodex.preset.frame.item.PresetFrameItem

open class PresetFrameTag(optionMap: OptionMap) : PresetTagItem(optionMap) {

    /**
     * lateinit fields are set in initAttributes; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presets: MutableList<PresetFrameItem>
    lateinit var presetNames: MutableList<String>
    lateinit var thumbnailName: String

    override fun initAttributes(attributes: OptionMap) {

        // Assigned before super.initAttributes, so anything that call triggers already sees empty
        // lists.
        presets = mutableListOf()
        presetNames = mutableListOf()
        thumbnailName = ""

        super.initAttributes(attributes)
    }

    open fun addPresetName(presetName: String) {
        presetNames.add(presetName)
    }

    open fun addPresetItem(preset: PresetFrameItem) {
        presets.add(preset)
    }

    open fun naturalPresets(): List<PresetFrameItem> {
        return presets
    }

    open fun isHistory(): Boolean {
        // A tag is recognised as history or none purely by its name string.
        return name == "HISTORY"
    }

    open fun isNone(): Boolean {
        return name == "NONE"
    }

    fun debugLog() {
        println("JBTEST ==============================")
        println("JBTEST NAME: $name ID: $id TYPE: $mType INDEX: $mIndex")
        println("JBTEST PRESET NAMES COUNT: ${presetNames.size}")
    }

}
