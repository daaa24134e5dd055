/*
 * Composites a primary video buffer onto a target buffer, optionally cutting it through a mask
 * image, and then hands the target to the base GLFilter. Image setters decode bitmaps from file
 * paths, assets or direct assignment into GLBuffers taken from the default GLBufferPool, which
 * stay held until released or replaced. processBufferOnContext draws the primary buffer, scaled by
 * naturalTransform3D, into a pooled result buffer. With a mask it also draws the mask into a
 * second pooled buffer and runs renderMask. It then blends or copies the result into the target.
 * Only the GLContext constructor creates the renderers; without them processing returns null.
 */
package com.privodex.gl.filter.frame.mask

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.privodex.GlobalFeature
import com.privodex.ag.geometry.AGRatio
import com.privodex.ag.geometry.AGSize
import com.privodex.ag.geometry.AGSizeF
import com.privodex.av.multitrack.frame.MultiTrackFrameFeatherType
import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.gl.buffer.GLBufferPool
import com.privodex.gl.filter.GLFilter
import com.privodex.gl.model.GLBlendMode
import com.privodex.gl.model.GLColorComponents
import com.privodex.gl.model.GLFillMode
import com.privodex.gl.process.GLProcess
import com.privodex.gl.render.GLRenderBuffer
import com.privodex.gl.render.GLRenderClearAlpha
import com.privodex.gl.render.GLRenderHueBlend
import com.privodex.gl.render.GLRenderMask
import com.privodex.gl.render.GLRenderTransformBuffer
import com.privodex.gl.render.GLRenderTransformHueBuffer
import com.privodex.gl.render.GLRenderTransformNoAlphaBuffer
import com.privodex.lang.OptionMap
import com.privodex.lang.time.Time
import com.privodex.lang.transform.Transform3D
import com.privodex.lang.transform.Transform3DAnimation
import com.privodex.util.AssetUtil
import kotlin.properties.Delegates

/**
 * Filter state lives in mutable properties that processBufferOnContext reads on each call, so
 * changes to them take effect on the next frame.
 */
open class GLFilterBasicFrameBuffer : GLFilter {

    // properties
    private var renderTransform: GLRenderTransformBuffer? = null
    private var renderNoAlphaTransform: GLRenderTransformNoAlphaBuffer? = null
    /**
     * Protected so subclasses can reach it; the hue setter forwards every new hue to it once it
     * exists.
     */
    protected var renderHueTransform: GLRenderTransformHueBuffer? = null
    private var renderClearAlpha: GLRenderClearAlpha? = null
    private var renderBuffer: GLRenderBuffer? = null
    private var renderBlend: GLRenderHueBlend? = null
    /**
     * Shared by every renderMask call; its overlayEnabled is switched only for the length of one
     * masking pass.
     */
    protected var renderMask: GLRenderMask? = null

    //////////////////////////////////////// Transform3D property.
    var animationIn: Transform3DAnimation? = null
    var animationOut: Transform3DAnimation? = null

    /**
     * User transform for the primary buffer; naturalTransform3D builds a new transform from it per
     * frame and scales that one.
     */
    var textureTransform3D: Transform3D? = null

    // value
    var maskTransform3D: Transform3D? = null
    var strokeTransform3D: Transform3D? = null
    var shadowTransform3D: Transform3D? = null

    // animating value
    var animatingTextureTransform3D: Transform3D? = null
    var animatingMaskTransform3D: Transform3D? = null
    var animatingShadowTransform3D: Transform3D? = null
    var animatingStrokeTransform3D: Transform3D? = null

    //////////////////////////////////////// buffer property.
    var maskImagePath: String? = null
        set(value) {
            // The old path is read through the getter before the field is overwritten, so the
            // comparison sees the previous value.
            val maskImagePath0 = maskImagePath
            // With no previous path, any assignment counts as a change, even null;
            // refreshMaskBufferWithPath(null) then releases the mask buffer.
            var isMaskPathChanged = maskImagePath0 == null
            if (maskImagePath0 != null) {
                // The comparison is case-sensitive, so setting the same path twice skips the
                // second decode, while a path differing only in case decodes again.
                isMaskPathChanged = !maskImagePath0.equals(value, ignoreCase = false)
                field = null
            }

            field = value

            if (isMaskPathChanged) {
                refreshMaskBufferWithPath(value)
            }
        }

