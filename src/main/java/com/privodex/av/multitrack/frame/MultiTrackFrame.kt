/*
 * Describes one frame (mask) layer of a multitrack item and turns it into both GL filter options
 * and tag markup. Parsed markup arrives as a tree of "attr" and "child" maps. parsableOptions
 * flattens that tree into plain keys, and initParsable applies those keys, derives image paths
 * from names plus cacheKey, then loads images. processOptions and processClassName turn the
 * current state into a filter option map. The append methods write the state back as a frame tag
 * with child elements. Each method that may change an image path raises cacheImageRefresh, and
 * only resetCacheImageRefresh lowers it again.
 */
package com.privodex.av.multitrack.frame

import com.privodex.GlobalControl
import com.privodex.ag.geometry.AGRatio
import com.privodex.ag.geometry.AGSizeF
import com.privodex.av.multitrack.ObjectBase
import com.privodex.av.multitrack.data.Data
import com.privodex.gl.model.GLBlendMode
import com.privodex.lang.Log
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableInitMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.lang.transform.Transform3DAnimation
import com.privodex.lang.transform.Transform3DAnimationCreator
import com.privodex.support.web.WebCacheString
import com.privodex.ui.drawable.NinePatchType
import java.io.File

/**
 * A frame built with the no-argument constructor starts with stroke, shadow and feather null. Each
 * stays null until stroke_data, shadow_data or feather_data is parsed, or until
 * resetStrokeAndShadow runs. The size and copy constructors always create all three.
 */
class MultiTrackFrame: ObjectBase, ParsableInitMap, Cloneable {

    companion object {
        /**
         * Returns true only when the ratio is more stretched than the 21:9 limit along its longer
         * side. For 32:9, 32/9 ≈ 3.56 exceeds 21/9 ≈ 2.33, so it returns true. For 16:9, 1.78 does
         * not exceed it, so it returns false.
         */
        fun checkLimitRatio(ratio: AGRatio): Boolean {
            // A square ratio is never over the limit, and returning here also keeps the landscape
            // limit from ever being applied to it.
            if (ratio.horizontal == ratio.vertical)
                return false

            val limitRatio: AGRatio = limitRatio(ratio)

            val standardRatio: Double
            val originalRatio: Double
            // Dividing the longer term by the shorter keeps both quotients at or above 1, so one
            // comparison serves portrait and landscape alike.
            if (ratio.vertical > ratio.horizontal) {
                standardRatio = limitRatio.vertical/limitRatio.horizontal.toDouble()
                originalRatio = ratio.vertical/ratio.horizontal.toDouble()
            } else {
                standardRatio = limitRatio.horizontal/limitRatio.vertical.toDouble()
                originalRatio = ratio.horizontal/ratio.vertical.toDouble()
            }

            if (originalRatio > standardRatio)
                return true

            return false
        }

        /**
         * Portrait ratios get 9:21 and all others get 21:9, so the limit always has the same
         * orientation as the input.
         */
        fun limitRatio(ratio: AGRatio): AGRatio {
            val limitRatio: AGRatio

            if (ratio.vertical > ratio.horizontal)
                limitRatio = AGRatio(9, 21)
            else
                limitRatio = AGRatio(21, 9)

            return limitRatio
        }
    }

    // Major or Primary Attributes
    var type = MultiTrackFrameType.NONE
    /**
     * initParsable may overwrite this from the color image path, the blend mode or an explicit
     * sub_type, and processClassName picks the filter class from it.
     */
    var subType = MultiTrackFrameSubType.BASIC
    /**
     * The no-argument constructor leaves this unset, so reading it before initParsable, the size
     * constructor or the copy constructor has set it throws UninitializedPropertyAccessException.
     */
    lateinit var size: AGSizeF
    var ratio: AGRatio = AGRatio.zero()

    /**
     * Both support flags are only parsed, copied and written to the mask_data tag; nothing else in
     * this class reads them.
     */
    var supportStroke: Boolean = false
    var supportShadow: Boolean = true

    /**
     * When set, it goes into processOptions as "color" and into the color_data tag.
     */
    var colorString: String? = null

    /**
     * Parsed from mask_invert, passed to the filter in processOptions and written back in
     * mask_data.
     */
    var maskInvert = false
    /**
     * Image names are resolved against cacheKey through WebCacheString. This happens only when no
     * explicit path was given.
     */
    var maskImageName: String? = null
    var colorImageName: String? = null

    // Image Path
    var maskImagePath: String? = null
    /**
     * These four paths are what the renderer receives. Stroke and shadow paths point under
     * dirPath() once refreshCacheImage has stored their images.
     */
    var colorImagePath: String? = null
    var strokeImagePath: String? = null
    var shadowImagePath: String? = null
    /**
     * Set by forceCacheImageRefresh after path changes and cleared only by resetCacheImageRefresh,
     * so whoever reloads the images is expected to clear it.
     */
    var cacheImageRefresh = false

    var premultipliedAlpha = false

    // Rendering
    var blendMode = GLBlendMode.NORMAL
    /**
     * Written to markup only for nine-patch resources, under the same resizable_type key that
     * initParsable reads.
     */
    var resizingMode = NinePatchType.TILE

    /**
     * Accepted from markup only as a String or a Float; other types keep the current value.
     */
    var opacity: Float = 1.0f

    // Attributes
    var hue: Double = 0.0

    // Transform
    var transform3D = Transform3D.identity()
    /**
     * Parsing "transform" resets this to a copy of transform3D, so the mask follows the content
     * unless mask_transform is also given.
     */
    var maskTransform3D = Transform3D.identity()

    // Animation or Key Frame
    var keyFrames: MutableList<Transform3DAnimation>? = null

