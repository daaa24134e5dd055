/*
 * Lazily loads frame tag data from PresetStore under KEY, caches it in a volatile field, and
 * treats the first tag group as global.
 */
package com.privodex.preset.frame.data

import com.privodex.preset.PresetData
import com.privodex.preset.PresetStore
import com.privodex.preset.frame.tag.PresetFrameTagGroup

class PresetFrameTagData : PresetData<PresetFrameTagGroup>() {

    companion object {

        const val KEY: String = "frame-tag-data"

        @Volatile
        private var staticData: PresetFrameTagData? = null

        @JvmStatic
        fun key(): String {
            return KEY
        }

        @JvmStatic
        fun data(): PresetFrameTagData? {
            if (staticData == null) {
                PresetStore.store().getData(KEY)?.let {
                    val data = it as? PresetFrameTagData
                    // Only a value of the right type is cached; otherwise the cache stays null and
                    // the store is asked again on the next call.
                    data?.let { staticData = data }
                }
            }
            return staticData
        }
    }

    fun globalGroup(): PresetFrameTagGroup? {
        return groups[0]
    }
}
