package com.privodex.gl.util;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * GLUtil
 *
 * Vertex and texture coordinate buffers of the triangle strip every filter and render draws.
 * Corners follow GLUtilFrame's order: top-left, top-right, bottom-left, bottom-right, two floats
 * each. Texture coordinates take y = 0 as the first row of the image.
 */
public class GLUtil {

    public static final FloatBuffer DEFAULT_POSITION_VERTICES = getNativeFloatBuffer(new float[] {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    });

    public static final FloatBuffer DEFAULT_TEXTURE_COORDINATES = getNativeFloatBuffer(new float[] {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    });

    //----------------------------------------------------------------------------------------------
    // MARK: - Buffer
    //----------------------------------------------------------------------------------------------

    /**
     * Direct buffer in native order, as GL reads client arrays.
     */
    public static FloatBuffer getNativeFloatBuffer(int count) {

        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static FloatBuffer getNativeFloatBuffer(float[] values) {

        FloatBuffer buffer = getNativeFloatBuffer(values.length);
        buffer.put(values);
        buffer.position(0);

        return buffer;
    }

    /**
     * A new direct buffer holding all of the source's floats; the source position is left as it
     * was and the copy starts at 0.
     */
    public static FloatBuffer duplicateFloatBuffer(FloatBuffer source) {

        FloatBuffer buffer = getNativeFloatBuffer(source.capacity());
        for (int i = 0; i < source.capacity(); i++) {
            buffer.put(i, source.get(i));
        }
        buffer.position(0);

        return buffer;
    }

    /**
     * The referenced buffer is overwritten in place, so a pointer GL already holds sees the new
     * values. Floats past the referenced buffer's capacity are dropped.
     */
    public static void setFloatBuffer(AtomicReference<FloatBuffer> target, FloatBuffer source) {

        FloatBuffer buffer = target.get();
        int count = Math.min(buffer.capacity(), source.capacity());
        for (int i = 0; i < count; i++) {
            buffer.put(i, source.get(i));
        }
        buffer.position(0);
    }

    public static void setFloatBuffer(AtomicReference<FloatBuffer> target, float[] source) {

        FloatBuffer buffer = target.get();
        int count = Math.min(buffer.capacity(), source.length);
        for (int i = 0; i < count; i++) {
            buffer.put(i, source[i]);
        }
        buffer.position(0);
    }

    public static void setFloatBuffer(AtomicReference<FloatBuffer> target, List<Float> source) {

        FloatBuffer buffer = target.get();
        int count = Math.min(buffer.capacity(), source.size());
        for (int i = 0; i < count; i++) {
            buffer.put(i, source.get(i));
        }
        buffer.position(0);
    }

    /**
     * The rect becomes its four strip corners, as GLUtilFrame.renderCoordinates writes them.
     */
    public static void setFloatBuffer(AtomicReference<FloatBuffer> target, AGRectF rect) {

        GLUtilFrame.renderCoordinates(target, rect);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Transform
    //----------------------------------------------------------------------------------------------

    /**
     * Default texture coordinates with the corners permuted for the mode (the table
     * GLUtilNormalize.normalizeCoordinates uses). ROTATE_RIGHT puts the image's bottom-left corner
     * at the top-left of the output.
     */
    public static FloatBuffer getTextureCoordinatesForTransformMode(GLTransformMode transformMode) {

        return permutedFloatBuffer(DEFAULT_TEXTURE_COORDINATES, GLUtilTransform.transformingIndexes(transformMode, false));
    }

    /**
     * Default position vertices permuted as GLUtilNormalize.normalizeVertices does.
     */
    public static FloatBuffer getPositionVerticesForTransformMode(GLTransformMode transformMode) {

        return permutedFloatBuffer(DEFAULT_POSITION_VERTICES, GLUtilTransform.transformingIndexes(transformMode, true));
    }

    private static FloatBuffer permutedFloatBuffer(FloatBuffer source, int[] indexes) {

        FloatBuffer buffer = getNativeFloatBuffer(8);
        for (int i = 0; i < 4; i++) {
            buffer.put(i * 2, source.get(indexes[i] * 2));
            buffer.put(i * 2 + 1, source.get(indexes[i] * 2 + 1));
        }
        buffer.position(0);

        return buffer;
    }

    /**
     * True when the coordinates run across the texture's axes, i.e. the output's x follows the
     * texture's y (a quarter turn).
     */
    private static boolean isSwappedCoordinates(FloatBuffer coordinates) {

        // Top-left and bottom-left share their x unless a quarter turn put them on one row.
        return coordinates.get(0) != coordinates.get(4);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Fill
    //----------------------------------------------------------------------------------------------

    /**
     * Coordinates into a mask of maskWidth x maskHeight laid over an input of inputWidth x
     * inputHeight. ASPECT_FILL crops the mask around its centre, ASPECT_FIT shrinks it into the
     * input (coordinates leave 0..1), any other mode stretches it (a copy of the coordinates).
     */
    public static FloatBuffer getTextureCoordinatesForFill(GLFillMode fillMode, int maskWidth, int maskHeight,
                                                           FloatBuffer coordinates, int inputWidth, int inputHeight) {

        FloatBuffer buffer = duplicateFloatBuffer(coordinates);

        AGSizeF maskSize = new AGSizeF(maskWidth, maskHeight);
        AGSizeF inputSize = new AGSizeF(inputWidth, inputHeight);

        AGRectF ratioFrame;
        if (fillMode == GLFillMode.ASPECT_FILL) {
            ratioFrame = GLUtilFrame.getAspectFillRatioFrame(maskSize, inputSize);
        } else if (fillMode == GLFillMode.ASPECT_FIT) {
            ratioFrame = GLUtilFrame.getAspectFitRatioFrame(maskSize, inputSize);
        } else {
            return buffer;
        }

        float ratioX = ratioFrame.size.width;
        float ratioY = ratioFrame.size.height;
        if (isSwappedCoordinates(coordinates)) {
            ratioX = ratioFrame.size.height;
            ratioY = ratioFrame.size.width;
        }

        // The part of the mask the output shows: (t - 0.5) / ratio + 0.5 on each axis.
        for (int i = 0; i < 4; i++) {
            buffer.put(i * 2, (coordinates.get(i * 2) - 0.5f) / ratioX + 0.5f);
            buffer.put(i * 2 + 1, (coordinates.get(i * 2 + 1) - 0.5f) / ratioY + 0.5f);
        }
        buffer.position(0);

        return buffer;
    }

    /**
     * Moves centred ASPECT_FILL coordinates to the mask's side: LEFT/TOP make the smallest x/y 0,
     * RIGHT/BOTTOM make the largest 1. CENTER, NONE and other fill modes leave them as they are.
     */
    public static FloatBuffer getTextureCoordinatesForFill(GLFillMode fillMode, GLMaskPosition maskPosition, FloatBuffer coordinates) {

        FloatBuffer buffer = duplicateFloatBuffer(coordinates);

        if (fillMode != GLFillMode.ASPECT_FILL || maskPosition == null) {
            return buffer;
        }

        float minX = coordinates.get(0), maxX = coordinates.get(0);
        float minY = coordinates.get(1), maxY = coordinates.get(1);
        for (int i = 1; i < 4; i++) {
            minX = Math.min(minX, coordinates.get(i * 2));
            maxX = Math.max(maxX, coordinates.get(i * 2));
            minY = Math.min(minY, coordinates.get(i * 2 + 1));
            maxY = Math.max(maxY, coordinates.get(i * 2 + 1));
        }

        float moveX = 0, moveY = 0;
        if (maskPosition == GLMaskPosition.LEFT) {
            moveX = -minX;
        } else if (maskPosition == GLMaskPosition.RIGHT) {
            moveX = 1.0f - maxX;
        } else if (maskPosition == GLMaskPosition.TOP) {
            moveY = -minY;
        } else if (maskPosition == GLMaskPosition.BOTTOM) {
            moveY = 1.0f - maxY;
        }

        for (int i = 0; i < 4; i++) {
            buffer.put(i * 2, coordinates.get(i * 2) + moveX);
            buffer.put(i * 2 + 1, coordinates.get(i * 2 + 1) + moveY);
        }
        buffer.position(0);

        return buffer;
    }

    /**
     * Places a buffer of bufferSize (already turned to the output's orientation) on an output of
     * inputSize by fill mode. The shader samples at coordinate / ratio, so bufferCoordinates gets
     * t - 0.5 + ratio / 2 (centred) or t (PATTERN, tiled from the corner) and ratio the part of
     * the output one copy of the buffer covers. The ratio is written across (height, width); the
     * caller turns it back for modes that keep the axes. A pattern tile keeps its pixel size on
     * an output whose long side is standardLength.
     */
    public static void changeCoordinates(GLFillMode fillMode, AtomicReference<FloatBuffer> bufferCoordinates, AGSizeF bufferSize,
                                         AtomicReference<FloatBuffer> textureCoordinates, AGSizeF inputSize,
                                         AtomicReference<AGSizeF> ratio, float standardLength) {

        FloatBuffer coordinates = textureCoordinates.get();

        AGSizeF ratioSize;
        boolean centered = true;
        if (fillMode == GLFillMode.ASPECT_FIT) {
            ratioSize = GLUtilFrame.getAspectFitRatioFrame(bufferSize, inputSize).size;
        } else if (fillMode == GLFillMode.ASPECT_FILL) {
            ratioSize = GLUtilFrame.getAspectFillRatioFrame(bufferSize, inputSize).size;
        } else if (fillMode == GLFillMode.PATTERN) {
            float scale = Math.max(inputSize.width, inputSize.height) / standardLength;
            ratioSize = new AGSizeF(bufferSize.width * scale / inputSize.width, bufferSize.height * scale / inputSize.height);
            centered = false;
        } else {
            ratioSize = new AGSizeF(1.0f, 1.0f);
        }

        // Ratio on the texture's axes.
        float ratioX = ratioSize.width;
        float ratioY = ratioSize.height;
        if (isSwappedCoordinates(coordinates)) {
            ratioX = ratioSize.height;
            ratioY = ratioSize.width;
        }

        for (int i = 0; i < 4; i++) {
            float x = coordinates.get(i * 2);
            float y = coordinates.get(i * 2 + 1);
            if (centered) {
                x = x - 0.5f + ratioX / 2.0f;
                y = y - 0.5f + ratioY / 2.0f;
            }
            bufferCoordinates.get().put(i * 2, x);
            bufferCoordinates.get().put(i * 2 + 1, y);
        }
        bufferCoordinates.get().position(0);

        ratio.get().set(ratioY, ratioX);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Matrix
    //----------------------------------------------------------------------------------------------

    /**
     * Size of a frame after the 4x4 (column-major) texture matrix: width and height trade places
     * when the matrix takes x from y, as a quarter turn does.
     */
    public static AGSize getTransposeMatrixSize(AGSize size, float[] matrix) {

        if (matrix != null && matrix.length >= 16 && Math.abs(matrix[0]) < Math.abs(matrix[4])) {
            return new AGSize(size.height, size.width);
        }

        return new AGSize(size.width, size.height);
    }
}
