package com.privodex.gl;

/**
 * EGL pbuffer surface of a fixed size, for a context that draws only into its own buffers.
 */
public class EGLSurfaceOffscreen extends EGLSurfaceBase {
    private static final String TAG = "EGLSurfaceOffscreen";

    public EGLSurfaceOffscreen(EGLEngine engine, int width, int height) {
        super(engine);

        createOffscreenSurface(width, height);
    }

    /**
     * Releases the pbuffer. The object can't be used afterwards.
     */
    public void release() {
        releaseSurface();
    }
}
