/*
 * Applies five colour adjustments in one fragment pass. The setters only store floats, and
 * renderAdditional uploads them as uniforms on every draw to locations found once in
 * initProgramBack. So initProgramBack must run before the first render, and a changed value shows
 * on the next draw.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

/**
 * Colour adjustments: hue (a fraction of a turn added to the HSV hue, as GLFilterAlphaBuffer
 * takes it), saturation, vibrance (saturation weighted toward dull colours), temperature
 * (warm/cool) and tint (magenta/green). Every value is 0 for no change; the result is mixed over
 * the input by opacity.
 */
public class GLFilterColor extends GLFilter {

    /**
     * The steps run in a fixed order: hue, then saturation, vibrance, temperature and tint. Only
     * the final colour is clamped, so values in between may leave 0..1. Luminance is taken once,
     * after the hue shift, and both saturation and vibrance use it. The 1.0e-10 term keeps the HSV
     * conversion from dividing by zero on greys and black.
     */
    public static final String FRAGMENT = ""
            + "varying highp vec2 varTextureCoordinate;\n"
            + "\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform highp float opacity;\n"
            + "\n"
            + "uniform highp float hue;\n"
            + "uniform highp float saturation;\n"
            + "uniform highp float vibrance;\n"
            + "uniform highp float temperature;\n"
            + "uniform highp float tint;\n"
            + "\n"
            + "highp vec3 convertRGBToHSV(highp vec3 color)\n"
            + "{\n"
            + "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n"
            + "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n"
            + "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n"
            + "    highp float d = q.x - min(q.w, q.y);\n"
            + "    highp float e = 1.0e-10;\n"
            + "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n"
            + "}\n"
            + "\n"
            + "highp vec3 convertHSVToRGB(highp vec3 color)\n"
            + "{\n"
            + "    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n"
            + "    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);\n"
            + "    return color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y);\n"
            + "}\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
            + "    highp vec3 color = inputColor.rgb;\n"
            + "\n"
            + "    if(hue != 0.0) {\n"
            + "        highp vec3 hsvColor = convertRGBToHSV(color);\n"
            + "        hsvColor.x = fract(hsvColor.x + hue);\n"
            + "        color = convertHSVToRGB(hsvColor);\n"
            + "    }\n"
            + "\n"
            + "    highp float luminance = dot(color, vec3(0.299, 0.587, 0.114));\n"
            + "    color = mix(vec3(luminance), color, 1.0 + saturation);\n"
            + "\n"
            + "    highp float chroma = max(max(color.r, color.g), color.b) - min(min(color.r, color.g), color.b);\n"
            + "    color = mix(vec3(luminance), color, 1.0 + vibrance * (1.0 - chroma));\n"
            + "\n"
            + "    color = color + vec3(temperature, 0.0, -temperature) * 0.1;\n"
            + "    color = color + vec3(tint * 0.05, -tint * 0.1, tint * 0.05);\n"
            + "\n"
            + "    gl_FragColor = vec4(mix(inputColor.rgb, clamp(color, 0.0, 1.0), opacity), inputColor.a);\n"
            + "}\n";

    /**
     * Worked values: saturation -1 gives grey and +1 doubles the distance from grey. Vibrance
     * scales by 1 + vibrance * (1 - chroma), so at vibrance 1 a dull colour with chroma 0.2 is
     * pushed by 1.8 and a vivid one with chroma 0.8 by only 1.2. Temperature 1 adds 0.1 to red and
     * takes 0.1 from blue. Tint 1 adds 0.05 to red and blue and takes 0.1 from green. Hue 0.25
     * moves a hue of 0.9 to 0.15 through fract, and hue 0 skips the HSV round trip.
     */
    protected float mHue;
    protected float mSaturation;
    protected float mVibrance;
    protected float mTemperature;
    protected float mTint;

    /**
     * These are set in initProgramBack once the program exists. A name the linked shader lacks
     * gives -1, and glUniform1f ignores location -1.
     */
    protected int mHueUniformId;
    protected int mSaturationUniformId;
    protected int mVibranceUniformId;
    protected int mTemperatureUniformId;
    protected int mTintUniformId;

    public GLFilterColor(GLContext context) {
        super(context);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
        mSaturationUniformId = GLES20.glGetUniformLocation(mProgramId, "saturation");
        mVibranceUniformId = GLES20.glGetUniformLocation(mProgramId, "vibrance");
        mTemperatureUniformId = GLES20.glGetUniformLocation(mProgramId, "temperature");
        mTintUniformId = GLES20.glGetUniformLocation(mProgramId, "tint");
    }

    public void setHue(float hue) { mHue = hue; }

    public float getSaturation() { return mSaturation; }
    public void setSaturation(float saturation) { mSaturation = saturation; }

    public float getVibrance() { return mVibrance; }
    public void setVibrance(float vibrance) { mVibrance = vibrance; }

    public float getTemperature() { return mTemperature; }
    public void setTemperature(float temperature) { mTemperature = temperature; }

    public void setTint(float tint) { mTint = tint; }

    /**
     * All five uniforms are sent on every render, after the base class's own setup, so the shader
     * never keeps a value from an earlier draw.
     */
    @Override
    public void renderAdditional(GLBuffer input, GLBuffer output, GLProcess.Option option) {
        super.renderAdditional(input, output, option);

        GLES20.glUniform1f(mHueUniformId, mHue);
        GLES20.glUniform1f(mSaturationUniformId, mSaturation);
        GLES20.glUniform1f(mVibranceUniformId, mVibrance);
        GLES20.glUniform1f(mTemperatureUniformId, mTemperature);
        GLES20.glUniform1f(mTintUniformId, mTint);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
