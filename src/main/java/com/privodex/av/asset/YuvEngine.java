/*
 * Java side of a native YUV conversion library, which the static initializer loads. It declares
 * native routines for I420, NV21, NV12 and RGBA conversions, some with scaling or rotation. Two
 * static helpers create one shared YuvEngineContext on first use and pass Image conversions to it.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public class YuvEngine {

    /**
     * Created lazily from the application context of the first Context passed in; later contexts
     * are not used.
     */
    private static YuvEngineContext staticEngineContext;

    static {
        // Loaded when the class is initialized, so the native methods are linked before any of
        // them can be called.
        System.loadLibrary("JBSupport");
        staticEngineContext = null;
    }

    /**
     * Returns the result reported by the shared context's conversion into the given bitmap.
     */
    public static boolean applyImageToBitmap(Context context, Image image, Bitmap bitmap) {
        if (staticEngineContext == null) {
            staticEngineContext = new YuvEngineContext(context.getApplicationContext());
        }
        return staticEngineContext.applyImageToBitmap(image, bitmap);
    }

    public static boolean applyImageToByteArray(Context context, Image image, byte[] dest) {
        if (staticEngineContext == null) {
            staticEngineContext = new YuvEngineContext(context.getApplicationContext());
        }
        return staticEngineContext.applyImageToByteArray(image, dest);
    }

    public static native void yuvI420WithScale1Buffer(byte[] dstY, ByteBuffer buffers, int uv,int width, int height, int index,int rowStrideY, int rowStrideUV, int scale);
    public static native void yuvI420WithScale(byte[] rgba, ByteBuffer yBuffer, int yPixelStride, ByteBuffer uBuffer, ByteBuffer vBuffer, int uvRowStride, int uvPixelStride, int width, int height, int scale, int frameIndex);
    public static native void yuvI420ToRGBAWithScale2(byte[] yBytes, ByteBuffer yBuffer, int yPixelStride, ByteBuffer uBuffer, ByteBuffer vBuffer, int yRowStride, int uvRowStride, int  y, int  u, int  v, int rotationDegree);

    public static native void yuvI420ToNV21(byte[] yuv, byte[] nv21Data, int width, int height);
    public static native void NV12toI420(byte[] dst, byte[] src, int width, int height, int colorFormat);

    public static native void yuvI420ToRGBA(byte[] pixels, ByteBuffer yB, int yj, ByteBuffer uB, int u, ByteBuffer vB, int yRowStride, int uvRowStride, int pixelStride);
    public static native void yuvI420ToNV212(byte[] outputBytes, ByteBuffer yBuffer, int y, ByteBuffer uBuffer, int u, ByteBuffer vBuffer, int yRowStride, int pixelStride, int rowStride);

    public static native void I420ToRGBA(byte[] yuvI420, byte[] target, int width, int height, int stride);
}
