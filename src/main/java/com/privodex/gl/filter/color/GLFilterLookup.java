/*
 * Maps each input colour through a lookup image in one fragment pass. The shared LOOKUP_FUNCTION
 * text is also built into GLFilterLookupOverlay's shader, so changing it changes both filters.
 * Strength comes from the base class through getStrength and is uploaded on each render to a
 * location found in initProgramBack.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

/**
 * Colour lookup through a 512x512 LUT image in the primary buffer: 64 blue slices of 64x64 (red
 * across, green down) laid out 8 by 8. Strength mixes the looked-up colour over the input, and
 * opacity mixes the result once more.
 */
public class GLFilterLookup extends GLFilter implements GLInterface.PrimaryBuffer, GLInterface.Strength {

    /**
     * Blue picks two neighbouring slices and mixes them by its fraction. Blue 0.5 gives 31.5, so
     * slice 31 (column 7, row 3) and slice 32 (column 0, row 4) mix half and half. Red and green
     * are scaled into the slice with a half-texel inset, so 0 and 1 land on the centres of its
     * first and last texels.
     */
    public static final String LOOKUP_FUNCTION = ""
            + "highp vec3 lookupColor(highp vec3 color)\n"
            + "{\n"
            + "    highp float blue = color.b * 63.0;\n"
            + "\n"
            + "    highp vec2 quad1;\n"
            + "    quad1.y = floor(floor(blue) / 8.0);\n"
            + "    quad1.x = floor(blue) - (quad1.y * 8.0);\n"
            + "\n"
            + "    highp vec2 quad2;\n"
            + "    quad2.y = floor(ceil(blue) / 8.0);\n"
            + "    quad2.x = ceil(blue) - (quad2.y * 8.0);\n"
            + "\n"
            + "    highp vec2 position1;\n"
            + "    position1.x = (quad1.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.r);\n"
            + "    position1.y = (quad1.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.g);\n"
            + "\n"
            + "    highp vec2 position2;\n"
            + "    position2.x = (quad2.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.r);\n"
            + "    position2.y = (quad2.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.g);\n"
            + "\n"
            + "    lowp vec4 color1 = texture2D(primaryTexture, position1);\n"
            + "    lowp vec4 color2 = texture2D(primaryTexture, position2);\n"
            + "\n"
            + "    return mix(color1.rgb, color2.rgb, fract(blue));\n"
            + "}\n";

    /**
     * The input is clamped before the lookup so values outside 0..1 cannot reach past the slice
     * grid. The input's alpha passes through unchanged.
     */
    public static final String FRAGMENT = ""
            + "varying highp vec2 varTextureCoordinate;\n"
            + "\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform sampler2D primaryTexture;\n"
            + "uniform highp float opacity;\n"
            + "uniform highp float strength;\n"
            + "\n"
            + LOOKUP_FUNCTION
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
            + "    highp vec3 lookup = lookupColor(clamp(inputColor.rgb, 0.0, 1.0));\n"
            + "    highp vec3 outputColor = mix(inputColor.rgb, lookup, strength);\n"
            + "\n"
            + "    gl_FragColor = vec4(mix(inputColor.rgb, outputColor, opacity), inputColor.a);\n"
            + "}\n";

    protected int mStrengthUniformId;

    public GLFilterLookup(GLContext context) {
        super(context);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
    }

    @Override
    public void renderAdditional(GLBuffer input, GLBuffer output, GLProcess.Option option) {
        super.renderAdditional(input, output, option);

        // The strength value is held by the base class and read through getStrength, so setting it
        // on this filter reaches the shader on the next draw.
        GLES20.glUniform1f(mStrengthUniformId, getStrength());
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
