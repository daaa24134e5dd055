/*
 * Uncover transition: the input frame slides off to the right by the curved time ratio t,
 * revealing the stationary primary frame beneath it. Only the fragment shader and the default
 * easing curve differ from the base class.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionUncover extends GLFilterTransitionBasic 	 {

	// Shader
	public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" + 
			"varying highp vec2 varPrimaryCoordinate;\n\n" + 

			"uniform sampler2D inputTexture;\n" + 
			"uniform sampler2D primaryTexture;\n\n" + 

			"uniform mediump float timeRatio;\n" + 
			"uniform mediump float timeRatioCurved;\n\n" + 

			"void main()\n" + 
			"{\n" + 
			"   mediump vec2 moveInputTextureCoordinate = vec2(varTextureCoordinate.x - timeRatioCurved, varTextureCoordinate.y);\n" + 
			"   \n" + 
			"   lowp vec4 inputColor = texture2D(inputTexture, moveInputTextureCoordinate);\n" + 
			"   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
			"   \n" + 
			"   if(moveInputTextureCoordinate.x <= 1.0 && moveInputTextureCoordinate.x >0.0)\n" + 
			"   {\n" + 
			"       gl_FragColor = inputColor;\n" +
			"   }\n" + 
			"   else\n" + 
			"   {\n" +
			"       gl_FragColor = primaryColor;\n" +
			"   }\n" +
			"}";
	
	@Override
	public AGBezierInterface defaultBezier() {

		// Easing curve with forces (0.93, 0) and (0.11, 1), calculated before it is returned.
		AGBezierRatio timeRatio = new AGBezierRatio();
		timeRatio.setStartForce(new AGPointD(0.93, 0));
		timeRatio.setEndForce(new AGPointD(0.11, 1));
		timeRatio.calculate();

		return timeRatio;
	}
	
	// Constructor
	public GLFilterTransitionUncover(GLContext glContext) {
		super(glContext);
	}

	@Override
	protected void initContext(GLContext glContext) { super.initContext(glContext); }

	// Override ... //

	@Override
	protected String fragmentText() {
		
		return FRAGMENT;
	}

}
