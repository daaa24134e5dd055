/*
 * Describes one frame preset and converts it between two option maps: initAttributes() reads raw
 * preset attributes into typed fields, and options() writes those fields back out under its own
 * keys, adding file paths resolved from the web cache. The item name doubles as the cache key for
 * source images, and the name plus "_t" as the key for its thumbnail, so cache checks and paths
 * depend on name being set first.
 */
package com.privodex.preset.frame.item

import com.privodex.ag.geometry.AGRatio
import com.privodex.gl.model.GLBlendMode
import com.privodex.lang.OptionMap
import com.privodex.preset.PresetItem
import com.privodex.preset.frame.group.PresetFrameGroup
import com.privodex.support.web.WebCache
import com.privodex.support.web.WebCacheString
import com.privodex.ui.drawable.NinePatchType

class PresetFrameItem : PresetItem {

    var name: String? = null
    /**
     * Set from the "type" attribute; the value "mask" makes initAttributes() give a missing ratio
     * the default 1:1.
     */
    var typeName: String = "none"

    /**
     * Mask file name; a ".9" in it makes supportRatio() true, and "svg" in it makes
     * isSVGResource() true.
     */
    var maskImageName: String? = null
    var colorImageName: String? = null
    var thumbImageName: String? = null

    var sourceSubPath: String? = null
    var thumbSubPath: String? = null

    var defaultColor: String? = null

    var supportStroke: Boolean = false
    var supportShadow: Boolean = false

    var blendMode: GLBlendMode = GLBlendMode.NORMAL
    var premultipliedAlpha: Boolean = false
    var colorType: PresetFrameColorType = PresetFrameColorType.NONE

    var featherType: String? = null
    var ratio: AGRatio? = null
    var resizableType: NinePatchType = NinePatchType.TILE

    var group: PresetFrameGroup? = null

    constructor()

    /**
     * Copies fields one by one; group is shared by reference, not duplicated.
     */
    constructor(presetFrameItem: PresetFrameItem) : this() {
        name = presetFrameItem.name
        group = presetFrameItem.group
        typeName = presetFrameItem.typeName
        maskImageName = presetFrameItem.maskImageName
        colorImageName = presetFrameItem.colorImageName
        thumbImageName = presetFrameItem.thumbImageName
        sourceSubPath = presetFrameItem.sourceSubPath
        thumbSubPath = presetFrameItem.thumbSubPath
        defaultColor = presetFrameItem.defaultColor
        supportStroke = presetFrameItem.supportStroke
        supportShadow = presetFrameItem.supportShadow
        blendMode = presetFrameItem.blendMode
        premultipliedAlpha = presetFrameItem.premultipliedAlpha
        resizableType = presetFrameItem.resizableType
    }

    /**
     * Builds an item straight from a preset attribute map; a null map leaves every default in
     * place.
     */
    constructor(dataOptions: OptionMap?) : this() {
        initAttributes(dataOptions)
    }

    override fun isUpdating(): Boolean {
        return mUpdating
    }

    override fun isUpdatingChecked(): Boolean {
        throw Exception("PresetFrameItem PresetItem isUpdatingChecked not implemented")
    }

    override fun isObtained(): Boolean {
        throw Exception("PresetFrameItem PresetItem isObtained not implemented")
    }

    /**
     * Checks the web cache under the thumbnail key, e.g. name "heart" is looked up as "heart_t".
     */
    fun isCachedThumbnail(): Boolean {
        return WebCache.existCacheKey(cacheThumbKey())
    }

    fun cacheSourceKey(): String? {
        return name
    }

    fun cacheThumbKey(): String {
        // A null name still yields a key, "null_t", because string templates print null as text.
        return "${name}_t"
    }

    fun isCacheSource(): Boolean {
        return WebCache.existCacheKey(cacheSourceKey())
    }

    /**
     * Resolves the thumbnail file through the thumbnail cache key, not the source key used for
     * mask and color images.
     */
    fun thumbImagePath(): String? {
        return WebCacheString.filePath(cacheThumbKey(), thumbImageName)
    }

    fun options(): OptionMap {
        // Keys here differ from the input attributes, e.g. src_mask_name comes back out as
        // mask_name plus a mask_path.
        val map = OptionMap()
        map.put("type", typeName)
        // Mask, color and cache_key entries are written only when name is set, since their paths
        // are resolved with the name as cache key.
        cacheSourceKey()?.let {
            maskImageName?.let { maskImageName ->
                map.put("mask_name", maskImageName)
                map.put("mask_path", WebCacheString.filePath(it, maskImageName))
            }
            colorImageName?.let { colorImageName ->
                map.put("color_name", colorImageName)
                map.put("color_path", WebCacheString.filePath(it, colorImageName))
            }
            map.put("cache_key", it)
        }
        // Optional values are left out rather than written as null.
        defaultColor?.let { map.put("color", it) }
        ratio?.let { map.put("default_ratio", it) }

        map.put("resizable_type", resizableType)
        map.put("blend_mode", blendMode)
        map.put("premultiplied_alpha", premultipliedAlpha)
        map.put("support_stroke", supportStroke)
        map.put("support_shadow", supportShadow)
        featherType?.let { map.put("feather_type", it) }
        return map
    }

