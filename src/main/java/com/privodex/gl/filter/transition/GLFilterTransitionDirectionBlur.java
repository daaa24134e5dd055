/*
 * Renders a directional slide transition, then blurs the result with a strength that peaks halfway
 * through. The parent's pass draws the FRAGMENT shader, which shifts both images along
 * ratioMultiplier by the curved time and switches from the input to the primary image inside a
 * cross-dissolve window. renderAdditional supplies that window's bounds as uniforms.
 * processBufferOnContext then runs the rendered frame through a downscale, a Gaussian blur, a
 * directional blur and a final filter that restores the input size. updateData runs before that
 * chain because it sets the blur ratio and both forced output sizes.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierMulti;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurDirectional;
import com.privodex.gl.filter.blur.GLFilterBlurGaussian;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;

public class GLFilterTransitionDirectionBlur extends GLFilterTransitionDirection {

    /**
     * In mirroredRepeatCoordinate each axis adds min(mod(u - d, 2), 1) and min(mod(-u - d, 2), 1)
     * and subtracts 1, which folds coordinates back into 0..1 like a mirror. With d = 0, u = 1.3
     * gives 1 + 0.7 - 1 = 0.7; with d = 1, u = 0.3 also gives 0.7, so positionAdder flips the
     * primary image's sampling against the input's. main shows the input below dissolveMin, mixes
     * between the bounds (time 0.5 with bounds 0.4 and 0.6 gives a 0.5 mix) and shows the primary
     * above; equal or reversed bounds make a hard cut at dissolveMin.
     */
    public static final String FRAGMENT = "highp vec2 mirroredRepeatCoordinate(highp vec2 uv, highp vec2 delta) {\n" +
            "    return vec2(min(mod(uv.x - delta.x, 2.0), 1.0) + min(mod(-uv.x - delta.x, 2.0), 1.0) - 1.0, min(mod(uv.y - delta.y, 2.0), 1.0) + min(mod(-uv.y - delta.y, 2.0), 1.0) - 1.0);\n" +
            "}\n\n" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n\n" +
            "uniform mediump vec2 ratioMultiplier;\n" +
            "uniform mediump vec2 positionAdder;\n\n" +
            "uniform mediump float dissolveMin;\n" +
            "uniform mediump float dissolveMax;\n\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 moveInputCoordinate = mirroredRepeatCoordinate(vec2(varTextureCoordinate.x + timeRatioCurved * ratioMultiplier.x, varTextureCoordinate.y + timeRatioCurved * ratioMultiplier.y), vec2(0.0, 0.0));\n" +
            "    highp vec2 movePrimaryCoordinate = mirroredRepeatCoordinate(vec2(varTextureCoordinate.x + timeRatioCurved * ratioMultiplier.x, varTextureCoordinate.y + timeRatioCurved * ratioMultiplier.y), positionAdder);\n" +
            "    \n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, moveInputCoordinate);\n" +
            "    lowp vec4 primaryColor = texture2D(primaryTexture, movePrimaryCoordinate);\n" +
            "    \n" +
            "    mediump float crossDissolveMin = dissolveMin;\n" +
            "    mediump float crossDissolveMax = dissolveMax;\n" +
            "    mediump float crossDissolveRange = crossDissolveMax - crossDissolveMin;\n" +
            "    bool isCrossDissolve = (crossDissolveMax - crossDissolveMin > 0.0);\n\n" +
            "    if(timeRatioCurved < crossDissolveMin) {\n" +
            "        gl_FragColor = inputColor;\n" +
            "    }\n" +
            "    else if(isCrossDissolve && timeRatioCurved >= crossDissolveMin && timeRatioCurved <= crossDissolveMax) {\n" +
            "        gl_FragColor =  mix(inputColor, primaryColor, (timeRatioCurved - crossDissolveMin) / crossDissolveRange);\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor =  primaryColor;\n" +
            "    }\n" +
            "}";


    // Blur filter.
    protected GLFilterMeanResize mResizeFilter;
    protected GLFilterBlurDirectional mDirectionalBlurFilter;
    protected GLFilterBlurGaussian mGaussianBlurFilter;

    /**
     * Last stage of the chain; its forced output size is the input buffer's size, so the
     * downscaled blur comes back at full resolution.
     */
    protected GLFilter mOutputFilter;

    // Data for calculate blur.
    protected double mBlurOpacity;
    /**
     * Triangle of the curved time set in updateData, 0 at either end and 1 at the midpoint; it
     * scales every blur strength.
     */
    protected double mBlurRatio;


    /**
     * Public and non-final, but initContext copies them through defaultDissolveMin and
     * defaultDissolveMax, so a change only reaches filters initialised afterwards.
     */
    public static float DIRECTION_BLUR_DISSOLVE_MIN = 0.4f;
    public static float DIRECTION_BLUR_DISSOLVE_MAX = 0.6f;

    protected float mDissolveMin;
    protected float mDissolveMax;

    /**
     * Length of the longer side of the downscaled buffer that both blurs run on; see updateData.
     */
    protected float defaultStandardLength() {
        return 499;
    }

    /**
     * Directional blur intensity at full blur ratio, so the peak intensity is 0.2.
     */
    protected float defaultBlurLength() {
        return 0.2f;
    }

    protected float defaultGaussianBlurStrength() {
        return 1.0f;
    }

    protected int mDissolveMinUniformId;
    protected int mDissolveMaxUniformId;

    /**
     * Stored in mRatioMultiplier; the shader multiplies it by the curved time, so at time 1 both
     * images are offset by one whole texture unit on each axis.
     */
    protected float[] defaultRatioMultiplier() {
        return new float[] { 1.0f, 1.0f };
    }

    /**
     * Sent as positionAdder, the delta of the primary image's mirrored repeat; (1, 1) mirrors its
     * sampling on both axes against the input.
     */
    protected float[] defaultPositionAdder() {
        return new float[] { 1.0f, 1.0f };
    }

    /**
     * 0.7853982 is π/4, handed to the directional blur's setAngle.
     */
    protected float defaultDirectionAngle() {
        return 0.7853982f;
    }

    protected float defaultDissolveMin() {
        return DIRECTION_BLUR_DISSOLVE_MIN;
    }

    protected float defaultDissolveMax() {
        return DIRECTION_BLUR_DISSOLVE_MAX;
    }

    /**
     * initContext runs after the parent constructor, so the blur filters and uniform locations
     * exist once construction returns.
     */
    public GLFilterTransitionDirectionBlur(GLContext context) {
        super(context);
        initContext(context);
    }

    @Override
    protected void initContext(GLContext context) {
        // Runs first, ahead of the uniform lookups below that read mProgramId.
        super.initContext(context);

        mResizeFilter = new GLFilterMeanResize(context);
        mDirectionalBlurFilter = new GLFilterBlurDirectional(context);
        mGaussianBlurFilter = new GLFilterBlurGaussian(10, 10.0f, context);
        mGaussianBlurFilter.setProcessTimes(2);

        mOutputFilter = new GLFilter(mGLContext);

        mRatioMultiplier = defaultRatioMultiplier();
        mPositionAdder = defaultPositionAdder();
        mDirectionalBlurFilter.setAngle(defaultDirectionAngle());

        mDissolveMin = defaultDissolveMin();
        mDissolveMax = defaultDissolveMax();

        // glGetUniformLocation needs a current GL context, so the lookups go through
        // context.bindingSync. A name missing from the linked program yields -1, and glUniform1f
        // ignores that location.
        context.bindingSync(() -> {
            mDissolveMinUniformId = GLES20.glGetUniformLocation(mProgramId, "dissolveMin");
            mDissolveMaxUniformId = GLES20.glGetUniformLocation(mProgramId, "dissolveMax");
        });
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // OVERRIDE: Bezier
    @Override
    public AGBezierInterface defaultBezier() {
        AGBezierRatio bezier1 = new AGBezierRatio();
        bezier1.setStartForce(new AGPointD(0.7, 0.0));
        bezier1.setEndForce(new AGPointD(1.0, 1.0));
        bezier1.calculate();

        AGBezierRatio bezier2 = new AGBezierRatio();
        bezier2.setStartForce(new AGPointD(0.0, 0.0));
        bezier2.setEndForce(new AGPointD(0.3, 1.0));
        bezier2.calculate();

        AGBezierMulti bezierMulti = new AGBezierMulti(bezier1, bezier2);
        bezierMulti.setDurations(0.2, 0.8);
        bezierMulti.setRatios(0.5, 0.5);
        return bezierMulti;
    }

    @Override
    public double calculateRatioValue(double ratio) {
        return super.calculateRatioValue(ratio);
    }

    @Override
    public void refreshTime(Time time) {
        super.refreshTime(time);
    }

    public void updateData(AGSize inputRawSize) {
        // Blur ratio over the curved time: 0.25 gives 0.5, 0.5 gives 1 and 0.8 gives (1 - 0.8) × 2
        // = 0.4. A NaN time matches no branch and keeps the previous value.
        if(mTimeRatioCurved == 0.5) {
            mBlurRatio = 1f;
        }
        else if(mTimeRatioCurved < 0.5) {
            mBlurRatio = mTimeRatioCurved * 2f;
        }
        else if(mTimeRatioCurved > 0.5) {
            mBlurRatio = (1 - mTimeRatioCurved) * 2f;
        }

        // The longer side becomes 499 and the shorter keeps the aspect ratio, truncated by the int
        // cast. 1920 × 1080 becomes 499 × 280 (499 × 0.5625 = 280.69), 1080 × 1920 becomes 280 ×
        // 499, and a square input takes the else branch as 499 × 499.
        float standardLength = defaultStandardLength();
        if(inputRawSize.width > inputRawSize.height) {
            mResizeFilter.setOutputSizeForced(new AGSize((int) standardLength, (int) (standardLength * inputRawSize.height / (float) inputRawSize.width)));
        }
        else {
            mResizeFilter.setOutputSizeForced(new AGSize((int) (standardLength * inputRawSize.width / (float) inputRawSize.height), (int) standardLength));
        }

        mOutputFilter.setOutputSizeForced(inputRawSize);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {
        // The parent renders the transition shader into superOutput; updateData runs afterwards
        // and uses the curved time current after that pass.
        GLBuffer superOutput = super.processBufferOnContext(inputBuffer, option);
        updateData(inputBuffer.getSize());

        // At curved time 0.25 the ratio is 0.5: the directional blur gets opacity 0.5 and
        // intensity 0.5 × 0.2 = 0.1, and the Gaussian blur gets opacity 0.5. At either end all
        // three are 0.
        mBlurOpacity = mBlurRatio;
        mDirectionalBlurFilter.setOpacity((float) mBlurOpacity);
        mDirectionalBlurFilter.setIntensity((float) (mBlurRatio * (double) defaultBlurLength()));

        // Each intermediate buffer is held in the default pool while the next filter reads it and
        // unheld right after. Every hold below has a matching unhold, and only output is returned.
        GLBufferPool.defaultPool().holdObject(superOutput);

        // Downscales to the size set in updateData, so both blurs work on a buffer whose longer
        // side is 499 pixels.
        GLBuffer resizeOutput = mResizeFilter.processBuffer(superOutput, option);
        GLBufferPool.defaultPool().unholdObject(superOutput);

        GLBufferPool.defaultPool().holdObject(resizeOutput);

        mGaussianBlurFilter.setOpacity((float) (mBlurRatio * defaultGaussianBlurStrength()));
        GLBuffer gaussianOutput = mGaussianBlurFilter.processBuffer(resizeOutput, option);
        GLBufferPool.defaultPool().unholdObject(resizeOutput);

        GLBufferPool.defaultPool().holdObject(gaussianOutput);
        GLBuffer directionalOutput = mDirectionalBlurFilter.processBuffer(gaussianOutput, option);
        GLBufferPool.defaultPool().unholdObject(gaussianOutput);

        GLBufferPool.defaultPool().holdObject(directionalOutput);
        GLBuffer output;
        {
            // Scales the blurred frame back up to the input buffer's size.
            mOutputFilter.setOutputSizeForced(inputBuffer.getSize());
            output = mOutputFilter.processBuffer(directionalOutput, option);
        }
        GLBufferPool.defaultPool().unholdObject(directionalOutput);

        return output;
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        // refreshTime runs before the uniforms are written. glUniform1f writes to the program
        // currently in use, so this must run while this filter's program is bound.
        refreshTime(option.time);

        GLES20.glUniform1f(mDissolveMinUniformId, mDissolveMin);
        GLES20.glUniform1f(mDissolveMaxUniformId, mDissolveMax);

        super.renderAdditional(inputBuffer, outputBuffer, option);
    }

}