    /**
     * Replaced as whole objects by stroke_data, shadow_data and feather_data, and by
     * resetStrokeAndShadow.
     */
    var stroke: MultiTrackFrameTransformStroke? = null
    var shadow: MultiTrackFrameTransformShadow? = null
    var feather: MultiTrackFrameFeather? = null
    /**
     * Reads ignore the backing field and delegate to stroke.transform3D, returning a fresh
     * identity when stroke or its transform is null. Writes are forwarded to stroke when it
     * exists.
     */
    var strokeTransform3D: Transform3D = Transform3D.identity()
        get() {
            val stroke = stroke
            if (stroke?.transform3D != null) {
                return stroke.transform3D!!
            } else {
                return Transform3D.identity()
            }
        }
        set(value) {
            field = value
            val stroke = stroke
            if (stroke != null) {
                stroke.transform3D = value
            }
        }
    /**
     * Works like strokeTransform3D, but through shadow.transform3D.
     */
    var shadowTransform3D: Transform3D = Transform3D.identity()
        get() {
            val shadow = shadow
            if (shadow?.transform3D != null) {
                return shadow.transform3D!!
            } else {
                return Transform3D.identity()
            }
        }
        set(value) {
            field = value
            val shadow = shadow
            if (shadow != null) {
                shadow.transform3D = value
            }
        }
    /**
     * Toggled only by the begin and end editing methods and read back by the is-editing accessors.
     * The copy constructor does not carry them over.
     */
    var strokeEditing = false
    var shadowEditing = false


    // Overlay
    var overlayEnabled: Boolean = false


    /**
     * Part of the stroke and shadow cache file names, so frames sharing one cacheKey still get
     * separate files.
     */
    var identifier: Int = 0
    /**
     * When null, isNone reports true, the cache-based path lookups return null, and no cache_key
     * attribute is written.
     */
    var cacheKey: String? = null


    /**
     * Leaves size unset and stroke, shadow and feather null.
     */
    constructor() : super()

    /**
     * Gives a frame ready for editing, with default stroke, shadow and feather objects.
     */
    constructor(size: AGSizeF) : this() {
        this.size = size
        this.stroke = MultiTrackFrameTransformStroke()
        this.shadow = MultiTrackFrameTransformShadow()
        this.feather = MultiTrackFrameFeather()
    }

    /**
     * Builds an independent copy for clone. Transforms and ratio are rebuilt through their
     * constructors, and stroke, shadow and feather through theirs. The editing flags and
     * cacheImageRefresh are not copied.
     */
    constructor(trackFrame: MultiTrackFrame) : this() {

        this.identifier = trackFrame.identifier

        this.type = trackFrame.type
        this.subType = trackFrame.subType

        // The same size instance is assigned rather than rebuilt.
        this.size = trackFrame.size
        this.ratio = AGRatio(trackFrame.ratio.horizontal, trackFrame.ratio.vertical)

        if (trackFrame.cacheKey != null)
            this.cacheKey = trackFrame.cacheKey

        this.maskImageName = trackFrame.maskImageName
        this.colorImageName = trackFrame.colorImageName
        this.maskImagePath = trackFrame.maskImagePath
        this.colorImagePath = trackFrame.colorImagePath
        this.strokeImagePath = trackFrame.strokeImagePath
        this.shadowImagePath = trackFrame.shadowImagePath
        this.blendMode = trackFrame.blendMode

        // transform3D must be set before key frames are rebuilt below, because each animation is
        // created relative to it.
        this.transform3D = Transform3D(trackFrame.transform3D)
        this.maskTransform3D = Transform3D(trackFrame.maskTransform3D)

        this.premultipliedAlpha = trackFrame.premultipliedAlpha
        this.supportStroke = trackFrame.supportStroke
        this.supportShadow = trackFrame.supportShadow
        this.resizingMode = trackFrame.resizingMode

        // Each key frame is recreated from its description against the new transform. Entries the
        // creator rejects are dropped, and if none survive, keyFrames stays null.
        trackFrame.keyFrames?.let {
            val keyFrames = mutableListOf<Transform3DAnimation>()

            for (keyFrame in it) {
                Transform3DAnimationCreator.transform3DAnimation(this.transform3D, keyFrame.descriptionOptionMap())?.let {
                    keyFrames.add(it)
                }
            }

            if (keyFrames.size > 0)
                this.keyFrames = keyFrames
        }

        this.hue = trackFrame.hue
        this.colorString = trackFrame.colorString

        this.opacity = trackFrame.opacity

        // Missing parts become defaults, so a copy always has all three objects even when the
        // source had null ones.
        if (trackFrame.stroke != null)
            this.stroke = MultiTrackFrameTransformStroke(trackFrame.stroke!!)
        else
            this.stroke = MultiTrackFrameTransformStroke()

        if (trackFrame.shadow != null)
            this.shadow = MultiTrackFrameTransformShadow(trackFrame.shadow!!)
        else
            this.shadow = MultiTrackFrameTransformShadow()

        if (trackFrame.feather != null)
            this.feather = MultiTrackFrameFeather(trackFrame.feather!!)
        else
            this.feather = MultiTrackFrameFeather()

        this.overlayEnabled = trackFrame.overlayEnabled
        this.maskInvert = trackFrame.maskInvert
    }

    /**
     * Accepts an option map and routes it through ParsableMap.getMap into the same parse path.
     */
    constructor(dataOption: OptionMap) : this() {
        initParsable(ParsableMap.getMap(dataOption))
    }

