/*
 * Produces a rotational (spin) blur around a movable centre. For each fragment, the shader rotates
 * its coordinate about the centre by the angle, and it rotates it again by a further 0.01666
 * radians. The difference between the two, scaled by the blur length, gives the tangential
 * direction and the span of the blur. It then averages 31 jittered samples along that span. The
 * Java side keeps the angle, centre and blur length. Before calling the base renderAdditional, it
 * recomputes the aspect ratio from the output size and uploads all five uniforms.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurSpin extends GLFilter {

    /**
     * Samples at i from −15 to 15, which is 31 taps, each at fraction (i − 0.5 + jitter) / 15 of
     * speed, so the taps cover about −1.03 to +1.03 times speed. hash12 gives a per-pixel value in
     * [0, 1) that shifts every tap, which trades banding for noise. Coordinates outside 0 to 1 are
     * mirrored back, so x = 1.2 reads 0.8 and x = −0.2 reads 0.2. Colours are premultiplied by
     * alpha before averaging and divided back afterwards, with 0.00001 avoiding division by zero.
     */
    public static final String MOTION_BLUR = ""
            + "highp float hash12(highp vec2 p)\n" +
            "{\n" +
            "    highp vec3 p3 = fract(vec3(p.xyx) * 0.1031);\n" +
            "    p3 += dot(p3, p3.yzx + 33.33);\n" +
            "    return fract((p3.x + p3.y) * p3.z);\n" +
            "}\n" +
            "\n" +
            "\n" +
            "highp vec2 mirroredRepeatCoordinate(highp vec2 uv, highp vec2 delta) {\n" +
            "    return vec2(min(mod(uv.x - delta.x, 2.0), 1.0) + min(mod(-uv.x - delta.x, 2.0), 1.0) - 1.0, min(mod(uv.y - delta.y, 2.0), 1.0) + min(mod(-uv.y - delta.y, 2.0), 1.0) - 1.0);\n" +
            "}\n" +
            "\n" +
            "highp vec4 motionBlur(sampler2D textureParam, highp vec2 st, highp vec2 speed)\n" +
            "{\n" +
            "    highp vec2 texCoord = st.xy / vec2(1.0);\n" +
            "    highp vec4 color = vec4(0.0);\n" +
            "    highp float totalWeight = 0.0;\n" +
            "\n" +
            "    highp float offset = hash12(st);\n" +
            "    highp float samples = 15.0;\n" +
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
     * rotateUv divides y by the aspect ratio before rotating and multiplies it back afterwards, so
     * the rotation is circular in pixels rather than in stretched texture units. The blur is
     * centred on the rotated coordinate, so a non-zero angle also rotates the image itself. The
     * output alpha is forced to 1.
     */
    public static String FRAGMENT = ""
            + "highp vec2 rotateUv(highp vec2 uv, highp float angle, highp float ratio, highp vec2 center) {\n" +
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
            "\n" +
            "" + MOTION_BLUR +
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "\n" +
            "uniform highp float spinCenterX;\n" +
            "uniform highp float spinCenterY;\n" +
            "uniform highp float angle;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform highp float blurLength;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = vec4(0.0);\n" +
            "    highp vec2 myst = varTextureCoordinate;\n" +
            "\n" +
            "    highp vec2 rotationCenter = vec2(spinCenterX, spinCenterY);\n" +
            "\n" +
            "    highp float timeInterval = 0.01666;\n" +
            "\n" +
            "    highp float totalAngle = angle;\n" +
            "\n" +
            "    highp vec2 mystCurrent = myst;\n" +
            "    mystCurrent = rotateUv(mystCurrent, totalAngle, aspectRatio, rotationCenter);\n" +
            "    totalAngle = totalAngle + timeInterval;\n" +
            "\n" +
            "    highp vec2 mystNext = myst;\n" +
            "    mystNext = rotateUv(mystNext, totalAngle, aspectRatio, rotationCenter);\n" +
            "\n" +
            "    highp float defaultBlurLength = blurLength;\n" +
            "    highp vec2 speedUnit = (mystNext - mystCurrent) / timeInterval;\n" +
            "    highp vec2 speed = speedUnit * defaultBlurLength;\n" +
            "    color = motionBlur(inputTexture, mystCurrent, speed);\n" +
            "\n" +
            "    gl_FragColor = vec4(color.rgb, 1.0);\n" +
            "}";


    // Angle
    protected float mAngle;

    public float getAngle() {
        return mAngle;
    }

    /**
     * Used directly by GLSL cos and sin, so the angle is in radians.
     */
    public void setAngle(float angle) {
        mAngle = angle;
    }

    // Location
    protected float mSpinCenterX;
    /**
     * The centre is compared against the interpolated texture coordinate, so it uses the same
     * units: (0.5, 0.5) is the middle when coordinates run from 0 to 1.
     */
    protected float mSpinCenterY;

    public float getSpinCenterX() {
        return mSpinCenterX;
    }

    public void setSpinCenterX(float spinCenterX) {
        mSpinCenterX = spinCenterX;
    }

    public float getSpinCenterY() {
        return mSpinCenterY;
    }

    public void setSpinCenterY(float spinCenterY) {
        mSpinCenterY = spinCenterY;
    }

    /**
     * Any value set through setAspectRatio is replaced on every render by the output width divided
     * by its height.
     */
    protected float mAspectRatio;

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    /**
     * Scales the sample span; 0 puts all 31 samples at one point, so there is no blur, although
     * the angle still rotates the image.
     */
    protected float mBlurLength;

    public float getBlurLength() {
        return mBlurLength;
    }

    public void setBlurLength(float blurLength) {
        mBlurLength = blurLength;
    }

    // Uniform id
    protected int mAngleUniformId;
    protected int mSpinCenterXUniformId;
    protected int mSpinCenterYUniformId;
    protected int mAspectRatioUniformId;
    protected int mBlurLengthUniformId;


    /**
     * constructor
     */
    public GLFilterBlurSpin(GLContext context) {
        // Builds the program against the context held by the base class after super(context) has
        // stored it.
        super(context);

        initContext(getGLContext());
    }

    @Override
    protected void initProgramBack() {
        // Names must match the uniforms declared in FRAGMENT.
        mAngleUniformId = GLES20.glGetUniformLocation(mProgramId, "angle");
        mSpinCenterXUniformId = GLES20.glGetUniformLocation(mProgramId, "spinCenterX");
        mSpinCenterYUniformId = GLES20.glGetUniformLocation(mProgramId, "spinCenterY");
        mAspectRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectRatio");
        mBlurLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "blurLength");
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    private void updateData() {

    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {

        // get output size
        AGSize outputSize = getOutputSize(inputBuffer, option);

        // Update data
        mAspectRatio = (float) outputSize.width / outputSize.height;

        updateData();

        // All uniforms are set before super.renderAdditional, which is the reverse of the Gaussian
        // filter's order.
        GLES20.glUniform1f(mAngleUniformId, mAngle);
        GLES20.glUniform1f(mSpinCenterXUniformId, mSpinCenterX);
        GLES20.glUniform1f(mSpinCenterYUniformId, mSpinCenterY);
        GLES20.glUniform1f(mAspectRatioUniformId, mAspectRatio);
        GLES20.glUniform1f(mBlurLengthUniformId, mBlurLength);

        super.renderAdditional(inputBuffer, outputBuffer, option);
    }
}
