/*
 * Debug renderer that draws a texture as one quad, with opacity and premultiplied-alpha handling
 * in its shader. Its position vertices and texture coordinates can be replaced at run time from
 * text such as "[x0, y0, x1, y1, ...]". The text is parsed into lists, and a list is accepted only
 * if it holds at least eight floats, which is four xy corners. Texture corners can also be
 * reordered through a four-entry index list. renderInputOptionMap binds the source from "buffer"
 * or "id" to unit 2 and draws a four-vertex triangle strip from the working buffers.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;
import android.util.Log;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderDebugCustom extends GLRender {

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

    @Override
    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    @Override
    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }

    // [ Common ]
    
    protected GLRenderDebugCustom() { super(); }
    public GLRenderDebugCustom(GLContext context, boolean referenceEnabled) {

        super();

        initContext(context, referenceEnabled);

    }

    
    // [ Init / Option ]

    @Override
    public void initValuesFront() {

        super.initValuesFront();

        // Opacity defaults to 1 and premultiplied alpha to off. Uniform ids stay -1 until
        // initValuesBack looks them up, and GL ignores uniform writes to location -1.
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

        // Uniform lookups need mProgramId, so they follow the base initValuesBack. The transform
        // mode is reset to NONE here.
        mTransformMode = GLTransformMode.NONE;

        // Uniform
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");

        // opacity
        mPremultipliedAlphaEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "premultipliedAlphaEnabled");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");

    }

    // [ Clean ]

    @Override
    public boolean defaultClearOptionEnabled() { return true; }

    // [ Render ]

    @Override
    public void renderInputOptionMap(OptionMap map, GLBuffer targetBuffer) {

        // [ Create for idx ]
        if (map.containsKey("buffer") || map.containsKey("id")) {

            // Unit 2 pairs with the value 2 written to the inputTexture sampler.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

            // "buffer" takes priority when both keys are present.
            if (map.containsKey("buffer")) {

                GLBuffer buffer = (GLBuffer) map.get("buffer");
                GLES20.glBindTexture(getBindingInputTarget(), buffer.getTextureId());

            }
            else {

                // The value is unboxed to int; a value that is not an Integer throws
                // ClassCastException.
                int textureId = (int) map.get("id");
                GLES20.glBindTexture(getBindingInputTarget(), textureId);

            }

            GLES20.glUniform1i(mInputTextureUniformId, 2);

            // Opacity / PremultipliedAlpha
            GLES20.glUniform1i(mPremultipliedAlphaEnabledUniformId, mPremultipliedAlphaEnabled ? 1 : 0);
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);

            // Draws from the working buffers, two floats per vertex.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPositionVertices);
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinates);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        }

    }

    // [ Coord ]

    private List<Float> convertFloatList(String text) {

        // Strips brackets and every space character, then splits on commas, so "[0, 1, 2, 3]"
        // becomes four entries. An empty or non-numeric entry throws NumberFormatException.
        String[] arrStrings = text.replace("[", "").replace("]", "").replaceAll(" ", "").split(",");
        List<Float> result = new ArrayList<>();
        // add(i, ...) appends, because i always equals the current size.
        for (int i = 0; i < arrStrings.length; i++) result.add(i, Float.parseFloat(arrStrings[i]));

        return result;

    }

    private List<Integer> convertIntegerList(String text) {

        String[] arrStrings = text.replace("[", "").replace("]", "").replaceAll(" ", "").split(",");
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < arrStrings.length; i++) result.add(i, Integer.parseInt(arrStrings[i]));

        return result;

    }

    public void changePositionText(String positionVertices) {

        // Logs the raw text at error level before parsing.
        Log.e(TAG, "> " + positionVertices);

        List<Float> list = convertFloatList(positionVertices);

        // Lists with fewer than eight floats are ignored without notice, and longer lists are
        // passed on whole.
        if (list.size() >= 8) {
            changePositionVertices(list);
        }

    }

    public void changePositionVertices(List<Float> list) {

        // Repeats the eight-float check so that direct callers get the same guard.
        if (list.size() >= 8) {
            GLUtil.setFloatBuffer(mRefPositionVertices, list);
        }

    }

    public void changeTextureText(String textureVertices) {

        // The default index text keeps the corners in their given order.
        changeTextureText(textureVertices, "[0, 1, 2, 3]");

    }

    public void changeTextureText(String textureVertices, String textureIdx) {

        Log.e(TAG, "> " + textureVertices + " | " + textureIdx);

        List<Float> list = convertFloatList(textureVertices);

        if (list.size() >= 8) {

            // The index text is parsed only after the float list passes; fewer than four indices
            // falls back to the default order.
            List<Integer> listIdx = convertIntegerList(textureIdx);

            if (listIdx.size() >= 4) {

                changeTextureCoordinates(list, listIdx);

            }
            else {

                changeTextureCoordinates(list);

            }

        }

    }

    public void changeTextureCoordinates(List<Float> list) {

        List<Integer> listIdx = new ArrayList<>();
        listIdx.add(0);
        listIdx.add(1);
        listIdx.add(2);
        listIdx.add(3);

        changeTextureCoordinates(list, listIdx);

    }

    /**
     * Output corner i takes input corner listIdx[i]. For example, corners A,B,C,D with indices
     * [2,3,0,1] give C,D,A,B. An index k reads floats 2k and 2k+1, so k must be below half the
     * list size or the get throws IndexOutOfBoundsException.
     */
    public void changeTextureCoordinates(List<Float> list, List<Integer> listIdx) {

        if (list.size() >= 8 && listIdx.size() >= 4) {

            List<Float> result = new ArrayList<>();

            for (int i=0; i<4; i++) {

                int targetIdx = listIdx.get(i);

                result.add(i*2, list.get(targetIdx * 2));
                result.add(i*2 + 1, list.get(targetIdx * 2 + 1));
            }

            GLUtil.setFloatBuffer(mRefTextureCoordinates, result);

        }

    }

    // [ Loader ]

    @Override
    protected String fragmentText() {

        // In premultiplied mode, rgb is divided by alpha to undo premultiplication, and alpha at
        // or below 0.001 gives transparent black to avoid dividing by near zero. In both modes
        // opacity scales only alpha.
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
