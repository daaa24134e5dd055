/*
 * Runs one pass of a nine-tap, edge-preserving blur along a single direction on the GPU. The
 * vertex shader places taps at -4 to +4 steps of a texel offset around each fragment. The fragment
 * shader gives each neighbour a fixed Gaussian-like weight, then shrinks that weight by how far
 * the neighbour's colour is from the centre colour. Before each draw, renderAdditional turns the
 * pixel spacing and the input size into that texel offset through updateData and uploads it with
 * the distance factor. This lets a caller change the spacing between passes on the same instance,
 * for example vertical and then horizontal. The uniform locations are looked up in initProgramBack
 * once the program exists.
 */
package com.privodex.gl.filter.smoothing;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBilateralSingleSide extends GLFilter {

    // region ▶▶▶▶▶ Setter / Getter
    @Override
    public AGSizeF getSpacing() {
        return mSpacing;
    }

    @Override
    public void setSpacing(AGSizeF spacing) {
        // The object is kept as given; the texel offset is only derived from it at the next
        // render, so a call between renders changes just the following pass.
        mSpacing = spacing;
    }

    public float getDistanceFactor() {
        return mDistanceFactor;
    }

    /**
     * Larger values drop neighbours at smaller colour differences: with 7.0, a neighbour whose
     * RGBA distance from the centre reaches 1/7 ≈ 0.143 gets zero weight.
     */
    public void setDistanceFactor(float distanceFactor) {
        mDistanceFactor = distanceFactor;
    }
    // endregion

    // region ▶▶▶▶▶ Internal fields
    protected AGSizeF mSpacing;
    /**
     * Step between adjacent taps in texture coordinates, derived from mSpacing and the input size;
     * it is replaced with a new object on every render rather than modified.
     */
    protected AGSizeF mTexel;
    protected float mDistanceFactor;

    // region ▶▶▶▶▶ IDs & Locations
    protected int mTexelUniformId;
    /**
     * Both uniform locations are filled in by initProgramBack and read by renderAdditional.
     */
    protected int mDistanceFactorUniformId;
    // endregion
    // endregion

    // region ▶▶▶▶▶ Constructors
    private GLFilterBilateralSingleSide() {
        super();
    }

    public GLFilterBilateralSingleSide(float distanceNormalizationFactor) {
        this(distanceNormalizationFactor, GLContext.defaultContext());
    }

    public GLFilterBilateralSingleSide(float distanceNormalizationFactor, GLContext context) {
        // The context is set up before the details; the fields initDetails sets are only read
        // later, by the getters and at render time.
        this();

        // initialize context
        initContext(context);

        // initialize details
        initDetails(distanceNormalizationFactor);
    }
    // endregion

    // region ▶▶▶▶▶ initialize details
    protected void initDetails(float distanceNormalizationFactor) {

        // Both sizes are new objects, so getSpacing does not return null before the first
        // setSpacing call.
        mDistanceFactor = distanceNormalizationFactor;
        mSpacing = new AGSizeF();
        mTexel = new AGSizeF();
    }
    //endregion

    // region ▶▶▶▶▶ Initialize shader program
    @Override
    protected void initProgramBack() {
        // This call must come first because the lookups below read mProgramId. A uniform name that
        // the shader lacks yields location -1, and GL ignores glUniform calls made with that
        // location.
        super.initProgramBack();

        // initialize uniforms
        mTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "texel");
        mDistanceFactorUniformId = GLES20.glGetUniformLocation(mProgramId, "distanceFactor");
    }
    // endregion

    // region ▶▶▶▶▶ program & data
    public static final String VERTEX =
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
            "\n" +
            "uniform highp vec2 texel;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionVertex;\n" +
            "\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "\n" +
            "    varOffsetCoordinate0 =  varTextureCoordinate + texel * -4.0;\n" +
            "    varOffsetCoordinate1 =  varTextureCoordinate + texel * -3.0;\n" +
            "    varOffsetCoordinate2 =  varTextureCoordinate + texel * -2.0;\n" +
            "    varOffsetCoordinate3 =  varTextureCoordinate + texel * -1.0;\n" +
            "    varOffsetCoordinate4 =  varTextureCoordinate;\n" +
            "    varOffsetCoordinate5 =  varTextureCoordinate + texel *  1.0;\n" +
            "    varOffsetCoordinate6 =  varTextureCoordinate + texel *  2.0;\n" +
            "    varOffsetCoordinate7 =  varTextureCoordinate + texel *  3.0;\n" +
            "    varOffsetCoordinate8 =  varTextureCoordinate + texel *  4.0;\n" +
            "}\n";

    /**
     * The fixed weights add up to 1.0: 0.18 for the centre plus 2 × (0.05 + 0.09 + 0.12 + 0.15).
     * Each neighbour's weight is multiplied by 1 − min(colourDistance × distanceFactor, 1). If the
     * remaining total is below 0.4, the centre colour is kept; between 0.4 and 0.5, the normalised
     * blur is blended in linearly; at 0.5 and above, the blur is divided by the total. Example
     * with factor 7 and every neighbour at distance 0.1: each scale is 0.3, the total is 0.18 +
     * 0.82 × 0.3 = 0.426, so the blend amount is 0.26. The result is finally mixed with the input
     * by opacity.
     */
    public static final String FRAGMENT =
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
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp float distanceFactor;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 inputColor = texture2D(inputTexture, varOffsetCoordinate4);\n" +
                    "    mediump vec4 outputColor = vec4(0.0);\n" +
                    "    mediump vec4 offsetColor;\n" +
                    "    highp float gaussianTotalWeight;\n" +
                    "    highp float gaussianWeight;\n" +
                    "    highp float distanceFromInputColor;\n" +
                    "    \n" +
                    "    gaussianTotalWeight = 0.18;\n" +
                    "    outputColor = inputColor * 0.18;\n" +
                    "    \n" +
                    "    // FRONT\n" +
                    "    offsetColor = texture2D(inputTexture, varOffsetCoordinate0);\n" +
                    "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                    "    gaussianWeight = 0.05 * (1.0 - distanceFromInputColor);\n" +
                    "    gaussianTotalWeight += gaussianWeight;\n" +
                    "    outputColor += offsetColor * gaussianWeight;\n" +
                    "    \n" +
                    "    offsetColor = texture2D(inputTexture, varOffsetCoordinate1);\n" +
                    "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                    "    gaussianWeight = 0.09 * (1.0 - distanceFromInputColor);\n" +
                    "    gaussianTotalWeight += gaussianWeight;\n" +
                    "    outputColor += offsetColor * gaussianWeight;\n" +
                    "    \n" +
                    "    offsetColor = texture2D(inputTexture, varOffsetCoordinate2);\n" +
                    "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                    "    gaussianWeight = 0.12 * (1.0 - distanceFromInputColor);\n" +
                    "    gaussianTotalWeight += gaussianWeight;\n" +
                    "    outputColor += offsetColor * gaussianWeight;\n" +
                    "    \n" +
                    "    offsetColor = texture2D(inputTexture, varOffsetCoordinate3);\n" +
                    "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                    "    gaussianWeight = 0.15 * (1.0 - distanceFromInputColor);\n" +
                    "    gaussianTotalWeight += gaussianWeight;\n" +
                    "    outputColor += offsetColor * gaussianWeight;\n" +
                    "    \n" +
                    "    // BACK\n" +
                    "    offsetColor = texture2D(inputTexture, varOffsetCoordinate5);\n" +
                    "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                    "    gaussianWeight = 0.15 * (1.0 - distanceFromInputColor);\n" +
                    "    gaussianTotalWeight += gaussianWeight;\n" +
                    "    outputColor += offsetColor * gaussianWeight;\n" +
                    "    \n" +
                    "    offsetColor = texture2D(inputTexture, varOffsetCoordinate6);\n" +
                    "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                    "    gaussianWeight = 0.12 * (1.0 - distanceFromInputColor);\n" +
                    "    gaussianTotalWeight += gaussianWeight;\n" +
                    "    outputColor += offsetColor * gaussianWeight;\n" +
                    "    \n" +
                    "    offsetColor = texture2D(inputTexture, varOffsetCoordinate7);\n" +
                    "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                    "    gaussianWeight = 0.09 * (1.0 - distanceFromInputColor);\n" +
                    "    gaussianTotalWeight += gaussianWeight;\n" +
                    "    outputColor += offsetColor * gaussianWeight;\n" +
                    "    \n" +
                    "    offsetColor = texture2D(inputTexture, varOffsetCoordinate8);\n" +
                    "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                    "    gaussianWeight = 0.05 * (1.0 - distanceFromInputColor);\n" +
                    "    gaussianTotalWeight += gaussianWeight;\n" +
                    "    outputColor += offsetColor * gaussianWeight;\n" +
                    "\n" +
                    "    if(gaussianTotalWeight < 0.5) {\n" +
                    "        if(gaussianTotalWeight < 0.4)\n" +
                    "            outputColor = inputColor;\n" +
                    "        else\n" +
                    "            outputColor = mix(inputColor, outputColor / gaussianTotalWeight, (gaussianTotalWeight - 0.4) / 0.1);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        outputColor = outputColor / gaussianTotalWeight;\n" +
                    "    }\n" +
                    "\n" +
                    "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
                    "}";

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * Turns the pixel spacing into a texture-coordinate step by dividing by size minus one. A
     * spacing of 4 on a 699-wide input gives 4/698 ≈ 0.00573 per tap, which puts the outermost tap
     * about 16 pixels away. A zero component keeps every tap on the other axis.
     */
    protected void updateData(AGSizeF sizeFloat) {

        mTexel = new AGSizeF(mSpacing.width / (sizeFloat.width - 1.0f), mSpacing.height / (sizeFloat.height - 1.0f));
    }
    // endregion

    // region ▶▶▶▶▶ Run on current frame-buffer binded context
    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        // The superclass step runs first. The texel offset is then recomputed from the current
        // input size and spacing, because both can differ from call to call.
        super.renderAdditional(inputBuffer, outputBuffer, option);

        updateData(inputBuffer.getSizeFloat());

        // Both values are uploaded on every render so that the spacing a caller set for this pass
        // takes effect.
        GLES20.glUniform2f(mTexelUniformId, mTexel.width, mTexel.height);
        GLES20.glUniform1f(mDistanceFactorUniformId, mDistanceFactor);
    }
    // endregion
}