    override fun initParsable(parsableMap: ParsableMap) {
        this.maskImageName = null
        this.colorImageName = null
        this.maskImagePath = null
        this.colorImagePath = null
        this.strokeImagePath = null
        this.shadowImagePath = null
        this.transform3D = Transform3D.identity()
        this.maskTransform3D = Transform3D.identity()
        this.size = defaultSize()

        // The cast requires the passed map to be an OptionMap. After it, options holds flat keys,
        // with child elements merged in by parsableOptions.
        val options: OptionMap = parsableOptions(parsableMap as OptionMap)

        // Primary
        if (options.containsKey("id"))
            (options["id"] as? String)?.let {
                // Only a String id is read; a numeric value under "id" leaves identifier
                // unchanged.
                identifier = it.toInt()
            }
        if (options.containsKey("type"))
            (options["type"] as? String)?.let {
                type = MultiTrackFrameType.init(it)
            }
        // Accepts an AGSizeF or its string form; any other type keeps defaultSize().
        if (options.containsKey("size")) {
            val optionSize = options["size"]
            if (optionSize is AGSizeF) {
                size = optionSize
            }
            else if (optionSize is String) {
                size = AGSizeF.fromString(optionSize)
            }
        }
        if (options.containsKey("ratio")) {
            val optionRatio = options["ratio"]
            if (optionRatio is AGRatio) {
                ratio = optionRatio
            }
            else if (optionRatio is String) {
                ratio = AGRatio(optionRatio)
            }
        }
        if (options.containsKey("opacity")) {
            val optionOpacity = options["opacity"]
            if (optionOpacity is String) {
                opacity = optionOpacity.toFloat()
            }
            else if (optionOpacity is Float) {
                opacity = optionOpacity
            }
        }
        if (options.containsKey("cache_key"))
            (options["cache_key"] as? String)?.let {
                cacheKey = it
            }
        if (options.containsKey("mask_name"))
            (options["mask_name"] as? String)?.let {
                maskImageName = it
            }
        // Once the key is present, any value that is neither a Boolean nor a String sets false.
        // String.toBoolean gives true only for "true", ignoring case.
        if (options.containsKey("mask_invert")) {
            val optionMaskInvert = options["mask_invert"]
            var isMaskInvert: Boolean = false

            if (optionMaskInvert is Boolean) {
                isMaskInvert = optionMaskInvert
            } else if (optionMaskInvert is String) {
                isMaskInvert = optionMaskInvert.toBoolean()
            }

            maskInvert = isMaskInvert
        }
        if (options.containsKey("color_name"))
            (options["color_name"] as? String)?.let {
                colorImageName = it
            }
        if (options.containsKey("mask_path"))
            (options["mask_path"] as? String)?.let {
                maskImagePath = it
            }
        if (options.containsKey("color_path"))
            (options["color_path"] as? String)?.let {
                colorImagePath = it
            }
        if (options.containsKey("stroke_path"))
            (options["stroke_path"] as? String)?.let {
                strokeImagePath = it
            }
        if (options.containsKey("shadow_path"))
            (options["shadow_path"] as? String)?.let {
                shadowImagePath = it
            }
        // Accepts an enum value, an Int code or a numeric string; all non-enum forms go through
        // GLBlendMode.fromInt.
        if (options.containsKey("blend_mode")) {
            val optionBlendMode = options["blend_mode"]
            if (optionBlendMode is GLBlendMode) {
                blendMode = optionBlendMode
            } else if (optionBlendMode is Int) {
                blendMode = GLBlendMode.fromInt(optionBlendMode)
            } else if (optionBlendMode is String) {
                blendMode = GLBlendMode.fromInt(optionBlendMode.toInt())
            }
        }
        if (options.containsKey("color"))
            (options["color"] as? String)?.let {
                colorString = it
            }
        // Only String and Float values are read, and both are widened to Double.
        if (options.containsKey("hue")) {
            val optionHue = options["hue"]
            if (optionHue is String) {
                hue = optionHue.toDouble()
            }
            else if (optionHue is Float) {
                hue = optionHue.toDouble()
            }
        }
        if (options.containsKey("premultiplied_alpha")) {
            val optionPremultipliedAlpha = options["premultiplied_alpha"]
            if (optionPremultipliedAlpha is Boolean) {
                premultipliedAlpha = optionPremultipliedAlpha
            } else if (optionPremultipliedAlpha is String) {
                premultipliedAlpha = optionPremultipliedAlpha.toBoolean()
            }
        }
        if (options.containsKey("support_stroke")) {
            val optionSupportStroke = options["support_stroke"]
            if (optionSupportStroke is Boolean) {
                supportStroke = optionSupportStroke
            } else if (optionSupportStroke is String) {
                supportStroke = optionSupportStroke.toBoolean()
            }
        }
        if (options.containsKey("support_shadow")) {
            val optionSupportShadow = options["support_shadow"]
            if (optionSupportShadow is Boolean) {
                supportShadow = optionSupportShadow
            } else if (optionSupportShadow is String) {
                supportShadow = optionSupportShadow.toBoolean()
            }
        }
        // Int and String values both go through NinePatchType.init.
        if (options.containsKey("resizable_type")) {
            val optionResizableType = options["resizable_type"]
            if (optionResizableType is NinePatchType) {
                resizingMode = optionResizableType
            }
            else if (optionResizableType is Int) {
                resizingMode = NinePatchType.init(optionResizableType)
            }
            else if (optionResizableType is String) {
                resizingMode = NinePatchType.init(optionResizableType)
            }
        }

        // A missing feather is created first so the field can be set. feather_data, applied
        // further down, replaces the whole object and overrides this.
        if (options.containsKey("feather_type")) {
            (parsableMap["feather_type"] as? String)?.let {
                if (feather == null)
                    feather = MultiTrackFrameFeather()

                feather?.type = MultiTrackFrameFeatherType.fromString(it)
            }
        }
        if (options.containsKey("feather_strength")) {
            (parsableMap["feather_strength"] as? Float)?.let {
                if (feather == null)
                    feather = MultiTrackFrameFeather()

                feather?.strength = it
            }
        }


        // Transform
        if (options.containsKey("transform")) {
            // Setting the transform also resets the mask transform to a copy of it, which is why
            // mask_transform must be applied after this block.
            val optionTransform = options["transform"]
            if (optionTransform is Transform3D) {
                transform3D = optionTransform
            } else if (optionTransform is ParsableMap) {
                transform3D = Transform3D(optionTransform)
            }
            maskTransform3D = Transform3D(transform3D)
        }
        if (options.containsKey("mask_transform")) {
            val optionMaskTransform = options["mask_transform"]
            if (optionMaskTransform is Transform3D) {
                maskTransform3D = optionMaskTransform
            } else if (optionMaskTransform is ParsableMap) {
                maskTransform3D = Transform3D(optionMaskTransform)
            }
        }

        // KeyFrames
        if (options.containsKey("keyframes")) {
            // Each item's attr map is passed to animation(), which builds it relative to the
            // transform3D parsed above. Items without attr, or ones the creator rejects, are
            // skipped, and new entries are appended to any existing list.
            val optionKeyFrames = options["keyframes"]

            (optionKeyFrames as? List<OptionMap>)?.let {
                if (keyFrames == null)
                    keyFrames = mutableListOf()

                for (item in it) {
                    (item["attr"] as? OptionMap)?.let {
                        val item: Transform3DAnimation? = this.animation(it)
                        if (item != null) {
                            keyFrames?.add(item)
                        }
                    }
                }
            }
        }

        // stroke_data, shadow_data and feather_data come from the extra element, flattened by
        // parsableOptions. Each replaces its object whole.
        if (options.containsKey("stroke_data")) {
            (options["stroke_data"] as? OptionMap)?.let {
                stroke = MultiTrackFrameTransformStroke(it)
            }
        }
        if (options.containsKey("shadow_data")) {
            (options["shadow_data"] as? OptionMap)?.let {
                shadow = MultiTrackFrameTransformShadow(it)
            }
        }
        if (options.containsKey("feather_data")) {
            (options["feather_data"] as? OptionMap)?.let {
                feather = MultiTrackFrameFeather(it)
            }
        }


        // Explicit paths win. A name becomes a cache path only when cacheKey is set and no path
        // for that image was parsed.
        cacheKey?.let {
            if (maskImagePath == null && maskImageName != null)
                maskImagePath = WebCacheString.filePath(it, maskImageName!!)

            if (colorImagePath == null && colorImageName != null)
                colorImagePath = WebCacheString.filePath(it, colorImageName!!)
        }


        // A color image makes the frame COLOR, or COLOR_BLEND when the blend mode is not NORMAL.
        // A written sub_type then wins. Without either, subType keeps its current value.
        // processClassName maps these to the filter class.
        if (colorImagePath != null) {
            subType = MultiTrackFrameSubType.COLOR

            if (blendMode != GLBlendMode.NORMAL)
                subType = MultiTrackFrameSubType.COLOR_BLEND
        }
        if (options.containsKey("sub_type"))
            (options["sub_type"] as? String)?.let {
                subType = MultiTrackFrameSubType.init(it)
            }

        // The check looks at the raw map rather than the flattened options, so only a completely
        // empty input skips image loading.
        if (!isEmptyOptions(parsableMap as OptionMap)) {
            loadImageToPath()
        }
    }

