/*
 * Lists the shadow kinds and maps them to and from lowercase strings.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameShadowType {
    SOLID, SOFT;

    // MARK: - Share function

    fun stringValue(): String {
        return when (this) {
            SOLID -> "solid"
            else -> "soft"
        }
    }

    companion object {
        fun from(value: String): MultiTrackFrameShadowType {
            // Unrecognised strings fall back to SOLID, the first kind.
            return when (value) {
                "solid" -> SOLID
                "soft" -> SOFT
                else -> SOLID
            }
        }
    }
}
