/*
 * Renders a pencil-sketch look. processBufferOnContext first runs a grayscale fast blur over the
 * input, then runs the base filter pass with the blurred buffer as its input and the unblurred
 * buffer set as the primary buffer. The shader blends the original's luminance against the
 * inverted blur, keeps only the brightest part of the result and, in toon mode, thresholds it and
 * tints it with the original colours. renderAdditional sends the toon flag on each draw, using the
 * uniform location that initProgramBack looks up.
 */
package com.privodex.gl.filter.art;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurFastResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterSketch extends GLFilter implements GLInterface.PrimaryBuffer {

    /**
     * Luminance is taken from the primary colour with weights 0.2125, 0.7154 and 0.0721, and
     * colorChoice picks per channel between the two blend formulas. The step (x - 0.85714) * 7
     * keeps only the top seventh: 0.9 becomes 0.3, 0.95 becomes 0.65, and anything below 0.85714
     * clamps to 0. In toon mode 0.3 becomes 0 and 0.65 becomes 1, and the result is then
     * multiplied by the primary colour. Otherwise only channels above 0.5 are raised to 1. Opacity
     * then mixes the result with the primary colour.
     */
    private static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform bool toon;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    const lowp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "    lowp vec4 primaryColor = texture2D(primaryTexture, varTextureCoordinate);\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp float originalLuminance = dot(primaryColor.rgb, W);\n" +
            "\n" +
            "    // blend Variable 그대로 사용하기 위함\n" +
            "    lowp vec4 luminanceColor = vec4(originalLuminance, originalLuminance, originalLuminance, primaryColor.a);\n" +
            "    inputColor.rgb = 1.0 - inputColor.rgb;\n" +
            "\n" +
            "    highp vec4 outputColor;\n" +
            "\n" +
            "    highp vec3 alpha = vec3(luminanceColor.a * inputColor.a);\n" +
            "    highp vec3 color = inputColor.rgb * (1.0 - luminanceColor.a) + luminanceColor.rgb * (1.0 - inputColor.a);\n" +
            "\n" +
            "    highp vec3 blendColor = alpha + color;\n" +
            "    highp vec3 overlayColor = clamp((inputColor.rgb / clamp(inputColor.a, 0.01, 1.0)) * step(0.0, inputColor.a), 0.0, 0.99);\n" +
            "     \n" +
            "    highp vec3 blendColor2 = (luminanceColor.rgb * inputColor.a) / (1.0 - overlayColor) + color;\n" +
            "    highp vec3 colorChoice = step((inputColor.rgb * luminanceColor.a + luminanceColor.rgb * inputColor.a), alpha);\n" +
            "     \n" +
            "    outputColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
            "    outputColor.rgb = clamp((outputColor.rgb - 0.85714) * 7.0, 0.0, 1.0);\n" +
            "\n" +
            "    //\n" +
            "    if(toon) {\n" +
            "        if(outputColor.r < 0.5) outputColor.r = 0.0; else outputColor.r = 1.0;\n" +
            "        if(outputColor.g < 0.5) outputColor.g = 0.0; else outputColor.g = 1.0;\n" +
            "        if(outputColor.b < 0.5) outputColor.b = 0.0; else outputColor.b = 1.0;\n" +
            "         \n" +
            "        outputColor.rgb = primaryColor.rgb * outputColor.rgb;\n" +
            "    }\n" +
            "    else {\n" +
            "        if(outputColor.r > 0.5) outputColor.r = 1.0;\n" +
            "        if(outputColor.g > 0.5) outputColor.g = 1.0;\n" +
            "        if(outputColor.b > 0.5) outputColor.b = 1.0;\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = mix(primaryColor, outputColor, opacity);\n" +
            "}";

    /**
     * Grayscale blur that runs before this filter's own pass. It is created in initValuesDefault
     * with the context set there.
     */
    protected GLFilterBlurFastResize mBlurFastResizeFilter;

    /**
     * Location of the shader's toon uniform. It is looked up once the program is built and written
     * on every render.
     */
    protected int mToonUniformId;
    public boolean isToon() {
        return mToon;
    }
    public void setToon(boolean vToon) {
        mToon = vToon;
    }

    /**
     * Selects the thresholded, colour-tinted branch of the shader. It is false by default and read
     * only while rendering, so a change takes effect on the next pass.
     */
    protected boolean mToon;

    protected GLFilterSketch() {
        super();
    }

    public GLFilterSketch(GLContext vGLContext) {
        this();

        initContext(vGLContext);
    }

    protected void initValuesDefault() {
        super.initValuesDefault();

        // Fast Blur
        mBlurFastResizeFilter = new GLFilterBlurFastResize(mGLContext);
        // Grayscale output keeps the three channels of the blurred image equal, so the sketch
        // lines carry no colour of their own.
        mBlurFastResizeFilter.setStandardLength(297);
        mBlurFastResizeFilter.setGrayscale(true);

        // Default Toon Mode
        mToon = false;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mToonUniformId = GLES20.glGetUniformLocation(mProgramId, "toon");
    }

    /**
     * The steps run in this order: blur, hold both buffers, set the original as primary, run the
     * base pass on the blur, then clear the primary and release the holds. The base pass gets a
     * null option, so vOption reaches only the blur.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer vBuffer, GLProcess.Option vOption) {
        GLBuffer tBuffer = vBuffer;
        tBuffer = mBlurFastResizeFilter.processBuffer(tBuffer, vOption);
        // The blurred buffer and the original are each held in their own pool across the base
        // pass, and each hold is matched by an unhold after it.
        tBuffer.getUsingPool().holdObject(tBuffer);
        vBuffer.getUsingPool().holdObject(vBuffer);

        // PrimaryTexture 설정
        setPrimaryBuffer(vBuffer);

        GLBuffer tOutputBuffer = super.processBufferOnContext(tBuffer, null);

        // PrimaryTexture 제거
        setPrimaryBuffer(null);

        tBuffer.getUsingPool().unholdObject(tBuffer);
        vBuffer.getUsingPool().unholdObject(vBuffer);

        return tOutputBuffer;
    }

    @Override
    public void renderAdditional(GLBuffer vInputBuffer, GLBuffer vOutputBuffer, GLProcess.Option vOption) {
        super.renderAdditional(vInputBuffer, vOutputBuffer, vOption);

        // Toon
        int tToon = 0;
        if (mToon) {
            tToon = 1;
        }

        // A GLSL bool uniform is set through glUniform1i, with 1 for toon mode and 0 otherwise.
        GLES20.glUniform1i(mToonUniformId, tToon);
    }

    @Override
    protected String fragmentText() {
        return GLFilterSketch.FRAGMENT;
    }

}
