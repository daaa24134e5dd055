/*
 * Builds its fragment shader by editing GLRenderBlend.FRAGMENT as text, then sets the hue uniform
 * to a fraction of a turn on each render before the parent draws. initProgramBack looks up that
 * uniform after the parent's setup, and setDegreeValue only stores the angle, which is read at the
 * next render. The edits rely on exact string matches: String.replace leaves the text unchanged
 * when a pattern is absent, and the shader would then lack the hue step.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

/**
 * GLRenderBlend whose blend texture is turned around the colour wheel by a degree first. 0 (or
 * less) leaves the colours as they are, as the other hue shaders of the engine do.
 */
public class GLRenderHueBlend extends GLRenderBlend {

    public static final String TAG = "GLRenderHueBlend";

    /**
     * Branchless RGB/HSV conversion with every channel in 0..1; e keeps the divisions finite for
     * grey or black, where d is 0.
     */
    public static final String HUE_FUNCTIONS =
            "uniform highp float hue;\n" +
                    "\n" +
                    "highp vec3 convertRGBToHSV(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                    "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
                    "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
                    "    highp float d = q.x - min(q.w, q.y);\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertHSVToRGB(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
                    "    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);\n" +
                    "    return color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y);\n" +
                    "}\n" +
                    "\n";

    public static final String BLEND_COLOR = "   lowp vec4 betaColor = vec4(imageColor.rgb, imageAlpha.r);\n";

    /**
     * The hue wraps through fract: a hue of 0.9 shifted by 0.25 gives 1.15, which is read as 0.15,
     * and alpha is kept.
     */
    public static final String BLEND_COLOR_HUE = BLEND_COLOR +
            "   if(hue > 0.0) {\n" +
            "       highp vec3 hsvColor = convertRGBToHSV(betaColor.rgb);\n" +
            "       hsvColor.x = fract(hsvColor.x + hue);\n" +
            "       betaColor = vec4(convertHSVToRGB(hsvColor), betaColor.a);\n" +
            "   }\n";

    private int mHueUniformId;

    private float mDegreeValue;

    public GLRenderHueBlend(GLContext glContext, boolean oesEnabled) {
        super(glContext, oesEnabled);
    }

    public void setDegreeValue(float degreeValue) { mDegreeValue = degreeValue; }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer outputBuffer) {

        // The shader adds a fraction of a turn: 90 degrees give 0.25.
        GLES20.glUniform1f(mHueUniformId, mDegreeValue / 360f);

        super.renderInputOptionMap(optionMap, outputBuffer);
    }

    @Override
    protected String fragmentText() {
        // The functions are inserted before main because they declare the hue uniform, which must
        // come before its use in the replaced colour line.
        return GLRenderBlend.FRAGMENT
                .replace("void main()\n", HUE_FUNCTIONS + "void main()\n")
                .replace(BLEND_COLOR, BLEND_COLOR_HUE);
    }
}
