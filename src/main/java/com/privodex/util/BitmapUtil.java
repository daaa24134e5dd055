package com.privodex.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps as JPEG files.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Writes the bitmap to filePath, replacing the file. The context is not used.
     */
    public static void writeJpeg(Bitmap bitmap, int quality, String filePath, Context context) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(filePath)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                throw new IOException("JPEG compress failed: " + filePath);
            }
        }
    }

    /**
     * Writes the file only.
     */
    public static void writeJpegUnContent(Bitmap bitmap, int quality, String filePath) throws IOException {
        writeJpeg(bitmap, quality, filePath, null);
    }
}
