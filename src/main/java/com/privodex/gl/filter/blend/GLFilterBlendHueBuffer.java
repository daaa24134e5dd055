/*
 * Blends a primary texture onto an input texture in a fragment shader, after optionally rotating
 * the primary color's hue, then mixes the result back over the input by a combined strength and
 * opacity. initValuesDefault sets the defaults, and initProgramBack looks up the uniform locations
 * after the inherited program setup. renderAdditional uploads hue, opacity, blend mode and the
 * clip flag for each draw. Inherited state such as mProgramId, mOpacity, mBlendMode and mFillMode
 * is read here but set elsewhere. The clip flag follows the fill mode until
 * setBlendTextureClipEnabled is called, after which the explicit value is used.
 */
package com.privodex.gl.filter.blend;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;

/**
 * FRAGMENT reads the input color at varTextureCoordinate and the primary color at
 * varBufferCoordinate. blendColors then combines them, with input as alphaColor and primary as
 * betaColor, by the integer blendMode. Any value outside 1 to 15 falls to the normal branch, which
 * mixes input rgb toward primary rgb by primary alpha and forces alpha to 1. Hard light (7, 13)
 * reuses the overlay formulas with the two colors swapped. Modes 12 and 13 leave the input
 * unchanged when the primary rgb lies within 0.05 of mid gray and ramp the blend in up to 0.07, so
 * a distance of 0.06 gives an even mix.
 */
public class GLFilterBlendHueBuffer extends GLFilterBuffer implements GLInterface.BlendMode, GLInterface.Strength, GLInterface.Hue {
    // Fragment Shader.
    public static final String FRAGMENT =

