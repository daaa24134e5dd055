/*
 * Crossfades from the input texture to a second, primary texture over a time range. prepareBuffer
 * passes the frame's time to refreshTime, which turns it into a ratio clamped to 0..1 and a curved
 * ratio shaped by mBezier; renderAdditional uploads both, and the fragment shader mixes input
 * toward primary by the curved one. Subclasses change the effect by overriding fragmentText,
 * initContext or the time hooks.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGBezier;
import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterDoubleInput;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLFilterTransitionBasic extends GLFilterDoubleInput {
	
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
			"     lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
			"     lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
			"     \n" +
			"     gl_FragColor = mix(inputColor, primaryColor, timeRatioCurved);\n" +
			"}\n";

	protected int mTimeRatioUniformId;
	protected int mTimeRatioCurvedUniformId;

	protected TimeRange mTimeRange;
	protected AGBezierInterface mBezier;
	
	/**
	 * Overridable factory for the easing curve; initContext calls it, so an override changes the
	 * curve refreshTime uses.
	 */
	public AGBezierInterface defaultBezier() { return new AGBezier(); }
	public double calculateRatioValue(double ratio) { return mBezier.getRatioValue(ratio); }
	
	protected double mTimeRatio;
	protected double mTimeRatioCurved;
	
	/**
	 * Lets subclasses construct the object first and call initContext themselves, as
	 * GLFilterTransitionDirection does.
	 */
	protected GLFilterTransitionBasic() {
		super();
	}
	
	public GLFilterTransitionBasic(GLContext context) {
		super();
		initContext(context);
	}
	
	@Override
	public String getName() {
		// Uses the runtime class, so a subclass that doesn't override this reports its own simple
		// name.
		return getClass().getSimpleName();
	}
	
	@Override
	protected void initContext(GLContext context) {
		super.initContext(context);

		mBezier = defaultBezier();
		// The default range runs from Time 0 to Time 1000000; setTimeRange replaces it.
		mTimeRange = new TimeRange(new Time(0L), new Time(1000000L));
		
		// The uniform lookups are GL calls, so they run through the context's bindingSync.
		context.bindingSync(() -> {
			mTimeRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "timeRatio");
			mTimeRatioCurvedUniformId = GLES20.glGetUniformLocation(mProgramId, "timeRatioCurved");
		});
	}
	
	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}

	@Override
	public void setTimeRange(TimeRange timeRange) {
		mTimeRange = timeRange;
	}

	@Override
	public TimeRange getTimeRange() {
		return mTimeRange;
	}

	public void refreshTime(Time time) {
		// With the default range, a time value of 250000 gives 250000 / 1000000 = 0.25; times
		// before the start or past the end are clamped to 0 and 1 below.
		mTimeRatio = (time.getValue() - mTimeRange.getStartValue()) / (double) mTimeRange.getDurationValue();

		if(mTimeRatio < 0)
			mTimeRatio = 0;

		if(mTimeRatio > 1.0)
			mTimeRatio = 1.0;

		// The curve reshapes the linear ratio; this class's shader mixes by the curved value only,
		// while timeRatio is still uploaded for shaders that declare it.
		mTimeRatioCurved = calculateRatioValue(mTimeRatio);
	}

	@Override
	public GLBuffer prepareBuffer(GLBuffer inputBuffer, GLProcess.Option option) {
		GLBuffer outputBuffer = super.prepareBuffer(inputBuffer, option);
		// The ratios are refreshed after the base preparation, so later steps in the frame see
		// this frame's time.
		refreshTime(option.time);
		return outputBuffer;
	}

	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
		// Does not call super.renderAdditional; only the two time uniforms are set here.
		GLES20.glUniform1f(mTimeRatioUniformId, (float) mTimeRatio);
		GLES20.glUniform1f(mTimeRatioCurvedUniformId, (float) mTimeRatioCurved);
	}
}
