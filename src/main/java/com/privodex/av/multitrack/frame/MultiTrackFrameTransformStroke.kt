/*
 * Holds a frame's stroke settings (width, a solid color or a named pattern with a rotation, type,
 * preset type and tag), fills them from a parsed option map, and writes them back as a <stroke>
 * element wrapping a <transform> child. The color and pattern setters are coupled: assigning color
 * clears patternName through its setter, and the patternName setter moves degree. Every place that
 * sets several of these fields therefore orders the assignments so they end with the intended
 * values. The stroke counts as enabled only while lineWidth is above zero.
 */
package com.privodex.av.multitrack.frame

import com.privodex.av.multitrack.data.Data
import com.privodex.gl.model.GLColorComponents
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.preset.color.ColorPresetItem

class MultiTrackFrameTransformStroke : MultiTrackFrameTransformItem, Cloneable {

    var lineWidth: Double = 0.0
        set(value) {
            field = value
            refreshEnabled()
        }

    // Setting the same pattern again rotates it by 45 degrees; a new pattern resets the rotation.
    var patternName: String? = null
        set(value) {
            // The check uses the old value. Repeating the same name steps degree through 0, 45, …,
            // 315 and back to 0, and assigning null while already null steps it too. Only an exact
            // 360 wraps, so a degree such as 30 read from data keeps growing past 360.
            if (field == value) degree = (degree + 45f).let { if (it == 360f) 0f else it }
            else degree = 0f
            field = value
            refreshEnabled()
        }

    var type: MultiTrackFrameStrokeType = MultiTrackFrameStrokeType.LINE

    var color: GLColorComponents = GLColorComponents.color(0.0f, 0.0f, 0.0f, 1.0f)
        set(value) {
            field = value
            patternName = null
            refreshEnabled()
        }

    var degree: Float = 0.0f
    var colorItemType: ColorPresetItem.Type = ColorPresetItem.Type.SOLID
    var tag: String = "5"

    constructor() : super()

    constructor(dataOption: OptionMap) : super() {
        initParsable(ParsableMap.getMap(dataOption))
    }

    constructor(stroke: MultiTrackFrameTransformStroke) : super(stroke) {
        type = stroke.type
        lineWidth = stroke.lineWidth
        val strokeColor = stroke.color
        // A fresh color object is built from the source's components. patternName and degree are
        // copied after it because this color assignment clears the pattern and the pattern
        // assignment moves degree. degree is copied last to restore the source's rotation.
        color = GLColorComponents.color(
            strokeColor.red, strokeColor.green, strokeColor.blue, strokeColor.alpha
        )
        patternName = stroke.patternName
        degree = stroke.degree
        colorItemType = stroke.colorItemType
        tag = stroke.tag
        enabled = stroke.enabled
    }

    // Override
    override fun initParsable(parsableMap: ParsableMap) {
        super.initParsable(parsableMap)

        if (parsableMap.containsKey("transform")) {
            transform3D = Transform3D(parsableMap["transform"] as OptionMap)
        }
        if (parsableMap.containsKey("line_width")) {
            (parsableMap["line_width"] as? String)?.let {
                lineWidth = it.toDoubleOrNull() ?: 0.0
            }
        }
        if (parsableMap.containsKey("color")) {
            (parsableMap["color"] as? String)?.let {
                color = GLColorComponents.color(it)
            }
        }
        if (parsableMap.containsKey("pattern_name")) {
            (parsableMap["pattern_name"] as? String)?.let {
                // Read after color, whose setter would clear the pattern, and before degree, so
                // the stored rotation replaces the one the pattern setter computed.
                patternName = it
            }
        }
        if (parsableMap.containsKey("type")) {
            (parsableMap["type"] as? String)?.let {
                type = MultiTrackFrameStrokeType.from(it)
            }
        }
        if (parsableMap.containsKey("degree")) {
            (parsableMap["degree"] as? String)?.let {
                // Unlike line_width, a non-numeric degree string throws NumberFormatException
                // instead of falling back to a default.
                degree = it.toFloat()
            }
        }
        if (parsableMap.containsKey("color_item_type")) {
            (parsableMap["color_item_type"] as? String)?.let {
                colorItemType = ColorPresetItem.Type.fromKey(it)
            }
        }
        if (parsableMap.containsKey("tag")) {
            (parsableMap["tag"] as? String)?.let {
                tag = it
            }
        }

        refreshEnabled()
    }

    public override fun clone(): Any {
        return MultiTrackFrameTransformStroke(this)
    }

    /**
     * Type, degree, tag and transform are ignored; color equality is whatever
     * GLColorComponents.equals decides.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MultiTrackFrameTransformStroke) {
            val equalWidth = (this.lineWidth == other.lineWidth)
            val equalColor = this.color.equals(other.color)
            val equalPattern = (this.patternName == other.patternName)

            return (equalWidth && equalColor && equalPattern)
        }

        return false
    }

    // Stroke
    fun resetLineWidth() {
        lineWidth = 0.0
    }

    fun contentScale(): Float {
        return CONTENT_SCALE
    }

    fun resetStroke() {
        type = MultiTrackFrameStrokeType.LINE

        lineWidth = 0.0
        patternName = null
        degree = 0.0f
        color = GLColorComponents.color(0.0f, 0.0f, 0.0f, 1.0f)
        colorItemType = ColorPresetItem.Type.SOLID
        tag = "5"
        refreshEnabled()
    }

    override fun refreshEnabled() {
        enabled = (lineWidth > 0.0)
    }

    // Data
    override fun appendBeginTo(data: Data) {
        var beginString = "<stroke " +
                "type='${type.stringValue()}' " +
                "line_width='${lineWidth}' " +
                "color='${color.rgbString}' "

        // pattern_name is left out when null, so reparsing the output keeps patternName null;
        // degree is always written, and written last.
        if (patternName != null) {
            beginString += "pattern_name='${patternName}' "
        }

        beginString += "color_item_type='${colorItemType.asKey()}' " +
                "tag='${tag}' "

        beginString += "degree='${degree}' >"

        data.appendTabString(
            beginString
        )
    }

    override fun appendBasicTo(data: Data) {
        data.appendTabString("<transform ${transform3D.toParsableString()} />")
    }

    override fun appendEndTo(data: Data) {
        data.appendTabString("</stroke>")
    }

    companion object {

        fun contentScale(): Float {
            return CONTENT_SCALE
        }

        /**
         * Exposed for callers; lineWidth itself is not clamped to this value in this class.
         */
        fun maximumLineWidth(): Float {
            return MAXIMUM_LINE_WIDTH
        }

        private const val CONTENT_SCALE: Float = 0.8f
        private const val MAXIMUM_LINE_WIDTH: Float = 10.0f
    }
}
