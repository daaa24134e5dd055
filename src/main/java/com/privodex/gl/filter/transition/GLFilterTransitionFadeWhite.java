/*
 * Fades the input texture to opaque white over the first half of the curved time, then from white
 * to the primary texture over the second half.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;

public class GLFilterTransitionFadeWhite extends GLFilterTransitionBasic {

    /**
     * At curved time 0.25 the factor is 0.25 × 2 = 0.5, half input and half white. Exactly 0.5
     * takes the else branch with factor 0, giving pure white. 0.75 gives (0.75 - 0.5) × 2 = 0.5,
     * half white and half primary. Alpha also moves toward 1, since white is opaque.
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
            "   lowp vec4 whiteColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "   \n" +
            "   if(timeRatioCurved < 0.5)\n" +
            "   {\n" +
            "       gl_FragColor = mix(inputColor, whiteColor, timeRatioCurved * 2.0);\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = mix(whiteColor, primaryColor, (timeRatioCurved - 0.5) * 2.0);\n" +
            "   }\n" +
            "}";


    public GLFilterTransitionFadeWhite(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }
}
