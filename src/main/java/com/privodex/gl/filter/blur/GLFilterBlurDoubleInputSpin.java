/*
 * Renders a transition between two textures in which each image spins around an anchor point with
 * motion blur, cross-fading from the input texture to the primary texture as progress rises. Java
 * fields hold the parameters, with defaults applied in initContext. renderAdditional recomputes
 * the aspect ratio from the input buffer and uploads every field to the uniform location that
 * initProgramBack looked up after the program was built. The shader rotates each pixel's
 * coordinate by a per-texture angle, estimates how that coordinate moves over one time step, and
 * blurs each texture along that motion before choosing or mixing the two results by progress.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterDoubleInput;
import com.privodex.gl.process.GLProcess;

/**
 * In the fragment shader, rotateUv makes a coordinate relative to center, divides y by ratio,
 * rotates by angle, then undoes the scale and shift. For each texture, main rotates by
 * standardRotation + rotationRange * progress and again at progress + timeInterval. The difference
 * of the two coordinates, divided by timeInterval and multiplied by blurRatio and blurLength, is
 * the blur vector passed to processSpinMotionBlur. Below progress 0.3375 only the input result
 * shows and above 0.6125 only the primary; in between they mix linearly, e.g. progress 0.475 gives
 * factor (0.475 - 0.3375) / 0.275 = 0.5.
 */
public class GLFilterBlurDoubleInputSpin extends GLFilterDoubleInput {

    /* ---------------------------------------------------------------------------------------------
     * Program
     * --------------------------------------------------------------------------------------------- */



    public static String FRAGMENT = "" +
            "highp vec2 rotateUv(highp vec2 uv, highp float angle, highp float ratio, highp vec2 center) {\n" +
            "    uv.x = uv.x - center.x;\n" +
            "    uv.y = uv.y - center.y;\n" +
            "    uv.y = uv.y / ratio;\n" +
            "    highp float rotX = cos(angle) * uv.x - sin(angle) * uv.y;\n" +
            "    highp float rotY = sin(angle) * uv.x + cos(angle) * uv.y;\n" +
            "    uv = vec2(rotX, rotY);\n" +
            "    uv.y = uv.y * ratio;\n" +
            "    uv.y = uv.y + center.y;\n" +
            "    uv.x = uv.x + center.x;\n" +
            "    return uv;\n" +
            "}\n" +
            "\n" + GLFilterBlurDoubleInputSpin.SPIN_MOTION_BLUR +
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform highp vec2 rotationAnchorPoint;\n" +
            "uniform highp vec2 speed;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform highp float timeInterval;\n" +
            "uniform highp float rotationRange;\n" +
            "uniform highp float progress;\n" +
            "\n" +
            "uniform highp float standardRotationInput;\n" +
            "uniform highp float standardRotationPrimary;\n" +
            "\n" +
            "uniform highp float blurLength;\n" +
            "uniform highp float blurRatio;\n" +
            "\n" + "" +
            "highp float inputAngle = 0.0;\n" +
            "highp float inputNextAngle = 0.0;\n" +
            "highp float primaryAngle = 0.0;\n" +
            "highp float primaryNextAngle = 0.0;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = vec4(0.0);\n" +
            "    lowp vec4 inputColor = vec4(0.0);\n" +
            "    lowp vec4 primaryColor = vec4(0.0);\n" +
            "\n" +
            "    highp float ratio = aspectRatio;\n" +
            "\n" +
            "    inputAngle = standardRotationInput + rotationRange * progress;\n" +
            "    inputNextAngle = standardRotationInput + rotationRange * (progress + timeInterval);\n" +
            "\n" +
            "    primaryAngle = standardRotationPrimary + rotationRange * progress;\n" +
            "    primaryNextAngle = standardRotationPrimary + rotationRange * (progress + timeInterval);\n" +
            "\n" +
            "    lowp vec2 inputCurrentCoordinate = rotateUv(varTextureCoordinate, inputAngle, ratio, rotationAnchorPoint);\n" +
            "    lowp vec2 inputNextCoordinate = rotateUv(varTextureCoordinate, inputNextAngle, ratio, rotationAnchorPoint);\n" +
            "    lowp vec2 primaryCurrentCoordinate = rotateUv(varTextureCoordinate, primaryAngle, ratio, rotationAnchorPoint);\n" +
            "    lowp vec2 primaryNextCoordinate = rotateUv(varTextureCoordinate, primaryNextAngle, ratio, rotationAnchorPoint);\n" +
            "\n" +
            "    lowp vec2 inputSpeedUnit = (inputNextCoordinate - inputCurrentCoordinate) / timeInterval;\n" +
            "    lowp vec2 primarySpeedUnit = (primaryNextCoordinate - primaryCurrentCoordinate) / timeInterval;\n" +
            "\n" +
            "    lowp vec2 inputSpeed = inputSpeedUnit * blurRatio * blurLength;\n" +
            "    lowp vec2 primarySpeed = primarySpeedUnit * blurRatio * blurLength;\n" +
            "\n" +
            "    inputColor = processSpinMotionBlur(inputTexture, inputCurrentCoordinate, inputSpeed);\n" +
            "    primaryColor = processSpinMotionBlur(primaryTexture, primaryCurrentCoordinate, primarySpeed);\n" +
            "    if(progress < 0.3375) {\n" +
            "       color = inputColor;\n" +
            "    }\n" +
            "    else if(progress >= 0.3375 && progress <= 0.6125) {\n" +
            "       color = mix(inputColor, primaryColor, (progress - 0.3375) / 0.275);\n" +
            "    }\n" +
            "    else {\n" +
            "       color = primaryColor;\n" +
            "    }\n" +
            "\n" +

