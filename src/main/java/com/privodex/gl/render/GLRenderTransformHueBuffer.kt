/*
 * Renders an input texture through a fragment shader that can convert premultiplied alpha to
 * straight alpha, scales alpha by an opacity, and rotates hue in HSV space when the hue value is
 * above zero. Construction stores the fixed-size flag and then calls initContext. The hue uniform
 * location is cleared in initValuesFront and looked up from mProgramId in initValuesBack. Each
 * render pushes the current hue as a uniform before handing off to the parent's rendering, so hue
 * must be assigned before the first render.
 */
package com.privodex.gl.render

import android.opengl.GLES20
import com.privodex.gl.GLContext
import com.privodex.gl.buffer.GLBuffer
import com.privodex.lang.OptionMap
import kotlin.properties.Delegates

/**
 * Transform buffer whose program uses the hue-shifting shader from fragmentText; it adds one float
 * uniform, hue, to whatever the parent class manages.
 */
class GLRenderTransformHueBuffer() : GLRenderTransformBuffer() {

    /**
     * Offset added to each pixel's HSV hue, where 1.0 is one full turn. Zero or negative values
     * leave colors as they are, because the shader only shifts when hue is above zero. Reading it
     * before it is assigned throws IllegalStateException.
     */
    var hue by Delegates.notNull<Float>()

    /**
     * Location of the hue uniform in mProgramId. A value of -1 means it has not been looked up or
     * the program has no such uniform, and GLES ignores glUniform calls on location -1.
     */
    private var hueUniformId by Delegates.notNull<Int>()

    companion object {

        // Shader source kept as a compile-time constant; its text matches the string that
        // fragmentText returns.
        const val renderHuePremultipliedOpacityFragment = """
            varying highp vec2 varTextureCoordinate;
            
            uniform sampler2D inputTexture;
            
            uniform lowp int premultipliedAlphaEnabled;
            uniform lowp float opacity;
            uniform lowp float hue;
            
            highp vec3 convertRGBToHSV(highp vec3 color)
{
    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));
    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));
    
    highp float d = q.x - min(q.w, q.y);
    highp float e = 1.0e-10;
    
    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);
}

highp vec2 convertRGBToHV(highp vec3 color)
{
    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));
    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));
    
    highp float d = q.x - min(q.w, q.y);
    highp float e = 1.0e-10;
    
    return vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);
}

highp vec3 convertHSVToRGB(highp vec3 color)
{
    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);
    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);
    
    return vec3(color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y));
}

highp vec3 convertHueToRGB(highp float hue)
{
    highp float r = abs(hue * 6.0 - 3.0) - 1.0;
    highp float g = 2.0 - abs(hue * 6.0 - 2.0);
    highp float b = 2.0 - abs(hue * 6.0 - 4.0);
    return clamp(vec3(r, g, b), 0.0, 1.0);
}

highp vec3 convertRGBToHCV(highp vec3 color)
{
    // Based on work by Alex Morgan and Jordan Lee
    highp float e = 1.0e-10;
    highp vec4 p = (color.g < color.b) ? vec4(color.bg, -1.0, 2.0/3.0) : vec4(color.gb, 0.0, -1.0/3.0);
    highp vec4 q = (color.r < p.x) ? vec4(p.xyw, color.r) : vec4(color.r, p.yzx);
    highp float c = q.x - min(q.w, q.y);
    highp float h = abs((q.w - q.y) / (6.0 * c + e) + q.z);
    return clamp(vec3(h, c, q.x), 0.0, 1.0);
}

highp vec3 convertRGBToHCY(highp vec3 color)
{
    // Corrected by Chris Walker
    highp vec3 hcv = convertRGBToHCV(color);
    highp vec3 k = vec3(0.299, 0.587, 0.114);
    
    highp float y = dot(color, k);
    highp float z = dot(convertHueToRGB(hcv.x), k);
    highp float e = 1.0e-10;
    
    if(y < z) {
        hcv.y *= z / (e + y);
    }
    else {
        hcv.y *= (1.0 - z) / (e + 1.0 - y);
    }
    
    return clamp(vec3(hcv.x, hcv.y, y), 0.0, 1.0);
}

highp vec3 convertHCYToRGB(highp vec3 color)
{
    highp vec3 k = vec3(0.299, 0.587, 0.114);

    if(color.z < 1.0){
        highp vec3 rgb = convertHueToRGB(color.x);
        highp float z = dot(rgb, k);
        if(color.z < z) {
            color.y *= color.z / z;
        }
        else if(z < 1.0) {
            color.y *= (1.0 - color.z) / (1.0 - z);
        }
        return clamp(vec3((rgb - z) * color.y + color.z), 0.0, 1.0);
    }
    else {
        return vec3(1.0, 1.0, 1.0);
    }
}

                
            void main()
            {
                lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);
                
                if(premultipliedAlphaEnabled == 1)
                {
                    if(inputColor.a > 0.001)
                        inputColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);
                    else
                        inputColor = vec4(0.0);
                }
                else
                {
                    inputColor = vec4(inputColor.rgb, inputColor.a * opacity);
                }
                
                if(hue > 0.0)
                {
                    mediump vec3 hsvColor = convertRGBToHSV(inputColor.rgb);
                    hsvColor.x = hsvColor.x + hue;
                    if(hsvColor.x > 1.0)
                    {
                        hsvColor.x = hsvColor.x - floor(hsvColor.x * (1.0 / 289.0)) * 289.0;
                    }
                    
                    inputColor = vec4(convertHSVToRGB(hsvColor), inputColor.a);
                }
                
                gl_FragColor = inputColor;
            }"""
    }

