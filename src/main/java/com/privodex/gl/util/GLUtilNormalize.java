/*
 * Rearranges quad data for a GLTransformMode. Vertex and texture-coordinate buffers are permuted
 * corner by corner using tables from GLUtilTransform.transformingIndexes, and texture coordinates
 * are also rebuilt as a box of a given size centered on 0.5. A rectangle can also be remapped for
 * rotation or flipping inside a view size. Vertices use the flipY tables and coordinates use the
 * others, which swap the left and right rotations. Buffers are overwritten in place, and the frame
 * passed in is changed and returned except when flipY is set.
 */
package com.privodex.gl.util;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLTransformMode;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLUtilNormalize {

    private static final String TAG = "GLUtilNormalize";

    public static void normalizeVertices(GLTransformMode transformMode, AtomicReference<FloatBuffer> vertices) {

        int[] indexes = GLUtilTransform.transformingIndexes(transformMode, true);

        FloatBuffer dupliVertices = GLUtil.duplicateFloatBuffer(vertices.get());

        int index, newOrderIndex;
        // Corner i receives the x,y pair read from corner indexes[i] of the duplicate; with
        // rotateRightIndexes {1,3,0,2}, floats 0-1 take the old floats 2-3.
        for (int i = 0; i < 4; i++) {
            index = i*2;
            newOrderIndex = indexes[i]*2;
            vertices.get().put(index, dupliVertices.get(newOrderIndex));
            vertices.get().put(index + 1, dupliVertices.get(newOrderIndex + 1));
        }

        vertices.get().position(0);

    }

    public static void normalizeCoordinates(GLTransformMode transformMode, AtomicReference<FloatBuffer> coordinates, AGSizeF textureSize) {

        int[] indexes = GLUtilTransform.transformingIndexes(transformMode, false);

        FloatBuffer dupliCoordinates = GLUtil.duplicateFloatBuffer(coordinates.get());

        float[] newPoint = new float[2], newPointIndexed = new float[2];
        float[] newOrigin = new float[2];
        float[] newMaxPoint = new float[2];

        int index, newOrderIndex;
        // The first pass scans the four current corners for the smallest and largest x and y.
        for (int i = 0; i < 4; i++) {

            index = i*2;
            newPoint[0] = coordinates.get().get(index);
            newPoint[1] = coordinates.get().get(index + 1);

            if (i == 0) {
                newOrigin[0] = newPoint[0];
                newOrigin[1] = newPoint[1];

                newMaxPoint[0] = newPoint[0];
                newMaxPoint[1] = newPoint[1];
            } else {
                if (newOrigin[0] > newPoint[0]) {
                    newOrigin[0] = newPoint[0];
                }
                if (newMaxPoint[0] < newPoint[0]) {
                    newMaxPoint[0] = newPoint[0];
                }
                if (newOrigin[1] > newPoint[1]) {
                    newOrigin[1] = newPoint[1];
                }
                if (newMaxPoint[1] < newPoint[1]) {
                    newMaxPoint[1] = newPoint[1];
                }
            }
        }

        coordinates.get().position(0);

        for (int i = 0; i < 4; i++) {

            index = i*2;
            newOrderIndex = indexes[i]*2;
            newPointIndexed[0] = dupliCoordinates.get(newOrderIndex);
            newPointIndexed[1] = dupliCoordinates.get(newOrderIndex + 1);

            // Exact float equality decides which side a corner belongs to. A corner at the maximum
            // x goes to (w+1)/2 and any other to (1-w)/2, so width 0.5 gives 0.75 and 0.25.
            if (newPointIndexed[0] == newMaxPoint[0]) {
                newPoint[0] = (textureSize.width + 1) / 2;
            } else {
                newPoint[0] = (1 - textureSize.width) / 2;
            }
            if (newPointIndexed[1] == newMaxPoint[1]) {
                newPoint[1] = (textureSize.height + 1) / 2;
            } else {
                newPoint[1] = (1 - textureSize.height) / 2;
            }

            coordinates.get().put(index, newPoint[0]);
            coordinates.get().put(index + 1, newPoint[1]);
        }

        coordinates.get().position(0);
    }

    public static AGRectF normalizedFrame(GLTransformMode transformMode, AGRectF frame)
    {
        return normalizedFrame(transformMode, frame, false);
    }

    public static AGRectF normalizedFrame(GLTransformMode transformMode, AGRectF frame, AGSizeF viewSize)
    {
        return normalizedFrame(transformMode, frame, viewSize, false);
    }

    public static AGRectF normalizedFrame(GLTransformMode transformMode, AGRectF frame, boolean flipY)
    {
        // A 1x1 view size treats the frame as fractions of the view.
        return normalizedFrame(transformMode, frame, new AGSizeF(1.0f, 1.0f), flipY);
    }

    public static AGRectF normalizedFrame(GLTransformMode transformMode, AGRectF frame, AGSizeF viewSize, boolean flipY) {

        if (flipY) {
            // Flipping builds a new rect whose y depends only on its height, as viewH - h, so the
            // caller's frame stays unchanged. Without flipY, the caller's frame is the one changed
            // and returned.
            frame = new AGRectF(frame.origin.x, viewSize.height - frame.size.height, frame.size.width, frame.size.height);
        }

        if (transformMode == GLTransformMode.ROTATE_RIGHT) {

            // Rotating right with a 1x1 view turns (0.1, 0.2, 0.3x0.4) into x = 1-0.4 = 0.6, y =
            // 0.1 and size 0.4x0.3.
            float originX = frame.origin.x;
            frame.origin.x = viewSize.height - frame.size.height;
            frame.origin.y = originX;

            float width = frame.size.width;
            frame.size.width = frame.size.height;
            frame.size.height = width;

        } else if (transformMode == GLTransformMode.ROTATE_UP_DOWN) {

            frame.origin.x = viewSize.width - frame.size.width;
            frame.origin.y = viewSize.height - frame.size.height;

        } else if (transformMode == GLTransformMode.ROTATE_LEFT) {

            // Rotating left takes x from the old y and measures y from the view width, then swaps
            // width and height.
            frame.origin.x = frame.origin.y;
            frame.origin.y = viewSize.width - frame.size.width;

            float width = frame.size.width;
            frame.size.width = frame.size.height;
            frame.size.height = width;

        } else if (transformMode == GLTransformMode.FLIP_VERTICAL) {

            frame.origin.x = frame.origin.x;
            frame.origin.y = viewSize.height - frame.size.height;

        } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

            frame.origin.x = viewSize.height - frame.size.height;
            frame.origin.y = viewSize.width - frame.size.width;

            float width = frame.size.width;
            frame.size.width = frame.size.height;
            frame.size.height = width;

        } else if (transformMode == GLTransformMode.FLIP_HORIZONTAL) {

            frame.origin.x = viewSize.width - frame.size.width;
            frame.origin.y = frame.origin.y;

        } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {

            float originX = frame.origin.x;
            frame.origin.x = frame.origin.y;
            frame.origin.y = originX;

            float width = frame.size.width;
            frame.size.width = frame.size.height;
            frame.size.height = width;
        }
        // Modes with no branch, such as NONE, return the frame unchanged.
        return frame;
    }

    public static AGRectF normalizedSquareFittedFrame(AGSizeF textureSize, AGRectF frame) {

        float normalizeRatio;

        // Shrinks the frame along the texture's longer axis by its aspect ratio and recenters it.
        // A 200x100 texture gives ratio 2, so x 0.2 becomes 0.1 + 0.25 = 0.35 and width 0.4
        // becomes 0.2. A square texture takes the else branch with ratio 1 and leaves the frame as
        // it is.
        if (textureSize.width > textureSize.height) {
            normalizeRatio = textureSize.width / textureSize.height;
            frame.origin.x *= 1 / normalizeRatio;
            frame.origin.x += (1 - (1 / normalizeRatio)) / 2;
            frame.size.width /= normalizeRatio;
        } else {
            normalizeRatio = textureSize.height / textureSize.width;
            frame.origin.y *= 1 / normalizeRatio;
            frame.origin.y += (1 - (1 / normalizeRatio)) / 2;
            frame.size.height /= normalizeRatio;
        }

        return frame;

    }
}
