/*
 * Splits a bordered source bitmap into nine sub-bitmaps once, at construction, then paints them
 * into the drawable's bounds on every draw. parseBitmap reads the opaque markers in row 0 and
 * column 0 to find the middle span. It stores the six sizes and fills patches in the fixed order
 * of the IDX constants. draw pins the corner patches at native size to the bounds corners, fills
 * the edges and centre with repeating shaders, and scales the edges when type is STRETCH.
 */
package com.privodex.ui.drawable

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import kotlin.properties.Delegates

/**
 * A 9-Patch Drawable built from a bitmap whose first row and first column
 * carry opaque marker pixels that delimit the middle area.
 */
class NinePatchDrawable : Drawable {
    /**
     * Positions in patches: parseBitmap appends in exactly this order, so draw can look patches up
     * by these indexes.
     */
    companion object {
        private const val IDX_TOP_LEFT = 0
        private const val IDX_TOP_MIDDLE = 1
        private const val IDX_TOP_RIGHT = 2
        private const val IDX_MIDDLE_LEFT = 3
        private const val IDX_MIDDLE_MIDDLE = 4
        private const val IDX_MIDDLE_RIGHT = 5
        private const val IDX_BOTTOM_LEFT = 6
        private const val IDX_BOTTOM_MIDDLE = 7
        private const val IDX_BOTTOM_RIGHT = 8
    }

    /**
     * Nine sub-bitmaps, filled only by parseBitmap and only in IDX order.
     */
    var patches = mutableListOf<Bitmap>()
    /**
     * Read on every draw: STRETCH scales the four edge patches to fit, and any other value leaves
     * every patch tiled.
     */
    var type: NinePatchType = NinePatchType.TILE
    /**
     * This and the five sizes below have no value until parseBitmap runs; reading them earlier, as
     * draw and the size getters do, throws IllegalStateException.
     */
    var leftWidth by Delegates.notNull<Int>()
    var middleWidth by Delegates.notNull<Int>()
    var rightWidth by Delegates.notNull<Int>()
    var topHeight by Delegates.notNull<Int>()
    var middleHeight by Delegates.notNull<Int>()
    var bottomHeight by Delegates.notNull<Int>()
    /**
     * Shared scratch matrix, reset before each patch so each shader's offset and scale start
     * fresh.
     */
    var matrix = Matrix()
    /**
     * Corner patches paint with cornerPaint, and edges and centre with patchPaint; draw replaces
     * the shader on each before every rectangle.
     */
    var cornerPaint = Paint()
    var patchPaint = Paint()


    constructor(): super()

    constructor(bitmap: Bitmap): this() {
        parseBitmap(bitmap)
    }

