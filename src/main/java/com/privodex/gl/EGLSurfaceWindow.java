package com.privodex.gl;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * EGL window surface backed by a Surface or a SurfaceHolder.
 */
public class EGLSurfaceWindow extends EGLSurfaceBase {
    private static final String TAG = "EGLSurfaceWindow";

    /**
     * Hides the base class's mSurface. Here it is the Android Surface, while inherited methods use
     * the EGLSurface.
     */
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Set only by the flagged Surface constructor. Other paths leave it false, so the Surface is
     * never released.
     */
    private boolean mReleaseTarget;
    
    /**
     * Returns null for anything else, including a SurfaceView, although the engine would accept
     * one.
     */
    public static EGLSurfaceWindow create(EGLEngine engine, Object target) {
        if (target instanceof Surface) {
            return new EGLSurfaceWindow(engine, (Surface) target);
        } else if (target instanceof SurfaceHolder) {
            return new EGLSurfaceWindow(engine, (SurfaceHolder) target);
        } else {
            return null;
        }
    }

    public static EGLSurfaceWindow create(EGLEngine engine, Surface surface, boolean isReleaseTarget) {
        return new EGLSurfaceWindow(engine, surface, isReleaseTarget);
    }

    /**
     * Associates an EGL surface with the native window surface.
     * <p>
     * Set releaseTarget to true if you want the Surface to be released when release() is
     * called.  This is convenient, but can interfere with framework classes that expect to
     * manage the Surface themselves (e.g. if you release a SurfaceView's Surface, the
     * surfaceDestroyed() callback won't fire).
     */
    private EGLSurfaceWindow(EGLEngine engine, Surface surface, boolean releaseTarget) {
        super(engine);

        // The EGL surface is created before the target is stored, so if creation throws, nothing
        // is kept.
        createWindowSurface(surface);
        this.mSurface = surface;
        mReleaseTarget = releaseTarget;
    }

    private EGLSurfaceWindow(EGLEngine engine, Surface surface) {
        super(engine);

        createWindowSurface(surface);
        this.mSurface = surface;
    }

    private EGLSurfaceWindow(EGLEngine engine, SurfaceHolder surfaceHolder) {
        super(engine);

        createWindowSurface(surfaceHolder);
        this.mSurfaceHolder = surfaceHolder;
    }

    /**
     * Releases any resources associated with the surface and the surface itself.
     */
    public void release() {
        // The EGL surface is destroyed before the Surface is released, so no EGL surface still
        // points at a released window.
        releaseSurface();
        if (mSurface != null) {
            if (mReleaseTarget) {
                mSurface.release();
            }
            mSurface = null;
        }

        // The holder is only dropped, never released. Its owner manages it.
        if (mSurfaceHolder != null) {
            mSurfaceHolder = null;
        }
    }

    /**
     * Recreate the EGLSurface, using the new EGLEngine.  The caller should have already
     * freed the old EGLSurface with releaseSurface().
     * <p>
     * This is useful when we want to update the EGLSurface associated with a Surface.
     * For example, if we want to share with a different EGLContext, which can only
     * be done by tearing down and recreating the context.  (That's handled by the caller;
     * this just creates a new EGLSurface for the Surface we were handed earlier.)
     * <p>
     * If the previous EGLSurface isn't fully destroyed, e.g. it's still current on a
     * context somewhere, the create call will fail with complaints from the Surface
     * about already being connected.
     */
    public void changeEngine(EGLEngine newEngine) {
        // The base EGLSurface must already be EGL_NO_SURFACE, or createWindowSurface throws. After
        // release() both targets are null, so this throws.
        if (mSurface != null || mSurfaceHolder != null) {
            // The engine is swapped first so the new EGL surface uses the new display and config.
            mEngine = newEngine;
            if (mSurface != null) {
                createWindowSurface(mSurface);
            } else if (mSurfaceHolder != null) {
                createWindowSurface(mSurfaceHolder);
            }
        } else {
            // TODO: implement for SurfaceTexture
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
    }

    public boolean equalsSurface(Surface surface) {
        // Identity comparison, not equals().
        return mSurface == surface;
    }

    public boolean equalsSurfaceHolder(SurfaceHolder surfaceHolder) {
        return mSurfaceHolder == surfaceHolder;
    }
}