    var maskImageName: String? = null
        set(value) {
            val maskImageName0 = maskImageName
            var isMaskNameChanged = maskImageName0 == null
            if (maskImageName0 != null) {
                isMaskNameChanged = !maskImageName0.equals(value, ignoreCase = false)
                field = null
            }

            field = value

            // Only a changed name reaches refreshMaskBufferWithName, which assigns maskBitmap and
            // so goes through that setter's upload or release.
            if (isMaskNameChanged) {
                refreshMaskBufferWithName(value)
            }
        }

    var maskColorImageName: String? = null
        set(value) {
            val maskColorImageName0 = maskColorImageName
            var isMaskColorNameChanged = maskColorImageName0 == null
            if (maskColorImageName0 != null) {
                isMaskColorNameChanged = !maskColorImageName0.equals(value, ignoreCase = false)
                field = null
            }

            field = value;

            // A changed name loads the bitmap from assets via refreshMaskColorBufferWithName; a
            // null name loads nothing and keeps the current color buffer.
            if (isMaskColorNameChanged) {
                refreshMaskColorBufferWithName(value)
            }
        }

    var maskColorImagePath: String? = null
        set(value) {
            val maskColorImagePath0 = maskColorImagePath
            var isMaskColorPathChanged = maskColorImagePath0 == null
            if (maskColorImagePath0 != null) {
                isMaskColorPathChanged = !maskColorImagePath0.equals(value, ignoreCase = false)
                field = null
            }

            field = value

            // A null path reaching refreshMaskColorBufferWithPath does nothing, so clearing this
            // property does not free maskColorBuffer; use releaseColorMaskBuffer for that.
            if (isMaskColorPathChanged) {
                refreshMaskColorBufferWithPath(value)
            }
        }

    /**
     * Backing field for strokeImagePath; setStrokeImagePath writes it so callers can also force a
     * reload.
     */
    private var strokeImagePathValue: String? = null

    /**
     * Assigning here never forces a refresh; the same path set twice is decoded only once.
     */
    var strokeImagePath: String?
        get() = strokeImagePathValue
        set(value) {
            setStrokeImagePath(value, false)
        }

    private var shadowImagePathValue: String? = null

    /**
     * Same contract as strokeImagePath, but for the shadow buffer.
     */
    var shadowImagePath: String?
        get() = shadowImagePathValue
        set(value) {
            setShadowImagePath(value, false)
        }

    /**
     * Selects the masked path in processBufferOnContext whenever it is non-null; while set it is
     * held in the pool.
     */
    var maskBuffer: GLBuffer? = null

    /**
     * A non-null bitmap is uploaded into maskBuffer, reusing the buffer if sizes match; null
     * returns the buffer to the pool.
     */
    var maskBitmap: Bitmap? = null
        set(value) {
            field = value
            if (value != null) {
                refreshMaskBuffer(value)
            } else {
                releaseMaskBuffer()
            }
        }

    /**
     * Only a temporary slot: the color refresh methods decode into it, upload it, then set it back
     * to null.
     */
    var maskColorBitmap: Bitmap? = null
    /**
     * Held in the pool while set; it is freed only through releaseColorMaskBuffer or replaced when
     * a bitmap of a different size arrives.
     */
    var maskColorBuffer: GLBuffer? = null

    /**
     * Non-null uploads into strokeBuffer; null releases it.
     */
    var strokeBitmap: Bitmap? = null
        set(value) {
            field = value
            if (value != null) {
                refreshStrokeBuffer(value)
            } else {
                releaseStrokeBuffer()
            }
        }
    var strokeBuffer: GLBuffer? = null

    /**
     * Non-null uploads into shadowBuffer; null releases it.
     */
    var shadowBitmap: Bitmap? = null
        set(value) {
            field = value
            if (value != null) {
                refreshShadowBuffer(value)
            } else {
                releaseShadowBuffer()
            }
        }
    var shadowBuffer: GLBuffer? = null

