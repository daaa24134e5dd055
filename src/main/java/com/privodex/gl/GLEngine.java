/*
 * Static helpers that hand image data to native code from the JBGLEngine library. Each public
 * method reads width, height and a native handle from its argument (a bitmap index or a memory
 * address) and passes them to a private native method.
 */
package com.privodex.gl;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.Image;

public class GLEngine {

    //----------------------------------------------------------------------------------------------
    // MARK: - Static
    //----------------------------------------------------------------------------------------------

    private static final String TAG = GLEngine.class.getSimpleName();

    static {
        // Runs once, when the class is loaded. If the library can't be found, loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("JBGLEngine");
    }

    /**
     * Starts false; isSupport only reports it.
     */
    private static boolean supportEngine = false;

    public static boolean isSupport() {
        return supportEngine;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Implements
    //----------------------------------------------------------------------------------------------

    public static void glTexImage2DBitmapInfo(BitmapInfo bitmapInfo) {
        glTexImage2DBitmapIndex(bitmapInfo.getWidth(), bitmapInfo.getHeight(), bitmapInfo.getBitmapIndex());
    }

    public static void glTexImage2DImage(Image image) {
        glTexImage2DImageAddress(image.getWidth(), image.getHeight(), image.getAddress());
    }

    // Private

    private native static void glTexImage2DBitmapIndex(int width, int height, long index);
    private native static void glTexImage2DImageAddress(int width, int height, long address);

}
