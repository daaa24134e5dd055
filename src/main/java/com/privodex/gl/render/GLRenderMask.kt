/*
 * Renders through a mask shader. The vertex stage passes position and two coordinate sets straight
 * through. The fragment stage derives a coverage value from the red and alpha channels of one
 * texture, then blends another opacity-scaled texture against a transparent or overlay background.
 * initValuesFront seeds placeholder locations and the mask coordinates, initProgramBack reads real
 * locations from the built program, and renderInputOptionMap binds the target texture and mask
 * coordinates ahead of the base class call.
 */
package com.privodex.gl.render

import android.opengl.GLES20
import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.gl.util.GLUtil
import com.privodex.lang.OptionMap
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.Delegates

open class GLRenderMask : GLRenderBuffer {

    companion object {
        const val maskTransformVertex: String =
            """
            attribute vec4 positionVertex;
            attribute vec4 textureCoordinate;
            attribute vec4 maskTextureCoordinate;
            
            varying vec2 varTextureCoordinate;
            varying vec2 varMaskTextureCoordinate;
            
            void main()
            {
               gl_Position = positionVertex;
               
               varTextureCoordinate = textureCoordinate.xy;
               varMaskTextureCoordinate = maskTextureCoordinate.xy;
            }"""

        /**
         * inputColor comes from the maskTexture sampler and maskColor from inputTexture. Example:
         * mask red 0.75 and alpha 1 give maskAlpha 0.25, sqrt 0.5, so maskResult 0.5, an even mix
         * of the scaled colour and the background; with overlay off, that is half the scaled
         * colour. Red 0 and alpha 1 give the full scaled colour, and red 1 or alpha 0 give only
         * the background. The overlay background applies only where inputColor is fully opaque.
         */
        const val maskFragment: String =
            """
            varying highp vec2 varTextureCoordinate;
            varying highp vec2 varMaskTextureCoordinate;
            
            uniform sampler2D inputTexture;
            uniform sampler2D maskTexture;
            
            uniform lowp int premultipliedAlphaEnabled;
            uniform lowp int overlayEnabled;
            uniform lowp float opacity;
            
            void main()
            {
               lowp vec4 inputColor = texture2D(maskTexture, varTextureCoordinate);
               lowp vec4 maskColor = texture2D(inputTexture, varMaskTextureCoordinate);
               lowp float maskAlpha = (1.0 - maskColor.r) * maskColor.a;
               lowp float maskResult = 1.0 - sqrt(maskAlpha);
               
               lowp vec4 resultColor = vec4(inputColor.rgb * opacity, inputColor.a * opacity);
               lowp vec4 backgroundColor;
               
               if(overlayEnabled == 0 || inputColor.a != 1.0)
               {
                   backgroundColor = vec4(0.0);
               }
               else
               {
                   backgroundColor = vec4(inputColor.rgb, 0.8);
               }
               
               if(maskAlpha == 1.0)
               {
                   gl_FragColor = resultColor;
               }
               else if(maskAlpha > 0.0)
               {
                   gl_FragColor = mix(resultColor, backgroundColor, maskResult);
               }
               else
               {
                   gl_FragColor = backgroundColor;
               }
            }"""
    }

    // Mask texture coordinate.
    private var maskTextureCoordinates: FloatBuffer? = null
    private var refMaskTextureCoordinates: AtomicReference<FloatBuffer>? = null
    /**
     * notNull delegates throw if read before being set, so initValuesFront gives each one -1 until
     * initProgramBack assigns real locations.
     */
    private var maskTextureCoordinateAttributeId by Delegates.notNull<Int>()
    private var overlayEnabledUniformId by Delegates.notNull<Int>()
    var overlayEnabled: Boolean = false

    // Mask texture.
    private var maskTextureUniformId by Delegates.notNull<Int>()

    constructor()

    constructor(context: GLContext, oesEnabled: Boolean) : this() {
        initContext(context, oesEnabled)
    }

    override fun initValuesFront() {
        super.initValuesFront()

        // Initialize texture coordinate.
        maskTextureCoordinateAttributeId = -1
        overlayEnabledUniformId = -1
        maskTextureUniformId = -1

        // The mask coordinates start as a duplicate of the base texture coordinates, so both sets
        // map the quad the same way unless one changes.
        maskTextureCoordinates = GLUtil.duplicateFloatBuffer(mTextureCoordinates)
        refMaskTextureCoordinates = AtomicReference(maskTextureCoordinates)
    }

    override fun initProgramBack() {
        // Reads from mProgramId, so it needs the built program; a name absent from the shaders
        // yields -1.
        maskTextureCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "maskTextureCoordinate")
        maskTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "maskTexture")
        overlayEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "overlayEnabled")

        GLES20.glEnableVertexAttribArray(maskTextureCoordinateAttributeId)
    }

    override fun clearColor(optionMap: OptionMap?) {
        // Ignores optionMap and clears to fully transparent black, so pixels the draw leaves
        // uncovered stay transparent.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F)
    }

    override fun renderInputOptionMap(optionMap: OptionMap?, targetBuffer: GLBuffer) {
        val textureId = targetBuffer.textureId

        // Unit 0 holds targetBuffer's texture as the maskTexture sampler, which the fragment
        // shader samples into inputColor.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(bindingInputTarget, textureId)
        GLES20.glUniform1i(maskTextureUniformId, 0)
        GLES20.glUniform1i(overlayEnabledUniformId, if(overlayEnabled) 1 else 0)

        // Two floats per vertex with stride 0, read from the client-side maskTextureCoordinates
        // buffer.
        GLES20.glVertexAttribPointer(
            maskTextureCoordinateAttributeId,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            maskTextureCoordinates,
        )

        super.renderInputOptionMap(optionMap, targetBuffer)
    }

    override fun fragmentText(): String {
        return maskFragment
    }

    override fun vertexText(): String {
        return maskTransformVertex
    }
}
