/*
 * Keeps the frame history list through HistoryData, reading and committing it under one fixed key
 * so parse() and commit() address the same entry.
 */
package com.privodex.preset.frame.data

import com.privodex.preset.history.HistoryData

class PresetFrameHistoryData(
    tagId: Int,
    tagName: String
) : HistoryData(tagId, tagName) {

    companion object {

        fun key(): String {
            return "frame_history_data_key"
        }

        const val ID = 99997

        fun parse(): PresetFrameHistoryData {
            // When nothing is stored under the key, a new instance with ID and the name HISTORY is
            // returned instead.
            val historyData =
                HistoryData.parse(key(), PresetFrameHistoryData::class.java) as PresetFrameHistoryData?
            return historyData ?: PresetFrameHistoryData(ID, "HISTORY")
        }
    }

    override fun commit() {
        commit(key())
    }

    fun removeLast() {
        // Changes the in-memory list only; call commit() afterward to save it.
        mPresetNames.removeLast()
    }
}
