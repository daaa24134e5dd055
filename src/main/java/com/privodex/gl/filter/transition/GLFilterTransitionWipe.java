/*
 * Supplies a two-texture transition whose fragment shader shows primaryTexture wherever a pixel's
 * primary x lies below timeRatioCurved and inputTexture elsewhere, so the boundary sweeps along x
 * as that value rises from 0 to 1; defaultBezier builds a default two-segment curve for it.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierMulti;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionWipe extends GLFilterTransitionBasic {

	// MARK: - Constructor

	public GLFilterTransitionWipe(GLContext context) {
		super(context);
	}

	@Override
	public AGBezierInterface defaultBezier() {

		// Default curve point.
		AGBezierRatio bezierRatioFirst = new AGBezierRatio();
		bezierRatioFirst.setStartForce(new AGPointD(0, 0));
		bezierRatioFirst.setEndForce(new AGPointD(1, 1));

		// Each segment calls calculate() only after both of its forces are set, so it works from
		// the final start and end values.
		bezierRatioFirst.calculate();

		AGBezierRatio bezierRatioSecond = new AGBezierRatio();
		bezierRatioSecond.setStartForce(new AGPointD(0.93, 0));
		bezierRatioSecond.setEndForce(new AGPointD(0.41, 1));

		bezierRatioSecond.calculate();

		AGBezierMulti bezierMulti = new AGBezierMulti(bezierRatioFirst, bezierRatioSecond);
		// Both pairs sum to 1 (0.33 + 0.67 and 0.0032 + 0.9968), one entry per segment in the
		// order given to the AGBezierMulti constructor.
		bezierMulti.setDurations(0.33, 0.67);
		bezierMulti.setRatios(0.0032, 0.9968);

		return bezierMulti;
	}

	@Override
	protected void initContext(GLContext glContext) {
		super.initContext(glContext);
	}


	// MARK: - Override Override


	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}


	/**
	 * Worked case: with timeRatioCurved 0.25, a pixel at x 0.1 gives moveWipe.x 0.85, inside [0,
	 * 1), and shows primaryColor, while x 0.5 gives 1.25 and shows inputColor; at 0 every x in [0,
	 * 1) maps to 1 or more, so inputColor fills the frame.
	 */
	public static final String FRAGMENT = "" +
			"varying highp vec2 varTextureCoordinate;\n" +
			"varying highp vec2 varPrimaryCoordinate;\n" +
			"\n" +
			"uniform sampler2D inputTexture;\n" +
			"uniform sampler2D primaryTexture;\n" +
			"\n" +
			"uniform mediump float timeRatio;\n" +
			"uniform mediump float timeRatioCurved;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"   mediump vec2 moveWipe = vec2(varPrimaryCoordinate.x + 1.0 - timeRatioCurved, varPrimaryCoordinate.y);\n" +
			"   \n" +
			"   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
			"   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
			"   \n" +
			"   if(moveWipe.x < 1.0 && moveWipe.x >= 0.0)\n" +
			"   {\n" +
			"       gl_FragColor = primaryColor;\n" +
			"   }\n" +
			"   else\n" +
			"   {\n" +
			"       gl_FragColor = inputColor;\n" +
			"   }\n" +
			"}";
}
