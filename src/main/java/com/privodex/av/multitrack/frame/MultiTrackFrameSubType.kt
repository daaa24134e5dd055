/*
 * Lists frame sub-types and maps them to and from camel-case strings.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameSubType {
    BASIC, COLOR, COLOR_BLEND, ALPHA_COLOR, MASK;

    // MARK: - Init

    companion object {
        fun init(string: String) : MultiTrackFrameSubType {
            // Unrecognised strings, including "basic", map to BASIC.
            return when (string) {
                "color" -> COLOR
                "colorBlend" -> COLOR_BLEND
                "alphaColor" -> ALPHA_COLOR
                "mask" -> MASK
                else -> BASIC
            }
        }
    }

    // MARK: - Override

    override fun toString(): String {
        // Overriding toString makes interpolation print "colorBlend" rather than COLOR_BLEND,
        // while name and valueOf still use the constant names.
        return when (this) {
            COLOR -> "color"
            COLOR_BLEND -> "colorBlend"
            ALPHA_COLOR -> "alphaColor"
            MASK -> "mask"
            else -> "basic"
        }
    }
}
