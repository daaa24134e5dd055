/*
 * Loads a vector shape from an SVG asset and derives a mask path and a stroke path scaled to a
 * fixed 960 by 960 canvas. Every load goes through loadSVGPath, which parses the file and rebuilds
 * both derived paths; maskBitmap and strokeBitmap render them into new bitmaps on demand.
 */
package com.privodex.av.multitrack.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import com.privodex.ag.geometry.AGSizeF
import com.privodex.lang.OptionMap
import com.privodex.support.web.WebCacheString
import com.privodex.util.AssetUtil
import com.larvalabs.svgandroid.SVGJBParser

class MultiTrackFrameSVGInformation : Cloneable {

    var path: String? = null
    var name: String? = null

    var svgPath: Path? = null
    var maskPath: Path? = null
    var strokePath: Path? = null

    var ratio: AGSizeF = AGSizeF(1f, 1f)

    var invert: Boolean = false
            set(value) {
                field = value
                refreshMaskPath(defaultTargetSize())
                refreshStrokePath(defaultTargetSize())
            }

    // MARK: - Init

    constructor() {

    }

    constructor(path: String) : this() {
        loadSVGPath(path)
    }

    constructor(information: MultiTrackFrameSVGInformation) : this() {
        ratio = information.ratio
        // Set while svgPath is still null, so the setter's rebuilds return early; if both path and
        // name exist, the name load runs last and may replace the shape.
        invert = information.invert
        information.path?.let {
            loadSVGPath(it)
        }
        information.name?.let {
            loadSVGPathWithName(it)
        }
    }

    constructor(options: OptionMap) : this() {
        if (options.containsKey("mask_svg_path")) {
            (options["mask_svg_path"] as? String)?.let {
                loadSVGPath(it)
            }
        }
        if (options.containsKey("mask_svg_name")) {
            (options["mask_svg_name"] as? String)?.let {
                loadSVGPathWithName(it)
            }
        }
    }

    fun loadSVGPathWithName(name: String) {
        this.name = name
        // The first argument is characters 4 through 10 of the name, so a name shorter than 11
        // characters makes substring throw; when no file path comes back nothing is loaded, though
        // name is already stored.
        val svgPath = WebCacheString.filePath(name.substring(4..10), name)
        if (svgPath != null) {
            loadSVGPath(svgPath)
        }
    }

    // MARK: - Override

    public override fun clone(): Any {
        return MultiTrackFrameSVGInformation(this)
    }

    // MARK: - Share function

    fun defaultTargetSize(): AGSizeF = AGSizeF(960f, 960f)

    fun maskBitmap(): Bitmap? {
        maskPath ?: return null

        val targetSize = defaultTargetSize()
        val mask_bitmap = Bitmap.createBitmap(targetSize.widthInt(),
            targetSize.heightInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask_bitmap)

        // Black background with the shape filled white gives a mask that is white inside the shape
        // and black outside.
        canvas.drawColor(Color.BLACK)

        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        paint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = Color.WHITE
        }
        canvas.drawPath(maskPath!!, paint)

        return mask_bitmap
    }

    fun strokeBitmap(stroke: MultiTrackFrameTransformStroke): Bitmap? {
        strokePath ?: return null

        val targetSize = defaultTargetSize()
        val stroke_bitmap = Bitmap.createBitmap(targetSize.widthInt(),
            targetSize.heightInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(stroke_bitmap)

        canvas.drawColor(Color.WHITE)

        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        paint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = stroke.lineWidth.toFloat()
            color = stroke.color.getInt()
        }
        canvas.drawPath(strokePath!!, paint)

        return stroke_bitmap
    }

    fun refreshMaskPath(targetSize: AGSizeF) {
        val svgPath = svgPath ?: return
        val path = Path(svgPath)
        val matrix = Matrix()
        // Scales by a hundredth of the target, so on 960 by 960 a coordinate of 100 maps to 960
        // and 50 maps to 480.
        matrix.postScale(targetSize.width / 100, targetSize.height / 100)
        path.transform(matrix)
        maskPath = path
    }

    fun refreshStrokePath(targetSize: AGSizeF) {
        val svgPath = svgPath ?: return
        val path = Path(svgPath)
        val matrix = Matrix()
        val size = AGSizeF(targetSize.width * 0.8f, targetSize.height * 0.8f)
        matrix.postScale(size.width / 100, size.height / 100)
        // The path is shrunk to 80 percent and centred: on 960 the scale is 7.68 and the offset is
        // 96, so 0 maps to 96 and 100 maps to 864.
        matrix.postTranslate((targetSize.width - size.width) / 2,
                (targetSize.height - size.height) / 2)
        path.transform(matrix)
        strokePath = path
    }

    fun loadSVGPath(path: String) {
        svgPath = try {
            SVGJBParser.getPathFromInputStream(AssetUtil.open(path))
        } catch (e: Exception) {
            null
        }
        if (svgPath != null) {
            this.path = path
            refreshMaskPath(defaultTargetSize())
            refreshStrokePath(defaultTargetSize())
        }
    }
}
