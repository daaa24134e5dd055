/*
 * Lists the feather shapes and converts them to and from the lowercase strings used in the feather
 * element.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameFeatherType {
    CIRCLE,
    NORMAL_SQUARE,
    ROUND_SQUARE,
    ;

    // MARK: - Share function

    fun stringValue(): String {
        return when {
            this == CIRCLE -> "circle"
            this == NORMAL_SQUARE -> "normal_square"
            else -> "round_square"
        }
    }

    companion object {
        fun fromString(value: String): MultiTrackFrameFeatherType {
            // Any string other than the two listed yields ROUND_SQUARE.
            return when {
                value == "circle" -> CIRCLE
                value == "normal_square" -> NORMAL_SQUARE
                else -> ROUND_SQUARE
            }
        }
    }
}
