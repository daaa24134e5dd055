/*
 * Decodes a file into a mutable ARGB_8888 bitmap, copies its pixels into a direct ByteBuffer in
 * native byte order and recycles the bitmap, so only the buffer remains. getAddress reads the
 * buffer's native address by reflection, and release drops the buffer so the address then reads as
 * 0.
 */
package com.privodex.aimg.engine;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An image held as RGBA pixels in native (direct) memory, which GLEngine uploads by address.
 * Call release() once the pixels are uploaded.
 */
public class Image {

    private int mWidth;
    private int mHeight;
    private ByteBuffer mPixels;

    public Image(String path) {
        Bitmap bitmap = BitmapLoader.getBitmap(path, BitmapLoader.Mode.NATIVE);
        if (bitmap == null) {
            throw new IllegalArgumentException("Image can't be decoded : " + path);
        }
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        // Four bytes per ARGB_8888 pixel: a 100x50 image takes 20000 bytes.
        mPixels = ByteBuffer.allocateDirect(mWidth * mHeight * 4).order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(mPixels);
        // The copy leaves the position at the end; rewinding lets readers start at the first
        // pixel.
        mPixels.rewind();
        bitmap.recycle();
    }

    public int getWidth() { return mWidth; }

    public int getHeight() { return mHeight; }

    public AGSize getSize() { return new AGSize(mWidth, mHeight); }

    public ByteBuffer getPixels() { return mPixels; }

    // Address of the pixel memory; 0 once released.
    public long getAddress() {
        if (mPixels == null) return 0;
        try {
            Field field = Buffer.class.getDeclaredField("address");
            field.setAccessible(true);
            return field.getLong(mPixels);
        } catch (Exception e) {
            throw new IllegalStateException("Image address unavailable", e);
        }
    }

    public void release() {
        mPixels = null;
    }

}
