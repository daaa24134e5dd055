/*
 * Gives, for each GLTransformMode, how quad corners are reordered, whether width and height swap,
 * which android.graphics.Matrix maps image coordinates, and the resulting texture size.
 * transformingIndexes supplies the corner permutations that GLUtilNormalize applies.
 * swappingWidthHeight and textureSizeWithTransformMode test the same four modes.
 */
package com.privodex.gl.util;

import android.graphics.Matrix;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLTransformMode;

public class GLUtilTransform {

    /**
     * Each table lists, for destination corner 0 to 3, the source corner to read. The arrays are
     * shared static instances returned directly by transformingIndexes, so writing into a returned
     * array would change it for every later call.
     */
    private static final int[] noneIndexes = new int[]{0, 1, 2, 3};
    private static final int[] rotateRightIndexes = new int[]{1, 3, 0, 2};
    private static final int[] rotateUpdownIndexes = new int[]{3, 2, 1, 0};
    private static final int[] rotateLeftIndexes = new int[]{2, 0, 3, 1};
    private static final int[] flipVerticalIndexes = new int[]{2, 3, 0, 1};
    private static final int[] rotateRightFlipVerticalIndexes = new int[]{3, 1, 2, 0};
    private static final int[] flipHorizontalIndexes = new int[]{1, 0, 3, 2};
    private static final int[] rotateRightFlipHorizontalIndexes = new int[]{0, 2, 1, 3};

    public static boolean swappingWidthHeight(GLTransformMode transformMode) {
        // True for the left and right rotations and both rotate-right-plus-flip modes; NONE,
        // ROTATE_UP_DOWN and the plain flips keep the size.
        return (transformMode == GLTransformMode.ROTATE_LEFT
                || transformMode == GLTransformMode.ROTATE_RIGHT
                || transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL
                || transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL);
    }

    public static AGSizeF swappedSizeWidthHeight(GLTransformMode transformMode, AGSizeF sizeF) {

        AGSizeF newSizeF = null;

        // Both branches allocate a new AGSizeF, so the result is a different object from the
        // argument.
        if (swappingWidthHeight(transformMode)) {
            newSizeF = new AGSizeF(sizeF.height, sizeF.width);
        } else {
            newSizeF = new AGSizeF(sizeF);
        }

        return newSizeF;
    }

    public static Matrix transformingMatrix(GLTransformMode transformMode, AGSizeF imageSize) {

        Matrix matrix = new Matrix();

        if (transformMode == GLTransformMode.ROTATE_LEFT) {
            // Post calls apply after the earlier steps, so the point is shifted first and rotated
            // second. Under ROTATE_LEFT with a 100-wide image, (0,0) moves to (100,0), and the
            // 90-degree rotation takes it to (0,100).
            matrix.postTranslate(imageSize.width, 0);
            matrix.postRotate(90);
        } else if (transformMode == GLTransformMode.ROTATE_RIGHT) {
            matrix.postTranslate(0, imageSize.height);
            // Shifts by the height before a 270-degree turn, so (0,0) goes to (0,h) and then to
            // (h,0).
            matrix.postRotate(270);
        } else if (transformMode == GLTransformMode.ROTATE_UP_DOWN) {
            matrix.postTranslate(imageSize.width, imageSize.height);
            matrix.postRotate(180);
        } else if (transformMode == GLTransformMode.FLIP_HORIZONTAL) {
            matrix.postTranslate(imageSize.width, 0);
            matrix.postScale(-1, 1);
        } else if (transformMode == GLTransformMode.FLIP_VERTICAL) {
            matrix.postTranslate(0, imageSize.height);
            matrix.postScale(1, -1);
        } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {
            matrix.postTranslate(imageSize.width, 0);
            matrix.postRotate(90);
            // Overwrites the caller's imageSize with width and height swapped, so after these two
            // modes the argument itself has changed; the following translate uses the swapped
            // values.
            imageSize.set(imageSize.height, imageSize.width);
            matrix.postTranslate(imageSize.width, 0);
            matrix.postScale(-1, 1);
        } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {
            matrix.postTranslate(imageSize.width, 0);
            matrix.postRotate(90);
            imageSize.set(imageSize.height, imageSize.width);
            matrix.postTranslate(0, imageSize.height);
            matrix.postScale(1, -1);

        }

        return matrix;

    }

    public static final int[] transformingIndexes(GLTransformMode transformMode, boolean flipY) {

        // Any mode that matches no branch, including null, keeps this identity order.
        int[] indexes = noneIndexes;

        // flipY selects the table set, and the two sets differ only in that ROTATE_RIGHT and
        // ROTATE_LEFT trade tables.
        if (flipY) {
            if (transformMode == GLTransformMode.NONE) {
                indexes = noneIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_RIGHT) {
                indexes = rotateRightIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_UP_DOWN) {
                indexes = rotateUpdownIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_LEFT) {
                indexes = rotateLeftIndexes;
            } else if (transformMode == GLTransformMode.FLIP_VERTICAL) {
                indexes = flipVerticalIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {
                indexes = rotateRightFlipVerticalIndexes;
            } else if (transformMode == GLTransformMode.FLIP_HORIZONTAL) {
                indexes = flipHorizontalIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {
                indexes = rotateRightFlipHorizontalIndexes;
            }

        } else {
            if (transformMode == GLTransformMode.NONE) {
                indexes = noneIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_RIGHT) {
                indexes = rotateLeftIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_UP_DOWN) {
                indexes = rotateUpdownIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_LEFT) {
                indexes = rotateRightIndexes;
            } else if (transformMode == GLTransformMode.FLIP_VERTICAL) {
                indexes = flipVerticalIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {
                indexes = rotateRightFlipVerticalIndexes;
            } else if (transformMode == GLTransformMode.FLIP_HORIZONTAL) {
                indexes = flipHorizontalIndexes;
            } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {
                indexes = rotateRightFlipHorizontalIndexes;
            }
        }
        return indexes;
    }

    public static final AGSizeF textureSizeWithTransformMode(GLTransformMode transformMode, AGSizeF uncropInputSize) {

        // Non-swapping modes return the same object that was passed in, unlike
        // swappedSizeWidthHeight, which always allocates.
        AGSizeF transformInputSize = uncropInputSize;

        if (transformMode == GLTransformMode.ROTATE_RIGHT
                || transformMode == GLTransformMode.ROTATE_LEFT
                || transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL
                || transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

            transformInputSize = new AGSizeF(uncropInputSize.height, uncropInputSize.width);

        }

        return transformInputSize;
    }

}
