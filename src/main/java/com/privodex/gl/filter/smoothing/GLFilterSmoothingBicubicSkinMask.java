/*
 * Blends a smoothed input texture over the frame from the primary buffer, but only where that
 * frame's hue and brightness fall in a skin-like range. The primary buffer fixes the output size.
 * Before each draw, renderAdditional compares the input and output sizes to choose between bicubic
 * resampling of the input and a direct read. The inputSize, resizable and background uniforms are
 * located once when the program is built and written before every draw. The background flag
 * decides whether pixels outside the mask keep the original colour or turn transparent.
 */
package com.privodex.gl.filter.smoothing;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

/**
 * The primary buffer set through this interface also decides the output size; see setPrimaryBuffer
 * below.
 */
public class GLFilterSmoothingBicubicSkinMask extends GLFilter implements GLInterface.PrimaryBuffer {

    /**
     * Positions pass through unchanged. Per vertex, the shader precomputes the texel step and a
     * pixel-space coordinate, both from inputSize minus one. For a 101 x 101 input the texel is
     * 0.01, and texture coordinate 0.5 maps to 0.5 * 100 - 0.5 = 49.5, which the fragment stage
     * splits into whole part 49 and fraction 0.5.
     */
    private static String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "uniform highp vec2 inputSize;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varTextureCoordinateResolution;\n" +
            "varying vec2 varTexel;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 targetSize = vec2(inputSize.x - 1.0, inputSize.y - 1.0);\n" +
            "\n" +
            "    gl_Position = positionVertex;\n" +
            "\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varTexel = 1.0 / targetSize;\n" +
            "    varTextureCoordinateResolution = textureCoordinate.xy * targetSize - 0.5;\n" +
            "}";

