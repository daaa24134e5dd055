/*
 * Extends the frame item with a 3D transform and a list of animation key frames, both taken from
 * the source by the copy constructor.
 */
package com.privodex.av.multitrack.frame

import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.lang.transform.Transform3DAnimation

open class MultiTrackFrameTransformItem : MultiTrackFrameItem {

    open var transform3D: Transform3D = Transform3D.identity()

    @Suppress("OPT_IN_USAGE")
    open var keyFrames: MutableList<Transform3DAnimation> = mutableListOf()

    // MARK: - Init

    constructor() : super()

    @Suppress("OPT_IN_USAGE")
    constructor(transformItem: MultiTrackFrameTransformItem) : super(transformItem) {
        transform3D = Transform3D(transformItem.transform3D)
        // toMutableList makes a new list, so adding or removing key frames on one item leaves the
        // other alone, but the animation objects themselves are shared.
        keyFrames = transformItem.keyFrames.toMutableList()
    }

    constructor(dataOption: OptionMap) : super() {
        initParsable(ParsableMap.getMap(dataOption))
    }

    override fun initParsable(parsableMap: ParsableMap) {
        // Do nothing as default.
    }
}