    /**
     * Delegates.notNull throws IllegalStateException if read before the first write, and neither
     * constructor writes it.
     */
    var maskInvertEnabled: Boolean by Delegates.notNull()

    /* var properties */
    var animatingOpacity: Float by Delegates.notNull()

    /**
     * Set by the GLContext constructor and by setColorString; after the no-arg constructor it must
     * be written before it is read.
     */
    var colorEnabled: Boolean by Delegates.notNull()

    var color: GLColorComponents? = null

    /**
     * Stored even when no renderer exists yet, but reaches the renderer only if renderHueTransform
     * was already created.
     */
    var hue: Float = 0.0F
        set(value) {
            field = value

            renderHueTransform?.let {
                it.hue = value
            }
        }

    var featherStrength: Float = 0.0F

    /**
     * When true, the final copy into the target always uses premultiplied alpha, overriding
     * premultipliedAlphaEnabled.
     */
    var featherEnabled = false

    var featherType = MultiTrackFrameFeatherType.CIRCLE

    /**
     * Copied onto renderMask only for the length of a masked render, then the renderer's previous
     * value is restored.
     */
    var overlayEnabled = false

    /**
     * Used for the final NORMAL-mode copy only when featherEnabled is false.
     */
    var premultipliedAlphaEnabled = false

    /**
     * Leaves every renderer null, so processBufferOnContext returns null and setOpacity does
     * nothing until a context-built instance is used.
     */
    constructor()

    /**
     * Renderers are created before the property writes below, so the hue assignment already
     * reaches renderHueTransform.
     */
    constructor(context: GLContext) : super(context) {
        renderTransform = GLRenderTransformBuffer(context, false)
        renderNoAlphaTransform = GLRenderTransformNoAlphaBuffer(context, false)
        renderHueTransform =
            GLRenderTransformHueBuffer(context, false)
        renderClearAlpha = GLRenderClearAlpha(context, false)
        renderBuffer = GLRenderBuffer(context, false)
        renderBlend = GLRenderHueBlend(context, false)
        renderMask = GLRenderMask(context, false)

        // NONE fill and NORMAL blend mean, by default, the result is copied with renderBuffer
        // instead of going through renderBlend.
        mFillMode = GLFillMode.NONE
        mBlendMode = GLBlendMode.NORMAL

        // Goes through the hue setter, so the new renderHueTransform also starts at 0.
        hue = 0F
        colorEnabled = false

        overlayEnabled = false

        premultipliedAlphaEnabled = false
    }

    /**
     * Returns the buffer to the pool at once rather than with a delay, and nulls the field; a
     * second call finds null and does nothing.
     */
    private fun releaseMaskBuffer() {
        if (maskBuffer != null) {
            GLBufferPool.defaultPool()
                .pushObjectImmediately(maskBuffer!!)
            maskBuffer = null
        }
    }

    /**
     * Public so callers can free the color mask, since clearing the color path or name never
     * releases it.
     */
    fun releaseColorMaskBuffer() {
        if (maskColorBuffer != null) {
            GLBufferPool.defaultPool()
                .pushObjectImmediately(maskColorBuffer!!)
            maskColorBuffer = null
        }
    }

    private fun releaseStrokeBuffer() {
        if (strokeBuffer != null) {
            GLBufferPool.defaultPool()
                .pushObjectImmediately(strokeBuffer!!)
            strokeBuffer = null
        }
    }

    private fun releaseShadowBuffer() {
        if (shadowBuffer != null) {
            GLBufferPool.defaultPool()
                .pushObjectImmediately(shadowBuffer!!)
            shadowBuffer = null
        }
    }

    /**
     * Unlike the mask setters, a previous null value leaves the change flag true, and
     * forceRefreshBuffer decodes again even for an unchanged path.
     */
    fun setStrokeImagePath(strokeImagePath: String?, forceRefreshBuffer: Boolean) {
        var isStrokePathChanged = true

        if (strokeImagePathValue != null) {
            isStrokePathChanged = !strokeImagePathValue!!.equals(strokeImagePath, ignoreCase = false)
            strokeImagePathValue = null
        }

        strokeImagePathValue = strokeImagePath

        if (isStrokePathChanged || forceRefreshBuffer) {
            // The argument is typed String?, so this calls the path overload, which releases the
            // stroke buffer when the path is null.
            refreshStrokeBuffer(strokeImagePath)
        }
    }

