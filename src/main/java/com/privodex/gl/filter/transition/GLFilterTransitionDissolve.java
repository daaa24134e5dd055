/*
 * Cross-fades from the input texture to the primary texture, mixing each pixel linearly by the
 * curved time ratio.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;

public class GLFilterTransitionDissolve extends GLFilterTransitionBasic {

    /**
     * mix weights by timeRatioCurved: 0 gives the input, 1 the primary, and 0.25 gives 75% input
     * and 25% primary. The input is sampled at varTextureCoordinate and the primary at
     * varPrimaryCoordinate.
     */
    public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   gl_FragColor = mix(inputColor, primaryColor, timeRatioCurved);\n" +
            "}";


    public GLFilterTransitionDissolve(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

    // OVERRIDE: Fragment shader
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }


}