    /* Constructor */

    constructor(glContext: GLContext, oesEnabled: Boolean) : this(glContext, oesEnabled, false)

    /**
     * Full constructor; the two-argument form delegates here with sizeFixedEnabled set to false.
     */
    constructor(glContext: GLContext, oesEnabled: Boolean, sizeFixedEnabled: Boolean) : this() {
        // Stored before initContext so the flag already holds the caller's value while context
        // setup runs.
        mSizeFixedEnabled = sizeFixedEnabled
        initContext(glContext, oesEnabled)
    }

    /**
     * Runs the parent's reset first, then marks the hue location unknown.
     */
    override fun initValuesFront() {
        super.initValuesFront()

        // Clearing the location keeps a value queried from an earlier program from being used
        // before the current one is queried.
        hueUniformId = -1
    }

    /**
     * Runs the parent's back initialization first, then reads mProgramId to find the hue uniform.
     */
    override fun initValuesBack() {
        super.initValuesBack()

        // This relies on mProgramId naming a linked program at this point. If the shader declares
        // no hue uniform, the result is -1, and later hue updates have no effect.
        hueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue")
    }

    /**
     * Sends hue to the shader, then lets the parent render with the given options into
     * targetBuffer.
     */
    override fun renderInputOptionMap(optionMap: OptionMap, targetBuffer: GLBuffer) {
        // glUniform1f writes to whichever program is in use at call time, so hue reaches this
        // shader only if mProgramId is current here. The call throws if hue was never assigned.
        GLES20.glUniform1f(hueUniformId, hue)

        // The hue uniform is set before the parent's rendering so the value is already in place
        // during that call.
        super.renderInputOptionMap(optionMap, targetBuffer)
    }