    /**
     * Hue and value come from the primary texture. The background colour is kept when value is at
     * most 0.2, hue lies strictly between 0.2 and 0.88, or opacity is zero. Otherwise
     * maskSkinOpacity ramps the weight: value 0.2 to 0.3 scales linearly, and hue fades over 0.88
     * to 0.91 and 0.2 down to 0.17. So value 0.25 with hue 0.895 gives 0.5 * 0.5 = 0.25. With
     * background on, that weight mixes the original toward the input colour; off, it scales the
     * input colour. The final colour mixes the original toward that result by opacity.
     */
    private static String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varTextureCoordinateResolution;\n" +
            "varying highp vec2 varTexel;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool background;\n" +
            "uniform bool resizable;\n" +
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
            "    // Based on work by Sam Hocevar and Emil Persson\n" +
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
            "    // Corrected by David Schaeffer\n" +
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
            "highp float maskSkinOpacity(highp vec2 hvColor){\n" +
            "    if(hvColor.y < 0.2)\n" +
            "        return 0.0;\n" +
            "    else{\n" +
            "        highp float opacity = 1.0;\n" +
            "        if(hvColor.y < 0.3)\n" +
            "            opacity = (hvColor.y - 0.2) / 0.1;\n" +
            "\n" +
            "        if(hvColor.x >= 0.91 || hvColor.x <= 0.17)\n" +
            "            return opacity;\n" +
            "        else if(hvColor.x >= 0.88)\n" +
            "            return opacity * (hvColor.x - 0.88) / 0.03;\n" +
            "        else if(hvColor.x <= 0.2)\n" +
            "            return opacity * (0.2 - hvColor.x) / 0.03;\n" +
            "        else\n" +
            "            return 0.0;\n" +
            "    }\n" +
            "}\n" +
            "\n" +
            "highp vec4 maskSkinColors(highp vec4 inputColor, highp vec4 primaryColor, highp vec2 inputHVColor){\n" +
            "    return mix(inputColor, primaryColor, maskSkinOpacity(inputHVColor));\n" +
            "}\n" +
            "\n\n" +
            "highp vec4 cubicValue(highp float x){\n" +
            "    highp float x2 = x * x;\n" +
            "    highp float x3 = x2 * x;\n" +
            "    highp vec4 w;\n" +
            "\n" +
            "    w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
            "    w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
            "    w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
            "    w.w =  x3;\n" +
            "    \n" +
            "    return w / 6.0;\n" +
            "}\n" +
            "\n" +
            "" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp vec4 originalColor = texture2D(primaryTexture, varTextureCoordinate);\n" +
            "    highp vec4 outputColor;\n" +
            "    highp vec4 backgroundColor;\n" +
            "    \n" +
            "    highp vec2 hvColor = convertRGBToHV(originalColor.rgb);\n" +
            "    \n" +
            "    if(background)\n" +
            "        backgroundColor = originalColor;\n" +
            "    else\n" +
            "        backgroundColor = vec4(0.0);\n" +
            "\n" +
            "    if(hvColor.y <= 0.2 || (hvColor.x < 0.88 && hvColor.x > 0.2) || opacity == 0.0) {\n" +
            "        outputColor = backgroundColor;\n" +
            "    }\n" +
            "    else {\n" +
            "        highp float targetOpacity = maskSkinOpacity(hvColor);\n" +
            "        highp vec4 targetColor;\n" +
            "\n" +
            "        if(resizable){\n" +
            "            highp float fx = fract(varTextureCoordinateResolution.x);\n" +
            "            highp float fy = fract(varTextureCoordinateResolution.y);\n" +
            "\n" +
            "            highp vec2 resolutionCoordinate = vec2(varTextureCoordinateResolution.x - fx,\n" +
            "                                                   varTextureCoordinateResolution.y - fy);\n" +
            "\n" +
            "            highp vec4 cubicValueX = cubicValue(fx);\n" +
            "            highp vec4 cubicValueY = cubicValue(fy);\n" +
            "\n" +
            "            highp vec4 c = vec4(resolutionCoordinate.x - 0.5,\n" +
            "                                resolutionCoordinate.x + 1.5,\n" +
            "                                resolutionCoordinate.y - 0.5,\n" +
            "                                resolutionCoordinate.y + 1.5);\n" +
            "\n" +
            "            highp vec4 s = vec4(cubicValueX.x + cubicValueX.y,\n" +
            "                                cubicValueX.z + cubicValueX.w,\n" +
            "                                cubicValueY.x + cubicValueY.y,\n" +
            "                                cubicValueY.z + cubicValueY.w);\n" +
            "\n" +
            "            highp vec4 offset = c + vec4(cubicValueX.y,\n" +
            "                                         cubicValueX.w,\n" +
            "                                         cubicValueY.y,\n" +
            "                                         cubicValueY.w) / s;\n" +
            "\n" +
            "            lowp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * varTexel);\n" +
            "            lowp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * varTexel);\n" +
            "            lowp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * varTexel);\n" +
            "            lowp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * varTexel);\n" +
            "\n" +
            "            lowp float opacitySX = s.x / (s.x + s.y);\n" +
            "            lowp float opacitySY = s.z / (s.z + s.w);\n" +
            "\n" +
            "            targetColor = mix(mix(sample3, sample2, opacitySX),\n" +
            "                              mix(sample1, sample0, opacitySX), opacitySY);\n" +
            "        }\n" +
            "        else\n" +
            "            targetColor = inputColor;\n" +
            "        \n" +
            "        if(background)\n" +
            "            outputColor = mix(originalColor, targetColor, targetOpacity);\n" +
            "        else\n" +
            "            outputColor = targetColor * targetOpacity;\n" +
            "    }\n" +
            "    \n" +
            "    gl_FragColor = vec4(mix(originalColor, outputColor, opacity));\n" +
            "}";

