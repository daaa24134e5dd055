/*
 * Mixes input toward primary by the curved time ratio, like its base class, and also feeds two
 * optional vec2 uniforms, ratioMultiplier and positionAdder, to its shader. renderAdditional
 * recomputes the ratios from the frame's time, uploads whichever of the two arrays is set, and
 * then lets the base upload the time uniforms.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;

public class GLFilterTransitionDirection extends GLFilterTransitionBasic {
	
	public static final String FRAGMENT = "" +
			"varying highp vec2 varTextureCoordinate;\n" +
			"varying highp vec2 varPrimaryCoordinate;\n" +
			"\n" +
			"uniform sampler2D inputTexture;\n" +
			"uniform sampler2D primaryTexture;\n" +
			"\n" +
			"uniform mediump float timeRatio;\n" +
			"uniform mediump float timeRatioCurved;\n" +
			"uniform mediump vec2 ratioMultiplier;\n" +
			"uniform mediump vec2 positionAdder;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"     lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
			"     lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
			"     \n" +
			"     gl_FragColor = mix(inputColor, primaryColor, timeRatioCurved);\n" +
			"}\n";

	protected int mRatioMultiplierUniformId;
	protected int mPositionAdderUniformId;

	/**
	 * These are never assigned in this class. renderAdditional uploads each one only when it has
	 * been set.
	 */
	protected float[] mRatioMultiplier;
	protected float[] mPositionAdder;

	public GLFilterTransitionDirection(GLContext context) {
		// Uses the base's protected no-argument constructor and then calls initContext, which runs
		// this class's override and so also looks up the two extra uniforms.
		super();
		initContext(context);
	}
	
	@Override
	protected void initContext(GLContext context) {
		super.initContext(context);

		// Runs after the base lookups, through bindingSync like those.
		context.bindingSync(() -> {
			mPositionAdderUniformId = GLES20.glGetUniformLocation(mProgramId, "positionAdder");
			mRatioMultiplierUniformId = GLES20.glGetUniformLocation(mProgramId, "ratioMultiplier");
		});
	}

	@Override
	public void refreshTime(Time time) {
		super.refreshTime(time);
	}

	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
		// Recomputes the ratios from option.time here as well as in prepareBuffer, so the uniforms
		// follow the time passed to this call.
		refreshTime(option.time);

		// Each array needs at least two entries; only [0] and [1] are sent.
		if (mPositionAdder != null) {
			GLES20.glUniform2f(mPositionAdderUniformId, mPositionAdder[0], mPositionAdder[1]);
		}
		if (mRatioMultiplier != null) {
			GLES20.glUniform2f(mRatioMultiplierUniformId, mRatioMultiplier[0], mRatioMultiplier[1]);
		}

		super.renderAdditional(inputBuffer, outputBuffer, option);
	}
	
	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}
}
