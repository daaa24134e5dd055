package com.privodex.gl.render;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGEdgeF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Crops a decoded frame ("buffer") to its visible "texture_frame". The frame is first narrowed by
 * "edge" (pixels of "input_size"), then by half a texel on each side that lies inside the
 * texture, so linear sampling never reaches the codec's padding rows, which decode green. The
 * texture coordinates finally go through "matrix" (4x4, column-major).
 */
public class GLRenderGreenShiftCrop extends GLRenderCrop {

    private float[] mTextureMatrix;

    public GLRenderGreenShiftCrop(GLContext context, boolean oesEnabled) {
        super(context, oesEnabled);
    }

    /**
     * Frame narrowed by the edge insets and the half-texel shift, in texture units.
     */
    public static AGRectF getShiftedFrame(AGRectF textureFrame, AGEdgeF edge, AGSize inputSize) {

        AGRectF frame = new AGRectF(textureFrame);

        if (inputSize == null || inputSize.width <= 0 || inputSize.height <= 0) {
            return frame;
        }

        float texelX = 1.0f / inputSize.width;
        float texelY = 1.0f / inputSize.height;

        float left = frame.left(), top = frame.top(), right = frame.right(), bottom = frame.bottom();

        if (edge != null) {
            left += edge.left * texelX;
            top += edge.top * texelY;
            right -= edge.right * texelX;
            bottom -= edge.bottom * texelY;
        }

        if (left > 0.0f) left += texelX / 2.0f;
        if (top > 0.0f) top += texelY / 2.0f;
        if (right < 1.0f) right -= texelX / 2.0f;
        if (bottom < 1.0f) bottom -= texelY / 2.0f;

        return new AGRectF(left, top, right - left, bottom - top);
    }

    @Override
    public void renderInputOptionMap(OptionMap map, GLBuffer targetBuffer) {

        OptionMap cropMap = new OptionMap(map);

        AGRectF textureFrame = map.containsKey("texture_frame") ? (AGRectF) map.get("texture_frame") : new AGRectF(0.0f, 0.0f, 1.0f, 1.0f);
        cropMap.put("texture_frame", getShiftedFrame(textureFrame, (AGEdgeF) map.get("edge"), (AGSize) map.get("input_size")));

        mTextureMatrix = (float[]) map.get("matrix");

        super.renderInputOptionMap(cropMap, targetBuffer);
    }

    @Override
    public void updateDataForDraw(AtomicReference<FloatBuffer> positionReference, AtomicReference<FloatBuffer> textureReference) {
        super.updateDataForDraw(positionReference, textureReference);

        if (mTextureMatrix == null || mTextureMatrix.length < 16) {
            return;
        }

        // GL reads the client array at draw time, so rewriting it here still counts.
        FloatBuffer coordinates = textureReference.get();
        float[] vector = new float[4];
        float[] result = new float[4];
        for (int i = 0; i < 4; i++) {
            vector[0] = coordinates.get(i * 2);
            vector[1] = coordinates.get(i * 2 + 1);
            vector[2] = 0.0f;
            vector[3] = 1.0f;
            Matrix.multiplyMV(result, 0, mTextureMatrix, 0, vector, 0);
            coordinates.put(i * 2, result[0]);
            coordinates.put(i * 2 + 1, result[1]);
        }
        coordinates.position(0);
    }
}
