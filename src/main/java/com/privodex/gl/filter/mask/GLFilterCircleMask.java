/*
 * Blends the input frame with a target process's primary buffer through a circle with soft edges.
 * The shader measures each pixel's distance from the center, corrects it for the aspect ratio, and
 * mixes the two textures with smoothstep between radius minus the inner gradient and radius plus
 * the outer gradient. primaryBufferIsOriginal swaps which texture sits inside the circle, and
 * opacity blends the result back over the input. Setters store the parameters, and
 * renderAdditional uploads them on each render after recomputing the aspect ratio from the primary
 * buffer.
 */
package com.privodex.gl.filter.mask;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterTargetProcess;
import com.privodex.gl.process.GLProcess;

public class GLFilterCircleMask extends GLFilterTargetProcess {

    /**
     * With primaryBufferIsOriginal false, the center shows the input and the outside shows the
     * primary; true reverses this. Radii below 1 scale y by the ratio, and larger radii divide x
     * by it. For example, with ratio 2, radius 0.5 and an offset of (0.25, 0.25), y becomes 0.5
     * and the distance is about 0.559. smoothstep(0.45, 0.55, 0.559) is then 1, so that pixel is
     * fully the outside texture.
     */
    public static final String FRAGMENT = ""
            + "varying highp vec2 varTextureCoordinate;\n"
            +
            "\n"
            +
            "uniform sampler2D inputTexture;\n"
            +
            "uniform sampler2D primaryTexture;\n"
            +
            "uniform highp float opacity;\n"
            +
            "\n"
            +
            "uniform highp float radius;\n"
            +
            "uniform highp float innerGradientSize;\n"
            +
            "uniform highp float outerGradientSize;\n"
            +
            "uniform highp float textureRatio;\n"
            +
            "uniform highp vec2 center;\n"
            +
            "\n"
            +
            "uniform bool primaryBufferIsOriginal;\n"
            +
            "\n"
            +
            "highp vec4 maskCircleColors(highp vec4 inputColor, highp vec4 primaryColor, \n" +
            "                            highp float radius, highp float innerGradientSize, highp float outerGradientSize, highp float textureRatio, \n" +
            "                            highp vec2 center, highp vec2 textureCoordinate)\n" +
            "{\n" +
            "    highp vec2 inputCircleCoordinate = textureCoordinate - center;\n" +
            "    highp float distanceFromCenter;\n" +
            "    \n" +
            "    if(radius < 1.0)\n" +
            "        inputCircleCoordinate.y = inputCircleCoordinate.y * textureRatio;\n" +
            "    else\n" +
            "        inputCircleCoordinate.x = inputCircleCoordinate.x / textureRatio;\n" +
            "    \n" +
            "    distanceFromCenter = sqrt(inputCircleCoordinate.x * inputCircleCoordinate.x +\n" +
            "                              inputCircleCoordinate.y * inputCircleCoordinate.y);\n" +
            "    \n" +
            "    return mix(inputColor, primaryColor, smoothstep(radius - innerGradientSize,\n" +
            "                                                    radius + outerGradientSize, distanceFromCenter));\n" +
            "}\n"
            +
            "void main()\n"
            +
            "{\n"
            +
            "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
            +
            "    highp vec4 primaryColor = texture2D(primaryTexture, varTextureCoordinate);\n"
            +
            "    highp vec4 outputColor;\n"
            +
            "    \n"
            +
            "    if(!primaryBufferIsOriginal)\n" +
            "        outputColor = maskCircleColors(inputColor, primaryColor, \n" +
            "                                       radius, innerGradientSize, outerGradientSize, textureRatio, \n" +
            "                                       center, varTextureCoordinate);\n" +
            "    else\n" +
            "        outputColor = maskCircleColors(primaryColor, inputColor, \n" +
            "                                       radius, innerGradientSize, outerGradientSize, textureRatio, \n" +
            "                                       center, varTextureCoordinate);\n" +
            "\n" +
            "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
            "}";

    /**
     * These are in texture-coordinate units after the aspect correction, and together they set
     * where the blend starts and ends.
     */
    protected float mRadius;
    protected float mInnerGradientSize;
    protected float mOuterGradientSize;