    /**
     * Same logic as setStrokeImagePath for the shadow image; a null path releases shadowBuffer.
     */
    fun setShadowImagePath(shadowImagePath: String?, forceRefreshBuffer: Boolean) {
        var isShadowPathChanged = true
        if (shadowImagePathValue != null) {
            isShadowPathChanged = !shadowImagePathValue!!.equals(shadowImagePath, ignoreCase = false)
            shadowImagePathValue = null
        }

        shadowImagePathValue = shadowImagePath

        if (isShadowPathChanged || forceRefreshBuffer) {
            refreshShadowBuffer(shadowImagePath)
        }
    }

    /**
     * A null string only turns colorEnabled off; the last parsed color stays in color.
     */
    open fun setColorString(color: String?) {
        if (color == null) {
            colorEnabled = false
        } else {
            this.color = GLColorComponents.color(color)
            colorEnabled = true
        }
    }

    /**
     * Maps 1 to NORMAL_SQUARE and 2 to ROUND_SQUARE; every other value, including 0 and negatives,
     * falls back to CIRCLE.
     */
    fun setFeatherType(featherType: Int) {
        when (featherType) {
            1 -> this.featherType =
                MultiTrackFrameFeatherType.NORMAL_SQUARE
            2 -> this.featherType =
                MultiTrackFrameFeatherType.ROUND_SQUARE
            else -> this.featherType = MultiTrackFrameFeatherType.CIRCLE
        }
    }

    ///////////////////////////////////////// Override

    override fun setOpacity(opacity: Float) {
        // Without a renderer the opacity is not stored in mOpacity either, so it is lost rather
        // than applied later.
        if (renderBuffer == null) return
        mOpacity = opacity
        renderBuffer!!.setOpacity(opacity)
    }

    private fun updateData(time: Time, option: OptionMap) {

    }

