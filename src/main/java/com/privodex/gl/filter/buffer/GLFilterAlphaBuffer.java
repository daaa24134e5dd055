/*
 * Draws an input texture through a shader that takes colour from one region of the texture and
 * opacity from the red channel of another region, optionally replacing the colour with a fixed RGB
 * and rotating its hue. Each render call rebuilds the sample rectangles in updateData and hands
 * them to GLUtilFrame with the coordinate buffer references. It then binds those buffers and sets
 * the uniforms whose locations initProgramBack looked up. With colour components disabled, colour
 * and alpha come from two regions one unit apart vertically. Once setColorComponents runs, both
 * are sampled from the same place and the fixed colour is used.
 */
package com.privodex.gl.filter.buffer;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * mProgramId, mColorComponents and mColorComponentsEnabled come from GLFilter, so the fixed-colour
 * mode is shared with the superclass's own colour handling.
 */
public class GLFilterAlphaBuffer extends GLFilter implements GLInterface.ColorComponents,
        GLInterface.ColorComponentsEnabled {

    /**
     * Replaced on every updateData call; renderAdditional reads its width and height as the
     * shader's frameSize.
     */
    protected AtomicReference<AGSizeF> mRefRenderSize;
    /**
     * Multiplies texture coordinates about the centre 0.5, so 1 leaves them unchanged and 0.99
     * maps the range 0..1 to 0.005..0.995.
     */
    protected AGSizeF mFrameScale;
    protected AGSizeF mInputSize;

    protected FloatBuffer mColorCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
    protected FloatBuffer mAlphaCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

    /**
     * These references, not the fields above, are what updateData hands to GLUtilFrame and what
     * renderAdditional binds, so whatever buffer they hold at draw time is the one used.
     */
    protected AtomicReference<FloatBuffer> mRefColorCoordinates = new AtomicReference<>(mColorCoordinates);
    protected AtomicReference<FloatBuffer> mRefAlphaCoordinates = new AtomicReference<>(mAlphaCoordinates);

    /**
     * Scales the incoming texture coordinate about its centre by frameScale, then shifts it by
     * (position minus colorCoordinate) divided by frameSize, and does the same with
     * alphaCoordinate for the alpha sample. For example, with frameSize 1 by 2 and a position one
     * unit above the attribute, the sample moves up 0.5 in y.
     */
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "attribute vec4 colorCoordinate;\n" +
            "attribute vec4 alphaCoordinate;\n" +
            "uniform vec2 frameSize;\n" +
            "uniform vec2 frameScale;\n" +
            "\n" +
            "varying vec2 varColorCoordinate;\n" +
            "varying vec2 varAlphaCoordinate;\n" +
            "\n" +
            "highp vec2 convertToTextureCoordinate(highp vec4 targetPosition, highp vec2 targetSize, \n" +
            "                                      highp vec4 standardPosition, highp vec2 standardCoordinate)\n" +
            "{\n" +
            "    // \uae30\ubcf8 \uc88c\ud45c\uacc4 \uae30\uc900\uc5d0\uc11c \uc5bc\ub9c8\ub098 \ub5a8\uc5b4\uc838\uc788\ub294\uc9c0 \uacc4\uc0b0\n" +
            "    highp vec2 offsetPosition = standardPosition.xy - targetPosition.xy;\n" +
            "    \n" +
            "    // TARGET \uc88c\ud45c\uacc4\ub85c \ubcc0\uacbd\n" +
            "    return vec2(standardCoordinate.x + offsetPosition.x / targetSize.x,\n" +
            "                standardCoordinate.y + offsetPosition.y / targetSize.y);\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec2 coordinate = (textureCoordinate.xy - 0.5) * frameScale + 0.5;\n" +
            "   \n" +
            "   gl_Position = positionVertex;\n" +
            "   \n" +
            "   highp vec4 colorPosition = vec4(colorCoordinate.xy, 0.0, 1.0);\n" +
            "   highp vec4 alphaPosition = vec4(alphaCoordinate.xy, 0.0, 1.0);\n" +
            "   \n" +
            "   varColorCoordinate = convertToTextureCoordinate(colorPosition, frameSize, positionVertex, coordinate);\n" +
            "   varAlphaCoordinate = convertToTextureCoordinate(alphaPosition, frameSize, positionVertex, coordinate);\n" +
            "}";

    /**
     * Reads opacity from the red channel at the alpha coordinate and forces anything under 0.01 to
     * zero. RGB comes from the colour uniform when colorEnabled is 1, otherwise from the texture.
     * For hue above zero the colour goes to HSV, gets hue added and comes back; convertHSVToRGB
     * takes fract of the hue, so 0.7 plus 0.5 lands at 0.2.
     */
    public static final String FRAGMENT =
    "varying highp vec2 varColorCoordinate;\n" +
    "varying highp vec2 varAlphaCoordinate;\n" +
    "\n" +
    "uniform sampler2D inputTexture;\n" +
    "\n" +
    "uniform lowp int colorEnabled;\n" +
    "uniform highp vec3 color;\n" +
    "uniform highp float hue;\n" +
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
    "    // Based on work by Alex Sample and Jordan Example\n" +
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
    "    // Corrected by Casey Placeholder\n" +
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
    "void main()\n" +
    "{\n" +
    "   lowp vec4 textureColor = texture2D(inputTexture, varColorCoordinate);\n" +
    "   lowp vec4 alphaColor = texture2D(inputTexture, varAlphaCoordinate);\n" +
    "   lowp vec3 hsvColor;\n" +
    "   lowp vec4 newColor;\n" +
    "   \n" +
    "   highp float alpha = alphaColor.r;\n" +
    "   if(alpha < 0.01)\n" +
    "   {\n" +
    "       alpha = 0.0;\n" +
    "   }\n" +
    "   \n" +
    "   if(colorEnabled == 1)\n" +
    "   {\n" +
    "       newColor = vec4(color, alpha);\n" +
    "   }\n" +
    "   else\n" +
    "   {\n" +
    "       newColor = textureColor;\n" +
    "       newColor.a = alpha;\n" +
    "   }\n" +
    "   \n" +
    "   if(hue > 0.0)\n" +
    "   {\n" +
    "       hsvColor = convertRGBToHSV(newColor.rgb);\n" +
    "       \n" +
    "       hsvColor.x = hsvColor.x + hue;\n" +
    "       if(hsvColor.x > 1.0)\n" +
    "       {\n" +
    "           if(hsvColor.x > 1.0)\n" +
    "           {\n" +
    "               hsvColor.x = hsvColor.x - floor(hsvColor.x * (1.0 / 289.0)) * 289.0;\n" +
    "           }\n" +
    "       }\n" +
    "       \n" +
    "       newColor = vec4(convertHSVToRGB(hsvColor), newColor.a);\n" +
    "   }\n" +
    "   \n" +
    "   gl_FragColor = newColor;" +
    "}";

    private int mColorCoordinateAttributeId;
    private int mAlphaCoordinateAttributeId;
    private int mFrameSizeUniformId;
    private int mFrameScaleUniformId;
    private int mColorEnabledUniformId;
    private int mColorUniformId;
    private int mHueUniformId;
    /**
     * Hue offset in whole turns added to the HSV hue; zero or negative values skip the shift
     * entirely.
     */
    protected float mHue = 0.0F;

    public GLFilterAlphaBuffer(GLContext context) {
        super(context);
    }

    /**
     * Takes effect on the next renderAdditional, which uploads mHue; for example 0.5 turns pure
     * red into cyan.
     */
    public void setHue(float hue) {
        mHue = hue;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    /**
     * @see GLInterface.ColorComponents
     */
    @Override
    public void setColorComponents(GLColorComponents colorComponents) {

        // Besides storing the colour, this switches the filter into fixed-colour mode, so the next
        // updateData uses one unit rectangle for both samples and a frameScale of 1.
        super.setColorComponents(colorComponents);
        setColorComponentsEnabled(true);

    }

    /**
     * Update data.
     */
    private void updateData() {

        // A fresh zero size and a new reference on each call, so nothing from the previous frame
        // carries over before it is passed to GLUtilFrame.renderSize.
        AGSizeF renderSize = AGSizeF.zero();

        mRefRenderSize = new AtomicReference<>(renderSize);

        AGRectF colorRect;
        AGRectF alphaRect;

        if (mColorComponentsEnabled) {

            // Colour and alpha read from the same unit rectangle, so the shader's alpha is the red
            // channel of the very pixel it would otherwise colour.
            colorRect = new AGRectF(0.0f, 0.0f, 1.0f, 1.0f);

            mFrameScale = new AGSizeF(1.0f, 1.0f);
            alphaRect = colorRect;

        } else {

            // Rectangles two units tall with the alpha one shifted down by one put colour and
            // alpha in different vertical regions. A frameScale just under 1 pulls samples inward
            // by 0.5% of the width and 0.25% of the height at each edge.
            colorRect = new AGRectF(0.0f, 0.0f, 1.0f, 2.0f);
            alphaRect = new AGRectF(0.0f, -1.0f, 1.0f, 2.0f);
            mFrameScale = new AGSizeF(0.99f, 0.995f);

        }

        // The references passed here are the ones renderAdditional binds as the colorCoordinate
        // and alphaCoordinate attributes.
        GLUtilFrame.renderVertices(mRefColorCoordinates, colorRect);
        GLUtilFrame.renderVertices(mRefAlphaCoordinates, alphaRect);

        // The colour rectangle's size, not the alpha one's, is what drives frameSize.
        GLUtilFrame.renderSize(mRefRenderSize, colorRect.size);

    }

    @Override
    protected void initValuesFront() {

        // Reset to -1, the value GL itself returns for a missing location, until initProgramBack
        // looks them up.
        mColorCoordinateAttributeId = -1;
        mAlphaCoordinateAttributeId = -1;
        mFrameSizeUniformId = -1;
        mFrameScaleUniformId = -1;
        mColorEnabledUniformId = -1;
        mColorUniformId = -1;
        mHueUniformId = -1;

    }

    @Override
    protected void initProgramBack() {

        // Needs the linked program in mProgramId; a name the shader compiler dropped as unused
        // comes back as -1.
        mColorCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "colorCoordinate");
        mAlphaCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "alphaCoordinate");

        mFrameSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "frameSize");
        mFrameScaleUniformId = GLES20.glGetUniformLocation(mProgramId, "frameScale");
        mColorEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "colorEnabled");
        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");

        // Enabled once here, while the pointers are set on every render because updateData runs
        // before each draw.
        GLES20.glEnableVertexAttribArray(mColorCoordinateAttributeId);
        GLES20.glEnableVertexAttribArray(mAlphaCoordinateAttributeId);

    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {

        mInputSize = inputBuffer.getSizeFloat();
        // Rebuild coordinates and render size first so the pointers and uniforms below reflect the
        // current mode.
        updateData();

        // Two floats per vertex, tightly packed with stride 0, read from the client-side buffers
        // currently held by the references.
        GLES20.glVertexAttribPointer(mColorCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefColorCoordinates.get());
        GLES20.glVertexAttribPointer(mAlphaCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefAlphaCoordinates.get());
        // The boolean becomes the int that the fragment shader compares with 1.
        GLES20.glUniform1i(mColorEnabledUniformId, mColorComponentsEnabled ? 1 : 0);
        GLES20.glUniform1f(mHueUniformId, mHue);
        GLES20.glUniform2f(mFrameSizeUniformId, mRefRenderSize.get().width, mRefRenderSize.get().height);
        GLES20.glUniform3f(mColorUniformId, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue());
        // Uploaded on every draw because updateData replaces mFrameScale each time.
        GLES20.glUniform2f(mFrameScaleUniformId, mFrameScale.width, mFrameScale.height);

    }

}
