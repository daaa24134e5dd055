/*
 * Sorts each added preset into a free or premium list as well as the base list, and builds a
 * display order on demand. presetShuffled puts 8 randomly picked free presets first, followed by a
 * shuffle of the other free presets and all premium ones. naturalPresets returns that order, so it
 * is empty until presetShuffled runs.
 */
package com.privodex.preset.frame.tag

import com.privodex.lang.OptionMap
import com.privodex.preset.frame.item.PresetFrameItem

class PresetFrameAllTag(optionMap: OptionMap) : PresetFrameTag(optionMap) {

    /**
     * Holds the last presetShuffled result; presets added later don't appear here until the next
     * shuffle.
     */
    var nowPresets: List<PresetFrameItem> = mutableListOf()

    var freePresets = mutableListOf<PresetFrameItem>()
    var premiumPresets = mutableListOf<PresetFrameItem>()

    override fun addPresetItem(preset: PresetFrameItem) {
        when (preset.isPremium) {
            true -> {
                premiumPresets.add(preset)
            }

            false -> {
                freePresets.add(preset)
            }
        }

        super.addPresetItem(preset)
    }

    override fun naturalPresets(): List<PresetFrameItem> {
        return nowPresets
    }

    fun presetShuffled() {
        // The first 8 shuffled free presets stay in front; the rest are mixed with the premium ones
        val shuffledPresets = freePresets.shuffled()
        // Throws if there are fewer than 8 free presets. With 20 free and 5 premium, 8 stay in
        // front and 12 + 5 = 17 are shuffled behind them, 25 in all.
        val staticPresets = shuffledPresets.subList(0, 8)
        val rollingFreePresets = shuffledPresets.subList(8, shuffledPresets.size)
        val rollingPresets = mutableListOf<PresetFrameItem>()

        rollingPresets.addAll(rollingFreePresets)
        rollingPresets.addAll(premiumPresets)
        val shuffledRollingPresets = rollingPresets.shuffled() as MutableList<PresetFrameItem>

        val combinedPresets = mutableListOf<PresetFrameItem>()
        combinedPresets.addAll(staticPresets)
        combinedPresets.addAll(shuffledRollingPresets)

        nowPresets = combinedPresets
    }

}