    /**
     * Supplies the vertex stage that feeds the texel step and pixel-space coordinate used by the
     * bicubic branch.
     */
    @Override
    protected String vertexText() {
        return VERTEX;
    }
    /**
     * In the returned program, the resizable branch builds a cubic B-spline sample from four
     * reads. The cubicValue weights always sum to 1, e.g. (1, 4, 1, 0) / 6 at fraction 0. Each
     * pair of weights is folded into one read placed at c plus second weight over pair sum, so at
     * fraction 0 the left read sits at base - 0.5 + 4/5. The four reads are then mixed by each
     * pair's share of the total weight.
     */
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // MARK: - Primary Buffer

    @Override
    public void setPrimaryBuffer(GLBuffer primaryBuffer) {
        // The check below reads mPrimaryBuffer only after the base setter has run with the new
        // buffer.
        super.setPrimaryBuffer(primaryBuffer);
        // The output is forced to the primary buffer's size, so the mask is drawn at that frame's
        // resolution whatever size the input has. Passing null forces an empty size instead.
        if (mPrimaryBuffer != null)
            setOutputSizeForced(mPrimaryBuffer.getSize());
        else
            setOutputSizeForced(new AGSize());
    }

    // MARK: - Buffer

    protected boolean mBackground;
    /**
     * Takes effect at the next renderAdditional. When off, pixels outside the mask become vec4(0)
     * before the opacity mix, so at opacity 1 they are transparent black.
     */
    public void setBackground(boolean on) { mBackground = on; }
    public boolean isBackground() { return mBackground; }

    // MARK: - Program

    protected int mInputSizeUniformId;
    /**
     * These locations, like mInputSizeUniformId above, are filled by initProgramBack. GL returns
     * -1 for a uniform the linked program does not have, and glUniform calls with location -1 are
     * ignored.
     */
    protected int mResizableUniformId;
    protected int mBackgroundUniformId;

    // MARK: - Parameter

    private AGSizeF mInputSize;
    /**
     * Like mInputSize above, this is recomputed by updateData at every draw from the buffers
     * actually being drawn, so neither value carries over from an earlier frame.
     */
    private boolean mResizable;

    // MARK: - Constructor

    private GLFilterSmoothingBicubicSkinMask() {}

    /**
     * The no-argument constructor is private, so every instance is built through here with a
     * context.
     */
    public GLFilterSmoothingBicubicSkinMask(GLContext glContext) {
        this();
        initContext(glContext);
        // Allocated once and overwritten by updateData on each render.
        mInputSize = new AGSizeF();
        // Background starts on, so pixels outside the mask keep the original colour unless
        // setBackground(false) is called.
        mBackground = true;
    }

    @Override
    protected void initProgramBack() {
        // The base initialization runs first, so mProgramId refers to the built program before its
        // uniform locations are queried.
        super.initProgramBack();
        mInputSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "inputSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
        mBackgroundUniformId = GLES20.glGetUniformLocation(mProgramId, "background");
    }

    // MARK: - Rendering

    public void updateData(AGSizeF inputSize, AGSizeF outputSize) {
        // Holds the raw input size; the vertex shader subtracts one from it to get the texel step.
        mInputSize.set(inputSize);
        // Resampling is enabled whenever equals reports the sizes as different. For example, a 640
        // x 360 input drawn into a 1280 x 720 primary-buffer size takes the bicubic path, while
        // equal sizes read the input texel directly.
        mResizable = !inputSize.equals(outputSize);
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        // Sizes are read from the buffers at every draw, so a change of input resolution is picked
        // up without a separate setup call.
        updateData(inputBuffer.getSizeFloat(), outputBuffer.getSizeFloat());

        GLES20.glUniform2f(mInputSizeUniformId, mInputSize.width, mInputSize.height);
        // GLSL bool uniforms are set through glUniform1i, where 0 is false and any other value is
        // true.
        GLES20.glUniform1i(mResizableUniformId, mResizable ? 1 : 0);
        GLES20.glUniform1i(mBackgroundUniformId, mBackground ? 1 : 0);
    }

}
