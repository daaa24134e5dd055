package com.privodex.aimg.engine;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap operations done in Java (android.graphics), without the native engine.
 */
public class BitmapJavaEngine {

    // Turns the bitmap by degree, then flips it; recycleSource recycles the source when a new
    // bitmap was made.
    public static Bitmap createRotatedBitmap(Bitmap source, int degree, boolean flipHorizontal, boolean flipVertical, boolean recycleSource) {
        if (degree % 360 == 0 && !flipHorizontal && !flipVertical) return source;

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycleSource && result != source) source.recycle();
        return result;
    }

}
