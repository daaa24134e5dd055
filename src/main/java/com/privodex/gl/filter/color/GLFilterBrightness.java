/*
 * Brightens or darkens an image by adding one uniform value to each RGB channel in a fragment
 * shader, then blends that with the unfiltered color by opacity. initProgramBack looks up the
 * strength uniform once mProgramId names the program, and renderAdditional uploads the inherited
 * mStrength on each draw.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBrightness extends GLFilter implements GLInterface.Strength {

  protected int mStrengthUniformId;

  protected GLFilterBrightness() {}

  public GLFilterBrightness(GLContext aGLContext) {
    initContext(aGLContext);
  }

  // MARK:- Override Methods - Initializing
  @Override
  protected void initProgramBack() {
    mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
  }

  // MARK:- Override Methods - Render
  @Override
  public void renderAdditional(GLBuffer aInBuffer, GLBuffer aOutBuffer, GLProcess.Option aOption) {
    // Uploaded on every render, so a changed strength shows on the next draw with no program
    // rebuild.
    GLES20.glUniform1f(mStrengthUniformId, mStrength);
  }

  // MARK:- Override Methods
  @Override
  protected String fragmentText() {
    return FRAGMENT;
  }

  /**
   * Alpha is kept as is; for example strength 0.1 turns red 0.5 into 0.6, and opacity 0.5 then
   * mixes that back to 0.55.
   */
  public final static String FRAGMENT = ""
      + "varying highp vec2 varTextureCoordinate;\n"
      + "\n"
      + "uniform sampler2D inputTexture;\n"
      + "\n"
      + "uniform highp float opacity;\n"
      + "uniform highp float strength;\n"
      + "\n"
      + "void main()\n"
      + "{\n"
      + "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
      + "    lowp vec4 outputColor = vec4(inputColor.rgb + vec3(strength), inputColor.a);\n"
      + "\n"
      + "    gl_FragColor = mix(inputColor, outputColor, opacity);\n"
      + "}\n";
}
