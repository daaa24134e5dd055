/*
 * Holds a frame's shadow settings, fills them from a parsed option map, writes them back as a
 * <shadow> element wrapping a <transform> child, and computes where the shadow is drawn. The
 * distance, type and color setters call refreshEnabled, which enables the shadow only when
 * colorItemType is not UNKNOWN. initParsable and resetShadow call refreshEnabled again at the end
 * because colorItemType has no setter of its own. distancedTransform3D reads the inherited
 * transform3D and returns a moved copy, leaving the stored one unchanged.
 */
package com.privodex.av.multitrack.frame

import com.privodex.ag.geometry.AGSizeF
import com.privodex.av.multitrack.data.Data
import com.privodex.gl.model.GLColorComponents
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.preset.color.ColorPresetItem
import kotlin.math.cos
import kotlin.math.sin

class MultiTrackFrameTransformShadow : MultiTrackFrameTransformItem, Cloneable {

    /**
     * A unitless factor: distancedTransform3D multiplies it by DISTANCE_LENGTH (0.1), so 2.0 gives
     * an offset length of 0.2 before the scale and aspect factors.
     */
    var distance: Float = 0.0f
        set(value) {
            field = value
            refreshEnabled()
        }

    var type: MultiTrackFrameShadowType = MultiTrackFrameShadowType.SOFT
        set(value) {
            field = value
            refreshEnabled()
        }

    var color: GLColorComponents = GLColorComponents.color(0.0f, 0.0f, 0.0f, 1.0f)
        set(value) {
            field = value
            refreshEnabled()
        }

    var colorItemType: ColorPresetItem.Type = ColorPresetItem.Type.UNKNOWN
    var tag: String = ""

    constructor() : super()

    constructor(dataOption: OptionMap) : super() {
        initParsable(ParsableMap.getMap(dataOption))
    }

    constructor(shadow: MultiTrackFrameTransformShadow) : super(shadow) {
        type = shadow.type
        distance = shadow.distance
        color = shadow.color
        colorItemType = shadow.colorItemType
        tag = shadow.tag
        // Copied last so the source's enabled flag replaces whatever the setters above computed
        // through refreshEnabled.
        enabled = shadow.enabled
    }

    // Override
    override fun initParsable(parsableMap: ParsableMap) {
        super.initParsable(parsableMap)

        if (parsableMap.containsKey("transform")) {
            transform3D = Transform3D(parsableMap["transform"] as OptionMap)
        }
        if (parsableMap.containsKey("distance")) {
            (parsableMap["distance"] as? String)?.let {
                // A non-numeric string falls back to 0.0, and a value that is not a String leaves
                // distance unchanged.
                distance = it.toFloatOrNull() ?: 0.0f
            }
        }
        if (parsableMap.containsKey("color")) {
            (parsableMap["color"] as? String)?.let {
                color = GLColorComponents.color(it)
            }
        }
        if (parsableMap.containsKey("type")) {
            (parsableMap["type"] as? String)?.let {
                type = MultiTrackFrameShadowType.from(it)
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
        return MultiTrackFrameTransformShadow(this)
    }

    /**
     * Only distance is compared, so shadows that differ in color, type, tag or transform still
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MultiTrackFrameTransformShadow) {
            return this.distance == other.distance
        }

        return false
    }

    // Shadow
    fun resetDistance() {
        distance = 0.0f
    }

    fun contentScale(): Float {
        return CONTENT_SCALE
    }

    fun distanceLength(): Float {
        return DISTANCE_LENGTH
    }

    /**
     * The offset runs along the transform's angle plus a quarter turn (pi/4, passed to cos and sin
     * as radians). Example: distance 1.0, angle 0, both base scales 1 and superSize 200x100 give
     * length 0.1, aspectX 1 and aspectY 0.5, so deltaX ≈ 0.1·0.7071 = 0.0707 and deltaY ≈
     * 0.0707·0.5 = 0.0354. Only translate x and y change; z, the scales and the angle are reused.
     */
    fun distancedTransform3D(superSize: AGSizeF): Transform3D {
        val transform3D = this.transform3D

        val distance = (this.distanceLength() * this.distance).toDouble()
        val angle = transform3D.angle.a + (Math.PI / 4.0)

        // When the size is wider than tall, Y is shrunk by height/width. Otherwise X is stretched
        // by height/width, which is 1 for a square.
        val aspectX =
            if (superSize.width > superSize.height) 1.0f else (superSize.height / superSize.width)
        val aspectY =
            if (superSize.width > superSize.height) (superSize.height / superSize.width) else 1.0f

        val deltaX =
            (distance * cos(angle) * transform3D.baseScale.sy * transform3D.baseScale.sx * aspectX)
        val deltaY =
            (distance * sin(angle) * transform3D.baseScale.sy * transform3D.baseScale.sy * aspectY)

        return Transform3D(
            Transform3D.Translate(
                transform3D.translate.x + deltaX,
                transform3D.translate.y + deltaY,
                transform3D.translate.z
            ),
            transform3D.baseScale,
            transform3D.scale,
            transform3D.angle
        )
    }

    /**
     * Distance and color play no part here, so a shadow with distance 0 is still enabled once it
     * has a color preset type.
     */
    override fun refreshEnabled() {
        enabled = (colorItemType != ColorPresetItem.Type.UNKNOWN)
    }

    fun resetShadow() {
        colorItemType = ColorPresetItem.Type.UNKNOWN
        tag = ""

        distance = 0.0f
        color = GLColorComponents.color(0.0f, 0.0f, 0.0f, 1.0f)
        type = MultiTrackFrameShadowType.SOFT

        refreshEnabled()
    }

    // Data
    override fun appendBeginTo(data: Data) {
        data.appendTabString(
            "<shadow type='${type.stringValue()}' " +
                    "distance='$distance' " +
                    "color='${color.rgbString}' " +
                    "color_item_type='${colorItemType.asKey()}' " +
                    "tag='$tag' >"
        )
    }

    override fun appendBasicTo(data: Data) {
        data.appendTabString("<transform ${transform3D.toParsableString()} />")
    }

    override fun appendEndTo(data: Data) {
        data.appendTabString("</shadow>")
    }

    companion object {

        /**
         * These are static copies of the instance accessors and give the same constants to callers
         * that hold no shadow.
         */
        fun contentScale(): Float {
            return CONTENT_SCALE
        }

        fun distanceLength(): Float {
            return DISTANCE_LENGTH
        }

        private const val CONTENT_SCALE: Float = 0.8f
        private const val DISTANCE_LENGTH: Float = 0.1f
    }
}