    /**
     * Goes through the copy constructor, so clones follow its copying rules.
     */
    public override fun clone(): Any = MultiTrackFrame(this)

    /**
     * stroke, shadow and both main transforms are taken by reference, so the two frames share
     * those objects afterwards; feather is not taken over.
     */
    fun changeValues(frame: MultiTrackFrame) {
        stroke = frame.stroke
        shadow = frame.shadow

        transform3D = frame.transform3D
        maskTransform3D = frame.maskTransform3D

        // These assignments must follow the stroke and shadow assignments. The setters write into
        // whichever stroke and shadow objects are current at that moment.
        strokeTransform3D = frame.strokeTransform3D
        shadowTransform3D = frame.shadowTransform3D

        // hasStroke is true for any non-null stroke, even a disabled one, so the path is reloaded
        // either way.
        if (this.hasStroke())
            this.strokeImagePath = loadCacheStrokeImage()

        if (this.hasShadow())
            this.shadowImagePath = loadCacheShadowImage()

        forceCacheImageRefresh()
    }

    /**
     * All four transforms end up as the same instance, so a later in-place change to one is seen
     * by all. With stroke or shadow null, that setter only stores its unread backing field.
     */
    fun resetTransforms() {
        this.maskTransform3D = this.transform3D
        this.strokeTransform3D = this.transform3D
        this.shadowTransform3D = this.transform3D
    }

    /**
     * Generates the Java overloads with zero, one and two arguments.
     */
    @JvmOverloads
    fun loadImageToPath(reset: Boolean = false, ignoringFixed: Boolean = true) {

        // Reduces to reset && (!ignoringFixed || !isFixedResource()). With the defaults nothing is
        // cleared. With reset=true and ignoringFixed=true, a fixed resource keeps its color and
        // mask paths.
        if (( !ignoringFixed || (ignoringFixed && !isFixedResource()) ) && reset == true) {
            colorImagePath = null
            maskImagePath = null
        }

        // Nine-patch is checked first, so a name that is both nine-patch and SVG is handled as
        // nine-patch. For SVG only the mask path is reloaded, and only when WebCacheString
        // resolves the name under cacheKey.
        if (isNinePatchResource()) {
            colorImagePath = loadCacheColorImagePath(this.ratio)
            maskImagePath = loadCacheMaskImagePath(this.ratio)
        } else if (isSVGResource()) {
            maskImageName?.let {
                if (WebCacheString.filePath(cacheKey, it) != null) {
                    maskImagePath = loadCacheMaskBasicImage()
                }
            }

        }

        if (hasStroke()) {
            strokeImagePath = loadCacheStrokeImage()
        }

        if (hasShadow()) {
            shadowImagePath = loadCacheShadowImage()
        }

        forceCacheImageRefresh()
    }

    /**
     * Feather is reset too, despite the name.
     */
    fun resetStrokeAndShadow() {
        stroke = MultiTrackFrameTransformStroke()
        shadow = MultiTrackFrameTransformShadow()
        feather = MultiTrackFrameFeather()
    }

