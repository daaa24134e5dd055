package com.privodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bitmaps as JPEG files.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * Writes the bitmap to filePath, replacing the file. With a context the file is also handed to
     * the media scanner, so it shows in the content provider.
     */
    public static void writeJpeg(Bitmap bitmap, int quality, String filePath, Context context) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(filePath)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                throw new IOException("JPEG compress failed: " + filePath);
            }
        }
        if (context != null) {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"image/jpeg"}, null);
        }
    }

    /**
     * Writes the file only, without the media scanner.
     */
    public static void writeJpegUnContent(Bitmap bitmap, int quality, String filePath) throws IOException {
        writeJpeg(bitmap, quality, filePath, null);
    }

    /**
     * Writes the bitmap to a new file in the context's cache folder and returns its path, or null
     * when the bitmap is null or the write fails.
     */
    public static String writeJpegUnException(Bitmap bitmap, int quality, Context context) {
        if (bitmap == null) return null;
        try {
            File file = File.createTempFile("bitmap_", ".jpg", context.getCacheDir());
            writeJpeg(bitmap, quality, file.getAbsolutePath(), null);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
