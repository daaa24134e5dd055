/*
 * Downsamples a texture along one axis with a box filter: updateData turns the input/output size
 * ratio into evenly spaced, equally weighted taps, renderAdditional uploads them as uniforms on
 * each render, and the shaders average the samples. The vertex shader derives one coordinate per
 * tap from texel and offsets; the fragment shader adds only the first dataLength of them and
 * blends that mean with the unfiltered pixel by opacity. Tap data is recomputed only when the
 * input size, output size or mDirection changes. The looped extra tap set is always uploaded with
 * length zero by this class.
 */
package com.privodex.gl.filter.transform;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterMeanResizeSingleSide extends GLFilter {

	/**
	 * Direction and sizes used for the last tap computation; updateData compares against them to
	 * skip work. mChangedDirection and mDirection both start null, so a null direction does not by
	 * itself force a recompute.
	 */
	private Direction mChangedDirection;
	private AGSizeF mChangedOutputSize;
	private AGSizeF mChangedInputSize;

	/**
	 * Uniform locations looked up in initProgramBack; a name the linked program lacks gives -1,
	 * and OpenGL ignores glUniform calls on location -1.
	 */
	protected int mDataLengthUniformId;
	protected int mTexelUniformId;
	protected int mOffsetsUniformId;
	protected int mWeightsUniformId;

	protected int mExtraLengthUniformId;
	protected int mExtraTexelUniformId;
	protected int mExtraOffsetsUniformId;
	protected int mExtraWeightsUniformId;

	protected Direction mDirection;
	public Direction getDirection() { return mDirection; }
	public void setDirection(Direction direction) { mDirection = direction; }

	/**
	 * Tap count and per-tap step in texture coordinates; only the resized axis of mTexelSize is
	 * nonzero.
	 */
	protected int mDataLength;
	protected AGSizeF mTexelSize;
	/**
	 * Tap offsets in step units and their weights; entries past mDataLength keep older values, but
	 * the shader's dataLength guards never read them.
	 */
	protected float[] mOffsets;
	protected float[] mWeights;

	/**
	 * Second tap set read by the fragment shader's loop; updateData sets mExtraLength to 0, so the
	 * loop does nothing, and this class never writes mExtraOffsets or mExtraWeights.
	 */
	protected int mExtraLength;
	protected AGSizeF mExtraTexelSize;
	protected float[] mExtraOffsets;
	protected float[] mExtraWeights;

	private GLFilterMeanResizeSingleSide() {}

	public GLFilterMeanResizeSingleSide(GLContext context) {
		this();

		// The 15-entry arrays match the shader's 15-element offsets and weights uniforms and the
		// counts given to glUniform1fv, so at most 15 taps fit, which covers ratios up to 15; the
		// 30-entry arrays match extraOffsets and extraWeights.
		mTexelSize = new AGSizeF();
		mOffsets = new float[15];
		mWeights = new float[15];
		mExtraTexelSize = new AGSizeF();
		mExtraOffsets = new float[30];
		mExtraWeights = new float[30];
		mChangedOutputSize = new AGSizeF();
		mChangedInputSize = new AGSizeF();

		initContext(context);
	}

	@Override
	protected void initProgramBack() {
		// The names must match the shader text: offsets and texel are declared in vertexText, the
		// rest in fragmentText, and all resolve against the same program.
		super.initProgramBack();

		mDataLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "dataLength");
		mTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "texel");
		mOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "offsets");
		mWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "weights");

		mExtraLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "extraLength");
		mExtraTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "extraTexel");
		mExtraOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraOffsets");
		mExtraWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraWeights");
	}

	/**
	 * Builds taps for shrinking inputSize to outputSize along mDirection; any value other than
	 * Horizontal, including null, takes the vertical branch. It runs on every render, so the cache
	 * check keeps the cost to a few comparisons when nothing has changed.
	 */
	public void updateData(AGSizeF inputSize, AGSizeF outputSize) {

		if(!mChangedInputSize.equals(inputSize) || !mChangedOutputSize.equals(outputSize) || mChangedDirection != mDirection) {

			AGSizeF stepSize = new AGSizeF();
			int dataLength;

			if(mDirection == Direction.Horizontal){
				float ratio = inputSize.width / outputSize.width;
				// Example: input width 1000 and output 300 give a ratio of 3.333, 4 taps and a
				// step of 3.333 / 4 = 0.833 source pixels, so the 4 taps cover exactly 3.333 pixels.
				// An upscale (ratio below 1) still yields a single tap.
				int filterLength = (int) Math.ceil(ratio);
				dataLength = filterLength;
				stepSize.set(ratio / filterLength, 0.0f);
			}
			else{
				float ratio = inputSize.height / outputSize.height;
				int filterLength = (int) Math.ceil(ratio);
				dataLength = filterLength;
				stepSize.set(0.0f, ratio / filterLength);
			}

			// Every tap weighs 1/n, so the weights sum to 1 and the result is a mean; for example,
			// 4 taps weigh 0.25 each.
			float xy = 1.0f / dataLength;
			mDataLength = dataLength;
			mExtraLength = 0;

			// Centres the taps on the output pixel: 4 taps get offsets -1.5, -0.5, 0.5 and 1.5,
			// and 3 taps get -1, 0 and 1.
			float offset = -((dataLength - 1.0f) / 2.0f);

			for(int i=0; i < dataLength; i++){
				mOffsets[i] = offset;
				mWeights[i] = xy;
				offset += 1.0f;
			}

			// Converts the step to texture coordinates. With width 1000 and step 0.833, the x texel
			// is 0.833 / 999. The other axis stays 0, so taps move along one axis only.
			mTexelSize.set(stepSize.width / (inputSize.width - 1.0f), stepSize.height / (inputSize.height - 1.0f));
			// The extra set reuses the same step, but with mExtraLength 0 the shader never reads
			// it.
			mExtraTexelSize.set(mTexelSize);

			// Stored last, so a later call with the same sizes and direction skips everything
			// above.
			mChangedInputSize.set(inputSize);
			mChangedOutputSize.set(outputSize);
			mChangedDirection = mDirection;
		}
	}

	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
		// updateData runs after the base uniforms and before the uploads, so the taps always match
		// the current buffer sizes. All 15 and 30 entries are sent each time, and the shader's
		// length values decide how many of them count.
		super.renderAdditional(inputBuffer, outputBuffer, option);

		AGSizeF inputSize = inputBuffer.getSizeFloat();
		AGSizeF outputSize = outputBuffer.getSizeFloat();

		updateData(inputSize, outputSize);

		GLES20.glUniform1i(mDataLengthUniformId, mDataLength);
		GLES20.glUniform2f(mTexelUniformId, mTexelSize.width, mTexelSize.height);
		GLES20.glUniform1fv(mOffsetsUniformId, 15, mOffsets, 0);
		GLES20.glUniform1fv(mWeightsUniformId, 15, mWeights, 0);

		GLES20.glUniform1i(mExtraLengthUniformId, mExtraLength);
		GLES20.glUniform2f(mExtraTexelUniformId, mExtraTexelSize.width, mExtraTexelSize.height);
		GLES20.glUniform1fv(mExtraOffsetsUniformId, 30, mExtraOffsets, 0);
		GLES20.glUniform1fv(mExtraWeightsUniformId, 30, mExtraWeights, 0);
	}

	@Override
	protected String fragmentText() {
		// The fifteen unrolled if-guards add only the first dataLength tap samples, and the extra
		// set samples in a loop at coordinates built per fragment. mix with opacity 1 outputs the
		// mean alone, and with opacity 0 the original pixel.
		return "" +
				"varying highp vec2 varTextureCoordinate;\n" +
				"\n" +
				"varying mediump vec2 varOffsetCoordinate0;\n" +
				"varying mediump vec2 varOffsetCoordinate1;\n" +
				"varying mediump vec2 varOffsetCoordinate2;\n" +
				"varying mediump vec2 varOffsetCoordinate3;\n" +
				"varying mediump vec2 varOffsetCoordinate4;\n" +
				"varying mediump vec2 varOffsetCoordinate5;\n" +
				"varying mediump vec2 varOffsetCoordinate6;\n" +
				"varying mediump vec2 varOffsetCoordinate7;\n" +
				"varying mediump vec2 varOffsetCoordinate8;\n" +
				"varying mediump vec2 varOffsetCoordinate9;\n" +
				"varying mediump vec2 varOffsetCoordinate10;\n" +
				"varying mediump vec2 varOffsetCoordinate11;\n" +
				"varying mediump vec2 varOffsetCoordinate12;\n" +
				"varying mediump vec2 varOffsetCoordinate13;\n" +
				"varying mediump vec2 varOffsetCoordinate14;\n" +
				"\n" +
				"uniform sampler2D inputTexture;\n" +
				"uniform highp float opacity;\n" +
				"\n" +
				"uniform int dataLength;\n" +
				"uniform highp float weights[15];\n" +
				"\n" +
				"uniform highp int extraLength;\n" +
				"uniform highp vec2 extraTexel;\n" +
				"uniform highp float extraOffsets[30];\n" +
				"uniform highp float extraWeights[30];\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
				"    lowp vec4 outputColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
				"\n" +
				"    if(dataLength > 0)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate0)  * weights[0];\n" +
				"\n" +
				"    if(dataLength > 1)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate1)  * weights[1];\n" +
				"\n" +
				"    if(dataLength > 2)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate2)  * weights[2];\n" +
				"\n" +
				"    if(dataLength > 3)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate3)  * weights[3];\n" +
				"\n" +
				"    if(dataLength > 4)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate4)  * weights[4];\n" +
				"\n" +
				"    if(dataLength > 5)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate5)  * weights[5];\n" +
				"\n" +
				"    if(dataLength > 6)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate6)  * weights[6];\n" +
				"\n" +
				"    if(dataLength > 7)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate7)  * weights[7];\n" +
				"\n" +
				"    if(dataLength > 8)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate8)  * weights[8];\n" +
				"\n" +
				"    if(dataLength > 9)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate9)  * weights[9];\n" +
				"\n" +
				"    if(dataLength > 10)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate10) * weights[10];\n" +
				"\n" +
				"    if(dataLength > 11)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate11) * weights[11];\n" +
				"\n" +
				"    if(dataLength > 12)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate12) * weights[12];\n" +
				"        \n" +
				"    if(dataLength > 13)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate13) * weights[13];\n" +
				"\n" +
				"    if(dataLength > 14)\n" +
				"        outputColor += texture2D(inputTexture, varOffsetCoordinate14) * weights[14];\n" +
				"\n" +
				"    if(extraLength > 0){\n" +
				"        for(int i = 0; i < extraLength; i++){\n" +
				"            outputColor += texture2D(inputTexture, varTextureCoordinate + extraTexel * extraOffsets[i]) * extraWeights[i];\n" +
				"        }\n" +
				"    }\n" +
				"\n" +
				"    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
				"}\n";
	}

	@Override
	protected String vertexText() {
		// Computes all 15 tap coordinates per vertex so the fragment shader samples interpolated
		// varyings; texel turns step units into texture space, so offset -1.5 with texel x
		// 0.000834 shifts x by about -0.00125.
		return "" +
				"attribute vec4 positionVertex;\n" +
				"attribute vec4 textureCoordinate;\n" +
				"\n" +
				"varying vec2 varTextureCoordinate;\n" +
				"\n" +
				"varying vec2 varOffsetCoordinate0;\n" +
				"varying vec2 varOffsetCoordinate1;\n" +
				"varying vec2 varOffsetCoordinate2;\n" +
				"varying vec2 varOffsetCoordinate3;\n" +
				"varying vec2 varOffsetCoordinate4;\n" +
				"varying vec2 varOffsetCoordinate5;\n" +
				"varying vec2 varOffsetCoordinate6;\n" +
				"varying vec2 varOffsetCoordinate7;\n" +
				"varying vec2 varOffsetCoordinate8;\n" +
				"varying vec2 varOffsetCoordinate9;\n" +
				"varying vec2 varOffsetCoordinate10;\n" +
				"varying vec2 varOffsetCoordinate11;\n" +
				"varying vec2 varOffsetCoordinate12;\n" +
				"varying vec2 varOffsetCoordinate13;\n" +
				"varying vec2 varOffsetCoordinate14;\n" +
				"\n" +
				"uniform highp float offsets[15];\n" +
				"uniform highp vec2 texel;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    gl_Position = positionVertex;\n" +
				"\n" +
				"    varTextureCoordinate = textureCoordinate.xy;\n" +
				"\n" +
				"    varOffsetCoordinate0 =  varTextureCoordinate + texel * offsets[0];\n" +
				"    varOffsetCoordinate1 =  varTextureCoordinate + texel * offsets[1];\n" +
				"    varOffsetCoordinate2 =  varTextureCoordinate + texel * offsets[2];\n" +
				"    varOffsetCoordinate3 =  varTextureCoordinate + texel * offsets[3];\n" +
				"    varOffsetCoordinate4 =  varTextureCoordinate + texel * offsets[4];\n" +
				"    varOffsetCoordinate5 =  varTextureCoordinate + texel * offsets[5];\n" +
				"    varOffsetCoordinate6 =  varTextureCoordinate + texel * offsets[6];\n" +
				"    varOffsetCoordinate7 =  varTextureCoordinate + texel * offsets[7];\n" +
				"    varOffsetCoordinate8 =  varTextureCoordinate + texel * offsets[8];\n" +
				"    varOffsetCoordinate9 =  varTextureCoordinate + texel * offsets[9];\n" +
				"    varOffsetCoordinate10 = varTextureCoordinate + texel * offsets[10];\n" +
				"    varOffsetCoordinate11 = varTextureCoordinate + texel * offsets[11];\n" +
				"    varOffsetCoordinate12 = varTextureCoordinate + texel * offsets[12];\n" +
				"    varOffsetCoordinate13 = varTextureCoordinate + texel * offsets[13];\n" +
				"    varOffsetCoordinate14 = varTextureCoordinate + texel * offsets[14];\n" +
				"}\n";
	}

	/**
	 * Axis the filter resizes along. asInt maps Horizontal to 1 and Vertical to 2; the trailing
	 * return 0 exists because Java requires a return after a switch that has no default.
	 */
	public enum Direction {
		Horizontal,
		Vertical;

		public int asInt() {
			switch(this) {
				case Horizontal:
					return 1;
				case Vertical:
					return 2;
			}
			return 0;
		}
	}
}