    /**
     * Builds the filter option map. Category and class, texture_transform, mask_invert,
     * mask_transform, blend_mode (as an Int) and premultiplied_alpha are always present. Image
     * paths, color and the stroke, shadow and feather keys appear only when their values or
     * objects are non-null.
     */
    fun processOptions(): OptionMap {
        val options: OptionMap = OptionMap()

        val className: String = processClassName()

        options["category"] = "FrameMask"
        options["class"] = className

        options["texture_transform"] = transform3D

        if (colorImagePath != null)
            options["color_image_path"] = colorImagePath!!

        if (maskImagePath != null)
            options["mask_image_path"] = maskImagePath!!
        options["mask_invert"] = maskInvert

        options["mask_transform"] = maskTransform3D

        this.stroke?.let {
            options["stroke_line_width"] = it.lineWidth
            options["stroke_color"] = it.color
            options["stroke_type"] = it.type
            options["stroke_degree"] = it.degree
            options["stroke_transform"] = it.transform3D

            // The pattern name key is left out when null, so the receiver must treat a missing key
            // as no pattern.
            if (it.patternName != null)
                options["stroke_pattern_name"] = it.patternName!!
        }

        this.shadow?.let {
            options["shadow_distance"] = it.distance
            options["shadow_color"] = it.color
            options["shadow_type"] = it.type
            options["shadow_transform"] = it.transform3D
        }

        this.feather?.let {
            options["feather_strength"] = it.strength
        }

        this.colorString?.let {
            options["color"] = it
        }

        options["blend_mode"] = this.blendMode.asInt()
        options["premultiplied_alpha"] = this.premultipliedAlpha

        return options
    }

    /**
     * Only COLOR, COLOR_BLEND and ALPHA_COLOR have their own filter classes; every other sub type
     * falls back to the basic frame buffer.
     */
    fun processClassName(): String {
        if (subType == MultiTrackFrameSubType.COLOR)
            return "GLFilterColorFrameBuffer"
        else if (subType == MultiTrackFrameSubType.COLOR_BLEND)
            return "GLFilterColorBlendFrameBuffer"
        else if (subType == MultiTrackFrameSubType.ALPHA_COLOR)
            return "GLFilterAlphaColorFrameBuffer"

        return "GLFilterBasicFrameBuffer"
    }

    /**
     * For MASK frames, the mask path switches to the cached basic image only when storing it
     * succeeds. An enabled stroke or shadow points its path at the stored temp file only on
     * success, and a disabled one clears its path. A null stroke or shadow leaves its path alone.
     */
    fun refreshCacheImage() {
        if (subType == MultiTrackFrameSubType.MASK) {
            if (storeCacheBasicMaskImage()) {
                maskImagePath = maskBasicImagePath()
            }
        }

        this.stroke?.let {
            if (it.enabled) {
                if (storeCacheStrokeImage()) {
                    strokeImagePath = maskStrokeImagePath()
                }
            } else {
                strokeImagePath = null
            }
        }

        this.shadow?.let {
            if (it.enabled) {
                if (storeCacheShadowImage()) {
                    shadowImagePath = maskShadowImagePath()
                }
            } else {
                shadowImagePath = null
            }
        }

        forceCacheImageRefresh()
    }

    fun forceCacheImageRefresh() {
        cacheImageRefresh = true
    }

    fun resetCacheImageRefresh() {
        cacheImageRefresh = false
    }

    fun resetStrokeAndShadowImagePath() {
        strokeImagePath = null
        shadowImagePath = null
    }

    /**
     * All generated stroke and shadow images live in this one folder under the global temp path;
     * filePath joins a bare file name onto it.
     */
    fun dirPath(): String = GlobalControl.getTempPath() + "/frame"
    fun filePath(name: String): String = "${dirPath()}/${name}"

    /**
     * mkdir creates only the last folder level. Failure is logged, not thrown, so later writes
     * into the folder can still fail.
     */
    fun createDirectory() {
        val directory = dirPath()
        val file = File(directory)
        if (!file.exists() && !file.mkdir()) {
            Log.a("ERROR: CREATE DIR: " + directory)
        }
    }

    /**
     * Needs both the mask name and cacheKey. For mask name "heart.9.png" and ratio 4:3, the cached
     * name is "heart_4_3.png".
     */
    fun maskNinePatchImagePath(ratio: AGRatio): String? {
        if (maskImageName != null && cacheKey != null)
            return WebCacheString.filePath(cacheKey!!, maskImageName(ratio))

        return null
    }

    /**
     * Same naming as the mask: the color name up to its first dot, then the ratio terms and .png.
     */
    fun colorNinePatchImagePath(ratio: AGRatio): String? {
        if (colorImageName != null && cacheKey != null)
            return WebCacheString.filePath(cacheKey!!, colorImageName(ratio))

        return null
    }

    /**
     * Returns null without both a mask name and cacheKey; otherwise resolves the .png form of the
     * mask name under the cache key.
     */
    fun maskBasicImagePath(): String? {
        if (maskImageName != null && cacheKey != null) {
            return maskBasicImageName()?.let {
                return WebCacheString.filePath(cacheKey!!, it)
            }
        }

        return null
    }

    fun maskStrokeImagePath(): String {
        return filePath(strokeImageName())
    }

    fun maskShadowImagePath(): String {
        return filePath(shadowImageName())
    }

    /**
     * Keeps the text before the first dot and appends .png, so "frame.svg" gives "frame.png" and
     * "a.b.svg" gives "a.png".
     */
    fun maskBasicImageName(): String? = maskImageName?.split(".")?.first()?.let { "${it}.png" }
    /**
     * With cacheKey "k1" and identifier 3, this gives "k1_stroke_3.png". Without a cache key, it
     * gives "stroke_3.png".
     */
    fun strokeImageName(): String = if (cacheKey != null) "${cacheKey!!}_stroke_${identifier}.png" else "stroke_${identifier}.png"
    fun shadowImageName(): String = if (cacheKey != null) "${cacheKey!!}_shadow_${identifier}.png" else "shadow_${identifier}.png"
    fun defaultMaskSize(): AGSizeF = AGSizeF()

    /**
     * Dropping everything after the first dot also drops the ".9" marker, so the ratio-specific
     * name has no nine-patch segment.
     */
    fun maskImageName(ratio: AGRatio): String? {
        maskImageName?.let {
            return ninePatchImageName(it.split(".")[0], ratio)
        }

        return null
    }

    fun colorImageName(ratio: AGRatio): String? {
        colorImageName?.let {
            return ninePatchImageName(it.split(".")[0], ratio)
        }

        return null
    }

    /**
     * Uses the ratio terms as stored, without reducing them, so 8:6 and 4:3 name different files.
     */
    fun ninePatchImageName(name: String, ratio: AGRatio): String {
        return "${name}_${ratio.horizontal}_${ratio.vertical}.png"
    }