    /**
     * Supplies the fragment shader. When premultipliedAlphaEnabled is 1, main converts the input
     * to straight alpha: for example, (0.25, 0.1, 0.0, 0.5) becomes rgb (0.5, 0.2, 0.0), and
     * pixels with alpha at or below 0.001 become fully transparent black. Alpha is then scaled by
     * opacity. When hue is above zero, the color moves to HSV, hue is added, and convertHSVToRGB
     * wraps the hue through fract: pure red at hue 0 shifted by 0.5 converts to cyan (0, 1, 1).
     * The small epsilon terms keep gray pixels from dividing by zero. The output stays in straight
     * alpha.
     */
    override fun fragmentText() = """
            varying highp vec2 varTextureCoordinate;
            
            uniform sampler2D inputTexture;
            
            uniform lowp int premultipliedAlphaEnabled;
            uniform lowp float opacity;
            uniform lowp float hue;
            
            highp vec3 convertRGBToHSV(highp vec3 color)
{
    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));
    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));
    
    highp float d = q.x - min(q.w, q.y);
    highp float e = 1.0e-10;
    
    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);
}

highp vec2 convertRGBToHV(highp vec3 color)
{
    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);
    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));
    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));
    
    highp float d = q.x - min(q.w, q.y);
    highp float e = 1.0e-10;
    
    return vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);
}

highp vec3 convertHSVToRGB(highp vec3 color)
{
    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);
    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);
    
    return vec3(color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y));
}

highp vec3 convertHueToRGB(highp float hue)
{
    highp float r = abs(hue * 6.0 - 3.0) - 1.0;
    highp float g = 2.0 - abs(hue * 6.0 - 2.0);
    highp float b = 2.0 - abs(hue * 6.0 - 4.0);
    return clamp(vec3(r, g, b), 0.0, 1.0);
}

highp vec3 convertRGBToHCV(highp vec3 color)
{
    // Based on work by Alex Morgan and Jordan Lee
    highp float e = 1.0e-10;
    highp vec4 p = (color.g < color.b) ? vec4(color.bg, -1.0, 2.0/3.0) : vec4(color.gb, 0.0, -1.0/3.0);
    highp vec4 q = (color.r < p.x) ? vec4(p.xyw, color.r) : vec4(color.r, p.yzx);
    highp float c = q.x - min(q.w, q.y);
    highp float h = abs((q.w - q.y) / (6.0 * c + e) + q.z);
    return clamp(vec3(h, c, q.x), 0.0, 1.0);
}

highp vec3 convertRGBToHCY(highp vec3 color)
{
    // Corrected by Chris Walker
    highp vec3 hcv = convertRGBToHCV(color);
    highp vec3 k = vec3(0.299, 0.587, 0.114);
    
    highp float y = dot(color, k);
    highp float z = dot(convertHueToRGB(hcv.x), k);
    highp float e = 1.0e-10;
    
    if(y < z) {
        hcv.y *= z / (e + y);
    }
    else {
        hcv.y *= (1.0 - z) / (e + 1.0 - y);
    }
    
    return clamp(vec3(hcv.x, hcv.y, y), 0.0, 1.0);
}

highp vec3 convertHCYToRGB(highp vec3 color)
{
    highp vec3 k = vec3(0.299, 0.587, 0.114);

    if(color.z < 1.0){
        highp vec3 rgb = convertHueToRGB(color.x);
        highp float z = dot(rgb, k);
        if(color.z < z) {
            color.y *= color.z / z;
        }
        else if(z < 1.0) {
            color.y *= (1.0 - color.z) / (1.0 - z);
        }
        return clamp(vec3((rgb - z) * color.y + color.z), 0.0, 1.0);
    }
    else {
        return vec3(1.0, 1.0, 1.0);
    }
}

                
            void main()
            {
                lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);
                
                if(premultipliedAlphaEnabled == 1)
                {
                    if(inputColor.a > 0.001)
                        inputColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);
                    else
                        inputColor = vec4(0.0);
                }
                else
                {
                    inputColor = vec4(inputColor.rgb, inputColor.a * opacity);
                }
                
                if(hue > 0.0)
                {
                    mediump vec3 hsvColor = convertRGBToHSV(inputColor.rgb);
                    hsvColor.x = hsvColor.x + hue;
                    if(hsvColor.x > 1.0)
                    {
                        hsvColor.x = hsvColor.x - floor(hsvColor.x * (1.0 / 289.0)) * 289.0;
                    }
                    
                    inputColor = vec4(convertHSVToRGB(hsvColor), inputColor.a);
                }
                
                gl_FragColor = inputColor;
            }"""

}