                    "varying highp vec2 varTextureCoordinate;\n" +
                    "varying highp vec2 varBufferCoordinate;\n" +
                    "\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp float hue;\n" +
                    "uniform lowp int blendMode;\n" +
                    "uniform bool textureClipEnabled;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D primaryTexture;\n" +
                    "\n" +
                    "highp vec3 convertRGBToHSV(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                    "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
                    "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
                    "    \n" +
                    "    highp float d = q.x - min(q.w, q.y);\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    \n" +
                    "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec2 convertRGBToHV(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                    "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
                    "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
                    "    \n" +
                    "    highp float d = q.x - min(q.w, q.y);\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    \n" +
                    "    return vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertHSVToRGB(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
                    "    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);\n" +
                    "    \n" +
                    "    return vec3(color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y));\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertHueToRGB(highp float hue)\n" +
                    "{\n" +
                    "    highp float r = abs(hue * 6.0 - 3.0) - 1.0;\n" +
                    "    highp float g = 2.0 - abs(hue * 6.0 - 2.0);\n" +
                    "    highp float b = 2.0 - abs(hue * 6.0 - 4.0);\n" +
                    "    return clamp(vec3(r, g, b), 0.0, 1.0);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertRGBToHCV(highp vec3 color)\n" +
                    "{\n" +
                    "    // Based on work by Alex Rivera and Jordan Lee\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    highp vec4 p = (color.g < color.b) ? vec4(color.bg, -1.0, 2.0/3.0) : vec4(color.gb, 0.0, -1.0/3.0);\n" +
                    "    highp vec4 q = (color.r < p.x) ? vec4(p.xyw, color.r) : vec4(color.r, p.yzx);\n" +
                    "    highp float c = q.x - min(q.w, q.y);\n" +
                    "    highp float h = abs((q.w - q.y) / (6.0 * c + e) + q.z);\n" +
                    "    return clamp(vec3(h, c, q.x), 0.0, 1.0);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertRGBToHCY(highp vec3 color)\n" +
                    "{\n" +
                    "    // Corrected by Chris Morgan\n" +
                    "    highp vec3 hcv = convertRGBToHCV(color);\n" +
                    "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
                    "    \n" +
                    "    highp float y = dot(color, k);\n" +
                    "    highp float z = dot(convertHueToRGB(hcv.x), k);\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    \n" +
                    "    if(y < z) {\n" +
                    "        hcv.y *= z / (e + y);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        hcv.y *= (1.0 - z) / (e + 1.0 - y);\n" +
                    "    }\n" +
                    "    \n" +
                    "    return clamp(vec3(hcv.x, hcv.y, y), 0.0, 1.0);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertHCYToRGB(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
                    "\n" +
                    "    if(color.z < 1.0){\n" +
                    "        highp vec3 rgb = convertHueToRGB(color.x);\n" +
                    "        highp float z = dot(rgb, k);\n" +
                    "        if(color.z < z) {\n" +
                    "            color.y *= color.z / z;\n" +
                    "        }\n" +
                    "        else if(z < 1.0) {\n" +
                    "            color.y *= (1.0 - color.z) / (1.0 - z);\n" +
                    "        }\n" +
                    "        return clamp(vec3((rgb - z) * color.y + color.z), 0.0, 1.0);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        return vec3(1.0, 1.0, 1.0);\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "highp vec4 blendColors(highp vec4 alphaColor, highp vec4 betaColor, int blendMode)\n" +
                    "{\n" +
                    "    lowp vec4 newColor;\n" +
                    "    \n" +
                    "    highp vec4 inputAlphaColor = alphaColor;\n" +
                    "    highp vec4 inputBetaColor = betaColor;\n" +
                    "    \n" +
                    "    // BlendModeMultiply = 1\n" +
                    "    if(blendMode == 1) {\n" +
                    "        newColor = betaColor * alphaColor + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeScreen = 2\n" +
                    "    else if(blendMode == 2) {\n" +
                    "        highp vec4 whiteColor = vec4(1.0);\n" +
                    "        newColor = whiteColor - ((whiteColor - alphaColor) * (whiteColor - betaColor));\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeColorDodge = 3\n" +
                    "    else if(blendMode == 3) {\n" +
                    "        highp vec3 alpha = vec3(alphaColor.a * betaColor.a);\n" +
                    "        highp vec3 color = betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a);\n" +
                    "        \n" +
                    "        highp vec3 blendColor = alpha + color;\n" +
                    "        highp vec3 overlayColor = clamp((betaColor.rgb / clamp(betaColor.a, 0.01, 1.0)) * step(0.0, betaColor.a), 0.0, 0.99);\n" +
                    "        \n" +
                    "        highp vec3 blendColor2 = (alphaColor.rgb * betaColor.a) / (1.0 - overlayColor) + color;\n" +
                    "        highp vec3 colorChoice = step((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a), alpha);\n" +
                    "        \n" +
                    "        newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeOverlay = 4\n" +
                    "    // BlendModeHardLight = 7\n" +
                    "    else if(blendMode == 4 || blendMode == 7) {\n" +
                    "        if(blendMode == 7){\n" +
                    "            alphaColor = inputBetaColor;\n" +
                    "            betaColor = inputAlphaColor;\n" +
                    "        }\n" +
                    "        \n" +
                    "        highp float r;\n" +
                    "        if (2.0 * alphaColor.r < alphaColor.a)\n" +
                    "            r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                    "        else\n" +
                    "            r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                    "        \n" +
                    "        highp float g;\n" +
                    "        if (2.0 * alphaColor.g < alphaColor.a)\n" +
                    "            g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                    "        else\n" +
                    "            g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                    "        \n" +
                    "        highp float b;\n" +
                    "        if (2.0 * alphaColor.b < alphaColor.a)\n" +
                    "            b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                    "        else\n" +
                    "            b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                    "        \n" +
                    "        newColor = vec4(r, g, b, 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeSoftLight = 5\n" +
                    "    else if(blendMode == 5) {\n" +
                    "        newColor = alphaColor * (betaColor.a * (alphaColor / alphaColor.a) + (2.0 * betaColor * (1.0 - (alphaColor / alphaColor.a))))\n" +
                    "        + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeExclusion = 6\n" +
                    "    else if(blendMode == 6) {\n" +
                    "        newColor = vec4((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a - 2.0 * betaColor.rgb * alphaColor.rgb) + betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a), alphaColor.a);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeLighten = 8\n" +
                    "    else if(blendMode == 8){\n" +
                    "        newColor = vec4(max(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeDarken = 9\n" +
                    "    else if(blendMode == 9){\n" +
                    "        newColor = vec4(min(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeAdd = 10\n" +
                    "    else if(blendMode == 10){\n" +
                    "        newColor = vec4(alphaColor.rgb + betaColor.rgb * betaColor.a, 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeSubstract = 11\n" +
                    "    else if(blendMode == 11){\n" +
                    "        newColor = vec4(alphaColor.rgb - betaColor.rgb * betaColor.a, 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeOverlayFixed = 12\n" +
                    "    // BlendModeHardLightFixed = 13\n" +
                    "    else if(blendMode == 12 || blendMode == 13) {\n" +
                    "        if(blendMode == 13){\n" +
                    "            alphaColor = inputBetaColor;\n" +
                    "            betaColor = inputAlphaColor;\n" +
                    "        }\n" +
                    "        \n" +
                    "        highp float dist = distance(inputBetaColor.rgb, vec3(0.5));\n" +
                    "        \n" +
                    "        if(dist > 0.05){\n" +
                    "            highp float r;\n" +
                    "            if (2.0 * alphaColor.r < alphaColor.a)\n" +
                    "                r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                    "            else\n" +
                    "                r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                    "            \n" +
                    "            highp float g;\n" +
                    "            if (2.0 * alphaColor.g < alphaColor.a)\n" +
                    "                g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                    "            else\n" +
                    "                g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                    "            \n" +
                    "            highp float b;\n" +
                    "            if (2.0 * alphaColor.b < alphaColor.a)\n" +
                    "                b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                    "            else\n" +
                    "                b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                    "            \n" +
                    "            if(dist > 0.07)\n" +
                    "                newColor = vec4(r, g, b, 1.0);\n" +
                    "            else\n" +
                    "                newColor = mix(inputAlphaColor, vec4(r, g, b, 1.0), (dist - 0.05) / 0.02);\n" +
                    "        }\n" +
                    "        else{\n" +
                    "            newColor = inputAlphaColor;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeColorBurn = 14\n" +
                    "    else if(blendMode == 14) {\n" +
                    "        highp vec4 whiteColor = vec4(1.0);\n" +
                    "        newColor = whiteColor - (whiteColor - inputAlphaColor) / betaColor;\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeDifference = 15\n" +
                    "    else if(blendMode == 15) {\n" +
                    "        newColor = vec4(abs(alphaColor.rgb - betaColor.rgb), 1.0);\n" +
                    "    }\n" +
                    "    \n" +
                    "    // BlendModeNormal = 0\n" +
                    "    else {\n" +
                    "        newColor = vec4(mix(alphaColor.rgb, betaColor.rgb, betaColor.a), 1.0);\n" +
                    "    }\n" +
                    "\n" +
                    "    return newColor;\n" +
                    "}\n" +
                    "void main()\n" +
                    "{\n" +
                    "    mediump vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                    "    mediump vec4 primaryColor = texture2D(primaryTexture, varBufferCoordinate);\n" +
                    "\n" +
                    "    mediump vec3 hsvColor;\n" +
                    "    mediump vec4 outputColor;\n" +
                    "    \n" +
                    "    mediump float hueVal;\n" +
                    "    \n" +
                    "    if(hue > 0.0) {\n" +
                    "        hsvColor = convertRGBToHSV(primaryColor.rgb);\n" +
                    "        \n" +
                    "        hsvColor.x = hsvColor.x + hue;\n" +
                    "        if(hsvColor.x > 1.0) {\n" +
                    "            hsvColor.x = hsvColor.x - floor(hsvColor.x * (1.0 / 289.0)) * 289.0;\n" +
                    "        }\n" +
                    "        \n" +
                    "        primaryColor = vec4(convertHSVToRGB(hsvColor), primaryColor.a);\n" +
                    "    }\n" +
                    "\n" +
                    "    outputColor = blendColors(inputColor, primaryColor, blendMode);\n" +
                    "\n" +
                    "    if(opacity == 0.0){\n" +
                    "        outputColor = inputColor;\n" +
                    "    }\n" +
                    "    else if((!textureClipEnabled || (textureClipEnabled &&\n" +
                    "             varBufferCoordinate.x >= 0.0 && varBufferCoordinate.x <= 1.0 &&\n" +
                    "             varBufferCoordinate.y >= 0.0 && varBufferCoordinate.y <= 1.0)))\n" +
                    "    {\n" +
                    "        outputColor = mix(inputColor, outputColor, opacity);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        outputColor = inputColor;\n" +
                    "    }\n" +
                    "\n" +
                    "    gl_FragColor = outputColor;\n" +
                    "}";

