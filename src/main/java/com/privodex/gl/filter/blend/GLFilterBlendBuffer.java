/*
 * Blends a primary texture onto an input texture on the GPU, using one of the blend modes numbered
 * 0 to 15, then fades the result back toward the input by a combined opacity. initProgramBack
 * looks up the blendMode and textureClipEnabled uniforms after the parent has run its own program
 * setup. renderAdditional uploads opacity, mode and the clip flag on each render, after the
 * parent's uniforms. For each fragment the shader samples both textures and passes them to
 * blendColors, with the input as the first color and the primary as the second. It keeps the input
 * colour unchanged when opacity is zero, or when clipping is on and the fragment lies outside the
 * texture.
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
 * The clip choice lives in two fields, the flag and whether it was ever set, so renderAdditional
 * can tell an explicit choice apart from the fill-mode default.
 */
public class GLFilterBlendBuffer extends GLFilterBuffer implements
        GLInterface.BlendMode, GLInterface.Strength {

    /**
     * Location of the shader's blendMode uniform, read from mProgramId in initProgramBack and used
     * on every render.
     */
    protected int mBlendModeUniformId;

    /**
     * Read only when mBlendTextureClipSet is true, so its default false has no effect until the
     * setter runs.
     */
    protected boolean mBlendTextureClipEnabled;
    public boolean isBlendTextureClipEnabled() {
        return mBlendTextureClipEnabled;
    }
    /**
     * Any call marks the choice as explicit, so even passing false overrides the fill-mode rule
     * from then on; nothing in this class clears mBlendTextureClipSet again.
     */
    public void setBlendTextureClipEnabled(boolean textureClipEnabled) {
        mBlendTextureClipSet = true;
        mBlendTextureClipEnabled = textureClipEnabled;
    }

    /**
     * Starts false, so by default the uploaded clip flag follows the fill mode.
     */
    protected boolean mBlendTextureClipSet;

    /**
     * Location of the textureClipEnabled uniform, resolved alongside mBlendModeUniformId.
     */
    protected int mTextureClipEnabledUniformId;

    /**
     * Builds the filter without a context; code using it has to call initContext itself, as the
     * public constructor does.
     */
    protected GLFilterBlendBuffer() {
        super();
    }

    /**
     * Runs the bare constructor first, then binds the given context.
     */
    public GLFilterBlendBuffer(GLContext context) {
        this();
        initContext(context);
    }

    /**
     * Strength 1.0 makes the uploaded opacity equal to mOpacity until a strength is set; for
     * example, opacity 0.8 is sent as 0.8 × 1.0 = 0.8.
     */
    @Override
    protected void initValuesDefault() {
        super.initValuesDefault();

        mStrength = 1.0f;
    }

    /**
     * The parent's setup runs first because both lookups read mProgramId; querying before that
     * would resolve against whatever program id the field held earlier.
     */
    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mBlendModeUniformId = GLES20.glGetUniformLocation(mProgramId, "blendMode");
        mTextureClipEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "textureClipEnabled");
    }

    /**
     * Runs on each render after the parent's uniforms are uploaded, adding the three values this
     * shader needs beyond the parent's.
     */
    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        super.renderAdditional(inputBuffer, outputBuffer, option);

        // Strength scales the inherited opacity; with strength 0.5 and opacity 0.8 the shader gets
        // 0.4, so each output pixel is 60% input and 40% blended colour.
        float opactiy = mStrength * mOpacity;

        // This overwrites the opacity uniform with the scaled value. An exact 0.0 makes the shader
        // return the input colour without blending at all.
        GLES20.glUniform1f(mOpacityUniformId, opactiy);
        // The shader tests the integer against each mode number, and any value it does not list
        // falls through to its final branch, plain normal blending.
        GLES20.glUniform1i(mBlendModeUniformId, mBlendMode.asInt());
        // An explicit setting wins; otherwise clipping is off only for pattern fill
        if(mBlendTextureClipSet)
            GLES20.glUniform1i(mTextureClipEnabledUniformId, (mBlendTextureClipEnabled ? 1: 0));
        else if(mFillMode == GLFillMode.PATTERN)
            GLES20.glUniform1i(mTextureClipEnabledUniformId, 0);
        else
            GLES20.glUniform1i(mTextureClipEnabledUniformId, 1);
    }

    /**
     * Fragment shader source. blendColors receives the input colour as alphaColor and the primary
     * colour as betaColor. Modes 7 and 13 swap the two before using the same per-channel formula
     * as modes 4 and 12. Modes 12 and 13 measure how far the primary rgb lies from (0.5, 0.5,
     * 0.5). At that distance or below 0.05 the input is kept. Above 0.07 the full result is used.
     * In between the two are mixed linearly, so a distance of 0.06 gives weight (0.06 − 0.05) /
     * 0.02 = 0.5. With clipping on, a fragment whose texture coordinate has x = 1.2 keeps its
     * input colour.
     */
    public static final String FRAGMENT =
            "" + "varying highp vec2 varTextureCoordinate;\n"
            + "varying highp vec2 varBufferCoordinate;\n\n"

            + "uniform highp float opacity;\n\n"

            + "uniform sampler2D inputTexture;\n"
            + "uniform sampler2D primaryTexture;\n"
            + "uniform lowp int blendMode;\n\n"

            + "uniform bool textureClipEnabled;\n\n"

            + "highp vec4 blendColors(highp vec4 alphaColor, highp vec4 betaColor, int blendMode)\n"
            + "{\n"
            + "    lowp vec4 newColor;\n    \n"

            + "    highp vec4 inputAlphaColor = alphaColor;\n"
            + "    highp vec4 inputBetaColor = betaColor;\n    \n"

            + "    // BlendModeMultiply = 1\n"
            + "    if(blendMode == 1) {\n"
            + "        newColor = betaColor * alphaColor + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n"
            + "    }\n    \n"

            + "    // BlendModeScreen = 2\n"
            + "    else if(blendMode == 2) {\n"
            + "        highp vec4 whiteColor = vec4(1.0);\n"
            + "        newColor = whiteColor - ((whiteColor - alphaColor) * (whiteColor - betaColor));\n"
            + "    }\n    \n"

            + "    // BlendModeColorDodge = 3\n"
            + "    else if(blendMode == 3) {\n"
            + "        highp vec3 alpha = vec3(alphaColor.a * betaColor.a);\n"
            + "        highp vec3 color = betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a);\n        \n"

            + "        highp vec3 blendColor = alpha + color;\n"
            + "        highp vec3 overlayColor = clamp((betaColor.rgb / clamp(betaColor.a, 0.01, 1.0)) * step(0.0, betaColor.a), 0.0, 0.99);\n        \n"

            + "        highp vec3 blendColor2 = (alphaColor.rgb * betaColor.a) / (1.0 - overlayColor) + color;\n"
            + "        highp vec3 colorChoice = step((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a), alpha);\n        \n"

            + "        newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n"
            + "    }\n    \n"

            + "    // BlendModeOverlay = 4\n"
            + "    // BlendModeHardLight = 7\n"
            + "    else if(blendMode == 4 || blendMode == 7) {\n"
            + "        if(blendMode == 7){\n"
            + "            alphaColor = inputBetaColor;\n"
            + "            betaColor = inputAlphaColor;\n"
            + "        }\n        \n"

            + "        highp float r;\n"
            + "        if (2.0 * alphaColor.r < alphaColor.a)\n"
            + "            r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n"
            + "        else\n"
            + "            r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n        \n"

            + "        highp float g;\n"
            + "        if (2.0 * alphaColor.g < alphaColor.a)\n"
            + "            g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n"
            + "        else\n"
            + "            g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n        \n"

            + "        highp float b;\n"
            + "        if (2.0 * alphaColor.b < alphaColor.a)\n"
            + "            b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n"
            + "        else\n"
            + "            b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n        \n"

            + "        newColor = vec4(r, g, b, 1.0);\n"
            + "    }\n    \n"

            + "    // BlendModeSoftLight = 5\n"
            + "    else if(blendMode == 5) {\n"
            + "        newColor = alphaColor * (betaColor.a * (alphaColor / alphaColor.a) + (2.0 * betaColor * (1.0 - (alphaColor / alphaColor.a))))\n"
            + "        + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n"
            + "    }\n    \n"

            + "    // BlendModeExclusion = 6\n"
            + "    else if(blendMode == 6) {\n"
            + "        newColor = vec4((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a - 2.0 * betaColor.rgb * alphaColor.rgb) + betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a), alphaColor.a);\n"
            + "    }\n    \n"

            + "    // BlendModeLighten = 8\n"
            + "    else if(blendMode == 8){\n"
            + "        newColor = vec4(max(alphaColor.rgb, betaColor.rgb), 1.0);\n"
            + "    }\n    \n"

            + "    // BlendModeDarken = 9\n"
            + "    else if(blendMode == 9){\n"
            + "        newColor = vec4(min(alphaColor.rgb, betaColor.rgb), 1.0);\n"
            + "    }\n    \n"

            + "    // BlendModeAdd = 10\n"
            + "    else if(blendMode == 10){\n"
            + "        newColor = vec4(alphaColor.rgb + betaColor.rgb * betaColor.a, 1.0);\n"
            + "    }\n    \n"

            + "    // BlendModeSubstract = 11\n"
            + "    else if(blendMode == 11){\n"
            + "        newColor = vec4(alphaColor.rgb - betaColor.rgb * betaColor.a, 1.0);\n"
            + "    }\n    \n"

            + "    // BlendModeOverlayFixed = 12\n"
            + "    // BlendModeHardLightFixed = 13\n"
            + "    else if(blendMode == 12 || blendMode == 13) {\n"
            + "        if(blendMode == 13){\n"
            + "            alphaColor = inputBetaColor;\n"
            + "            betaColor = inputAlphaColor;\n"
            + "        }\n        \n"

            + "        highp float dist = distance(inputBetaColor.rgb, vec3(0.5));\n        \n"

            + "        if(dist > 0.05){\n"
            + "            highp float r;\n"
            + "            if (2.0 * alphaColor.r < alphaColor.a)\n"
            + "                r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n"
            + "            else\n"
            + "                r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n            \n"

            + "            highp float g;\n"
            + "            if (2.0 * alphaColor.g < alphaColor.a)\n"
            + "                g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n"
            + "            else\n"
            + "                g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n            \n"

            + "            highp float b;\n"
            + "            if (2.0 * alphaColor.b < alphaColor.a)\n"
            + "                b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n"
            + "            else\n"
            + "                b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n            \n"

            + "            if(dist > 0.07)\n"
            + "                newColor = vec4(r, g, b, 1.0);\n"
            + "            else\n"
            + "                newColor = mix(inputAlphaColor, vec4(r, g, b, 1.0), (dist - 0.05) / 0.02);\n"
            + "        }\n"
            + "        else{\n"
            + "            newColor = inputAlphaColor;\n"
            + "        }\n"
            + "    }\n    \n"

            + "    // BlendModeColorBurn = 14\n"
            + "    else if(blendMode == 14) {\n"
            + "        highp vec4 whiteColor = vec4(1.0);\n"
            + "        newColor = whiteColor - (whiteColor - inputAlphaColor) / betaColor;\n"
            + "    }\n    \n"

            + "    // BlendModeDifference = 15\n"
            + "    else if(blendMode == 15) {\n"
            + "        newColor = vec4(abs(alphaColor.rgb - betaColor.rgb), 1.0);\n"
            + "    }\n    \n"

            + "    // BlendModeNormal = 0\n"
            + "    else {\n"
            + "        newColor = vec4(mix(alphaColor.rgb, betaColor.rgb, betaColor.a), 1.0);\n"
            + "    }\n\n"

            + "    return newColor;\n"
            + "}\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
            + "    lowp vec4 primaryColor = texture2D(primaryTexture, varBufferCoordinate);\n"
            + "    lowp vec4 newColor = blendColors(inputColor, primaryColor, blendMode);\n    \n"

            + "    if(opacity == 0.0){\n"
            + "        gl_FragColor = inputColor;\n"
            + "    }\n"
            + "    else if(!textureClipEnabled || (textureClipEnabled && \n"
            + "                                    varTextureCoordinate.x >= 0.0 && varTextureCoordinate.x <= 1.0 &&\n"
            + "                                    varTextureCoordinate.y >= 0.0 && varTextureCoordinate.y <= 1.0)) {\n"
            + "        gl_FragColor = mix(inputColor, newColor, opacity);\n"
            + "    }\n"
            + "    else {\n"
            + "        gl_FragColor = inputColor;\n"
            + "    }\n"
            + "}";

    /**
     * Hands FRAGMENT to the parent as this filter's fragment shader source. The uniform names
     * looked up in initProgramBack must exist in whatever text this returns.
     */
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
