/*
 * Base for frame settings, holding an enabled flag plus no-op parse and refresh hooks for
 * subclasses to override.
 */
package com.privodex.av.multitrack.frame

import com.privodex.av.multitrack.ObjectBase
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableInitMap
import com.privodex.lang.ParsableMap

open class MultiTrackFrameItem : ObjectBase, ParsableInitMap {

    open var enabled: Boolean = false

    constructor() : super()

    constructor(item: MultiTrackFrameItem) : this() {
        enabled = item.enabled
    }

    constructor(dataOption: OptionMap) : this() {
        // initParsable is open, so a subclass override runs here before that subclass's own
        // property initializers.
        initParsable(ParsableMap.getMap(dataOption))
    }

    override fun initParsable(parsableMap: ParsableMap) {
        // Do nothing as default.
    }

    open fun refreshEnabled() {
        // Do nothing as default.
    }
}
