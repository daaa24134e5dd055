/*
 * Builds frame tag data from JSON into one shared tag group: parseData(presetData) first adds
 * built-in NONE, ALL and HISTORY tags, then runs the inherited parse, whose attribute callbacks
 * add one tag per child. Each parsed tag's preset names come from the "frame-tags" entry with a
 * matching "tag-id" in an injected list, and are resolved against the frame data's global group.
 * Every resolved item is also added to the ALL tag, whose presets parseFinalized shuffles. The
 * frame data is held in temporaryPresetData between these steps, so parseData(presetData) must be
 * the entry point.
 */
package com.privodex.preset.frame.parser

import com.privodex.lang.Log
import com.privodex.lang.OptionMap
import com.privodex.preset.PresetAdapter
import com.privodex.preset.PresetItem
import com.privodex.preset.frame.data.PresetFrameData
import com.privodex.preset.frame.data.PresetFrameHistoryData
import com.privodex.preset.frame.data.PresetFrameTagData
import com.privodex.preset.frame.item.PresetFrameItem
import com.privodex.preset.frame.tag.PresetFrameAllTag
import com.privodex.preset.frame.tag.PresetFrameHistoryTag
import com.privodex.preset.frame.tag.PresetFrameTag
import com.privodex.preset.frame.tag.PresetFrameTagGroup
import com.privodex.preset.parser.PresetJsonParser
import java.io.InputStream