    protected AGPointF mCenter;
    /**
     * Width divided by height of the primary buffer. It keeps its last value, starting at 0, when
     * no primary buffer is available.
     */
    protected float mTextureRatio;

    protected boolean mPrimaryBufferIsOriginal;

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public float getInnerGradientSize() {
        return mInnerGradientSize;
    }

    public void setInnerGradientSize(float innerGradientSize) {
        mInnerGradientSize = innerGradientSize;
    }

    public float getOuterGradientSize() {
        return mOuterGradientSize;
    }

    public void setOuterGradientSize(float outerGradientSize) {
        mOuterGradientSize = outerGradientSize;
    }

    public AGPointF getCenter() {
        return mCenter;
    }

    /**
     * The point is stored by reference, so later changes to the passed object show up at the next
     * render.
     */
    public void setCenter(AGPointF center) {
        mCenter = center;
    }

    public boolean isPrimaryBufferIsOriginal() {
        return mPrimaryBufferIsOriginal;
    }

    public void setPrimaryBufferIsOriginal(boolean primaryBufferIsOriginal) {
        mPrimaryBufferIsOriginal = primaryBufferIsOriginal;
    }

    /**
     * The public constructors call this and then initContext, and a target process, when given, is
     * set only after initContext.
     */
    protected GLFilterCircleMask() {
        super();
    }

    public GLFilterCircleMask(GLContext context) {
        this();
        initContext(context);
    }

    public GLFilterCircleMask(GLProcess targetProcess, GLContext context) {
        this();
        initContext(context);

        setTargetProcess(targetProcess);
    }

    @Override
    protected void initValuesDefault() {
        super.initValuesDefault();

        // Allocates a center so mCenter is not null before initValuesFront replaces it.
        mCenter = new AGPointF();
    }

    @Override
    protected void initValuesFront() {
        super.initValuesFront();

        // The defaults place the edge band from 0.45 to 0.55 around the texture center.
        setRadius(0.5f);
        setInnerGradientSize(0.05f);
        setOuterGradientSize(0.05f);
        setCenter(new AGPointF(0.5f, 0.5f));
    }

    protected int mRadiusUniformId;
    protected int mInnerGradientSizeUniformId;
    protected int mOuterGradientSizeUniformId;
    protected int mCenterUniformId;
    protected int mTextureRatioUniformId;
    protected int mPrimaryBufferIsOriginalUniformId;

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mRadiusUniformId = GLES20.glGetUniformLocation(mProgramId, "radius");
        mInnerGradientSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "innerGradientSize");
        mOuterGradientSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "outerGradientSize");
        mCenterUniformId = GLES20.glGetUniformLocation(mProgramId, "center");
        mTextureRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "textureRatio");
        mPrimaryBufferIsOriginalUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryBufferIsOriginal");
    }


    /**
     * The casts keep the division in floats, so 1920x1080 gives about 1.778 rather than 1.
     */
    protected void updateData(GLProcess.Option option) {
        GLBuffer primaryBuffer = getTargetPrimaryBuffer(option);

        if (primaryBuffer != null)
            mTextureRatio = (float) primaryBuffer.getWidth() / (float) primaryBuffer.getHeight();
    }

    @Override
    public void renderAdditional(GLBuffer input, GLBuffer output, GLProcess.Option option) {
        // The aspect ratio is refreshed before the uniforms are written so the shader uses the
        // current primary buffer's shape.
        super.renderAdditional(input, output, option);
        updateData(option);

        GLES20.glUniform1f(mRadiusUniformId, mRadius);
        GLES20.glUniform1f(mInnerGradientSizeUniformId, mInnerGradientSize);
        GLES20.glUniform1f(mOuterGradientSizeUniformId, mOuterGradientSize);
        GLES20.glUniform2f(mCenterUniformId, mCenter.x, mCenter.y);
        GLES20.glUniform1f(mTextureRatioUniformId, mTextureRatio);
        // The boolean is sent as 1 or 0 through glUniform1i.
        GLES20.glUniform1i(mPrimaryBufferIsOriginalUniformId, mPrimaryBufferIsOriginal ? 1 : 0);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