    /**
     * True only when some dot-separated segment is exactly "9". "heart.9.png" matches;
     * "heart9.png" does not.
     */
    fun isNinePatchResource(): Boolean {
        if (maskImageName != null) {
            for (item in maskImageName!!.split(".")) {
                if (item == "9")
                    return true
            }
        }

        return false
    }

    /**
     * A case-sensitive substring test anywhere in the name, so "svgframe.png" also counts as SVG.
     */
    fun isSVGResource(): Boolean {
        if (maskImageName != null)
            return maskImageName!!.contains("svg")

        return false
    }

    /**
     * Fixed means neither nine-patch nor SVG, including when there is no mask name at all.
     */
    fun isFixedResource(): Boolean = !isNinePatchResource() && !isSVGResource()

    /**
     * Delegates to the frame type's own isMask.
     */
    fun isMaskType(): Boolean = this.type.isMask()

    /**
     * Returns the first key frame with the requested in/out type, or null when there is none or
     * the list is null.
     */
    fun keyFrameAnimation(type: Transform3DAnimation.InOutType): Transform3DAnimation? {
        keyFrames?.let {
            for (keyFrame in it) {
                if (keyFrame.inOutType == type)
                    return keyFrame
            }
        }

        return null

    }

    fun resetKeyFrameAnimation() {
        keyFrames = null
    }

    /**
     * Checks the resolved path, not the name, so a named mask whose path was never resolved counts
     * as having no image.
     */
    fun hasMaskImage(): Boolean = (maskImagePath != null)

    fun hasStroke(): Boolean = (stroke != null)

    fun hasShadow(): Boolean = (shadow != null)

    fun scaleRatioX(ratio: Float) { }
    fun scaleRatioY(ratio: Float) { }

    /**
     * A frame without a cache key counts as none, whatever its type.
     */
    fun isNone(): Boolean = (cacheKey == null)

    /**
     * Compares ratio terms to the integer size in either order. For a 1080x1920 size, 1920:1080 is
     * original, while 9:16 is not, because the terms are not reduced.
     */
    fun isOriginalRatio(): Boolean {
        return ( (ratio.horizontal == size.widthInt() || ratio.horizontal == size.heightInt()) &&
                (ratio.vertical == size.widthInt() || ratio.vertical == size.heightInt()) )
    }

    /**
     * Entries that are not AGRatio are skipped. A match needs equal terms, so 32:18 does not match
     * 16:9.
     */
    fun isStandardRatio(): Boolean {
        for (item in standardRatios()) {
            val standardRatio = item as? AGRatio ?: continue

            if (ratio.horizontal == standardRatio.horizontal &&
                ratio.vertical == standardRatio.vertical) {
                return true
            }
        }

        return false
    }

    /**
     * A null stroke counts as disabled.
     */
    fun strokeEnabled(): Boolean {
        stroke?.let {
            return it.enabled
        }

        return false
    }

    fun shadowEnabled(): Boolean {
        shadow?.let {
            return it.enabled
        }

        return false
    }

    /**
     * Checks the resolved path to decide whether a mask exists, then the name for its kind.
     * Nine-patch uses the size's own ratio when it matches, otherwise this.ratio. SVG puts 960 on
     * the longer side without rounding. Fixed masks use defaultMaskSize.
     */
    fun imageSize(): AGSizeF {
        if (hasMaskImage()) {
            if (isNinePatchResource()) {
                if (isOriginalRatio()) {
                    return imageSize(AGRatio(size.widthInt(), size.heightInt()))
                } else {
                    return imageSize(this.ratio)
                }
            } else if (isSVGResource()) {
                if (this.ratio.isInValid()) {
                    return AGSizeF(960.0f, 960.0f)
                } else {
                    if (this.ratio.horizontal > this.ratio.vertical) {
                        return AGSizeF(960.0f, this.ratio.vertical * 960.0f / this.ratio.horizontal)
                    } else {
                        return AGSizeF(this.ratio.horizontal * 960.0f / this.ratio.vertical, 960.0f)
                    }
                }
            } else {
                return this.defaultMaskSize()
            }
        } else {
            return imageSize(this.ratio)
        }
    }

    /**
     * Puts 960 on the longer side and scales the other, rounding half to even. 16:9 gives 960x540,
     * 21:9 gives 960x411, and 4:5 gives 768x960. Equal terms fall into the else branch and give
     * 960x960.
     */
    fun imageSize(ratio: AGRatio): AGSizeF {
        if (ratio.isInValid()) {
            return AGSizeF(960.0f, 960.0f)
        } else {
            if (ratio.horizontal > ratio.vertical) {
                val length = kotlin.math.round( ratio.vertical * 960.0f / ratio.horizontal )
                return AGSizeF(960.0f, length)
            } else {
                val length = kotlin.math.round( ratio.horizontal * 960.0f / ratio.vertical )
                return AGSizeF(length, 960.0f)
            }
        }
    }

    /**
     * Aspect-fit scale from imageSize() to size. For size 1920x1080 and image 960x960, 1.78 is not
     * below 1.0, so scale is 1080/960 = 1.125. Float division means a zero height gives Infinity
     * or NaN instead of throwing.
     */
    fun contentScale(): Float {
        var scale: Float

        val sizeRatio: Float = size.width / size.height
        val imageRatio: Float

        var imageSizeWidth: Float
        var imageSizeHeight: Float

        imageSize().let {
            imageRatio = it.width / it.height
            imageSizeWidth = it.width
            imageSizeHeight = it.height
        }

        if (sizeRatio < imageRatio) {
            scale = size.width / imageSizeWidth
        } else {
            scale = size.height / imageSizeHeight
        }

        return scale
    }

    /**
     * Builds the animation relative to the current transform3D and sets its start and end through
     * refreshKeyFrameAnimation before returning it. Returns null when the creator gives none.
     */
    fun animation(optionMap: OptionMap): Transform3DAnimation? {
        Transform3DAnimationCreator.transform3DAnimation(transform3D, optionMap)?.let {
            refreshKeyFrameAnimation(it)
            return it
        }

        return null
    }

