/*
 * Maps the color_type preset attribute to a color mode; only exact lowercase "color", "hue" or
 * "feather" select a mode, and anything else gives NONE.
 */
package com.privodex.preset.frame.item

enum class PresetFrameColorType {
    NONE, COLOR, HUE, FEATHER;

    companion object {
        fun from(value: String): PresetFrameColorType {
            return when (value) {
                "color" -> COLOR
                "hue" -> HUE
                "feather" -> FEATHER
                else -> NONE
            }
        }
    }
}
