/*
 * Names whether a multitrack frame acts as a frame, a mask or neither, and converts it to and from
 * the lowercase strings "frame", "mask" and "none".
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameType {

    NONE,

    FRAME,
    MASK;

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other string, including "none", yields
         * NONE.
         */
        fun init(string: String): MultiTrackFrameType {
            return when (string) {
                "frame" -> FRAME
                "mask" -> MASK
                else -> NONE
            }
        }
    }

    override fun toString(): String {
        var data = "none"
        when (this) {
            FRAME -> {
                data = "frame"
            }

            MASK -> {
                data = "mask"
            }

            else -> {}
        }
        return data
    }

    fun isFrame(): Boolean {
        return this === FRAME
    }

    fun isMask(): Boolean {
        return this === MASK
    }
}
