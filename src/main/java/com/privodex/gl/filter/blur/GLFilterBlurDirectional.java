/*
 * Blurs a texture along one direction by averaging jittered samples on a line through each pixel.
 * Angle and intensity, from the setters or the three-argument constructor, are folded into one
 * delta vector in the inner data object. renderAdditional uploads that delta each frame together
 * with the source buffer size. Delta must exist before the first render because the upload reads
 * mData.delta, and the one-argument constructor leaves it unset until setAngle or setIntensity is
 * called.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurDirectional extends GLFilter {

    /**
     * Direction of the blur in radians, since updateDelta passes it to Math.cos and Math.sin; 0
     * blurs along the texture x axis.
     */
    protected float mAngle;
    public float getAngle() { return mAngle; }
    /**
     * Recomputes delta from both stored values, so changing one setter keeps the other value in
     * effect.
     */
    public void setAngle(float angle) { mAngle = angle; mData.updateDelta(mAngle, mIntensity); }

    /**
     * Length of the blur line in texture coordinates: delta has this magnitude, and samples reach
     * from about -delta to +delta around each pixel.
     */
    protected float mIntensity;
    public float getIntensity() { return mIntensity; }
    public void setIntensity(float intensity) { mIntensity = intensity; mData.updateDelta(mAngle, mIntensity); }

    /* ---------------------------------------------------------------------------------------------
     * Program
     * --------------------------------------------------------------------------------------------- */

    public static final String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "uniform highp vec2 inputSize;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varPositionResolution;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionVertex;\n" +
            "    varPositionResolution = ((positionVertex.xy * 0.5) + 0.5) * inputSize;\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "}\n";

    /**
     * The fragment stage takes 31 samples (i from -15 to 15) at percent = (i - 0.5 + offset) / 15
     * along delta and weights them by 1 - |percent|, a tent centred on the pixel. The offset is
     * hash12 of the pixel position that the vertex stage builds by mapping clip-space xy from
     * -1..1 to 0..1 and multiplying by inputSize, so neighbouring pixels get different sub-sample
     * shifts. Colours are premultiplied by alpha before summing and divided back afterwards, with
     * 0.00001 added so a fully transparent result avoids division by zero.
     */
    public  static final String FRAGMENT = "" +
            "highp float hash12(highp vec2 p)\n" +
            "{\n" +
            "    highp vec3 p3 = fract(vec3(p.xyx) * 0.1031);\n" +
            "    p3 += dot(p3, p3.yzx + 33.33);\n" +
            "    return fract((p3.x + p3.y) * p3.z);\n" +
            "}\n" +
            "\n" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPositionResolution;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform highp vec2 delta;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = vec4(0.0);\n" +
            "    highp float totalWeight = 0.0;\n" +
            "\n" +
            "    highp float offset = hash12(varPositionResolution * 0.152 + 50.0);\n" +
            "    highp float samples = 15.0;\n" +
            "\n" +
            "    for(highp float i = -samples; i <= samples; i += 1.0)\n" +
            "    {\n" +
            "        highp float percent = (i - 0.5 + offset) / float(samples);\n" +
            "        highp float weight = 1.0 - abs(percent);\n" +
            "        lowp vec4 layer = texture2D(inputTexture, varTextureCoordinate.xy + delta * percent);\n" +
            "        layer.rgb *= layer.a;\n" +
            "        color += layer * weight;\n" +
            "        totalWeight += weight;\n" +
            "    }\n" +
            "    color = color / totalWeight;\n" +
            "    color.rgb /= color.a + 0.00001;\n" +
            "    \n" +
            "    gl_FragColor = vec4(color.rgb, color.a);\n" +
            "}";

    /* ---------------------------------------------------------------------------------------------
     * Program
     * --------------------------------------------------------------------------------------------- */

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /* ---------------------------------------------------------------------------------------------
     * Program
     * --------------------------------------------------------------------------------------------- */

    /* Uniform ID. */
    protected int mDeltaUniformId;
    /**
     * Looked up once per linked program by initProgramBack and reused by every renderAdditional
     * call.
     */
    protected int mInputSizeUniformId;

    @Override
    protected void initProgramBack() {

        /* Initialize uniform ID. */
        mDeltaUniformId = GLES20.glGetUniformLocation(mProgramId, "delta");
        mInputSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "inputSize");
    }

    /* ---------------------------------------------------------------------------------------------
     * Process
     * --------------------------------------------------------------------------------------------- */

    protected GLFilterBlurDirectionData mData;

    public GLFilterBlurDirectional(GLContext glContext) {
        super(glContext);
        mData = new GLFilterBlurDirectionData();
    }

    public GLFilterBlurDirectional(GLContext glContext, float angle, float intensity) {
        initContext(glContext);

        mAngle = angle;
        mIntensity = intensity;
        mData = new GLFilterBlurDirectionData();
        // Computing delta here lets a filter built this way render without any setter call.
        mData.updateDelta(mAngle, mIntensity);
    }

    /**
     * Sends the size of whichever buffer is being rendered to inputSize, so the per-pixel jitter
     * seed follows the real resolution.
     */
    public void updateData(AGSize srcSize) {
        float[] resolutionSize = new float[] { srcSize.width, srcSize.height };
        mData.resolutionSize = resolutionSize;
    }

    @Override
    public void renderAdditional(GLBuffer srcBuffer, GLBuffer dstBuffer, GLProcess.Option option) {
        super.renderAdditional(srcBuffer, dstBuffer, option);

        updateData(srcBuffer.getSize());

        // Example: angle 0 and intensity 0.02 give delta (0.02, 0); with offset 0.5 the samples
        // span x offsets from -0.02 to +0.02 around the pixel.
        GLES20.glUniform2fv(mDeltaUniformId, 1, mData.delta, 0);
        GLES20.glUniform2fv(mInputSizeUniformId, 1, mData.resolutionSize, 0);
    }

    public class GLFilterBlurDirectionData {

        float[] delta;
        float[] resolutionSize;

        public void updateDelta(float angle, float intensity) {
            delta = new float[] { (float) (Math.cos(angle) * intensity), (float) (Math.sin(angle) * intensity) };
        }

    }

}
