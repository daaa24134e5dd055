/*
 * Lazily loads frame preset data from PresetStore under KEY, caches it in a volatile field, and
 * treats the first group as the global one.
 */
package com.privodex.preset.frame.data

import com.privodex.preset.PresetData
import com.privodex.preset.PresetStore
import com.privodex.preset.frame.group.PresetFrameGroup

class PresetFrameData : PresetData<PresetFrameGroup>() {

    companion object {

        const val KEY = "PresetFrameData"

        @Volatile
        private var staticData: PresetFrameData? = null

        @JvmStatic
        fun key(): String {
            return KEY
        }

        @JvmStatic
        fun data(): PresetFrameData? {
            if (staticData == null) {
                PresetStore.store()
                    .getData(KEY)
                    ?.let {
                        // A stored value of another type leaves the cache null, so the next call
                        // queries the store again.
                        staticData = it as? PresetFrameData
                    }
            }
            return staticData
        }
    }

    fun globalGroup(): PresetFrameGroup {
        return groups.first()
    }
}
