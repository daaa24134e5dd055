/*
 * Reveals the primary texture through a band centred on the middle of the texture's y axis that
 * widens with the curved time, while the input stays in place outside it. The shader only masks:
 * both images are sampled at their own unshifted coordinates. defaultBezier supplies a single
 * ratio curve in place of the parent's default.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionHSplit extends GLFilterTransitionBasic {

    /**
     * With t as timeRatioCurved, the first test holds for y from 0 to 0.5 - t/2 and the second for
     * y from 0.5 + t/2 to 1, so the primary fills a band of height t around y = 0.5. At t = 0.4
     * the input shows for y ≤ 0.3 and y ≥ 0.7. At t = 0 the input covers everything, and at t = 1
     * only y = 0 and y = 1 keep it.
     */
    public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   mediump vec2 moveLeftInputHalfCoordinate = vec2(varTextureCoordinate.x, varTextureCoordinate.y + 0.5 + (timeRatioCurved * 0.5));\n" +
            "   mediump vec2 moveRightInputHalfCoordinate = vec2(varTextureCoordinate.x, varTextureCoordinate.y - 0.5 - (timeRatioCurved * 0.5));\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   if(moveLeftInputHalfCoordinate.y <= 1.0 && moveLeftInputHalfCoordinate.y >= 0.5 ||\n" +
            "      moveRightInputHalfCoordinate.y <= 0.5 && moveRightInputHalfCoordinate.y >= 0.0)\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
            "}";


    public GLFilterTransitionHSplit(GLContext context) {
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

    // OVERRIDE: Bezier
    @Override
    public AGBezierInterface defaultBezier() {
        AGBezierRatio bezier = new AGBezierRatio();
        bezier.setStartForce(new AGPointD(1.0, 0.0));
        bezier.setEndForce(new AGPointD(0.3, 1.0));
        bezier.calculate();
        return bezier;
    }

}
