/*
 * Slide transition: the primary frame moves in from the right edge over a stationary input frame,
 * driven by the curved time ratio t from the base class. The default easing is built from two
 * Bezier segments joined by AGBezierMulti.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierMulti;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionSlide extends GLFilterTransitionBasic {

		// Shader
	public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
			"varying highp vec2 varPrimaryCoordinate;\n\n" +

			"uniform sampler2D inputTexture;\n" +
			"uniform sampler2D primaryTexture;\n\n" +

			"uniform mediump float timeRatio;\n" +
			"uniform mediump float timeRatioCurved;\n\n" +

			"void main()\n" +
			"{\n" +
			"   mediump vec2 movePrimaryCoordinate = vec2(- 1.0 + timeRatioCurved + varPrimaryCoordinate.x, varPrimaryCoordinate.y);\n" +
			"   \n" +
			"   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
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

		// The first segment uses forces (1, 0) and (1, 1), and each segment is calculated before
		// it is combined.
		AGBezierRatio timeRatio1 = new AGBezierRatio();
		timeRatio1.setStartForce(new AGPointD(1, 0));
		timeRatio1.setEndForce(new AGPointD(1, 1));
		timeRatio1.calculate();

		AGBezierRatio timeRatio2 = new AGBezierRatio();
		timeRatio2.setStartForce(new AGPointD(0.19, 0.74));
		timeRatio2.setEndForce(new AGPointD(0.13, 0.97));
		timeRatio2.calculate();

		// The duration pair and the ratio pair each sum to 1.0, splitting the curve into a 0.33
		// part and a 0.67 part.
		AGBezierMulti timeBezier = new AGBezierMulti(timeRatio1, timeRatio2);
		timeBezier.setDurations(0.33, 0.67);
		timeBezier.setRatios(0.288, 0.712);

		return timeBezier;
	}

	// Constructor
	public GLFilterTransitionSlide(GLContext glContext) {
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