    // Uniforms.
    protected int mTextureClipEnabledUniformId;
    /**
     * Location of the shader's hue uniform, a fraction of a full turn; the shader shifts the
     * primary color's HSV hue only when this value is above zero, and convertHSVToRGB takes fract
     * of the hue, so a shift of 0.25 on a hue of 0.9 gives 1.15, which renders the same as 0.15.
     */
    protected int mHueUniformId;
    /**
     * Location of the blendMode integer that picks the branch in blendColors; Screen (2) computes
     * 1 - (1 - a)(1 - b) on all four channels, while Lighten, Darken, Add, Subtract and Difference
     * (8, 9, 10, 11, 15) work per rgb channel with alpha forced to 1, and Add and Subtract weight
     * the primary by its own alpha.
     */
    protected int mBlendModeUniformId;

    /**
     * Explicit clip choice; when the shader's clip flag is 1, fragments whose buffer coordinate
     * lies outside 0 to 1 on either axis keep the input color instead of the blend. It is only
     * consulted once mBlendTextureClipSet is true.
     */
    protected boolean mBlendTextureClipEnabled;
    /**
     * Becomes true on the first setter call and is never reset here, so after that the fill-mode
     * default in renderAdditional no longer applies.
     */
    protected boolean mBlendTextureClipSet;