    fun supportRatio(): Boolean {
        maskImageName?.let {
            // E.g. "frame.9.png" returns true; a null mask name returns false.
            return it.contains(".9")
        }
        return false
    }

    fun isSVGResource(): Boolean {
        maskImageName?.let {
            println(it.toString())
            // Case-sensitive substring match, so "frame.SVG" returns false.
            return it.contains("svg")
        }
        return false
    }

    override fun initAttributes(attributes: OptionMap?) {
        // Each field changes only when its key is present, so calling this again with a partial
        // map keeps earlier values.
        attributes?.let {
            if (it.containsKey("name")) {
                (it["name"] as? String)?.let { name = it }
            }
            if (it.containsKey("type")) {
                (it["type"] as? String)?.let { typeName = it }
            }

            // Unlike name and type, these keys overwrite their field with null when the value is
            // not a string.
            if (it.containsKey("src_color_name")) {
                colorImageName = it["src_color_name"] as? String
            }
            if (it.containsKey("src_mask_name")) {
                maskImageName = it["src_mask_name"] as? String
            }
            if (it.containsKey("src_sub_path")) {
                sourceSubPath = it["src_sub_path"] as? String
            }

            if (it.containsKey("thumb_name")) {
                thumbImageName = it["thumb_name"] as? String
            }
            if (it.containsKey("thumb_sub_path")) {
                thumbSubPath = it["thumb_sub_path"] as? String
            }

            if (it.containsKey("blending_mode")) {
                (it["blending_mode"] as? String)?.let {
                    blendMode = GLBlendMode.fromString(it)
                }
            }
            // Flags are true only for the exact string "true"; any other string, such as "TRUE" or
            // "1", sets them false.
            if (it.containsKey("support_alpha")) {
                (it["support_alpha"] as? String)?.let {
                    premultipliedAlpha = it == "true"
                }
            }
            if (it.containsKey("support_stroke")) {
                (it["support_stroke"] as? String)?.let {
                    supportStroke = it == "true"
                }
            }
            if (it.containsKey("support_shadow")) {
                (it["support_shadow"] as? String)?.let {
                    supportShadow = it == "true"
                }
            }

            if (it.containsKey("default_color")) {
                (it["default_color"] as? String)?.let {
                    defaultColor = it
                }
            }
            if (it.containsKey("color_type")) {
                (it["color_type"] as? String)?.let {
                    colorType = PresetFrameColorType.from(it)
                }
            }
            // "pattern" selects TILE and "stretch" selects STRETCH; any other value keeps the
            // current type.
            if (it.containsKey("ninepatch_type")) {
                (it["ninepatch_type"] as? String)?.let {
                    if (it == "pattern")
                        resizableType = NinePatchType.TILE
                    else if (it == "stretch") {
                        resizableType = NinePatchType.STRETCH
                    }
                }
            }
            if (it.containsKey("feather_type")) {
                (it["feather_type"] as? String)?.let {
                    featherType = it
                }
            }
            if (it.containsKey("ratio")) {
                (it["ratio"] as? String)?.let {
                    // Parses "width:height", e.g. "4:3" gives AGRatio(4, 3); a side that is not an
                    // integer falls back to 1, so "4:x" gives 4:1.
                    val ratios = it.split(":")
                    val firstRatio = ratios[0].toIntOrNull() ?: 1
                    val lastRatio = ratios[1].toIntOrNull() ?: 1
                    ratio = AGRatio(firstRatio, lastRatio)
                }
            }
            if (it.containsKey("premium")) {
                (it["premium"] as? String)?.let {
                    // Only "true" marks the item premium; any other string resets it to NORMAL.
                    itemType = if (it == "true") {
                        PresetItem.ItemType.PREMIUM
                    } else {
                        PresetItem.ItemType.NORMAL
                    }
                }
            }

            // 비율이 없는 마스크 타입의 프레임은 정사각형 비율을 가지게 하기
            if (ratio == null && typeName == "mask") {
                // This runs after ratio parsing, so an explicit ratio always wins over the square
                // default.
                ratio = AGRatio(1, 1)
            }
        }
    }

    /**
     * Prints the item's attributes and premium type to standard output between separator lines.
     */
    fun debugLog() {
        println("==============================================")
        println("name: $name")
        println("typeName: $typeName")
        println("maskImageName: $maskImageName")
        println("colorImageName: $colorImageName")
        println("thumbImageName: $thumbImageName")
        println("sourceSubPath: $sourceSubPath")
        println("thumbSubPath: $thumbSubPath")
        println("blendMode: $blendMode")
        println("premultipliedAlpha: $premultipliedAlpha")
        println("supportStroke: $supportStroke")
        println("supportShadow: $supportShadow")
        println("defaultColor: $defaultColor")
        println("colorType: $colorType")
        println("featherType: $featherType")
        println("resizableType: $resizableType")
        println("ratio: $ratio")
        println("premium: ${itemType.asString()}")
        println("==============================================")
    }
}
