/*
 * Parses preset frame data from JSON through the inherited parser, turning each child's attributes
 * into a frame item in one shared group, which is registered as "global_group" on the data the
 * first time. When the options carry a "tag" entry, a second parser then builds tag data from the
 * finished frame data. Call parseData before storePresetData, which puts the frame data and any
 * parsed tag data into the shared PresetStore.
 */
package com.privodex.preset.frame.parser

import com.privodex.lang.OptionMap
import com.privodex.preset.PresetAdapter
import com.privodex.preset.PresetStore
import com.privodex.preset.frame.data.PresetFrameData
import com.privodex.preset.frame.data.PresetFrameTagData
import com.privodex.preset.frame.group.PresetFrameGroup
import com.privodex.preset.frame.item.PresetFrameItem
import com.privodex.preset.parser.PresetJsonParser

class PresetFrameJsonParser(optionMap: OptionMap) :
    PresetJsonParser<PresetFrameData>(optionMap), PresetAdapter<PresetFrameData> {

    /**
     * Stays null if there is no "tag" option or building the tag parser threw, and then tag
     * parsing and storing the tag data are both skipped.
     */
    private var tagJsonParser: PresetFrameTagJsonParser? = null

    var parsingData: PresetFrameData = PresetFrameData()
    /**
     * One group collects the items from every attributes callback.
     */
    var parsingGroup: PresetFrameGroup = PresetFrameGroup()
    /**
     * Assigned only when a tag parser exists, which is why storePresetData checks isInitialized.
     */
    lateinit var parsingTagData: PresetFrameTagData

    init {
        setAdapter(this)

        setDataClass(PresetFrameData::class.java)

        // Create tag json parser.
        if (optionMap.containsKey("tag")) {
            // A "tag" value that is not an OptionMap fails the cast; the exception is printed and
            // tagJsonParser stays null.
            try {
                tagJsonParser =
                    PresetFrameTagJsonParser(optionMap["tag"] as OptionMap)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    override fun parseData(): PresetFrameData {

        // Frame parsing must finish first, because the tag parser looks up its presets in this
        // data's global group.
        parsingData = super.parseData()

        tagJsonParser?.let {
            parsingTagData = it.parseData(parsingData)
        }

        return parsingData
    }

    override fun attachChildAttributes(data: PresetFrameData?, name: String?, attributes: OptionMap?) {

        // Preset frame item.
        val presetFrameItem = PresetFrameItem(attributes)
        // Each item keeps a link to its group and is keyed by its name.
        presetFrameItem.group = this.parsingGroup
        this.parsingGroup.addItem(presetFrameItem.name, presetFrameItem)

        // Global group.
        if (data != null && data.groups.size <= 0) {
            // Added only while the data has no groups; later items still show up through the same
            // group object.
            data.addGroup("global_group", this.parsingGroup)
        }
    }

    override fun attachChildElement(data: PresetFrameData, name: String) {}
    override fun attachChildValue(data: PresetFrameData?, name: String?, value: String?) {}
    override fun detachChildElement(data: PresetFrameData?, name: String?) {}

    fun storePresetData() {
        PresetStore.store().putData("PresetFrameData", this.parsingData)
        if (this::parsingTagData.isInitialized) {
            PresetStore.store().putData("frame-tag-data", this.parsingTagData)
        }
    }
}
