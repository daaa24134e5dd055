/*
 * Owns one GL worker thread and one EGL engine, and keeps a window surface and an offscreen
 * surface, either of which may be the current draw target. Most surface changes and GL actions are
 * wrapped in runSync, which hands them to the worker thread or runs them inline when already on
 * it. bindOnThread, unbindOnThread and changeWindowSurfaceDirect instead act on the caller's
 * thread. The mode decides which surface getTargetSurface, bind and swapBuffers use.
 * defaultContext lazily creates a single process-wide Window-mode instance.
 */
package com.privodex.gl;

import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

public class GLContext {

    //----------------------------------------------------------------------------------------------
    // MARK: - Singleton
    //----------------------------------------------------------------------------------------------

    private static final String TAG = GLContext.class.getSimpleName();

    private static final Object staticSharedLock = new Object();
    private static GLContext staticSharedContext = null;

    public static GLContext defaultContext() {
        if (staticSharedContext == null) {
            synchronized (staticSharedLock) {
                // This second check runs inside the lock, so a thread that lost the race finds the
                // context already built and doesn't start a second GL thread.
                if (staticSharedContext == null) {
                    staticSharedContext = new GLContext(Mode.Window);
                }
            }
        }
        return staticSharedContext;
    }

    /**
     * Asks the default context whether the caller is that context's GL thread, creating the
     * context and its thread on first use.
     */
    public static boolean runIsDefaultThread() {
        return defaultContext().isGLThread();
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Properties
    //----------------------------------------------------------------------------------------------

    private GLThread mThread;
    private EGLEngine mEngine;
    private Mode mMode;

    /**
     * getRenderingLayout builds this together with mRenderingSurfaceWindow, and neither is reset
     * in this class, so later calls return the same layout.
     */
    private GLLayout mRenderingLayout;
    private EGLSurfaceWindow mRenderingSurfaceWindow;

    /**
     * These are the two candidate draw targets. Apart from changeWindowSurfaceDirect, they are
     * only reassigned inside runnables passed to runSync.
     */
    private EGLSurfaceWindow mWindowSurface;
    private EGLSurfaceOffscreen mOffscreenSurface;

    //----------------------------------------------------------------------------------------------
    // MARK: - Initialize
    //----------------------------------------------------------------------------------------------

    public GLContext(Mode mode) {

        mMode = mode;

        // create thread
        mThread = new GLThread();
        // The thread is started before the engine exists, and the engine is constructed on the
        // calling thread, not on the GL thread.
        mThread.start();

        // create engine
        mEngine = new EGLEngine();
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Thread
    //----------------------------------------------------------------------------------------------

    public boolean isGLThread() {
        return mThread.equalsThread(Thread.currentThread());
    }

    /**
     * From any other thread the runnable is handed to the GL thread with addAsync. On the GL
     * thread itself it runs at once, before this method returns.
     */
    public void runAsync(final Runnable runnable) {
        if (!isGLThread()) {
            mThread.addAsync(runnable);
        }
        else {
            runnable.run();
        }
    }

    /**
     * Uses the same dispatch as runAsync but through addSync. On the GL thread the runnable runs
     * inline, so a nested call made from inside a runnable, such as bind inside
     * getBindingRunnable, executes directly.
     */
    public void runSync(final Runnable runnable) {
        if (!isGLThread()) {
            mThread.addSync(runnable);
        }
        else {
            runnable.run();
        }
    }

    public void runBlockOn(final Runnable runnable, final boolean isAsync) {
        if (isAsync) {
            runAsync(runnable);
        }
        else {
            runSync(runnable);
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Rendering Layout
    //----------------------------------------------------------------------------------------------

    public GLLayout getRenderingLayout() {

        // create rendering layout
        if (mRenderingLayout == null && mRenderingSurfaceWindow == null) {
            // The GLSurface is created at 0 by 0. Its Surface becomes an EGL window surface on
            // this context's engine, and changeWindowSurface installs it as the window target,
            // releasing any window surface set before.
            GLSurface surface = new GLSurface(this, 0, 0);

            // create surface window
            mRenderingSurfaceWindow = createWindowSurface(surface.getSurface());

            // change window surface
            changeWindowSurface(mRenderingSurfaceWindow);

            // create rendering layout
            mRenderingLayout = new GLLayout(surface, mRenderingSurfaceWindow);
        }
        return mRenderingLayout;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Accessor
    //----------------------------------------------------------------------------------------------

    public boolean hasTargetSurface() {
        return getTargetSurface() != null;
    }

    public boolean hasEGLSurface(EGLSurfaceBase surface) {
        // True only when the surface was created with this same engine object; the engines are
        // compared by identity.
        return mEngine == surface.mEngine;
    }

    public EGLEngine getEngine() {
        return mEngine;
    }

    public EGLSurfaceBase getTargetSurface() {
        // The mode picks the surface, with a fallback. In Window mode with no window surface, in
        // Offscreen mode with no offscreen surface, or in Default mode, the window surface wins if
        // present, then the offscreen one, else null. For example, in Offscreen mode with only a
        // window surface set, the window surface is returned.
        if (mMode == Mode.Window && mWindowSurface != null) {
            return mWindowSurface;
        }
        else if (mMode == Mode.Offscreen && mOffscreenSurface != null) {
            return mOffscreenSurface;
        }
        else {
            if (mWindowSurface != null)
                return mWindowSurface;
            else if (mOffscreenSurface != null)
                return mOffscreenSurface;
            else
                return null;
        }
    }

    public Runnable getBindingRunnable(final Runnable runnable) {
        // The wrapper calls bind() before the runnable. When the wrapper runs on the GL thread,
        // bind's runSync executes inline, so the target surface is already current when the
        // runnable starts.
        return new Runnable() {
            @Override
            public void run() {
                bind();
                runnable.run();
            }
        };
    }

    public AGSize getBindingSize() {
        EGLSurfaceBase targetSurface = getTargetSurface();
        if (targetSurface != null) {
            return targetSurface.getSize();
        }
        else {
            // With no target surface the size is reported as 0 by 0, never null.
            return new AGSize(0, 0);
        }
    }

    public AGSizeF getBindingSizeF() {
        return getBindingSize().toFloatSize();
    }

    public void bindingAsync(Runnable runnable) {
        runAsync(getBindingRunnable(runnable));
    }

    public void bindingSync(Runnable runnable) {
        runSync(getBindingRunnable(runnable));
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Mode
    //----------------------------------------------------------------------------------------------

    public enum Mode {
        /**
         * Default has no preferred surface: getTargetSurface tries the window surface first, and
         * swapBuffers swaps nothing in this mode.
         */
        Default,
        Window,
        Offscreen,
    }

    public void changeMode(Mode mode) {
        // Only records the mode. Nothing is rebound until the next bind, bindOnThread or surface
        // change.
        mMode = mode;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Surface
    //----------------------------------------------------------------------------------------------

    public EGLSurfaceWindow createWindowSurface(Surface surface) {
        // Creates a surface on this context's engine without installing it; pass it to
        // changeWindowSurface to make it the target.
        return EGLSurfaceWindow.create(mEngine, surface);
    }

    public EGLSurfaceWindow createWindowSurface(SurfaceHolder surfaceHolder) {
        return EGLSurfaceWindow.create(mEngine, surfaceHolder);
    }

    public EGLSurfaceOffscreen createOffscreenSurface(int width, int height) {
        return new EGLSurfaceOffscreen(mEngine, width, height);
    }

    public void changeWindowSurface(final EGLSurfaceWindow surface) {
        changeWindowSurface(surface, true);
    }

    /**
     * Runs setWindowSurface through runSync. With isRelease false the previous window surface
     * stays alive, and releasing it is left to the caller.
     */
    public void changeWindowSurface(final EGLSurfaceWindow surface, final boolean isRelease) {
        runSync(new Runnable() {
            @Override
            public void run() {
                setWindowSurface(surface, isRelease);
            }
        });
    }

    public EGLSurfaceWindow getWindowSurface() {
        return mWindowSurface;
    }

    public EGLSurfaceOffscreen getOffscreenSurface() {
        return mOffscreenSurface;
    }

    private void setWindowSurface(EGLSurfaceWindow surface) {
        setWindowSurface(surface, true);
    }

    /**
     * If the same surface is passed, nothing is released, but it is still made current, cleared
     * and swapped. Passing null empties the window target and binds nothing.
     */
    private void setWindowSurface(EGLSurfaceWindow surface, boolean isRelease) {
        // set surface if changed
        if (mWindowSurface != surface) {
            // The old surface is released only when it is being replaced and isRelease is set.
            if (mWindowSurface != null && isRelease) {
                mWindowSurface.release();
            }
            mWindowSurface = surface;
        }

        // bind
        if (mWindowSurface != null) {
            // The new surface is made current first so that glClear acts on it; the swap then
            // presents the cleared frame.
            mWindowSurface.makeCurrent();

            // clear and flush
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mWindowSurface.swapBuffers();
        }
    }

    /**
     * Changes the window surface on the caller's thread without runSync. Unlike setWindowSurface,
     * it neither makes the new surface current nor clears it; it only swaps its buffers. Passing
     * the surface already installed does nothing at all.
     */
    public void changeWindowSurfaceDirect(EGLSurfaceWindow surface, boolean isRelease) {
        if (mWindowSurface != surface) {
            if (mWindowSurface != null && isRelease) {
                mWindowSurface.release();
            }

            mWindowSurface = surface;
            if (mWindowSurface != null) {
                mWindowSurface.swapBuffers();
            }
        }
    }

    public void changeOffscreenSurface(final EGLSurfaceOffscreen surface) {
        changeOffscreenSurface(surface, true);
    }

    public void changeOffscreenSurface(final EGLSurfaceOffscreen surface, final boolean isRelease) {
        runSync(new Runnable() {
            @Override
            public void run() {
                setOffscreenSurface(surface, isRelease);
            }
        });
    }

    public void changeOffscreenSurface(final int width, final int height) {
        changeOffscreenSurface(width, height, true);
    }

    public void changeOffscreenSurface(final int width, final int height, final boolean isRelease) {
        runSync(new Runnable() {
            @Override
            public void run() {
                // The new offscreen surface is constructed inside the runnable, on the GL thread,
                // and then installed with the usual release, bind and clear.
                setOffscreenSurface(new EGLSurfaceOffscreen(mEngine, width, height), isRelease);
            }
        });
    }

    private void setOffscreenSurface(EGLSurfaceOffscreen surface, boolean isRelease) {

        // release previous surface
        if (mOffscreenSurface != null && mOffscreenSurface != surface && isRelease) {
            mOffscreenSurface.release();
        }

        // set surface
        mOffscreenSurface = surface;

        // bind
        if (mOffscreenSurface != null) {
            mOffscreenSurface.makeCurrent();

            // clear and flush
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mOffscreenSurface.swapBuffers();
        }
    }

    public void releaseWindowSurface(final EGLSurfaceWindow surface) {

        runSync(new Runnable() {
            @Override
            public void run() {
                // Surfaces of another engine are ignored. A surface of this engine is released
                // even when it isn't the installed one, but the field is cleared only if it is.
                if (surface.mEngine == mEngine) {
                    surface.release();
                    if (mWindowSurface == surface) {
                        mWindowSurface = null;
                    }
                }
            }
        });

    }

    public void releaseWindowSurface(final Surface surface) {
        runSync(new Runnable() {
            @Override
            public void run() {
                // Releases only when the installed window surface wraps the given Surface.
                // Otherwise nothing happens, including when no window surface is set.
                if (mWindowSurface != null && mWindowSurface.equalsSurface(surface)) {
                    mWindowSurface.release();
                    mWindowSurface = null;
                }
            }
        });
    }

    public void releaseWindowSurface(final SurfaceHolder surfaceHolder) {
        runSync(new Runnable() {
            @Override
            public void run() {
                if (mWindowSurface != null && mWindowSurface.equalsSurfaceHolder(surfaceHolder)) {
                    mWindowSurface.release();
                    mWindowSurface = null;
                }
            }
        });
    }

    public void releaseOffscreenSurface(final EGLSurfaceOffscreen surface) {

        runSync(new Runnable() {
            @Override
            public void run() {
                if (surface.mEngine == mEngine) {
                    surface.release();
                    if (mOffscreenSurface == surface) {
                        mOffscreenSurface = null;
                    }
                }
            }
        });

    }

    /**
     * Releases the installed offscreen surface if there is one, and leaves the field null in every
     * case.
     */
    public void releaseOffscreenSurface() {

        runSync(new Runnable() {
            @Override
            public void run() {
                if (mOffscreenSurface != null) {
                    mOffscreenSurface.release();
                }

                mOffscreenSurface = null;
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Action
    //----------------------------------------------------------------------------------------------

    public void bind() {
        runSync(new Runnable() {
            @Override
            public void run() {
                EGLSurfaceBase targetSurface = getTargetSurface();
                // With no target surface, bind does nothing and the previous EGL binding stays.
                if (targetSurface != null) {
                    targetSurface.makeCurrent();
                }
            }
        });
    }

    public void unbind() {
        runSync(new Runnable() {
            @Override
            public void run() {
                // Returns the engine to its default current state on the GL thread; what that
                // state binds is up to EGLEngine.
                mEngine.makeCurrentDefault();
            }
        });
    }

    /**
     * Does the same work as bind, but makes the surface current on the calling thread, without
     * runSync.
     */
    public void bindOnThread() {
        EGLSurfaceBase targetSurface = getTargetSurface();
        if (targetSurface != null) {
            targetSurface.makeCurrent();
        }
    }

    public void unbindOnThread() {
        mEngine.makeCurrentDefault();
    }

    public void finish() {
        runSync(new Runnable() {
            @Override
            public void run() {
                // finish and flush run on the GL thread, where bind makes the surfaces current.
                mEngine.finish();
            }
        });
    }

    public void flush() {
        runSync(new Runnable() {
            @Override
            public void run() {
                mEngine.flush();
            }
        });
    }

    public void swapBuffers() {
        runSync(new Runnable() {
            @Override
            public void run() {
                // Unlike getTargetSurface, there is no fallback here. In Window mode with only an
                // offscreen surface, or in Default mode, nothing is swapped.
                if (mMode == Mode.Window) {
                    if (mWindowSurface != null) {
                        mWindowSurface.swapBuffers();
                    }
                }
                else if (mMode == Mode.Offscreen) {
                    if (mOffscreenSurface != null) {
                        mOffscreenSurface.swapBuffers();
                    }
                }
            }
        });
    }

}
