/*
 * Reads the three planes of a YUV_420_888 image through their row and pixel strides and writes
 * four bytes per pixel: R, G, B and opaque alpha. applyImageToBitmap converts the overlap of the
 * image and the bitmap, then packs those bytes into ARGB ints for setPixels. applyImageToByteArray
 * fills the caller's array with the whole image. Each call allocates its own buffers, and no state
 * is kept between calls.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Converts a YUV_420_888 Image to RGBA (BT.601, video range): into an ARGB_8888 Bitmap or into a
 * byte array of width * height * 4.
 */
public class YuvEngineContext {

    public YuvEngineContext(Context context) {
    }

    /**
     * Returns false without touching the bitmap when either argument is null, when the bitmap is
     * not ARGB_8888, or when the image has fewer than three planes.
     */
    public boolean applyImageToBitmap(Image image, Bitmap bitmap) {
        if (image == null || bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return false;
        }
        // Only the top-left overlap is converted. A 1920x1080 image into a 1280x720 bitmap fills
        // the bitmap with the image's top-left 1280x720.
        int width = Math.min(image.getWidth(), bitmap.getWidth());
        int height = Math.min(image.getHeight(), bitmap.getHeight());
        byte[] rgba = new byte[width * height * 4];
        if (!convert(image, rgba, width, height)) {
            return false;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Bytes are masked with 0xff because Java bytes are signed. The alpha byte from the
            // array is not read; every pixel is made opaque.
            pixels[i] = (0xff << 24) | ((rgba[i * 4] & 0xff) << 16) | ((rgba[i * 4 + 1] & 0xff) << 8) | (rgba[i * 4 + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    public boolean applyImageToByteArray(Image image, byte[] dest) {
        // The array must hold at least width * height * 4 bytes, for example 8,294,400 for
        // 1920x1080.
        if (image == null || dest == null || dest.length < image.getWidth() * image.getHeight() * 4) {
            return false;
        }
        return convert(image, dest, image.getWidth(), image.getHeight());
    }

    private boolean convert(Image image, byte[] rgba, int width, int height) {
        Image.Plane[] planes = image.getPlanes();
        if (planes == null || planes.length < 3) {
            return false;
        }
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yValue = (yBuffer.get(y * yRowStride + x * yPixelStride) & 0xff) - 16;
                // Chroma is subsampled by two in both directions, so each 2x2 block of pixels
                // shares one U and one V sample. Both are read at the same offset, using plane 1's
                // strides for both chroma planes.
                int uvIndex = (y / 2) * uvRowStride + (x / 2) * uvPixelStride;
                int u = (uBuffer.get(uvIndex) & 0xff) - 128;
                int v = (vBuffer.get(uvIndex) & 0xff) - 128;

                // Fixed point with a scale of 1024, where 1192 is about 1.164. Y 235 with neutral
                // chroma gives c = 261048, which shifts to 254. Y 16 gives black, and Y below 16
                // is clamped to 0 before scaling.
                int c = 1192 * Math.max(yValue, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);

                int index = (y * width + x) * 4;
                rgba[index] = (byte) r;
                rgba[index + 1] = (byte) g;
                rgba[index + 2] = (byte) b;
                rgba[index + 3] = (byte) 0xff;
            }
        }
        return true;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