    /**
     * buffer process.
     */
    override fun processBufferOnContext(targetBuffer: GLBuffer?, option: GLProcess.Option?): GLBuffer? {
        // Any missing renderer or input makes the filter return null without touching the target.
        if (renderTransform == null) return null
        if (renderBuffer == null) return null
        if (renderMask == null) return null
        if (renderBlend == null) return null

        // not ready
        if (targetBuffer == null) return null
        if (option == null) return null

        ////////////////////////////////////////////////////////////// Data Setting.

        val sourceSize = targetBuffer!!.size
        // primaryBuffer must be non-null; the `!!` below throws NullPointerException otherwise.
        val primaryBuffer = option.primaryBuffer
        // The result buffer matches the target size so the two can be blended pixel for pixel.
        val resultBuffer = GLBufferPool.defaultPool().poolBuffer(sourceSize)

        // 원본 크기의 textureSize ex) 720 x 1280 size
        val textureSize = primaryBuffer!!.size
        // Held so the pool cannot hand it out again before it is unheld at the end of this method.
        GLBufferPool.defaultPool().holdObject(resultBuffer)

        // Natural base scale transform 3D with source size.
        val naturalBaseScaleTransform3D =
            naturalTransform3D(textureTransform3D, sourceSize, textureSize)

        //////////////////////////////////////// Non-mask Logic.
        if (maskBuffer == null) {
            // Clears the result to transparent black, then draws the scaled primary buffer, so
            // uncovered areas stay transparent.
            val primaryBufferOptionMap = OptionMap()

            primaryBufferOptionMap["buffer"] = primaryBuffer
            primaryBufferOptionMap["clear"] = true
            primaryBufferOptionMap["clear_color"] =
                GLColorComponents.color(0.0f, 0.0f, 0.0f, 0.0f).toHexString("#")

            renderTransform!!.setTransform3D(naturalBaseScaleTransform3D)
            renderTransform!!.setPremultipliedAlphaEnabled(false)
            renderTransform!!.processInputOptionMap(
                primaryBufferOptionMap,
                resultBuffer
            )

            val blendOptionMap = OptionMap()
            // Any non-NORMAL mode combines the result with the target through renderBlend using
            // the current fill and blend modes, writing into targetBuffer.
            if (mBlendMode != GLBlendMode.NORMAL) {
                blendOptionMap["buffer"] = resultBuffer
                blendOptionMap["blend"] = targetBuffer

                renderBlend!!.setFillMode(mFillMode)
                renderBlend!!.setBlendMode(mBlendMode)

                renderBlend!!.processInputOptionMap(
                    blendOptionMap,
                    targetBuffer
                )
            } else {
                // Example: featherEnabled true with premultipliedAlphaEnabled false still gives
                // true; with feathering off the flag is used as is.
                val isPreMulti = if (featherEnabled) {
                    true
                } else {
                    premultipliedAlphaEnabled
                }

                blendOptionMap["buffer"] = resultBuffer
                // Here "blend" is a boolean flag asking renderBuffer to blend the result over the
                // target instead of overwriting it.
                blendOptionMap["blend"] = true

                renderBuffer!!.setPremultipliedAlphaEnabled(isPreMulti)
                renderBuffer!!.processInputOptionMap(
                    blendOptionMap,
                    targetBuffer
                )
            }

            //////////////////////////////////////// Mask Logic.
        } else if (maskBuffer != null) {
            // 1. get transform3D information.
            // 마스크는 일단 여기서 처리 해야 한다.
            val maskAdditionalBuffer = GLBufferPool.defaultPool()
                .poolBuffer(sourceSize)
            // The mask target is held for this frame only and returned with a delay after masking.
            GLBufferPool.defaultPool().holdObject(maskAdditionalBuffer)

            // get transform3D
            val maskTransform3D = maskTransform3D
            // The mask's own size is the texture size for its natural scale, so a mask of any
            // resolution is scaled to the output like the primary buffer.
            val maskBufferSize = maskBuffer!!.size

            // 마스크의 Natural base scale  사이즈
            val naturalMaskBaseScaleTransform3D =
                naturalTransform3D(maskTransform3D, sourceSize, maskBufferSize)

            // 마스크 이미지 버퍼 생성
            val widthImageOptionMap = OptionMap()
            widthImageOptionMap["buffer"] = maskBuffer
            // The mask is drawn over opaque white, so target pixels its transformed image does not
            // cover stay opaque white instead of transparent.
            widthImageOptionMap["clear"] = true
            widthImageOptionMap["clear_color"] =
                GLColorComponents.color(1.0f, 1.0f, 1.0f, 1.0f).toHexString("#")
            renderTransform!!.setTransform3D(naturalMaskBaseScaleTransform3D)
            renderTransform!!.setPremultipliedAlphaEnabled(false)
            renderTransform!!.processInputOptionMap(
                widthImageOptionMap,
                maskAdditionalBuffer
            )

            // 이미지 렌더러 생성
            val primaryBufferOptionMap = OptionMap()
            // Same primary draw as the non-mask path; it must precede renderMask, which works on
            // resultBuffer.
            primaryBufferOptionMap["buffer"] = primaryBuffer
            primaryBufferOptionMap["clear"] = true
            primaryBufferOptionMap["clear_color"] =
                GLColorComponents.color(0.0f, 0.0f, 0.0f, 0.0f).toHexString("#")
            renderTransform!!.setTransform3D(naturalBaseScaleTransform3D)
            renderTransform!!.setPremultipliedAlphaEnabled(false)
            renderTransform!!.processInputOptionMap(
                primaryBufferOptionMap,
                resultBuffer
            )

            // 마스킹 출기
            val previousOverlayEnabled = renderMask!!.overlayEnabled
            renderMask!!.overlayEnabled = overlayEnabled
            // resultBuffer is both the masked picture and the render target; the drawn mask goes
            // in as the second argument.
            renderMask(resultBuffer, maskAdditionalBuffer, option.secondaryBuffer)
            renderMask!!.overlayEnabled = previousOverlayEnabled

            // Released only after renderMask, whose option map asks to wait until rendering
            // completes.
            GLBufferPool.defaultPool()
                .unholdObject(maskAdditionalBuffer)
            GLBufferPool.defaultPool()
                .pushObjectDelayDefault(maskAdditionalBuffer)

            val blendOptionMap = OptionMap()
            // The masked path uses the same non-NORMAL check as the unmasked one, passing
            // targetBuffer under "buffer" and resultBuffer under "blend".
            if (mBlendMode != GLBlendMode.NORMAL) {
                blendOptionMap["buffer"] = targetBuffer
                blendOptionMap["blend"] = resultBuffer

                renderBlend!!.setFillMode(mFillMode)
                renderBlend!!.setBlendMode(mBlendMode)

                renderBlend!!.processInputOptionMap(
                    blendOptionMap,
                    targetBuffer
                )
            } else {
                val isPreMulti = if (featherEnabled) {
                    true
                } else {
                    premultipliedAlphaEnabled
                }

                blendOptionMap["buffer"] = resultBuffer
                blendOptionMap["blend"] = true

                renderBuffer!!.setPremultipliedAlphaEnabled(isPreMulti)
                renderBuffer!!.processInputOptionMap(
                    blendOptionMap,
                    targetBuffer
                )
            }
        }

        renderMaskAdditional(targetBuffer)

        // The base filter runs on the already composited target, and its result is what this
        // method returns.
        val returningBuffer = super.processBufferOnContext(targetBuffer, option)

        // The result buffer is freed only after the base filter has run, with a delayed push
        // rather than an immediate one.
        GLBufferPool.defaultPool().unholdObject(resultBuffer)
        GLBufferPool.defaultPool().pushObjectDelayDefault(resultBuffer)

        return returningBuffer
    }

