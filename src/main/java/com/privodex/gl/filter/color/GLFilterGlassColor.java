/*
 * Shifts each pixel's tone toward mid-gray and partly desaturates it, using a luminance taken from
 * weighted RGB. initValuesFront sets the default weights, alpha and range, and initProgramBack
 * resolves their uniform locations. renderAdditional converts the doubles to floats and uploads
 * them before each draw, and the shader blends its result with the input by opacity.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterGlassColor extends GLFilter {

  protected double[] mWeight;
  protected double mAlpha;
  protected double mRange;

  protected int mWeightUniformID;
  protected int mAlphaUniformID;
  protected int mRangeUniformID;

  protected GLFilterGlassColor() {}

  public GLFilterGlassColor(GLContext aGLContext) {
    initContext(aGLContext);
  }

  // MARK:- Override Methods - Initializing
  @Override
  protected void initValuesFront() {
    super.initValuesFront();

    // The default weights sum to exactly 1.0, so a gray pixel's luminance equals its channel
    // value.
    mWeight = new double[3];
    mWeight[0] = 0.2125;
    mWeight[1] = 0.7154;
    mWeight[2] = 0.0721;

    mAlpha = 0.2;
    mRange = 0.6;
  }

  @Override
  protected void initProgramBack() {
    mWeightUniformID = GLES20.glGetUniformLocation(mProgramId, "weight");
    mAlphaUniformID = GLES20.glGetUniformLocation(mProgramId, "alpha");
    mRangeUniformID = GLES20.glGetUniformLocation(mProgramId, "range");
  }

  // MARK:- Getter & Setter
  public double[] getWeight() {
    // Returns the stored array itself, so edits made to it reach the next render.
    return mWeight;
  }

  /**
   * Keeps the given reference as is; renderAdditional reads indices 0 to 2, so the array needs at
   * least three entries.
   */
  public void setWeight(double[] aWeight) {
    mWeight = aWeight;
  }

  public double getAlpha() {
    return mAlpha;
  }

  public void setAlpha(double aAlpha) {
    mAlpha = aAlpha;
  }

  public double getRange() {
    return mRange;
  }

  public void setRange(double aRange) {
    mRange = aRange;
  }

  // MARK:- Override Methods - Render
  @Override
  public void renderAdditional(GLBuffer aInBuffer, GLBuffer aOutBuffer, GLProcess.Option aOption) {

    GLES20.glUniform3f(mWeightUniformID, (float) mWeight[0], (float) mWeight[1], (float) mWeight[2]);
    GLES20.glUniform1f(mAlphaUniformID, (float) mAlpha);
    GLES20.glUniform1f(mRangeUniformID, (float) mRange);
  }

  // MARK:- Override Methods
  @Override
  protected String fragmentText() {
    return FRAGMENT;
  }

  /**
   * l0Ratio adds the same amount to every channel, moving luminance toward 0.5 by range, and alpha
   * then mixes toward the new luminance. With the defaults, red (1,0,0) has l0 0.2125, gains
   * 0.1725 per channel, has l1 about 0.385 and ends near (1.015, 0.215, 0.215).
   */
  public final static String FRAGMENT = ""
      + "varying highp vec2 varTextureCoordinate;\n"
      + "\n"
      + "uniform sampler2D inputTexture;\n"
      + "\n"
      + "uniform highp float opacity;\n"
      + "\n"
      + "uniform mediump vec3 weight;\n"
      + "uniform highp float alpha;\n"
      + "uniform highp float range;\n"
      + "\n"
      + "void main()\n"
      + "{\n"
      + "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
      + "   lowp vec3 outputColor;\n"
      + "   \n"
      + "   mediump float l0;\n"
      + "   mediump float l1;\n"
      + "   mediump float l0Ratio;\n"
      + "   \n"
      + "   l0 = dot(inputColor.rgb, weight);\n"
      + "   l0Ratio = ((0.5 - l0) * range);\n"
      + "   outputColor = inputColor.rgb + l0Ratio;\n"
      + "   \n"
      + "   l1 = dot(outputColor, weight);\n"
      + "   outputColor = mix(outputColor, vec3(l1), alpha);\n"
      + "   \n"
      + "   gl_FragColor = vec4(mix(inputColor.rgb, outputColor, opacity), inputColor.a);\n"
      + "}";
}