class PresetFrameTagJsonParser(optionMap: OptionMap) :
    PresetJsonParser<PresetFrameTagData>(optionMap), PresetAdapter<PresetFrameTagData> {

    /**
     * Holds both the built-in and the parsed tags, and is added to the data as "global_group" only
     * once.
     */
    private val parsingTagGroup: PresetFrameTagGroup = PresetFrameTagGroup()

    /**
     * Left uninitialized if the option is missing or reading it fails; getTagListObject then
     * returns null, so parsed tags get no presets.
     */
    private lateinit var tagList: MutableList<*>
    private lateinit var parsingTag: PresetFrameTag
    /**
     * Set by parseData(presetData) and dereferenced with !! in attachChildAttributes.
     */
    private var temporaryPresetData: PresetFrameData? = null

    init {
        setAdapter(this)
        setDataClass(PresetFrameTagData::class.java)

        // Inject tag list.
        if (optionMap.containsKey("list_input_stream")) {
            try {
                // A value that is not an InputStream, unreadable JSON or a missing "frame-tags"
                // key makes a cast throw; the exception is printed and tagList stays
                // uninitialized.
                val tagListStream = optionMap["list_input_stream"] as InputStream
                val jsonString = getJsonString(tagListStream)
                val tagListMap: Map<String, Any?> = parseJsonString(jsonString)
                tagList = tagListMap["frame-tags"] as MutableList<*>
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    fun parseData(presetData: PresetFrameData): PresetFrameTagData {

        // Set temporary preset data.
        temporaryPresetData = presetData

        val allGlobalGroup = presetData.globalGroup()

        // The built-in tags take index 0, 1 and 2 in the order NONE, ALL, HISTORY.
        val tagOptionNone = OptionMap()
        tagOptionNone.put("id", 100000)
        tagOptionNone.put("index", 0)
        tagOptionNone.put("type", "function")
        tagOptionNone.put("name", "NONE")
        tagOptionNone.put("language-key", "general_none")
        val tag = PresetFrameTag(tagOptionNone)
        this.parsingTagGroup.addItem(tag.name, tag)

        val tagOptionAll = OptionMap()
        tagOptionAll.put("id", 99999)
        tagOptionAll.put("index", 1)
        tagOptionAll.put("type", "theme")
        tagOptionAll.put("name", "ALL")
        tagOptionAll.put("language-key", "general_all")
        // Built as a PresetFrameAllTag so attachChildAttributes can add every resolved preset to
        // it.
        parsingTag = PresetFrameAllTag(tagOptionAll)
        this.parsingTagGroup.addItem(parsingTag.name, parsingTag)

        val historyAttributes = OptionMap()
        historyAttributes.put("id", 99997)
        historyAttributes.put("index", 2)
        historyAttributes.put("type", "theme")
        historyAttributes.put("name", "HISTORY")
        val historyTag: PresetFrameHistoryTag = PresetFrameHistoryTag(historyAttributes)
        this.parsingTagGroup.addItem(historyTag.name, historyTag)

        // Get history data.
        val presetFrameHistoryData: PresetFrameHistoryData? = historyTag.historyData()
        var historyPresetNameList: List<String?>? = null
        if (presetFrameHistoryData != null) {
            historyPresetNameList = presetFrameHistoryData.presetNames
        }

        // Putting history data to history tag.
        if (presetFrameHistoryData != null) {
            // The stored names replace the tag's own only when the list is non-empty; otherwise
            // the existing presetNames are kept.
            if (historyPresetNameList != null && historyPresetNameList.size > 0) {
                historyTag.presetNames = historyPresetNameList as MutableList<String>
            }

            // Resolve the history preset names to items of the global group.
            val presetList: MutableList<PresetFrameItem> = ArrayList()
            // Names missing from the global group, or mapped to a non-frame item, are dropped:
            // history ["a","b"] with only "a" in the group gives presets [a].
            for (name in historyTag.presetNames) {
                val presetItem: PresetItem? = allGlobalGroup.getItem(name)
                if (presetItem is PresetFrameItem) {
                    presetList.add(presetItem)
                }
            }
            historyTag.presets = presetList
        }

        // This calls the base implementation directly, not the no-argument override below.
        return super.parseData()
    }

    override fun parseData(): PresetFrameTagData {
        val presetFrameTagData: PresetFrameTagData = super.parseData()

        // Drops the frame data reference once parsing is done.
        temporaryPresetData = null

        return presetFrameTagData
    }

    override fun attachChildElement(name: String?) {

        super.attachChildElement(name)
    }

    override fun attachChildAttributes(data: PresetFrameTagData, name: String, attributes: OptionMap) {

        // Preset frame tag item.
        parsingTag = PresetFrameTag(attributes)
        this.parsingTagGroup.addItem(parsingTag.name, parsingTag)

        // Tag.
        val tagObject: Map<String?, Any?>? = getTagListObject(parsingTag.id)
        val presetList: MutableList<PresetFrameItem> = mutableListOf()
        val allTag: PresetFrameAllTag? = this.parsingTagGroup.allTag()
        if (tagObject != null) {
            // A matching entry without "preset-names" makes this cast throw.
            val presetNameObject = tagObject["preset-names"] as List<*>
            for (nameObject in presetNameObject) {
                val presetName = nameObject as String

                // Add tags.
                parsingTag.addPresetName(presetName)

                // Set frame presets.

                val presetFrameItem = temporaryPresetData!!.globalGroup().getItem(presetName)
                if (presetFrameItem == null) {
                    // An unknown name is only logged; it stays in the tag's presetNames but gets
                    // no item.
                    Log.a("PRESET NAME: $presetName IS NULL PRESET")
                }
                if (presetFrameItem is PresetFrameItem) {
                    presetList.add(presetFrameItem)
                    allTag?.addPresetItem(presetFrameItem)
                }
            }

            // Add frame presets.
            this.parsingTag.presets = presetList
        }

        // Global group.
        if (data.groups.size <= 0) {
            // Only the first call registers the group, and later tags join it through the same
            // object.
            data.addGroup("global_group", this.parsingTagGroup)
        }
    }

    override fun attachChildElement(data: PresetFrameTagData?, name: String?) {}
    override fun attachChildValue(data: PresetFrameTagData?, name: String?, value: String?) {}
    override fun detachChildElement(data: PresetFrameTagData?, name: String?) {}

    override fun parseFinalized() {

        // Dynamic preset suffled.
        val allTag = this.parsingTagGroup.allTag()
        // Skipped when the group has no ALL tag.
        allTag?.presetShuffled()
    }

    fun getTagListObject(identifier: Int): Map<String?, Any?>? {
        var returnTagObject: Map<String?, Any?>? = null
        // No list was loaded, so no tag has an entry.
        if (!this::tagList.isInitialized) return null
        for (i in this.tagList.indices) {
            // Entries that are not maps are skipped, and the first entry whose "tag-id" matches
            // wins: with two entries for id 5, the earlier one is returned.
            val tagObject = tagList[i] as? Map<String?, Any?>
            if (tagObject != null) {
                // A "tag-id" value that is not an Int makes this cast throw.
                val tagIdObject = tagObject["tag-id"] as Int?
                if (tagIdObject != null) {
                    if (identifier == tagIdObject) {
                        returnTagObject = tagObject
                        break
                    }
                }
            }
        }

        return returnTagObject
    }
}
