/*
 * Keeps a most-recent-first list of up to 100 presets, indexed by name in a map, with names also
 * passed to the parsed history data. Adding an item that is already present removes its old entry
 * first, so it moves to the front instead of appearing twice.
 */
package com.privodex.preset.frame.tag

import com.privodex.lang.OptionMap
import com.privodex.preset.frame.data.PresetFrameHistoryData
import com.privodex.preset.frame.item.PresetFrameItem

class PresetFrameHistoryTag(optionMap: OptionMap) : PresetFrameTag(optionMap) {

    private val presetItemHashMap = HashMap<String, PresetFrameItem>()

    private var historyData: PresetFrameHistoryData? = null

    init {
        // Parsed once at construction; if this yields null, the historyData?. calls below do
        // nothing.
        historyData = PresetFrameHistoryData.parse()
    }

    override fun addPresetName(name: String) {
        super.addPresetName(name)

        historyData?.addPresetName(name)
    }

    override fun addPresetItem(presetItem: PresetFrameItem) {
        if (containsItem(presetItem)) {
            removePresetItem(presetItem)
            presetNames.remove(presetItem.name)
        }

        // Items without a name are dropped entirely, since the map and the name list both key on
        // it.
        if (presetItem.name != null) {

            // History 가 100 개 넘을경우 마지막 제거
            if (presets.size == 100) {
                historyData?.removeLast()
                removePresetItem(presets[99])
            }

            addPresetName(presetItem.name!!)
            presets.add(0, presetItem)
            presetItemHashMap[presetItem.name!!] = presetItem
        }
    }

    fun presets(presets: MutableList<PresetFrameItem>) {
        super.presets = presets

        for (item in presets) {
            if (item != null)
                presetItemHashMap[item.name.toString()] = item
            else
                println("ERROR SET STICKER PRESETS | PRESET IS NULL")
        }
    }

    fun presetNames() : MutableList<String> {
        return presetNames
    }

    fun historyData() : PresetFrameHistoryData? {
        return historyData
    }

    fun removePresetItem(presetItem: PresetFrameItem) {
        for (item in presets) {
            if (item.name.equals(presetItem.name)) {
                presets.remove(item)
                // Stops after the first match; iterating on after remove would throw
                // ConcurrentModificationException.
                break
            }
        }

        presetItemHashMap.remove(presetItem.name)
    }

    fun containsItem(presetItem: PresetFrameItem): Boolean {
        // Membership is by name only, so different items with the same name count as one.
        return presetItemHashMap.containsKey(presetItem.name)
    }

}