            "    gl_FragColor = color;" +
            "}\n";


    /**
     * Blur helpers spliced into FRAGMENT. Because this is a static final String built from
     * literals it is a compile-time constant, so FRAGMENT, declared above it, still receives its
     * text rather than null. processSpinMotionBlur averages 17 equally weighted samples (i from -8
     * to 8) at st + speed * percent, jittered by hash12(st), with the same premultiplied-alpha
     * handling as a plain blur. mirroredRepeatCoordinate folds samples outside 0..1 back in: with
     * zero delta, x = 1.2 gives 1 + 0.8 - 1 = 0.8 and x = -0.2 gives 1 + 0.2 - 1 = 0.2, so edges
     * mirror instead of clamping.
     */
    public static final String SPIN_MOTION_BLUR = "" +
            "highp float hash12(highp vec2 p)\n" +
            "{\n" +
            "    highp vec3 p3 = fract(vec3(p.xyx) * 0.1031);\n" +
            "    p3 += dot(p3, p3.yzx + 33.33);\n" +
            "    return fract((p3.x + p3.y) * p3.z);\n" +
            "}\n" +
            "\n\n" +
            "highp vec2 mirroredRepeatCoordinate(highp vec2 uv, highp vec2 delta) {\n" +
            "    return vec2(min(mod(uv.x - delta.x, 2.0), 1.0) + min(mod(-uv.x - delta.x, 2.0), 1.0) - 1.0, min(mod(uv.y - delta.y, 2.0), 1.0) + min(mod(-uv.y - delta.y, 2.0), 1.0) - 1.0);\n" +
            "}\n" +
            "\n\n" +
            "highp vec4 processSpinMotionBlur(sampler2D textureParam, highp vec2 st, highp vec2 speed)\n" +
            "{\n" +
            "    highp vec2 texCoord = st.xy / vec2(1.0);\n" +
            "    highp vec4 color = vec4(0.0);\n" +
            "    highp float totalWeight = 0.0;\n" +
            "\n" +
            "    highp float offset = hash12(st);\n" +
            "    highp float samples = 8.0;\n" +
            "\n" +
            "    for(highp float i = -samples; i <= samples; i += 1.0)\n" +
            "    {\n" +
            "        highp float percent = (i - 0.5 + offset) / float(samples);\n" +
            "        highp float weight = 1.0;\n" +
            "        highp vec2 motionBluredUv = texCoord + speed * percent;\n" +
            "        highp vec2 mirroredUv = mirroredRepeatCoordinate(motionBluredUv, vec2(0.0));\n" +
            "        lowp vec4 layer = texture2D(textureParam, mirroredUv);\n" +
            "        layer.rgb *= layer.a;\n" +
            "        color += layer * weight;\n" +
            "        totalWeight += weight;\n" +
            "    }\n" +
            "    color = color / totalWeight;\n" +
            "    color.rgb /= color.a + 0.00001;\n" +
            "    \n" +
            "    return vec4(color.rgb, color.a);\n" +
            "}\n" +
            "\n";

