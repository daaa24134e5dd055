/*
 * Push transition in which both frames move right by the curved time ratio t: the primary frame
 * enters from the left while the input frame is pushed out to the right. The base class supplies t
 * each frame, and this class only provides the fragment shader and a default easing curve.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionPush extends GLFilterTransitionBasic {

		// Shader
	public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
			"varying highp vec2 varPrimaryCoordinate;\n\n" +

			"uniform sampler2D inputTexture;\n" +
			"uniform sampler2D primaryTexture;\n\n" +

			"uniform mediump float timeRatio;\n" +
			"uniform mediump float timeRatioCurved;\n\n" +

			"void main()\n" +
			"{\n" +
			"   mediump vec2 moveInputCoordinate = vec2(varTextureCoordinate.x - timeRatioCurved, varTextureCoordinate.y);\n" +
			"   mediump vec2 movePrimaryCoordinate = vec2(varPrimaryCoordinate.x + 1.0 - timeRatioCurved, varPrimaryCoordinate.y);\n" +
			"   \n" +
			"   lowp vec4 inputColor = texture2D(inputTexture, moveInputCoordinate);\n" +
			"   lowp vec4 primaryColor = texture2D(primaryTexture, movePrimaryCoordinate);\n" +
			"   \n" +
			"   if(movePrimaryCoordinate.x <= 1.0 && movePrimaryCoordinate.x > 0.0)\n" +
			"   {\n" +
			"       gl_FragColor = primaryColor;\n" +
			"   }\n" +
			"   else\n" +
			"   {\n" +
			"       gl_FragColor = inputColor;\n" +
			"   }\n" +
			"}";

	@Override
	public AGBezierInterface defaultBezier() {

		// Both control forces must be set before calculate() is called, and the curve is returned
		// only after that.
		AGBezierRatio timeRatio = new AGBezierRatio();
		timeRatio.setStartForce(new AGPointD(0.95, 0.01));
		timeRatio.setEndForce(new AGPointD(0.64, 1.0));
		timeRatio.calculate();

		return timeRatio;
	}

	// Constructor
	public GLFilterTransitionPush(GLContext glContext) {
		super(glContext);
	}

	@Override
	protected void initContext(GLContext glContext) {
		super.initContext(glContext);
	}

	// Override ... //

	@Override
	protected String fragmentText() {

		return FRAGMENT;
	}

}
