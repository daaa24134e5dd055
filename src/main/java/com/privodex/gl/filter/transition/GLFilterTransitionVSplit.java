/*
 * Vertical split transition: a central band of the primary frame opens outward from the middle as
 * the curved time ratio t grows, while the input frame stays unshifted on either side. Only the
 * fragment shader and the default easing curve differ from the base class.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionVSplit extends GLFilterTransitionBasic  {

	private AGBezierRatio mBezierRatio;

		// Shader
	public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
			"varying highp vec2 varPrimaryCoordinate;\n\n" +

			"uniform sampler2D inputTexture;\n" +
			"uniform sampler2D primaryTexture;\n\n" +

			"uniform mediump float timeRatio;\n" +
			"uniform mediump float timeRatioCurved;\n\n" +

			"void main()\n" +
			"{\n" +
			"   mediump vec2 moveLeftInputHalfCoordinate = vec2(varTextureCoordinate.x + 0.5 + (timeRatioCurved * 0.5), varTextureCoordinate.y);\n" +
			"   mediump vec2 moveRightInputHalfCoordinate = vec2(varTextureCoordinate.x - 0.5 - (timeRatioCurved * 0.5), varTextureCoordinate.y);\n" +
			"   \n" +
			"   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
			"   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
			"   \n" +
			"   if(moveLeftInputHalfCoordinate.x <= 1.0 && moveLeftInputHalfCoordinate.x >= 0.5 ||\n" +
			"      moveRightInputHalfCoordinate.x <= 0.5 && moveRightInputHalfCoordinate.x >= 0.0)\n" +
			"   {\n" +
			"       gl_FragColor = inputColor;\n" +
			"   }\n" +
			"   else\n" +
			"   {\n" +
			"       gl_FragColor = primaryColor;\n" +
			"   }\n" +
			"}";

	public GLFilterTransitionVSplit(GLContext glContext) {
		super(glContext);
	}

	@Override
	protected void initContext(GLContext glContext) {
		super.initContext(glContext);
	}

	@Override
	public AGBezierInterface defaultBezier() {

		// Forces (1, 0) and (0.3, 1) are set before calculate(), which must run before the curve
		// is returned.
		AGBezierRatio bezier = new AGBezierRatio();
		bezier.setStartForce(new AGPointD(1, 0));
		bezier.setEndForce(new AGPointD(0.3, 1));

		bezier.calculate();

		return bezier;
	}

	// Override ... //

	@Override
	protected String fragmentText() {

		return FRAGMENT;
	}

}