    /**
     * Markers must start at index 2 or later and end at least two pixels before the far edge, in
     * both row 0 and column 0. Otherwise a size comes out zero or negative and Bitmap.createBitmap
     * throws IllegalArgumentException.
     */
    private fun parseBitmap(bitmap: Bitmap) {
        val bitmapW = bitmap.width
        val bitmapH = bitmap.height

        // width maps
        val widthMaps = IntArray(bitmapW) { 0 }
        // Reads only row 0, one pixel per column, as the horizontal guide.
        bitmap.getPixels(widthMaps, 0, bitmapW, 0, 0, bitmapW, 1)

        // The marker test reduces to alpha == 255, so partly transparent pixels never count; with
        // no marker the result is -1.
        val leftStart = Array(bitmapW) { idx -> idx }.find { idx ->
            widthMaps[idx].let { pixel ->
                val isMarker = (pixel and 0xFF000000.toInt()) != 0 && Color.alpha(pixel) == 255
                isMarker
            }
        } ?: -1

        // scan from the last pixel down to index 1
        val leftEnd = Array(bitmapW - 1) { idx -> bitmapW - 1 - idx }.find { idx ->
            widthMaps[idx].let { pixel ->
                val isMarker = (pixel and 0xFF000000.toInt()) != 0 && Color.alpha(pixel) == 255
                isMarker
            }
        } ?: -1

        // height maps
        val heightMaps = IntArray(bitmapH) { 0 }
        // Stride 1 and width 1 copy column 0, top to bottom, into heightMaps.
        bitmap.getPixels(heightMaps, 0, 1, 0, 0, 1, bitmapH)


        // Same test as leftStart; indexOfFirst already yields -1 when nothing matches.
        val topStart = heightMaps.indexOfFirst { pixel ->
            val isMarker = (pixel and 0xFF000000.toInt()) != 0 && Color.alpha(pixel) == 255
            isMarker
        }

        // scan from the last pixel down to index 1
        val topEnd = Array(bitmapH - 1) { idx -> bitmapH - 1 - idx }.find { idx ->
            heightMaps[idx].let { pixel ->
                val isMarker = (pixel and 0xFF000000.toInt()) != 0 && Color.alpha(pixel) == 255
                isMarker
            }
        } ?: -1

        // calculate area
        leftWidth = leftStart - 1
        // Both marker ends are inclusive: with bitmapW 10 and markers at columns 3..6, leftWidth
        // is 2 (columns 1–2), middleWidth is 6 - 2 = 4 (columns 3–6) and rightWidth is 10 - 4 - 2
        // - 2 = 2 (columns 7–8).
        middleWidth = leftEnd - leftWidth
        // The 2 removes column 0 and the last column, which never join any patch.
        rightWidth = bitmapW - middleWidth - leftWidth - 2

        topHeight = topStart - 1
        middleHeight = topEnd - topHeight
        // Heights use the same arithmetic on column 0, so row 0 and the last row are excluded as
        // well.
        bottomHeight = bitmapH - topHeight - middleHeight - 2

        // packing patch images
        leftEnd.let { leftEnd ->
            val patchTopLeft = Bitmap.createBitmap(
                bitmap,
                1,
                1,
                leftWidth,
                topHeight,
            )
            // Row 1 and column 1 are the first content pixels, so the left and top patches start
            // there.
            patches.add(patchTopLeft)

            val patchTopMiddle = Bitmap.createBitmap(
                bitmap,
                leftStart,
                1,
                middleWidth,
                topHeight,
            )
            patches.add(patchTopMiddle)

            // Right-hand patches begin just past the last marker, at leftEnd + 1; bottom ones
            // likewise start at topEnd + 1.
            val patchTopRight = Bitmap.createBitmap(
                bitmap,
                leftEnd+1,
                1,
                rightWidth,
                topHeight,
            )
            patches.add(patchTopRight)

            val patchMiddleLeft = Bitmap.createBitmap(
                bitmap,
                1,
                topStart,
                leftWidth,
                middleHeight,
            )
            patches.add(patchMiddleLeft)

            val patchMiddleMiddle = Bitmap.createBitmap(
                bitmap,
                leftStart,
                topStart,
                middleWidth,
                middleHeight,
            )
            patches.add(patchMiddleMiddle)

            val patchMiddleRight = Bitmap.createBitmap(
                bitmap,
                leftEnd+1,
                topStart,
                rightWidth,
                middleHeight,
            )
            patches.add(patchMiddleRight)

            val patchBottomLeft = Bitmap.createBitmap(
                bitmap,
                1,
                topEnd+1,
                leftWidth,
                bottomHeight,
            )
            patches.add(patchBottomLeft)

            val patchBottomMiddle = Bitmap.createBitmap(
                bitmap,
                leftStart,
                topEnd+1,
                middleWidth,
                bottomHeight,
            )
            patches.add(patchBottomMiddle)

            val patchBottomRight = Bitmap.createBitmap(
                bitmap,
                leftEnd+1,
                topEnd+1,
                rightWidth,
                bottomHeight,
            )
            patches.add(patchBottomRight)

        }
    }

