/*
 * Decodes image files and asset descriptors into bitmaps with BitmapFactory. getBitmap decodes a
 * whole file, in the default config or as a mutable ARGB_8888 bitmap, and logs and returns null
 * when decoding fails. getThumbnailBitmapFromAFD first reads only the bounds, picks a power-of-two
 * sample size, decodes, and then scales and rotates the result in one matrix pass.
 */
package com.privodex.aimg.engine;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.privodex.lang.Log;

/**
 * Loads bitmaps from files.
 */
public class BitmapLoader {

    private static final String TAG = "BitmapLoader";

    public enum Mode {
        // BitmapFactory's own decode (its default config).
        BITMAP_FACTORY,
        // A mutable ARGB_8888 bitmap, the layout the engine's buffers take.
        NATIVE
    }

    public static Bitmap getBitmap(String filePath, Mode mode) {
        if (filePath == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (mode == Mode.NATIVE) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            Log.e(TAG, "getBitmap failed : " + filePath);
        }
        return bitmap;
    }

    // Decodes the descriptor so that its long side is about limitLength, then turns it by degree.
    public static Bitmap getThumbnailBitmapFromAFD(AssetFileDescriptor afd, int limitLength, int degree) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, bounds);

        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        // Doubles the sample size while the halved long side still reaches the limit, so the
        // decode stays at or above limitLength: a 4000 px long side with limit 1000 gives 2, then
        // 4 (1000 px), and stops because 4000/8 = 500. A limit of 0 or less keeps full size.
        while (limitLength > 0 && longSide / (sampleSize * 2) >= limitLength) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, options);
        if (bitmap == null) return null;

        float scale = 1.f;
        int decodedLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The power-of-two sample rarely lands on the limit, so the rest is scaled here: a 1500 px
        // long side with limit 1000 decodes at sample 1 and gets scale 0.667.
        if (limitLength > 0 && decodedLongSide > limitLength) {
            scale = (float) limitLength / decodedLongSide;
        }
        if (degree % 360 == 0 && scale == 1.f) return bitmap;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return its source unchanged, so the decoded bitmap is recycled only
        // when a new one was made.
        if (result != bitmap) bitmap.recycle();
        return result;
    }

}