    fun refreshKeyFrameAnimations() {
        refreshKeyFrameAnimations(this.transform3D)
    }

    /**
     * Recomputes every key frame against the given transform, which is needed after that transform
     * changes.
     */
    fun refreshKeyFrameAnimations(transform: Transform3D) {
        keyFrames?.let {
            for (keyFrame in it) {
                refreshKeyFrameAnimation(keyFrame, transform)
            }
        }
    }

    fun refreshKeyFrameAnimation(animation: Transform3DAnimation) {
        refreshKeyFrameAnimation(animation, this.transform3D)
    }

    /**
     * Starts from the transform getAnimationTransform derives for the in/out type. Spin types
     * negate angle.a, and the vertical moves re-base translate.y on the given transform. angle.a
     * and translate.y must be non-null, or the !! operators throw.
     */
    fun refreshKeyFrameAnimation(animation: Transform3DAnimation, transform: Transform3D) {
        val animationType = animation.animationType
        val inOutType= animation.inOutType
        val animationTransform: Transform3D = animation.getAnimationTransform(transform, inOutType)

        when(animationType) {
            Transform3DAnimation.AnimationType.SPIN_LEFT -> {
                animationTransform.angle.a = (animationTransform.angle.a!! * -1.0)
            }
            Transform3DAnimation.AnimationType.SPIN_RIGHT -> {
                animationTransform.angle.a = (animationTransform.angle.a!! * -1.0)
            }
            Transform3DAnimation.AnimationType.TO_BOTTOM -> {
                animationTransform.translate.y = transform.translate.y

                if (animationType == Transform3DAnimation.AnimationType.TO_BOTTOM && inOutType == Transform3DAnimation.InOutType.IN ||
                    animationType == Transform3DAnimation.AnimationType.TO_TOP && inOutType == Transform3DAnimation.InOutType.OUT) {
                    animationTransform.translate.y = (animationTransform.translate.y!! - 1.0)
                } else {
                    animationTransform.translate.y = (animationTransform.translate.y!! + 1.0)
                }
            }
            Transform3DAnimation.AnimationType.TO_TOP -> {
                animationTransform.translate.y = transform.translate.y

                if (animationType == Transform3DAnimation.AnimationType.TO_BOTTOM && inOutType == Transform3DAnimation.InOutType.IN ||
                    animationType == Transform3DAnimation.AnimationType.TO_TOP && inOutType == Transform3DAnimation.InOutType.OUT) {
                    animationTransform.translate.y = (animationTransform.translate.y!! - 1.0)
                } else {
                    animationTransform.translate.y = (animationTransform.translate.y!! + 1.0)
                }
            }

            else -> {

            }
        }

        // IN animations get the derived transform first and the base transform second; OUT
        // animations get them the other way round.
        if (inOutType == Transform3DAnimation.InOutType.IN) {
            animation.setTransform3D(animationTransform, transform)
        } else {
            animation.setTransform3D(transform, animationTransform)
        }
    }

    fun beginStrokeEditing() {
        strokeEditing = true
    }

    fun endStrokeEditing() {
        strokeEditing = false
    }

    fun isStrokeEditing(): Boolean = strokeEditing

    fun beginShadowEditing() {
        shadowEditing = true
    }

    fun endShadowEditing() {
        shadowEditing = false
    }

    fun isShadowEditing(): Boolean = shadowEditing

    /**
     * Only the key count matters, so a map holding keys with null values is not empty.
     */
    fun isEmptyOptions(options: OptionMap): Boolean {
        return (options.keys.size <= 0)
    }


    /**
     * Writes the opening frame tag, with values taken from toString. cache_key appears only when
     * set, and initParsable reads all these names back.
     */
    override fun appendBeginTo(data: Data) {
        val typeString = type.toString()
        val subTypeString = subType.toString()
        val sizeString = size.toString()
        val ratioString = ratio.toString()

        var openTag = "<frame id='${identifier}' type='${typeString}' sub_type='${subTypeString}' size='${sizeString}' ratio='${ratioString}' opacity='${opacity}' "

        if (cacheKey != null)
            openTag = "${openTag}cache_key='${cacheKey}' "

        openTag = "${openTag}>"

        data.appendTabString(openTag)
    }

    /**
     * Only names are written, never resolved paths; parsing rebuilds paths from names and
     * cache_key. mask_data and color_data are written only when their names are set.
     */
    override fun appendBasicTo(data: Data) {
        if (maskImageName != null) {
            var maskDataTag = "<mask_data mask_name='${maskImageName}' overlay_enabled='${overlayEnabled}' support_stroke='${supportStroke}' support_shadow='${supportShadow}' mask_invert='${maskInvert}' "

            if (isNinePatchResource())
                maskDataTag = "${maskDataTag}resizable_type='${resizingMode.asInt()}' "

            maskDataTag = "${maskDataTag}/>"

            data.appendTabString(maskDataTag)
        }

        if (colorImageName != null) {
            var colorDataTag = "<color_data color_name='${colorImageName}' blend_mode='${blendMode.asInt()}' premultiplied_alpha='${premultipliedAlpha}' hue='${hue}' "

            if (colorString != null)
                colorDataTag = "${colorDataTag}color='${colorString}' "

            colorDataTag = "${colorDataTag}/>"

            data.appendTabString(colorDataTag)
        }

        data.appendTabString("<transform ${transform3D.toParsableString()} />")
        data.appendTabString("<mask_transform ${maskTransform3D.toParsableString()} />")

        // A non-null but empty list still writes an empty key_frames pair. The tab shift indents
        // the entries by one level and is undone afterwards.
        keyFrames?.let {
            data.appendTabString("<key_frames>")

            if (it.size > 0) {
                data.appendTabCountShift(1)

                for (keyFrame in it) {
                    data.appendTabString("<key_frame ${keyFrame.parsableDescription()} />")
                }

                data.appendTabCountShift(-1)
            }

            data.appendTabString("</key_frames>")
        }
    }