    ////////////////////////////////////////////////////////////////////////////////

    open fun renderMask(
        targetBuffer: GLBuffer,
        primaryBuffer: GLBuffer,
        secondaryBuffer: GLBuffer?
    ) {
        // Open so subclasses can replace masking; this version draws the given mask buffer into
        // targetBuffer with clear, blend and a wait for completion.
        if (renderMask == null)
            return

        val maskOptionMap = OptionMap()
        maskOptionMap["buffer"] = primaryBuffer
        maskOptionMap["clear"] = true
        maskOptionMap["blend"] = true
        maskOptionMap["wait_until_completed"] = true

        renderMask!!.processInputOptionMap(maskOptionMap, targetBuffer)
    }

    fun renderMaskAdditional(
        targetBuffer: GLBuffer
    ) {

    }

    /**
     * 강제로 변경된 생성된 textureTransform3D 을 자연스러운 기본값으로 만든다.
     */
    fun naturalTransform3D(
        transform3D: Transform3D?,
        targetSize: AGSize,
        textureSize: AGSize
    ): Transform3D {
        // Builds a new Transform3D from the given one and changes only that new object's base
        // scale and canvas size.
        val additionalTransform3D = Transform3D(
            transform3D
        )

        val naturalBaseScale =
            calculateNaturalBaseScale(targetSize, textureSize)

        // Base scale is multiplied, not replaced, so the user's own scale is kept. Example: sx 2.0
        // with a natural width 0.5 gives 1.0.
        additionalTransform3D.baseScale.sx = additionalTransform3D.baseScale.sx * naturalBaseScale.width
        additionalTransform3D.baseScale.sy = additionalTransform3D.baseScale.sy * naturalBaseScale.height

        // The canvas is always the output size, whatever size the texture has.
        additionalTransform3D.canvasSize =
            Transform3D.Size(targetSize.width.toDouble(), targetSize.height.toDouble())

        return additionalTransform3D
    }

    /**
     * Returns texture size over a reference size: target width cancels in the product, leaving
     * textureWidth / referenceWidth. Example: a 720x1280 reference with a 1080x1920 texture gives
     * 1.5 x 1.5.
     */
    fun calculateNaturalBaseScale(
        targetSize: AGSize,
        textureSize: AGSize
    ): AGSizeF {
        // 종횡비에 따라 기준이 되는 해상도
        val hdDefaultRatio = AGRatio(
            targetSize.width,
            targetSize.height
        )
        // HD 기준 해상도 계산 하되 Quality limit 를 넘어가면 안되는 규약을 계산에 포함한다.
        val outputVideoHdLengthSize = hdDefaultRatio.getSizeF(
            GlobalFeature.Quality.HD.asVideoLength(),
            GlobalFeature.getQualityLimitVideoLength(),
            false
        )
        // 계산된 기준 해상도 대비 실제 output 해상도와의 비율
        val outputVideoRatioSize = AGSizeF(
            targetSize.width / outputVideoHdLengthSize.width,
            targetSize.height / outputVideoHdLengthSize.height
        )
        // intput media 기준 해상도 대비 실제 input media 해상도와의 비율
        val inputMediaRatioSize = AGSizeF(
            textureSize.width.toFloat() / targetSize.width,
            textureSize.height.toFloat() / targetSize.height
        )
        // Each axis is computed on its own, so a texture whose aspect differs from the target's
        // gets unequal x and y factors.
        return AGSizeF(
            outputVideoRatioSize.width * inputMediaRatioSize.width,
            outputVideoRatioSize.height * inputMediaRatioSize.height
        )
    }

