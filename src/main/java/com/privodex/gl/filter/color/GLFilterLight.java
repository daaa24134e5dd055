/*
 * Adjusts brightness, contrast, fade, highlights and shadows in one fragment pass. Three tone
 * curves are sampled into a 256-by-1 RGBA lookup texture, with fade in red, highlight in green and
 * shadow in blue, and the shader maps each color channel through the matching curve. The fade,
 * highlight and shadow setters move one control point of their curve and rewrite the texture
 * through updateCurveBuffer, while brightness and contrast are only stored. renderAdditional binds
 * the lookup texture to unit 4 and uploads every scalar before each draw.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGCurve;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GLFilterLight extends GLFilter {

  // Brightness
  protected float mBrightness;

  protected int mBrightnessUniformId;

  // Contrast
  protected float mContrast;

  protected int mContrastUniformId;

  // Curve texture
  AGCurve mFadeCurve; // mFade
  AGCurve mHighlightCurve; // mHighlight
  AGCurve mShadowCurve; // mShadow

  protected int mCurveTextureId;
  /**
   * Holds 1024 bytes, one RGBA texel for each curve input from 0 to 255, and its alpha byte is
   * always 0xff.
   */
  protected ByteBuffer mCurveByteBuffer;
  /**
   * Stays null until initValuesFront builds it, which is why updateCurveBuffer checks it before
   * uploading.
   */
  GLBuffer mCurveBuffer;

  protected int mCurveTextureUniformId;

  // Fade
  protected float mFade;

  protected int mFadeUniformId;

  // Highlight
  protected float mHighlight;

  protected int mHighlightUniformId;

  // Shadow
  protected float mShadow;

  protected int mShadowUniformId;

  /**
   * The lookup texture is 256 texels wide and one high, one texel for each of the LIGHT_MAX curve
   * inputs.
   */
  protected final static int WIDTH_MAX = 256;
  protected final static int HEIGHT_MAX = 1;

  protected final static int LIGHT_MAX = 256;
  /**
   * A fade of 1 puts the fade curve's first point at (0, 48).
   */
  protected final static float FADE_WEIGHT = 48f;

  protected final static int LIGHT_WHITE = 255;
  protected final static int LIGHT_BLACK = 0;
  protected final static int LIGHT_GRAY = 128;

  /**
   * Both come to 16; SHADOW_X is the input at which the shadow curve's adjustable point sits.
   */
  protected final static int SHADOW_X = (LIGHT_MAX / 16);
  protected final static float SHADOW_WEIGHT = ((float) LIGHT_MAX / 16f);

  protected GLFilterLight() {}

  public GLFilterLight(GLContext aGLContext) {
    initContext(aGLContext);
  }

  // MARK:- Override Methods - Initializing
  @Override
  protected void initValuesFront() {
    super.initValuesFront();

    mBrightness = 0f;
    mContrast = 1f;

    // These values are set before the curves below, because each create method reads them.
    mFade = 0;
    mHighlight = 0;
    mShadow = 0;

    // Create curves.
    mFadeCurve = createFadeCurve();
    mHighlightCurve = createHighlightCurve();
    mShadowCurve = createShadowCurve();

    // Create curve buffer.
    mCurveByteBuffer = ByteBuffer.allocateDirect(WIDTH_MAX * HEIGHT_MAX * 4);
    // Fills the bytes while mCurveBuffer is still null, so only the byte buffer is written here;
    // the GLBuffer below is then built from the filled bytes.
    updateCurveBuffer();

    mCurveBuffer = new GLBuffer(new AGSize(WIDTH_MAX, HEIGHT_MAX), mCurveByteBuffer);
    mCurveTextureId = mCurveBuffer.getTextureId();
  }

  @Override
  protected void initProgramBack() {
    mCurveTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "curveTexture");
    mBrightnessUniformId = GLES20.glGetUniformLocation(mProgramId, "brightness");
    mContrastUniformId = GLES20.glGetUniformLocation(mProgramId, "contrast");
    mFadeUniformId = GLES20.glGetUniformLocation(mProgramId, "fade");
    mHighlightUniformId = GLES20.glGetUniformLocation(mProgramId, "highlight");
    mShadowUniformId = GLES20.glGetUniformLocation(mProgramId, "shadow");
  }

  /**
   * Uses the points (0, fade*48), (128,128) and (255,255); setFade later moves index 0, so this
   * order must stay.
   */
  protected AGCurve createFadeCurve() {

    List<AGPointF> list = new ArrayList<AGPointF>();
    list.add(new AGPointF(0f, (mFade * FADE_WEIGHT)));
    list.add(new AGPointF((LIGHT_MAX / 2), (LIGHT_MAX / 2)));
    list.add(new AGPointF((LIGHT_MAX - 1), (LIGHT_MAX - 1)));

    return new AGCurve(list);
  }

  /**
   * Uses the points (0,0), (128,128), (240, calculated) and (255,255); setHighlight moves index 2,
   * so this order must stay.
   */
  protected AGCurve createHighlightCurve() {

    List<AGPointF> list = new ArrayList<AGPointF>();
    int highlightValue = calculateHighlightValue();

    list.add(new AGPointF(LIGHT_BLACK, LIGHT_BLACK));
    list.add(new AGPointF((LIGHT_MAX / 2), (LIGHT_MAX / 2)));
    list.add(new AGPointF((LIGHT_WHITE - 15), highlightValue));
    list.add(new AGPointF((LIGHT_MAX - 1), (LIGHT_MAX - 1)));

    return new AGCurve(list);
  }

  /**
   * Uses the points (0,0), (16, calculated), (128,128) and (255,255); setShadow moves index 1, so
   * this order must stay.
   */
  protected AGCurve createShadowCurve() {

    List<AGPointF> list = new ArrayList<AGPointF>();
    int shadowValue = calculateShadowValue();

    list.add(new AGPointF(LIGHT_BLACK, LIGHT_BLACK));
    list.add(new AGPointF((SHADOW_X), shadowValue));
    list.add(new AGPointF((LIGHT_MAX / 2), (LIGHT_MAX / 2)));
    list.add(new AGPointF((LIGHT_MAX - 1), (LIGHT_MAX - 1)));

    return new AGCurve(list);
  }

  protected void updateCurveBuffer() {

    // All 256 entries are rewritten each time, so a change to any one curve refreshes the whole
    // texture.
    mGLContext.runSync(() -> {

      for (int i = 0; i < LIGHT_MAX; i++) {

        int pos = (i * 4);

        mCurveByteBuffer.put(pos, mFadeCurve.getByteIndex(i));
        mCurveByteBuffer.put((pos + 1), mHighlightCurve.getByteIndex(i));
        mCurveByteBuffer.put((pos + 2), mShadowCurve.getByteIndex(i));
        mCurveByteBuffer.put((pos + 3), (byte) 0xff);
      }

      // Check curve buffer.
      if (Objects.nonNull(mCurveBuffer)) {
        mCurveBuffer.changeTexturePixels(WIDTH_MAX, HEIGHT_MAX, mCurveByteBuffer);
      }
    });
  }

  protected int calculateHighlightValue() {

    // Adds 16 per unit of highlight to a base of 240, truncates, then clamps to 128..255: a
    // highlight of 0.3 gives 244.8 and so 244, while 1 gives 256, which clamps to 255.
    int highlightValue = (int) ((float) (LIGHT_MAX / 16) * mHighlight + (LIGHT_WHITE - 15));

    if (highlightValue < LIGHT_GRAY) {
      return LIGHT_GRAY;
    } else if (highlightValue > LIGHT_WHITE) {
      return LIGHT_WHITE;
    }

    return highlightValue;
  }

  protected int calculateShadowValue() {

    // Adds 16 per unit of shadow to a base of 16 and clamps to 0..128: a shadow of 1 gives 32,
    // while -2 gives -16, which clamps to 0.
    int shadowValue = (int) ((float) (LIGHT_MAX / 16) * mShadow + (LIGHT_BLACK + SHADOW_X));

    if (shadowValue < LIGHT_BLACK) {
      return LIGHT_BLACK;
    } else if (shadowValue > LIGHT_GRAY) {
      return LIGHT_GRAY;
    }

    return shadowValue;
  }

  // MARK:- Getter & Setter
  public float getBrightness() {
    return mBrightness;
  }

  /**
   * Brightness and contrast reach the shader only at the next render, and no curve depends on
   * them.
   */
  public void setBrightness(float aBrightness) {
    mBrightness = aBrightness;
  }

  public float getContrast() {
    return mContrast;
  }

  public void setContrast(float aContrast) {
    mContrast = aContrast;
  }

  public float getFade() {
    return mFade;
  }

  public void setFade(float aFade) {

    // The exact float comparison skips the texture rewrite when the value is unchanged.
    if (mFade != aFade) {

      mFade = aFade;

      // A negative fade updates only mFade: the shader darkens toward black for it instead of
      // reading the curve, so the fade curve keeps its last non-negative point.
      if (mFade >= 0) {

        AGPointF point = new AGPointF(0, (mFade * FADE_WEIGHT));

        mFadeCurve.move(0, point);
        updateCurveBuffer();
      }
    }
  }

  public float getHighlight() {
    return mHighlight;
  }

  public void setHighlight(float aHighlight) {

    if (mHighlight != aHighlight) {

      mHighlight = aHighlight;

      int highlightValue = calculateHighlightValue();
      AGPointF point = new AGPointF((LIGHT_WHITE - 15), highlightValue);

      // Index 2 is the (240, value) point placed by createHighlightCurve.
      mHighlightCurve.move(2, point);

      updateCurveBuffer();
    }
  }

  public float getShadow() {
    return mShadow;
  }

  public void setShadow(float aShadow) {

    if (mShadow != aShadow) {

      mShadow = aShadow;

      int brightValue = calculateShadowValue();
      AGPointF point = new AGPointF(SHADOW_X, brightValue);

      // Index 1 is the (16, value) point placed by createShadowCurve.
      mShadowCurve.move(1, point);

      updateCurveBuffer();
    }
  }

  // MARK:- Override Methods - Render
  @Override
  public void renderAdditional(GLBuffer aInBuffer, GLBuffer aOutBuffer, GLProcess.Option aOption) {

    // Curve.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
    // Texture unit 4 must match the sampler value set on the next line.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCurveTextureId);
    GLES20.glUniform1i(mCurveTextureUniformId, 4);

    GLES20.glUniform1f(mBrightnessUniformId, mBrightness);
    GLES20.glUniform1f(mContrastUniformId, mContrast);
    GLES20.glUniform1f(mFadeUniformId, mFade);
    GLES20.glUniform1f(mHighlightUniformId, mHighlight);
    GLES20.glUniform1f(mShadowUniformId, mShadow);
  }

  // MARK:- Override Methods
  @Override
  protected String fragmentText() {
    return FRAGMENT;
  }

  /**
   * Contrast scales around 0.5 and brightness is then added, so 0.8 with contrast 1.5 and
   * brightness 0.1 becomes 1.05. Each curve stage runs only when its value is nonzero and reads
   * its own channel. A negative fade keeps (1 + fade*opacity)*0.75 + 0.25 of the color, so fade -1
   * at opacity 1 keeps 0.25.
   */
  public final static String FRAGMENT = ""
      + "varying highp vec2 varTextureCoordinate;\n"
      + "\n"
      + "uniform sampler2D inputTexture;\n"
      + "uniform sampler2D curveTexture;\n"
      + "\n"
      + "uniform highp float opacity;\n"
      + "\n"
      + "uniform highp float brightness;\n"
      + "uniform highp float contrast;\n"
      + "uniform highp float fade;\n"
      + "uniform highp float highlight;\n"
      + "uniform highp float shadow;\n"
      + "\n"
      + "void main()\n"
      + "{\n"
      + "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
      + "    highp vec4 outputColor;\n\n"
      + "    // Brightness & Contrast\n"
      + "    outputColor = vec4(((inputColor.rgb - vec3(0.5)) * contrast + vec3(0.5) + vec3(brightness)), inputColor.a);\n\n"
      + "    // Fade\n"
      + "    if(fade > 0.0) {\n"
      + "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).r;\n"
      + "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).r;\n"
      + "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).r;\n"
      + "         \n"
      + "         outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n"
      + "    }\n"
      + "    else if(fade < 0.0) {\n"
      + "         lowp vec4 blackMask = vec4(0.0, 0.0, 0.0, 1.0);\n"
      + "         outputColor = mix(blackMask, outputColor, ((1.0 + fade * opacity) * 0.75 + 0.25));\n"
      + "    }\n\n"
      + "     // Highlight\n"
      + "     if(highlight != 0.0) {\n"
      + "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).g;\n"
      + "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).g;\n"
      + "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).g;\n"
      + "         \n"
      + "        outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n"
      + "     }\n"
      + "     \n"
      + "     // Shadow\n"
      + "     if(shadow != 0.0) {\n"
      + "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).b;\n"
      + "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).b;\n"
      + "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).b;\n"
      + "         \n"
      + "         outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n"
      + "     }\n"
      + "     \n"
      + "    gl_FragColor = mix(inputColor, outputColor, opacity);\n"
      + "}\n";
}
