/*
 * Lists the stroke kinds and maps them to and from lowercase strings.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameStrokeType {
    LINE, DASH;

    // MARK: - Share function

    fun stringValue(): String {
        return when (this) {
            LINE -> "line"
            else -> "dash"
        }
    }

    companion object {
        fun from(value: String): MultiTrackFrameStrokeType {
            // Unrecognised strings fall back to LINE, the first kind.
            return when (value) {
                "line" -> LINE
                "dash" -> DASH
                else -> LINE
            }
        }
    }
}