    /**
     * Always true, so appendExtraTo's feather, stroke and shadow output is requested for every
     * frame.
     */
    override fun appendExtraEnabled(): Boolean = true

    override fun appendEndTo(data: Data) {
        data.appendTabString("</frame>")
    }

    /**
     * Writes the feather, stroke and shadow elements. parsableOptions reads them back from the
     * extra element's children.
     */
    override fun appendExtraTo(data: Data) {
        feather?.let {
            data.appendTabString(it.parsableDescription())
        }

        stroke?.let {
            it.appendTo(data)
        }

        shadow?.let {
            it.appendTo(data)
        }
    }


    /**
     * Starts from a fresh copy of the attr map when there is one. Otherwise it works on the input
     * map itself, and the puts below then change the caller's map. Casts are hard: a child that is
     * not an OptionMap, or that lacks a String name, throws.
     */
    private fun parsableOptions(optionMap: OptionMap): OptionMap {
        var options = optionMap

        if (optionMap["attr"] is OptionMap) {
            val optionAttributes: OptionMap = optionMap["attr"] as OptionMap
            options = OptionMap()
            options.putAll(optionAttributes)
        }

        var strokeRootData: OptionMap? = null
        var shadowRootData: OptionMap? = null
        var featherRootData: OptionMap? = null
        var maskRootData: OptionMap? = null
        var colorRootData: OptionMap? = null
        var transformRootData: OptionMap? = null
        var maskTransformRootData: OptionMap? = null
        var keyFramesData: List<OptionMap>? = null
        var extraData: OptionMap? = null

        // When two children share a name, the later one wins, because each match overwrites its
        // variable.
        if (optionMap["child"] is List<*>) {
            val children = optionMap["child"] as List<*>
            for (child in children) {
                (child as OptionMap)
                val name = child["name"] as String
                when (name) {
                    "mask_transform" -> {
                        maskTransformRootData = child["attr"] as OptionMap
                    }
                    "transform" -> {
                        transformRootData = child["attr"] as OptionMap
                    }
                    "mask_data" -> {
                        maskRootData = child["attr"] as OptionMap
                    }
                    "color_data" -> {
                        colorRootData = child["attr"] as OptionMap
                    }
                    "key_frame", "key_frames" -> {
                        val key_children = child["child"]
                        if (key_children is List<*>) {
                            keyFramesData = key_children as List<OptionMap>
                        }
                    }
                    "extra" -> {
                        // Only the last extra element is used
                        extraData = child
                    }
                    else -> {

                    }
                }
            }

            // Only an extra element with children yields stroke, shadow or feather data, each read
            // through its own helper or attr map.
            extraData?.let {
                if (it.containsKey("child")) {
                    strokeRootData = null
                    shadowRootData = null
                    featherRootData = null
                    for (extraChild in it["child"] as List<OptionMap>) {
                        val extraName = extraChild["name"] as String
                        when(extraName) {
                            "stroke" -> {
                                strokeRootData = strokeElements(extraChild)
                            }
                            "shadow" -> {
                                shadowRootData = shadowElements(extraChild)
                            }
                            "feather" -> {
                                featherRootData = extraChild["attr"] as OptionMap
                            }
                            else -> {

                            }
                        }
                    }
                }
            }
        }

        // Mask attributes are merged before color attributes, so on a shared key the color_data
        // value wins. Both override keys from the frame's own attr.
        maskRootData?.let {
            options.putAll(it)
        }

        colorRootData?.let {
            options.putAll(it)
        }

        transformRootData?.let {
            options["transform"] = it
        }

        maskTransformRootData?.let {
            options["mask_transform"] = it
        }

        strokeRootData?.let {
            options["stroke_data"] = it
        }

        shadowRootData?.let {
            options["shadow_data"] = it
        }

        featherRootData?.let {
            options["feather_data"] = it
        }

        keyFramesData?.let {
            options["keyframes"] = it
        }

        return options
    }

    /**
     * Reads the children of the first root element and returns the last one named "extra". An
     * empty root list throws IndexOutOfBoundsException.
     */
    fun extraElement(options: OptionMap): OptionMap? {
        var extraOptions: OptionMap? = null

        if (options["root"] != null) {
            val root: List<*> = options["root"] as List<*>

            val mixFrootDataRoot: OptionMap = root[0] as OptionMap
            val children: List<OptionMap> = mixFrootDataRoot["child"] as List<OptionMap>
            for (child in children) {
                val name: String = child["name"] as String
                if (name == "extra") {
                    extraOptions = child
                }
            }
        }

        return extraOptions
    }

    /**
     * Returns the content entry only when it is an OptionMap; otherwise returns null.
     */
    fun contentElement(options: OptionMap): OptionMap? {
        if (options["content"] != null) {
            if (options["content"] is OptionMap) {
                return (options["content"] as OptionMap)
            }
        }

        return null
    }

    /**
     * Starts with the stroke element's attributes, then stores each child's attr map under the
     * child's name, replacing any attribute with the same name. A missing child list makes the
     * cast throw.
     */
    fun strokeElements(options: OptionMap): OptionMap {
        val strokeOptions: OptionMap = OptionMap()

        strokeOptions.putAll(options["attr"] as OptionMap)

        val children: List<OptionMap> = options["child"] as List<OptionMap>
        for (child in children) {
            val name = child["name"] as String
            val attr: OptionMap = child["attr"] as OptionMap

            System.out.println("name: ${name}, attr: ${attr}")

            strokeOptions[name] = attr
        }

        return strokeOptions
    }


    /**
     * Built the same way as strokeElements, but from the shadow element.
     */
    fun shadowElements(options: OptionMap): OptionMap {
        val shadowOptions: OptionMap = OptionMap()

        shadowOptions.putAll(options["attr"] as OptionMap)

        val children: List<OptionMap> = options["child"] as List<OptionMap>
        for (child in children) {
            val name: String = child["name"] as String
            val attr: OptionMap = child["attr"] as OptionMap

            System.out.println("name: ${name}, attr: ${attr}")

            shadowOptions.put(name, attr)
        }

        return shadowOptions
    }
}