    /**
     * Same thresholds as the literals in FRAGMENT's progress branches, and MAX minus MIN equals
     * DURATION (0.6125 - 0.3375 = 0.275), the divisor of the mix factor; changing these constants
     * does not change the shader text.
     */
    public static final float SPIN_MOTION_BLUR_DISSOLVE_MIN = 0.3375f;
    public static final float SPIN_MOTION_BLUR_DISSOLVE_MAX = 0.6125f;
    public static final float SPIN_MOTION_BLUR_DISSOLVE_DURATION = 0.275f;


    /* ---------------------------------------------------------------------------------------------
     * Program
     * --------------------------------------------------------------------------------------------- */

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /* ---------------------------------------------------------------------------------------------
     * Variable
     * --------------------------------------------------------------------------------------------- */

    protected float[] mRotationAnchorPoint; /* var Float2 rotationAnchorPoint */
    protected float[] mSpeed; /* var Float2 speed */
    /**
     * Width over height of the input buffer, refreshed on each render; it stays at 1.0 from
     * initContext until a buffer with non-zero sides is rendered.
     */
    protected float mAspectRatio; /* var GLfloat aspectRatio */
    /**
     * Step in progress units for the finite difference of rotated coordinates; the shader divides
     * by it, so it must be non-zero.
     */
    protected float mTimeInterval; /* var GLfloat timeInterval */
    /**
     * Angle in radians added as progress goes from 0 to 1; with the default -pi the input turns
     * from 0 to -pi and the primary from pi to 0, so the primary ends unrotated.
     */
    protected float mRotationRange; /* var GLfloat rotationRange */
    /**
     * Compared against 0.3375 and 0.6125 in the shader. initContext does not set it, so it starts
     * at the Java default 0, where only the input texture shows.
     */
    protected float mProgress; /* var GLfloat progress */
    protected float mStandardRotationInput; /* var GLfloat standardRotationInput */
    protected float mStandardRotationPrimary; /* var GLfloat standardRotationPrimary */
    /**
     * Blur length and blur ratio both multiply the blur vector, so either at 0 disables the blur;
     * with the default blurRatio 0 all 17 samples land on the same coordinate.
     */
    protected float mBlurLength; /* var GLfloat blurLength */
    protected float mBlurRatio; /* var GLfloat blurRatio */

    public GLFilterBlurDoubleInputSpin(GLContext glContext) {
        super(glContext);
        initContext(glContext);
    }