    /**
     * Corner rectangles keep the parsed sizes at the four bounds corners, and the middle takes the
     * space left over; e.g. bounds 100 wide with side widths 2 and 2 leave a 96-wide middle.
     */
    override fun draw(canvas: Canvas) {
        // corner dstRects
        val dstRectTopLeft = RectF(bounds).let { bounds ->
            RectF(
                bounds.left,
                bounds.top,
                bounds.left + leftWidth,
                bounds.top + topHeight
            )
        }
        val dstRectTopRight = RectF(bounds).let { bounds ->
            RectF(
                bounds.right - rightWidth,
                bounds.top,
                bounds.right,
                bounds.top + topHeight
            )
        }
        val dstRectMiddle = RectF(
            dstRectTopLeft.right,
            dstRectTopLeft.bottom,
            dstRectTopRight.left,
            bounds.bottom.toFloat() - bottomHeight,
        )
        val dstRectBottomLeft = RectF(
            bounds.left.toFloat(),
            dstRectMiddle.bottom,
            dstRectTopLeft.right,
            bounds.bottom.toFloat(),
        )
        val dstRectBottomRight = RectF(
            dstRectTopRight.left,
            dstRectBottomLeft.top,
            bounds.right.toFloat(),
            bounds.bottom.toFloat(),
        )

        matrix.reset()
        // Moving the shader origin to the rectangle's corner makes the patch's first pixel land
        // there instead of at the canvas origin.
        matrix.postTranslate(dstRectTopLeft.left, dstRectTopLeft.top) // draw on top-left
        val shaderTopLeft = BitmapShader(patches[IDX_TOP_LEFT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderTopLeft.setLocalMatrix(matrix)
        cornerPaint.shader  = shaderTopLeft
        canvas.drawRect(
            dstRectTopLeft.left,
            dstRectTopLeft.top,
            dstRectTopLeft.right,
            dstRectTopLeft.bottom,
            cornerPaint,
        )

        // middle patch size
        matrix.reset()
        matrix.postTranslate(dstRectTopLeft.right, dstRectTopLeft.top)
        when(type) {
            // preScale after postTranslate scales in patch space before the offset, so the
            // stretched image still starts at the rectangle edge; e.g. a 4-pixel patch over a
            // 40-pixel span scales by 10 and draws once instead of tiling ten times.
            NinePatchType.STRETCH -> matrix.preScale(dstRectMiddle.width() / patches[IDX_TOP_MIDDLE].width.toFloat(), 1f)
            else -> {
            }
        }

        // draw middle patch
        val shaderTopCenter = BitmapShader(patches[IDX_TOP_MIDDLE], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderTopCenter.setLocalMatrix(matrix)
        patchPaint.shader  = shaderTopCenter
        canvas.drawRect(
            dstRectTopLeft.right,
            dstRectTopLeft.top,
            dstRectTopRight.left,
            dstRectTopRight.bottom,
            patchPaint,
        )

        // draw top-right
        matrix.reset()
        matrix.postTranslate(dstRectTopRight.left, dstRectTopRight.top)
        val shaderTopRight = BitmapShader(patches[IDX_TOP_RIGHT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderTopRight.setLocalMatrix(matrix)
        cornerPaint.shader  = shaderTopRight
        canvas.drawRect(
            dstRectTopRight.left,
            dstRectTopRight.top,
            dstRectTopRight.right,
            dstRectTopRight.bottom,
            cornerPaint,
        )


        // draw middle-left
        matrix.reset()
        matrix.postTranslate(dstRectTopLeft.left, dstRectMiddle.top)
        when(type) {
            // Edge columns stretch only vertically and keep their parsed width.
            NinePatchType.STRETCH -> matrix.preScale(1f, dstRectMiddle.height() / patches[IDX_MIDDLE_LEFT].height.toFloat())
            else -> {}
        }
        val shaderMiddleLeft = BitmapShader(patches[IDX_MIDDLE_LEFT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderMiddleLeft.setLocalMatrix(matrix)
        patchPaint.shader  = shaderMiddleLeft
        canvas.drawRect(
            dstRectTopLeft.left,
            dstRectTopLeft.bottom,
            dstRectBottomLeft.right,
            dstRectBottomLeft.top,
            patchPaint,
        )


        // draw middle-middle
        matrix.reset()
        // The centre patch is never scaled, so it tiles in both directions whatever type is.
        matrix.postTranslate(dstRectMiddle.left, dstRectMiddle.top)
        val shaderMiddleMiddle = BitmapShader(patches[IDX_MIDDLE_MIDDLE], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderMiddleMiddle.setLocalMatrix(matrix)
        patchPaint.shader  = shaderMiddleMiddle
        canvas.drawRect(
            dstRectMiddle.left,
            dstRectMiddle.top,
            dstRectMiddle.right,
            dstRectMiddle.bottom,
            patchPaint,
        )


        // draw middle-right
        matrix.reset()
        matrix.postTranslate(dstRectMiddle.right, dstRectMiddle.top)
        when(type) {
            NinePatchType.STRETCH -> matrix.preScale(1f, dstRectMiddle.height() / patches[IDX_MIDDLE_RIGHT].height.toFloat())
            else -> {}
        }
        val shaderMiddleRight = BitmapShader(patches[IDX_MIDDLE_RIGHT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderMiddleRight.setLocalMatrix(matrix)
        patchPaint.shader = shaderMiddleRight
        canvas.drawRect(
            dstRectTopRight.left,
            dstRectTopRight.bottom,
            dstRectBottomRight.right,
            dstRectBottomRight.top,
            patchPaint,
        )


        // draw bottom-left
        matrix.reset()
        matrix.postTranslate(dstRectBottomLeft.left, dstRectBottomLeft.top)
        val shaderBottomLeft = BitmapShader(patches[IDX_BOTTOM_LEFT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderBottomLeft.setLocalMatrix(matrix)
        cornerPaint.shader = shaderBottomLeft
        canvas.drawRect(
            dstRectBottomLeft.left,
            dstRectBottomLeft.top,
            dstRectBottomLeft.right,
            dstRectBottomLeft.bottom,
            cornerPaint,
        )


        // draw bottom-middle
        matrix.reset()
        matrix.postTranslate(dstRectBottomLeft.right, dstRectBottomLeft.top)
        when(type) {
            NinePatchType.STRETCH -> matrix.preScale(dstRectMiddle.width() / patches[IDX_BOTTOM_MIDDLE].width.toFloat(), 1f)
            else -> {}
        }
        val shaderBottomCenter = BitmapShader(patches[IDX_BOTTOM_MIDDLE], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderBottomCenter.setLocalMatrix(matrix)
        patchPaint.shader = shaderBottomCenter
        canvas.drawRect(
            dstRectBottomLeft.right,
            dstRectBottomLeft.top,
            dstRectBottomRight.left,
            dstRectBottomRight.bottom,
            patchPaint,
        )


        // draw bottom-right
        matrix.reset()
        matrix.postTranslate(dstRectBottomRight.left, dstRectBottomRight.top)
        val shaderBottomRight = BitmapShader(patches[IDX_BOTTOM_RIGHT], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        shaderBottomRight.setLocalMatrix(matrix)
        cornerPaint.shader = shaderBottomRight
        canvas.drawRect(
            dstRectBottomRight.left,
            dstRectBottomRight.top,
            dstRectBottomRight.right,
            dstRectBottomRight.bottom,
            cornerPaint,
        )
    }

    /**
     * Renders at the current bounds size, so a non-empty setBounds must come first. draw places
     * content at bounds.left and bounds.top, so only bounds at the origin fill the bitmap exactly.
     */
    fun bitmap(): Bitmap {
        val outputBitmap = Bitmap.createBitmap(
            bounds.width(),
            bounds.height(),
            Bitmap.Config.ARGB_8888)
        val patchCanvas = Canvas(outputBitmap)
        draw(patchCanvas)
        return outputBitmap
    }

    override fun getMinimumWidth(): Int {
        // Equals the source width minus the two excluded columns, e.g. 8 for a 10-pixel-wide
        // source.
        return leftWidth + middleWidth + rightWidth
    }

    override fun getMinimumHeight(): Int {
        return topHeight + middleHeight + bottomHeight
    }

    override fun getIntrinsicWidth(): Int {
        // The intrinsic size is the unscaled patch sum, the same as the minimum.
        return minimumWidth
    }

    override fun getIntrinsicHeight(): Int {
        return minimumHeight
    }

    override fun setAlpha(alpha: Int) {
        TODO("Not yet implemented")
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        TODO("Not yet implemented")
    }

    override fun getOpacity(): Int {
        TODO("Not yet implemented")
    }
}
