/*
 * Names the two ways NinePatchDrawable fills its edges and converts each to and from an int or a
 * string.
 */
package com.privodex.ui.drawable

enum class NinePatchType {
    TILE, STRETCH;

    fun asInt(): Int {
        return when(this) {
            STRETCH -> 1
            else -> 0
        }
    }

    companion object {

        /**
         * Only the exact lowercase "stretch" gives STRETCH; any other string gives TILE.
         */
        fun init(string: String): NinePatchType {
            return when(string) {
                "stretch" -> NinePatchType.STRETCH
                else -> NinePatchType.TILE
            }
        }

        /**
         * Inverse of asInt; unknown numbers fall back to TILE.
         */
        fun init(int: Int): NinePatchType {
            return when(int) {
                1 -> NinePatchType.STRETCH
                else -> NinePatchType.TILE
            }
        }
    }

}
