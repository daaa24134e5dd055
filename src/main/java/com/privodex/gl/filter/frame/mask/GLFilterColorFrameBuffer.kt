/*
 * Draws a mask into a target buffer in two passes. The first renderer clears the target and draws
 * the primary buffer. The second blends maskColorBuffer on top, fitted to the target size by
 * naturalTransform3D. When tinting is on, maskColorBuffer first goes through a GLFilterAlphaBuffer
 * whose colour the two setters keep in step, and that result is held in the default pool only
 * while it is drawn.
 */
package com.privodex.gl.filter.frame.mask

import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.gl.buffer.GLBufferPool
import com.privodex.gl.filter.buffer.GLFilterAlphaBuffer
import com.privodex.gl.model.GLColorComponents
import com.privodex.lang.OptionMap

open class GLFilterColorFrameBuffer(context: GLContext) : GLFilterBasicFrameBuffer(context) {

    // Null while the super constructor runs, so the overrides below return early then.
    private var alphaBufferFilter: GLFilterAlphaBuffer? = null

    init {
        alphaBufferFilter = GLFilterAlphaBuffer(context)
    }

    override fun setColorString(colorString: String?) {
        // Returning here also skips the super call, so a colour string set while the super
        // constructor runs is dropped.
        val alphaBufferFilter = alphaBufferFilter ?: return
        super.setColorString(colorString)

        // The super call updates colorEnabled and color; copy both so the alpha filter tints with
        // the same values.
        alphaBufferFilter.setColorComponentsEnabled(colorEnabled)
        alphaBufferFilter.setColorComponents(color)
    }

    override fun setColorComponents(components: GLColorComponents?) {
        val alphaBufferFilter = alphaBufferFilter ?: return
        super.setColorComponents(components)

        // Forces tinting on after the super call, whatever value that call left in colorEnabled.
        colorEnabled = true
        alphaBufferFilter.setColorComponents(components)
    }

    override fun renderMask(targetBuffer: GLBuffer, primaryBuffer: GLBuffer, secondaryBuffer: GLBuffer?) {
        val renderMask = renderMask ?: return
        val renderHueTransform = renderHueTransform ?: return
        val alphaBufferFilter = alphaBufferFilter ?: return

        // Render mask buffer.
        val optionMap = OptionMap().apply {
            this["buffer"] = primaryBuffer
            this["clear"] = true
            this["blend"] = true
            this["wait_until_completed"] = true
        }
        // Clears targetBuffer and draws the primary buffer into it, so the colour pass below
        // blends onto this result.
        renderMask.processInputOptionMap(optionMap, targetBuffer)

        // Initialize render buffer.
        var maskColorTextureBuffer = maskColorBuffer ?: return
        var alphaBufferHolded = false
        if(colorEnabled) {
            maskColorTextureBuffer = alphaBufferFilter.processBuffer(
                maskColorBuffer,
                null,
            )
            // Only the filtered buffer made here is held and later pushed; when tinting is off,
            // the unmodified maskColorBuffer is drawn and the pool is left alone.
            GLBufferPool.defaultPool().holdObject(maskColorTextureBuffer)
            alphaBufferHolded = true
        }

        // Initialize transform & mask buffer.
        val maskTransform3D = naturalTransform3D(
            maskTransform3D,
            targetBuffer.size,
            maskColorTextureBuffer.size,
        )
        val assistOptionMap = OptionMap().apply {
            this["buffer"] = maskColorTextureBuffer
            this["blend"] = true
        }
        // The shared renderer is configured before every draw, because the transform depends on
        // this call's buffer sizes.
        renderHueTransform.setTransform3D(maskTransform3D)
        renderHueTransform.setPremultipliedAlphaEnabled(premultipliedAlphaEnabled)
        renderHueTransform.processInputOptionMap(assistOptionMap, targetBuffer)

        if(alphaBufferHolded) {
            GLBufferPool.defaultPool().unholdObject(maskColorTextureBuffer)
            GLBufferPool.defaultPool().pushObjectDelayDefault(maskColorTextureBuffer)
        }
    }
}
