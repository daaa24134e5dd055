/*
 * Draws the input frame fitted inside the output and fills the area around it either with a
 * blurred copy of the same input or with a flat color. Before the parent pass,
 * processBufferOnContextFront runs the selected Gaussian glass blur over the input, stores the
 * result as the primary buffer and holds it in its pool. processBufferOnContextBack releases that
 * buffer after the parent pass. setStrength picks one of two blur filters and sets its spacing,
 * and renderAdditional uploads the frame, color and square modes and the background color for the
 * shader.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianGlass;
import com.privodex.gl.filter.color.GLFilterGlassColor;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.process.GLProcess;

public class GLFilterGlassFrame extends GLFilterFrame
        implements GLInterface.FrameMode, GLInterface.Strength, GLInterface.PrimaryBuffer, GLInterface.ColorComponents {

    /**
     * In frame mode 0, pixels whose aspect-fit coordinate lies inside the unit square sample the
     * input there. In frame mode 1, pixels whose frame coordinate lies inside the unit square
     * sample the input; square mode 1 first scales that coordinate around 0.5 by fitMultiplier, so
     * 0.75 with a multiplier of 0.5 becomes 0.25 * 0.5 + 0.5 = 0.625. Every other pixel is
     * background: color mode 0 samples primaryTexture at aspect-fill coordinates, and any other
     * mode outputs the opaque uniform color.
     */
    public static final String FRAGMENT = ""
            + "varying mediump vec2 varTextureCoordinate;\n"
            + "varying mediump vec2 varRelativeCoordinate;\n"
            + "varying mediump vec2 varFrameTextureCoordinate;\n"
            + "varying mediump vec2 varFrameFillTextureCoordinate;\n"
            + "varying mediump vec2 varAspectFitTextureCoordinate;\n"
            + "varying mediump vec2 varAspectFillTextureCoordinate;\n"
            +
            "\n"
            +
            "uniform sampler2D inputTexture;\n"
            +
            "uniform sampler2D primaryTexture;\n"
            +
            "\n"
            +
            "uniform highp float opacity;\n"
            +
            "uniform highp vec2 fitMultiplier;\n"
            +
            "\n"
            +
            "uniform highp vec3 color;\n"
            +
            "uniform highp int frameMode;\n"
            +
            "uniform highp int squareMode;\n"
            +
            "uniform highp int colorMode;\n"
            +
            "\n"
            +
            "void main()\n"
            +
            "{\n"
            +
            "    if(frameMode == 0 && \n" +
            "       varAspectFitTextureCoordinate.x >= 0.0 && varAspectFitTextureCoordinate.x <= 1.0 &&\n" +
            "       varAspectFitTextureCoordinate.y >= 0.0 && varAspectFitTextureCoordinate.y <= 1.0) {\n" +
            "        gl_FragColor = texture2D(inputTexture, varAspectFitTextureCoordinate);\n" +
            "    }\n" +
            "    else if(frameMode == 1 && \n" +
            "        varFrameTextureCoordinate.x >= 0.0 && varFrameTextureCoordinate.x <= 1.0 &&\n" +
            "        varFrameTextureCoordinate.y >= 0.0 && varFrameTextureCoordinate.y <= 1.0) \n" +
            "    {\n" +
            "        if(squareMode == 0){\n" +
            "            gl_FragColor = texture2D(inputTexture, varFrameTextureCoordinate);\n" +
            "        }\n" +
            "        else {\n" +
            "            highp vec2 textureCoordinate = varFrameTextureCoordinate - vec2(0.5);\n" +
            "            textureCoordinate = textureCoordinate * fitMultiplier;\n" +
            "            textureCoordinate = textureCoordinate + vec2(0.5);\n" +
            "            gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
            "        }\n" +
            "    }\n" +
            "    else if(colorMode == 0){\n" +
            "        gl_FragColor = texture2D(primaryTexture, varAspectFillTextureCoordinate);\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = vec4(color, 1.0);\n" +
            "    }\n"
            +
            "}\n";

    /**
     * The ints match the shader's colorMode: GLASS (0) samples the blurred primary texture, and
     * BACKGROUND (1) uses the flat color.
     */
    public enum ColorMode {
        GLASS(0), BACKGROUND(1);

        private int value;

        ColorMode(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }

        /**
         * An unknown int falls back to GLASS, so valueOf(5) returns GLASS.
         */
        public static ColorMode valueOf(int value) {
            for (ColorMode mode : ColorMode.values()) {
                if (mode.asInt() == value)
                    return mode;
            }

            return GLASS;
        }
    }

    /**
     * OPTIMIZED (1) turns on the fitMultiplier scaling in frame mode 1, and DEFAULT (0) samples
     * frame coordinates unchanged.
     */
    public enum SquareMode {
        DEFAULT(0), OPTIMIZED(1);

        private int value;

        SquareMode(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }

        public static SquareMode valueOf(int value) {
            for (SquareMode mode : SquareMode.values()) {
                if (mode.asInt() == value)
                    return mode;
            }

            return DEFAULT;
        }
    }

    /**
     * Both blur instances live for the filter's lifetime, and mCurrentGlassFilter points at
     * whichever one setStrength last selected.
     */
    GLFilterBlurGaussianGlass mGlassFilter;
    GLFilterBlurGaussianGlass mGlassLowStrengthFilter;

    GLFilterBlurGaussianGlass mCurrentGlassFilter;

    ColorMode mColorMode;
    SquareMode mSquareMode;

    public GLFilterGlassFrame(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        mGlassFilter = new GLFilterBlurGaussianGlass(257.0, 14.0, context);
        mGlassLowStrengthFilter = new GLFilterBlurGaussianGlass(768.0, 10.0, context);

        mFrameMode = GLFrameMode.FIT;
        mColorMode = ColorMode.GLASS;
        mSquareMode = SquareMode.DEFAULT;

        // This must run after both blur filters are built because setStrength dereferences them,
        // and it is what first sets mCurrentGlassFilter. A strength of 0.8 is above 0.45, so
        // mGlassFilter is selected.
        setStrength(0.8f);
    }

    protected int mFrameModeUniformId;
    protected int mColorModeUniformId;
    protected int mSquareModeUniformId;
    protected int mColorUniformId;

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mFrameModeUniformId = GLES20.glGetUniformLocation(mProgramId, "frameMode");
        mColorModeUniformId = GLES20.glGetUniformLocation(mProgramId, "colorMode");
        mSquareModeUniformId = GLES20.glGetUniformLocation(mProgramId, "squareMode");
        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
    }

    public GLFilterBlurGaussianGlass getGlassBlur() {
        return mCurrentGlassFilter;
    }

    /**
     * The result follows the current blur filter and changes when setStrength swaps filters.
     */
    public GLFilterGlassColor getGlassColor() {
        return mCurrentGlassFilter.getGlassColor();
    }

    /**
     * Matches the 0.8 strength applied in initContext, widened to double.
     */
    public double defaultBlurStrength() {
        return 0.8f;
    }

    @Override
    public void setStrength(float strength) {
        super.setStrength(strength);

        // Strengths up to 0.025 clamp to 0.025. Strengths of 1 and above grow at a quarter rate,
        // so 1.4 gives 1.1. Values in between pass through unchanged.
        float spacing = mStrength <= 0.025f ? 0.025f : (
                mStrength >= 1.0f ? (mStrength - 1.0f) * 0.25f + 1.0f : mStrength);

        if (mStrength <= 0.45f) {
            // On a switch, the outgoing filter is destroyed and the incoming one takes its color
            // components from the other filter, so the tint carries across the swap.
            if (mCurrentGlassFilter != mGlassLowStrengthFilter) {
                if (mCurrentGlassFilter != null)
                    mCurrentGlassFilter.destroy();

                mCurrentGlassFilter = mGlassLowStrengthFilter;
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassFilter.getGlassColor().getColorComponents());
            }

            // Low strengths get a wider spacing: strength 0.3 gives (0.3 + 0.1) * 3.4 = 1.36, and
            // 0.01 gives (0.025 + 0.1) * 3.4 = 0.425.
            spacing += 0.1f;
            spacing *= 3.4f;

            if (spacing >= 2.3f)
                spacing = 2.3f;
        }
        else {
            if (mCurrentGlassFilter != mGlassFilter) {
                if (mCurrentGlassFilter != null)
                    mCurrentGlassFilter.destroy();

                mCurrentGlassFilter = mGlassFilter;
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassLowStrengthFilter.getGlassColor().getColorComponents());
            }
        }

        // The spacing goes to whichever filter is now current, so a filter swap and its spacing
        // change take effect together.
        mCurrentGlassFilter.setSpacingRatio(spacing);
    }

    public void setColorMode(ColorMode colorMode) {
        mColorMode = colorMode;
    }

    public ColorMode getColorMode() {
        return mColorMode;
    }

    @Override
    public void updateData() {
        super.updateData();
    }

    @Override
    public void processBufferOnContextFront(GLBuffer buffer, GLProcess.Option option) {

        // The blur output is forced to the input's size so primaryTexture lines up with the input
        // pixel for pixel.
        mCurrentGlassFilter.setOutputSizeForced(buffer.getSize());
        setPrimaryBuffer(mCurrentGlassFilter.processBuffer(buffer, option));

        // The blurred buffer is held before the parent pass runs so the pool cannot reuse it while
        // the shader still samples it as primaryTexture.
        if (mPrimaryBuffer != null)
            mPrimaryBuffer.getUsingPool().holdObject(mPrimaryBuffer);

        super.processBufferOnContextFront(buffer, option);
    }

    @Override
    public void processBufferOnContextBack(GLBuffer buffer, GLProcess.Option option) {
        super.processBufferOnContextBack(buffer, option);

        // The hold is released only after the parent pass. Clearing the primary buffer afterwards
        // keeps the next frame from reading a buffer that was already given back.
        if (mPrimaryBuffer != null)
            mPrimaryBuffer.getUsingPool().unholdObject(mPrimaryBuffer);

        setPrimaryBuffer(null);
    }

    @Override
    public void renderAdditional(GLBuffer input, GLBuffer output, GLProcess.Option option) {
        updateData();

        super.renderAdditional(input, output, option);

        // The color only appears where the shader reaches its final branch, that is outside the
        // frame with color mode 1.
        GLES20.glUniform3f(mColorUniformId,
                mColorComponents.red, mColorComponents.green, mColorComponents.blue);

        GLES20.glUniform1i(mFrameModeUniformId, mFrameMode.asInt());

        GLES20.glUniform1i(mColorModeUniformId, mColorMode.asInt());
        GLES20.glUniform1i(mSquareModeUniformId, mSquareMode.asInt());
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