    /**
     * Reads the overridable default methods, so subclasses change starting values by overriding
     * those methods; mProgress is left untouched.
     */
    @Override
    protected void initContext(GLContext glContext) {
        super.initContext(glContext);

        mAspectRatio = 1.0f;
        mRotationRange = defaultRotationRange();

        mRotationAnchorPoint = defaultRotationAnchorPoint();
        mBlurLength = defaultBlurLength();
        mBlurRatio = defaultBlurRatio();
        mSpeed = defaultSpeed();
        mTimeInterval = defaultTimeInterval();
        mRotationRange = defaultRotationRange();
        mStandardRotationInput = defaultStandardRotationInput();
        mStandardRotationPrimary = defaultStandardRotationPrimary();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public float getBlurRatio() {
        return mBlurRatio;
    }

    public void setBlurRatio(float blurRatio) {
        mBlurRatio = blurRatio;
    }

    public float getRotationRange() {
        return mRotationRange;
    }

    public void setRotationRange(float rotationRange) {
        mRotationRange = rotationRange;
    }

    public float getStandardRotationInput() {
        return mStandardRotationInput;
    }

    public void setStandardRotationInput(float standardRotationInput) {
        mStandardRotationInput = standardRotationInput;
    }

    public float getStandardRotationPrimary() {
        return mStandardRotationPrimary;
    }

    public void setStandardRotationPrimary(float standardRotationPrimary) {
        mStandardRotationPrimary = standardRotationPrimary;
    }

    /* Uniform ID. */
    protected int mRotationAnchorPointUniformId;
    /* Uniform ID. */
    protected int mSpeedUniformId;
    /* Uniform ID. */
    protected int mAspectRatioUniformId;
    /* Uniform ID. */
    protected int mTimeIntervalUniformId;
    /* Uniform ID. */
    protected int mRotationRangeUniformId;
    /* Uniform ID. */
    protected int mProgressUniformId;
    /* Uniform ID. */
    protected int mStandardRotationInputUniformId;
    /* Uniform ID. */
    protected int mStandardRotationPrimaryUniformId;
    /* Uniform ID. */
    protected int mBlurLengthUniformId;
    /* Uniform ID. */
    protected int mBlurRatioUniformId;

    /**
     * The base setup runs before these lookups. Each name must match a uniform declared in
     * FRAGMENT, and a uniform the GL compiler drops returns location -1, which glUniform calls
     * ignore.
     */
    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        /* Initialize uniform ID. */
        mRotationAnchorPointUniformId = GLES20.glGetUniformLocation(mProgramId, "rotationAnchorPoint");
        mSpeedUniformId = GLES20.glGetUniformLocation(mProgramId, "speed");
        mAspectRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectRatio");
        mTimeIntervalUniformId = GLES20.glGetUniformLocation(mProgramId, "timeInterval");
        mRotationRangeUniformId = GLES20.glGetUniformLocation(mProgramId, "rotationRange");
        mProgressUniformId = GLES20.glGetUniformLocation(mProgramId, "progress");
        mStandardRotationInputUniformId = GLES20.glGetUniformLocation(mProgramId, "standardRotationInput");
        mStandardRotationPrimaryUniformId = GLES20.glGetUniformLocation(mProgramId, "standardRotationPrimary");
        mBlurLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "blurLength");
        mBlurRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "blurRatio");
    }

    /* ---------------------------------------------------------------------------------------------
     * process
     * --------------------------------------------------------------------------------------------- */

    private void updateData(AGSize srcSize) {
        // Example: a 1920 x 1080 input gives 1920 / 1080 ≈ 1.778; the caller checks that both
        // sides are positive, so height is never zero here.
        mAspectRatio = (float)srcSize.width / (float)srcSize.height;
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        // An empty buffer skips the division and keeps the previous ratio.
        if (inputBuffer.getSize().width > 0 && inputBuffer.getSize().height > 0) {
            updateData(inputBuffer.getSize());
        }

        // All ten values are uploaded on every render, so a setter change takes effect at the next
        // render with no change tracking.
        GLES20.glUniform2f(mRotationAnchorPointUniformId, mRotationAnchorPoint[0], mRotationAnchorPoint[1]); /* var Float2 rotationAnchorPoint */
        GLES20.glUniform2f(mSpeedUniformId, mSpeed[0], mSpeed[1]); /* var Float2 speed */
        GLES20.glUniform1f(mAspectRatioUniformId, mAspectRatio); /* var GLfloat aspectRatio */
        GLES20.glUniform1f(mTimeIntervalUniformId, mTimeInterval); /* var GLfloat timeInterval */
        GLES20.glUniform1f(mRotationRangeUniformId, mRotationRange); /* var GLfloat rotationRange */
        GLES20.glUniform1f(mProgressUniformId, mProgress); /* var GLfloat progress */
        GLES20.glUniform1f(mStandardRotationInputUniformId, mStandardRotationInput); /* var GLfloat standardRotationInput */
        GLES20.glUniform1f(mStandardRotationPrimaryUniformId, mStandardRotationPrimary); /* var GLfloat standardRotationPrimary */
        GLES20.glUniform1f(mBlurLengthUniformId, mBlurLength); /* var GLfloat blurLength */
        GLES20.glUniform1f(mBlurRatioUniformId, mBlurRatio); /* var GLfloat blurRatio */
    }

    /* ---------------------------------------------------------------------------------------------
     * Default
     * --------------------------------------------------------------------------------------------- */

    protected float[] defaultRotationAnchorPoint() {
        // Centre of the texture in 0..1 coordinates, so by default the spin pivots around the
        // middle of the image.
        return new float[] { 0.5f, 0.5f };
    }

    protected float[] defaultSpeed() {
        return new float[] { 0.0f, 0.0f };
    }

    protected float defaultTimeInterval() {
        // One sixtieth of the whole progress range, used as the look-ahead for the motion
        // estimate.
        return 1.0f / 60.0f;
    }

    protected float defaultRotationRange() {
        return -(float) Math.PI;
    }

    protected float defaultStandardRotationInput() {
        return 0.0f;
    }

    protected float defaultStandardRotationPrimary() {
        // Starts the primary half a turn from the input so that, with rotationRange -pi, it
        // reaches angle 0 at progress 1.
        return (float) Math.PI;
    }

    protected float defaultBlurLength() {
        return 0.1f;
    }

    protected float defaultBlurRatio() {
        // Zero means no motion blur until setBlurRatio gives a positive value.
        return 0.0f;
    }

}
