/*
 * Holds a feather setting for a multi-track frame: a shape type and a strength, with enabled
 * derived from strength being positive. Instances come from defaults, a copy, or a parsed option
 * map, and parsableDescription writes both values back as an XML-like element.
 */
package com.privodex.av.multitrack.frame

import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap

class MultiTrackFrameFeather : MultiTrackFrameItem, Cloneable {

    var strength: Float = 0f
        set(value) {
            field = value
            // Keeps enabled in step, so any strength above 0 enables the feather and 0 or below
            // disables it.
            refreshEnabled()
        }

    var type: MultiTrackFrameFeatherType = MultiTrackFrameFeatherType.CIRCLE

    // MARK: - Init

    constructor(): super()

    constructor(feather: MultiTrackFrameFeather): super(feather) {
        strength = feather.strength
        type = feather.type
    }

    constructor(dataOption: OptionMap): super() {
        initParsable(ParsableMap.getMap(dataOption))
    }

    // MARK: - Override

    override fun initParsable(parsableMap: ParsableMap) {
        if (parsableMap.containsKey("type")) {
            (parsableMap["type"] as? String)?.let {
                type = MultiTrackFrameFeatherType.fromString(it)
            }
        }

        if (parsableMap.containsKey("strength")) {
            (parsableMap["strength"] as? String)?.let {
                // A non-numeric string throws NumberFormatException.
                strength = it.toFloat()
            }
        }
        refreshEnabled()
    }

    override fun refreshEnabled() {
        enabled = strength > 0
    }

    public override fun clone(): Any = MultiTrackFrameFeather(this)

    fun parsableDescription(): String {
        return "<feather type='${type.stringValue()}' strength='${strength}' />"
    }
}
