package com.privodex.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import com.privodex.ag.geometry.AGSize;

/**
 * Common base class for EGL surfaces.
 * <p>
 * There can be multiple surfaces associated with a single context.
 */
public class EGLSurfaceBase {

    /**
     * One EGL surface per instance, bound to the engine's display and context.
     */
    protected EGLEngine mEngine;
    protected EGLSurface mSurface;

    /**
     * -1 means the size is not cached and is queried from EGL. Only offscreen surfaces cache it.
     */
    private int mWidth;
    private int mHeight;

    protected EGLSurfaceBase(EGLEngine eglCore) {
        mSurface = EGL14.EGL_NO_SURFACE;
        mWidth = -1;
        mHeight = -1;

        mEngine = eglCore;
    }

    /**
     * Creates a window surface.
     * <p>
     * @param surface May be a Surface, SurfaceView or SurfaceHolder.
     */
    public void createWindowSurface(Object surface) {
        // Only one EGL surface at a time. releaseSurface must run before creating another.
        if (mSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mSurface = mEngine.createWindowSurface(surface);

        // Don't cache width/height here, because the size of the underlying surface can change.
    }

    /**
     * Creates an off-screen surface.
     */
    public void createOffscreenSurface(int width, int height) {
        if (mSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mSurface = mEngine.createOffscreenSurface(width, height);
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns the surface's width, in pixels.
     * <p>
     * If this is called on a window surface, and the underlying surface is in the process
     * of changing size, we may not see the new size right away (e.g. in the "surfaceChanged"
     * callback).  The size should match after the next buffer swap.
     */
    public int getWidth() {
        // Negative for window surfaces and after release, so the size is read live from EGL.
        if (mWidth < 0) {
            return mEngine.querySurface(mSurface, EGL14.EGL_WIDTH);
        } else {
            return mWidth;
        }
    }

    /**
     * Returns the surface's height, in pixels.
     */
    public int getHeight() {
        if (mHeight < 0) {
            return mEngine.querySurface(mSurface, EGL14.EGL_HEIGHT);
        } else {
            return mHeight;
        }
    }

    public AGSize getSize() {
        // For a window surface these are two separate queries, so during a resize they can come
        // from different moments.
        return new AGSize(getWidth(), getHeight());
    }

    public EGLSurface getSurface() {
        return mSurface;
    }

    /**
     * Release the EGL surface.
     */
    public void releaseSurface() {
        // Repeat calls do nothing once the surface is gone.
        if (mSurface != EGL14.EGL_NO_SURFACE) {
            mEngine.releaseSurface(mSurface);
            mSurface = EGL14.EGL_NO_SURFACE;
            // Reset so a later window surface queries its size instead of reusing an old offscreen
            // size.
            mHeight = mWidth = -1;
        }
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        mEngine.makeCurrent(mSurface);
    }

    /**
     * Makes our EGL context and surface current for drawing, using the supplied surface
     * for reading.
     */
    public void makeCurrent(EGLSurfaceBase readSurface) {
        // The read surface comes from the other object but is bound with this object's engine
        // context.
        mEngine.makeCurrent(mSurface, readSurface.mSurface);
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers() {
        return mEngine.swapBuffers(mSurface);
    }

    /**
     * Returns the EGL surface associated with this.
     */
    public EGLSurface getEglSurface() {
        return mSurface;
    }

    /**
     * Sends the presentation time stamp to EGL.  Time is expressed in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        mEngine.setPresentationTime(mSurface, nsecs);
    }
}
