/*
 * Turns the input grey in a single fragment pass; on the Java side it only supplies the shader
 * text.
 */
package com.privodex.gl.filter;

import com.privodex.gl.GLContext;

/**
 * Replaces each colour by its luminance (Rec. 601 weights), mixed over the input by opacity.
 * Alpha is kept.
 */
public class GLFilterGrayscale extends GLFilter {

    /**
     * For pure red (1, 0, 0) the luminance is 0.299, so at opacity 0.5 the output is (0.6495,
     * 0.1495, 0.1495), and at opacity 0 the input is unchanged.
     */
    public static final String FRAGMENT = ""
            + "varying highp vec2 varTextureCoordinate;\n"
            + "\n"
            + "uniform sampler2D inputTexture;\n"
            + "uniform highp float opacity;\n"
            + "\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
            + "    highp float luminance = dot(inputColor.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "\n"
            + "    gl_FragColor = vec4(mix(inputColor.rgb, vec3(luminance), opacity), inputColor.a);\n"
            + "}\n";

    public GLFilterGrayscale(GLContext context) {
        super(context);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
