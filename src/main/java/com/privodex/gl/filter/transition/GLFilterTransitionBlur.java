/*
 * Cuts hard from input to primary once the curved ratio passes 0.5, then runs the result through a
 * Gaussian blur. updateData derives the blur's opacity and spacing from mTimeRatioCurved, and
 * processBufferOnContext runs the base transition, applies those values and returns the blurred
 * buffer.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianOpacity;
import com.privodex.gl.process.GLProcess;

public class GLFilterTransitionBlur extends GLFilterTransitionBasic {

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
			"    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
			"    lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
			"     \n" +
			"    if(timeRatioCurved <= 0.5)\n" +
			"        gl_FragColor = inputColor;\n" +
			"    else\n" +
			"        gl_FragColor = primaryColor;\n" +
			"}";

	protected double mBlurOpacity;
	protected double mBlurRatio;
	
	protected GLFilterBlurGaussianOpacity mBlurFilter;
	
	public GLFilterTransitionBlur(GLContext context) {
		super(context);
	}
	
	@Override
	protected void initContext(GLContext context) {
		super.initContext(context);

		// set blur
		mBlurFilter = new GLFilterBlurGaussianOpacity(context, 375.0, 10, 10.0);
		mBlurFilter.setProcessTimes(2);

	}

	@Override
	public void updateData(GLBuffer inputBuffer, GLBuffer primaryBuffer, GLProcess.Option option) {

		// Curved 0 gives opacity 1 and 0.05 gives (0.1 - 0.05) / 0.1 = 0.5; 0.95 gives 0.5 and 1.0
		// gives 0; from 0.1 through 0.9 it is 1.
		if(mTimeRatioCurved < 0.1)
			mBlurOpacity = (0.1 - mTimeRatioCurved) / 0.1;
		else if(mTimeRatioCurved > 0.9)
			mBlurOpacity = (1.0 - mTimeRatioCurved) / 0.1;
		else
			mBlurOpacity = 1.0;
		
		// Blur spacing peaks at the cut point: curved 0.25 or 0.75 gives 0.5, and 0 or 1 gives 0.
		if(mTimeRatioCurved == 0.5) {
			mBlurRatio = 1.0;
		}
		else if(mTimeRatioCurved < 0.5) {
			mBlurRatio = mTimeRatioCurved * 2.0;
		}
		else if(mTimeRatioCurved > 0.5) {
			mBlurRatio = (1.0 - mTimeRatioCurved) * 2.0;
		}
	}

	@Override
	public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {
		// The base pass renders the hard-cut frame, and the blur filter then processes it, so the
		// returned buffer is the blur's output rather than the base output.
		GLBuffer outputBuffer = super.processBufferOnContext(inputBuffer, option);
		GLBuffer primaryBuffer = getPrimaryBuffer();

		updateData(outputBuffer, primaryBuffer, option);

		mBlurFilter.setOpacity((float) mBlurOpacity);
		mBlurFilter.setSpacingRatio(mBlurRatio);

		return mBlurFilter.processBuffer(outputBuffer, option);
	}

	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}
}