    public GLFilterBlendHueBuffer(GLContext context){
        // Passes the context to the inherited initialization; this class adds no construction
        // steps of its own.
        initContext(context);
    }

    @Override
    public String getName() {
        // Uses the runtime class, so a subclass reports its own simple name rather than
        // GLFilterBlendHueBuffer.
        return getClass().getSimpleName();
    }

    // Initialization.

    @Override
    protected void initValuesDefault() {
        // Inherited defaults are applied first so the two assignments below override them instead
        // of being overwritten.
        super.initValuesDefault();

        // A hue of 0 keeps the shader's hue > 0.0 test false, so by default the primary color is
        // blended with its original hue.
        mHueValue = 0f;

        // Full strength makes the uploaded opacity equal to mOpacity alone until strength is
        // changed.
        mStrength = 1f;
    }

    @Override
    protected void initProgramBack() {
        // The lookups below read mProgramId, so they come after the inherited program setup.
        super.initProgramBack();

        // Uniforms.
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
        // glGetUniformLocation returns -1 for a name the linked program lacks or has optimized
        // away, and glUniform calls with location -1 are ignored, so a missing uniform is skipped
        // quietly rather than raising an error.
        mBlendModeUniformId = GLES20.glGetUniformLocation(mProgramId, "blendMode");
        // The GLSL bool is written with glUniform1i using 0 or 1, as renderAdditional does.
        mTextureClipEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "textureClipEnabled");
    }

    // Setter / Getter.

    /**
     * Texture 의 좌표가 clip 되어 채색될 것인지 여부를 반환합니다.
     * true 이면서 Texture 의 좌표가 clip 되는 경우 채색을 하지 않습니다.
     * @return 좌표의 clip 설정 여부.
     */
    public boolean isBlendTextureClipEnabled(){
        // Returns only the explicit setting; before the setter is called it reports false, even
        // though renderAdditional may still enable clipping from the fill mode.
        return mBlendTextureClipEnabled;
    }
    public void setBlendTextureClipEnabled(boolean blendTextureClipEnabled) {
        // Marks the value as explicit so it replaces the fill-mode default on every later render,
        // including when false is passed.
        mBlendTextureClipSet = true;
        mBlendTextureClipEnabled = blendTextureClipEnabled;
    }

    // Effective method.

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        // Inherited rendering runs first; the glUniform calls below act on the program currently
        // in use, so they must run while this filter's program is bound.
        super.renderAdditional(inputBuffer, outputBuffer, option);

        // Strength and opacity are folded into the single opacity uniform: strength 0.5 and
        // opacity 0.8 give 0.4, so the shader outputs 60% input and 40% blended color, and a
        // product of exactly 0 makes the shader return the input unchanged.
        float alpha = mStrength * mOpacity;
        // Divides by 360 to reach the shader's 0-to-1 hue scale, so 90 becomes 0.25 and 180
        // becomes 0.5; a zero or negative result skips the hue shift entirely.
        float hue = mHueValue / 360f;

        // The opacity location is inherited; the shader compares this value to exactly 0.0 before
        // doing any mixing.
        GLES20.glUniform1f(mOpacityUniformId, alpha);
        GLES20.glUniform1f(mHueUniformId, hue);
        // The integer must match the branch numbers tested in blendColors, or the normal branch is
        // used.
        GLES20.glUniform1i(mBlendModeUniformId, mBlendMode.asInt());

        // An explicit setting takes priority over the fill-mode rule.
        if(mBlendTextureClipSet){
            // Written on every render, so a change made through the setter between draws takes
            // effect on the next draw.
            GLES20.glUniform1i(mTextureClipEnabledUniformId, mBlendTextureClipEnabled ? 1 : 0);
        }
        else{
            // Pattern fill defaults to no clipping, so fragments outside the 0-to-1 buffer range
            // still receive the blend.
            if(mFillMode == GLFillMode.PATTERN){
                GLES20.glUniform1i(mTextureClipEnabledUniformId, 0);
            }
            else{
                // Every fill mode other than pattern defaults to clipping, so outside fragments
                // fall back to the input color.
                GLES20.glUniform1i(mTextureClipEnabledUniformId, 1);
            }
        }
    }

    // Override method.

    @Override
    protected String fragmentText() {
        // Overrides the inherited hook so that this filter's fragment shader source is FRAGMENT.
        return FRAGMENT;
    }
}
