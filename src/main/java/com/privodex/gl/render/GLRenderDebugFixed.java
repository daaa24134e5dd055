/*
 * Debug renderer that draws a texture quad in which one attribute set is derived from the
 * transform mode, chosen by mMode, while the other stays the rendering default. The POSITION and
 * TEXTURE modes take preset buffers from GLUtil for the transform mode. The NORMALIZE variants
 * start from the rendering defaults and pass them through GLUtilNormalize. The chosen buffer is
 * rebuilt on every draw, so changing mMode or mTransformMode takes effect at the next render.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderDebugFixed extends GLRender {

    /**
     * The POSITION modes vary the vertices and the TEXTURE modes vary the coordinates. The
     * NORMALIZE variants compute through GLUtilNormalize rather than taking a preset.
     */
    public enum Mode { POSITION_NORMALIZE, TEXTURE_NORMALIZE, POSITION, TEXTURE }

    // [ Protected ] Uniform idx
    protected int mInputTextureUniformId;
    protected int mPremultipliedAlphaEnabledUniformId;
    protected int mOpacityUniformId;

    // [ Protected ] Uniform var
    protected boolean mPremultipliedAlphaEnabled;
    protected float mOpacity;

    // [ Protected ] Vertex Attribute Info
    protected FloatBuffer mPositionVertices;
    protected AtomicReference<FloatBuffer> mRefPositionVertices;

    protected FloatBuffer mTextureCoordinates;
    protected AtomicReference<FloatBuffer> mRefTextureCoordinates;

    /**
     * Read on each draw to pick or normalize the varying attribute set; initValuesBack resets it
     * to NONE.
     */
    protected GLTransformMode mTransformMode;

    @Override
    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    @Override
    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }

    // Mode
    protected Mode mMode;

    // [ Common ]
    
    protected GLRenderDebugFixed() { super(); }
    public GLRenderDebugFixed(GLContext context, boolean referenceEnabled) {

        super();

        initContext(context, referenceEnabled);

    }

    
    // [ Init / Option ]

    @Override
    public void initValuesFront() {

        super.initValuesFront();

        // TEXTURE is the starting mode, so by default only the texture coordinates follow the
        // transform mode.
        mMode = Mode.TEXTURE;

        mOpacity = 1.0f;

        mPremultipliedAlphaEnabled = false;

        mPremultipliedAlphaEnabledUniformId = -1;
        mInputTextureUniformId = -1;
        mOpacityUniformId = -1;

        // positionVertices
        mPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        mRefPositionVertices = new AtomicReference<>(mPositionVertices);
        mRefTextureCoordinates = new AtomicReference<>(mTextureCoordinates);

    }

    @Override
    public void initValuesBack() {

        super.initValuesBack();

        // Uniform lookups follow the base initValuesBack because they need mProgramId.
        mTransformMode = GLTransformMode.NONE;

        // Uniform
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");

        // opacity
        mPremultipliedAlphaEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "premultipliedAlphaEnabled");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");

    }


    @Override
    public void renderInputOptionMap(OptionMap map, GLBuffer targetBuffer) {

        // [ Create for idx ]
        if (map.containsKey("buffer") || map.containsKey("id")) {

            // Unit 2 pairs with the value 2 given to the inputTexture sampler below.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

            if (map.containsKey("buffer")) {

                GLBuffer buffer = (GLBuffer) map.get("buffer");
                GLES20.glBindTexture(getBindingInputTarget(), buffer.getTextureId());

            }
            else {

                int textureId = (int) map.get("id");
                GLES20.glBindTexture(getBindingInputTarget(), textureId);

            }

            GLES20.glUniform1i(mInputTextureUniformId, 2);

            // Opacity / PremultipliedAlpha
            GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);

            if (mMode == Mode.POSITION || mMode == Mode.POSITION_NORMALIZE) {

                if (mMode == Mode.POSITION) {

                    GLUtil.setFloatBuffer(mRefPositionVertices, GLUtil.getPositionVerticesForTransformMode(mTransformMode));

                } else {

                    // The defaults are copied in first, because normalizeVertices works on what
                    // the reference holds.
                    GLUtil.setFloatBuffer(mRefPositionVertices, mRenderingPositionVertices);
                    GLUtilNormalize.normalizeVertices(mTransformMode, mRefPositionVertices);

                }

                // The vertices are read from the reference at draw time, while the texture
                // coordinates stay the rendering defaults.
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefPositionVertices.get());
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

            } else {

                if (mMode == Mode.TEXTURE) {

                    GLUtil.setFloatBuffer(mRefTextureCoordinates, GLUtil.getTextureCoordinatesForTransformMode(mTransformMode));

                } else {

                    GLUtil.setFloatBuffer(mRefTextureCoordinates, mRenderingTextureCoordinates);
                    // A 1x1 size ratio normalizes the coordinates without any aspect scaling.
                    GLUtilNormalize.normalizeCoordinates(mTransformMode, mRefTextureCoordinates, new AGSizeF(1.0f, 1.0f));

                }

                // Here the positions stay the rendering defaults, and only the coordinates come
                // from the reference.
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefTextureCoordinates.get());

            }

            // Four vertices make a single quad drawn as a triangle strip.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        }

    }

    // [ Clean ]

    @Override
    public boolean defaultClearOptionEnabled() { return true; }

    // [ Loader ]

    @Override
    protected String fragmentText() {

        // Undoes premultiplied alpha when enabled, giving transparent black at alpha 0.001 or
        // below, and scales only alpha by opacity.
        return "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform highp float opacity;\n" +
                "uniform bool premultipliedAlphaEnabled;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "\n" +
                "    if(premultipliedAlphaEnabled){\n" +
                "        if(inputColor.a > 0.001)\n" +
                "            gl_FragColor = vec4(inputColor.rgb / inputColor.a, inputColor.a * opacity);\n" +
                "        else\n" +
                "            gl_FragColor = vec4(0.0);\n" +
                "    }\n" +
                "    else {\n" +
                "          gl_FragColor = vec4(inputColor.r, inputColor.g, inputColor.b, inputColor.a * opacity);\n" +
                "    }\n" +
                "}";
    }

}