    ///////////////////////////////////////////////////////////////////////////

    fun createImageWithImageName(name: String): Bitmap? {
        return null
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file; refreshMaskBuffer
     * ignores null, so the old mask buffer is kept.
     */
    fun refreshMaskBufferWithPath(maskImagePath: String?) {
        if (maskImagePath != null) {
            val bitmap: Bitmap? = BitmapFactory.decodeFile(maskImagePath)
            refreshMaskBuffer(bitmap)
        } else {
            releaseMaskBuffer()
        }
    }

    /**
     * A null name does nothing here; a non-null name goes through the maskBitmap setter, which
     * uploads a non-null result and releases the buffer on null.
     */
    fun refreshMaskBufferWithName(maskImageName: String?) {
        if (maskImageName != null) {
            maskBitmap = createImageWithImageName(maskImageName)
        }
    }

    /**
     * The buffer is reused when the size matches and replaced otherwise; a null bitmap leaves
     * maskBuffer as it is, unlike the stroke and shadow versions.
     */
    fun refreshMaskBuffer(bitmap: Bitmap?) {
        if (bitmap == null) return

        val bitmapSize = AGSize(
            bitmap.width,
            bitmap.height
        )

        if (maskBuffer == null) {
            val buffer = GLBufferPool.defaultPool()
                .poolBuffer(bitmapSize)

            buffer.changeBitmap(bitmap)
            GLBufferPool.defaultPool()
                .holdObject(buffer)

            maskBuffer = buffer
        } else if (maskBuffer != null) {
            // On a size change the old buffer goes back to the pool before a buffer of the
            // bitmap's size is taken and held.
            if (!maskBuffer!!.size.equals(bitmapSize)) {
                releaseMaskBuffer()
                val buffer = GLBufferPool.defaultPool()
                    .poolBuffer(bitmapSize)
                buffer.changeBitmap(bitmap)
                GLBufferPool.defaultPool()
                    .holdObject(buffer)
                maskBuffer = buffer
            } else {
                maskBuffer!!.changeBitmap(bitmap)
            }
        }
    }

    fun refreshMaskColorBufferWithPath(maskColorImagePath: String?) {
        if (maskColorImagePath != null) {
            // A null path or a failed decode leaves maskColorBuffer unchanged.
            maskColorBitmap = BitmapFactory.decodeFile(maskColorImagePath)
            if (maskColorBitmap != null) {
                refreshMaskColorBuffer(maskColorBitmap)
                // Clearing the field right after upload keeps no reference to the decoded bitmap
                // in this object.
                maskColorBitmap = null
            }
        }
    }

    /**
     * Same flow as the path version, but the bitmap comes from AssetUtil.getBitmap.
     */
    fun refreshMaskColorBufferWithName(maskColorImageName: String?) {
        if (maskColorImageName != null) {
            maskColorBitmap = AssetUtil.getBitmap(maskColorImageName)
            if (maskColorBitmap != null) {
                refreshMaskColorBuffer(maskColorBitmap)
                maskColorBitmap = null
            }
        }
    }

    /**
     * Same reuse or replace logic as refreshMaskBuffer, applied to maskColorBuffer; a null bitmap
     * is ignored.
     */
    fun refreshMaskColorBuffer(bitmap: Bitmap?) {
        if (bitmap == null)
            return

        val bitmapSize = AGSize(
            bitmap.width,
            bitmap.height
        )

        if (maskColorBuffer == null) {
            val buffer = GLBufferPool.defaultPool()
                .poolBuffer(bitmapSize)
            buffer.changeBitmap(bitmap)
            GLBufferPool.defaultPool().holdObject(
                buffer
            )
            this.maskColorBuffer = buffer
        } else if (maskColorBuffer != null) {
            if (!maskColorBuffer!!.size.equals(bitmapSize)) {
                releaseColorMaskBuffer()
                val buffer = GLBufferPool.defaultPool()
                    .poolBuffer(bitmapSize)
                buffer.changeBitmap(bitmap)
                GLBufferPool.defaultPool().holdObject(
                    buffer
                )
                this.maskColorBuffer = buffer
            } else {
                maskColorBuffer!!.changeBitmap(bitmap)
            }
        }
    }

    /**
     * A null path releases the stroke buffer; a path that fails to decode also releases it through
     * the bitmap overload.
     */
    fun refreshStrokeBuffer(iconPath: String?) {
        if (iconPath != null) {
            val bitmap: Bitmap? = BitmapFactory.decodeFile(iconPath)
            refreshStrokeBuffer(bitmap)
        } else {
            releaseStrokeBuffer()
        }
    }

    /**
     * Unlike refreshMaskBuffer, a null bitmap here frees the current stroke buffer.
     */
    fun refreshStrokeBuffer(bitmap: Bitmap?) {
        if (bitmap == null) {
            releaseStrokeBuffer()
            return
        }

        val bitmapSize = AGSize(
            bitmap.width,
            bitmap.height
        )

        if (strokeBuffer == null) {
            val buffer = GLBufferPool.defaultPool()
                .poolBuffer(bitmapSize)
            buffer.changeBitmap(bitmap)
            GLBufferPool.defaultPool()
                .holdObject(buffer)

            strokeBuffer = buffer
        } else if (strokeBuffer != null) {
            // 새로껀 크기가 이전 것과 다를때
            if (!strokeBuffer!!.size.equals(bitmapSize)) {
                releaseStrokeBuffer()
                val buffer = GLBufferPool.defaultPool()
                    .poolBuffer(bitmapSize)
                buffer.changeBitmap(bitmap)
                GLBufferPool.defaultPool()
                    .holdObject(buffer)
                strokeBuffer = buffer
            } else {
                strokeBuffer!!.changeBitmap(bitmap)
            }
        }
    }

    /**
     * Same as the stroke path version: a null path or failed decode ends with shadowBuffer
     * released.
     */
    fun refreshShadowBuffer(iconPath: String?) {
        if (iconPath != null) {
            val bitmap: Bitmap? = BitmapFactory.decodeFile(iconPath)
            refreshShadowBuffer(bitmap)
        } else {
            releaseShadowBuffer()
        }
    }

    /**
     * Same reuse, replace or release logic as refreshStrokeBuffer, applied to shadowBuffer.
     */
    fun refreshShadowBuffer(bitmap: Bitmap?) {
        if (bitmap == null) {
            releaseShadowBuffer()
            return
        }

        val bitmapSize = AGSize(
            bitmap.width,
            bitmap.height
        )

        if (shadowBuffer == null) {
            val buffer = GLBufferPool.defaultPool()
                .poolBuffer(bitmapSize)
            buffer.changeBitmap(bitmap)
            GLBufferPool.defaultPool()
                .holdObject(buffer)

            shadowBuffer = buffer
        } else if (shadowBuffer != null) {
            // 새로껀 크기가 이전 것과 다를때
            if (!shadowBuffer!!.size.equals(bitmapSize)) {
                releaseShadowBuffer()
                val buffer = GLBufferPool.defaultPool()
                    .poolBuffer(bitmapSize)
                buffer.changeBitmap(bitmap)
                GLBufferPool.defaultPool()
                    .holdObject(buffer)
                shadowBuffer = buffer
            } else {
                shadowBuffer!!.changeBitmap(bitmap)
            }
        }
    }

    /**
     * Returns null when BitmapFactory cannot read or decode the file.
     */
    fun createImageWithImagePath(path: String): Bitmap? {
        return BitmapFactory.decodeFile(path)
    }

}
