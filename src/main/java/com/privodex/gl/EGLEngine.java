package com.privodex.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privodex.lang.Log;

/**
 * Core EGL state (display, context, config).
 *
 * 기본적으로 EGL 14 를 사용하나, 인스턴스 생성에 따라 2 버젼으로 사용 가능.
 *
 * <p>
 * The EGLContext must only be attached to one thread at a time. This class is not thread-safe.
 */
public class EGLEngine {
    private static final String TAG = "EGLEngine";

    // EGL EGL_CONTEXT_CLIENT_VERSION 이 3 인 RECORED 구성에 대한 default 설정값.
    private static final int DEFAULT_RECORDER_CONFIG_RED_SIZE = 8;
    private static final int DEFAULT_RECORDER_CONFIG_GREEN_SIZE = 8;
    private static final int DEFAULT_RECORDER_CONFIG_BLUE_SIZE = 8;

    // EGL Display, Application 하나당 1개의 EGL 객체가 존재한다.
    private EGLDisplay mDisplay;

    // Graphics Thread 에서 생성된 EGL Context
    private EGLContext mContext;
    private EGLConfig mConfig;
    // EGL version.
    private int mVersion;

    /**
     * Prepares the EGL context.  Creates a display and an EGL context without sharing.
     */
    public EGLEngine() {
        this(null);
    }

    /**
     * Creates an EGL context.
     *
     * @param sharedContext The context to share, or null if sharing is not desired.
     * @throws RuntimeException if EGL is already in use
     */
    public EGLEngine(EGLContext sharedContext) {
        // Start from the sentinels. initContext relies on mContext still being EGL_NO_CONTEXT to
        // decide whether to fall back to GLES2.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mConfig = null;
        mVersion = -1;

        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }

        // EGL expects EGL_NO_CONTEXT, not null, when the context is not shared.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }

        // The display must be initialized first, because choosing a config and creating a context
        // both use mDisplay.
        initDisplay();                      // Display 설정
        initContext(sharedContext);         // Context 설정
    }

    // 기본 재생, 녹화 Config
    private EGLConfig defaultConfig(int openGLVersion) {
        // For version 3 a config must support both ES3 and ES2 rendering. Both bits are required
        // in the mask.
        int renderType = openGLVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR | EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES2_BIT;
        // Key/value pairs ended by EGL_NONE. The EGL_NONE,0 pair ends the list early and leaves
        // index length-3 (10 of 13) free for a recordable attribute.
        int attribList[] = {
                EGL14.EGL_RED_SIZE, DEFAULT_RECORDER_CONFIG_RED_SIZE,
                EGL14.EGL_GREEN_SIZE, DEFAULT_RECORDER_CONFIG_GREEN_SIZE,
                EGL14.EGL_BLUE_SIZE, DEFAULT_RECORDER_CONFIG_BLUE_SIZE,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderType,
                EGL14.EGL_NONE, 0,      // placeholder for recordable [@-3]
                EGL14.EGL_NONE
        };

        // Only one config is requested, so the first match in EGL's sort order is used.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            Log.w(TAG, "unable to find RGB8888 / " + openGLVersion + " EGLConfig");
            // Null lets initContext fall back to a lower GLES version.
            return null;
        }
        return configs[0];
    }

    /**
     * Discards all resources held by this class, notably the EGL context.
     */
    public void release() {
        // Skipped once released, so repeated release() calls and finalize do nothing more.
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // Android is unusual in that it uses a reference-counted EGLDisplay.  So for
            // every eglInitialize() we need an eglTerminate().
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            // The context is unbound first, so it is destroyed now rather than deferred while
            // still current.
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }

        // Reset to the sentinels so later release() or finalize skip the teardown.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mConfig = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mDisplay != EGL14.EGL_NO_DISPLAY) {
                // We're limited here -- finalizers don't run on the thread that holds
                // the EGL state, so if a surface or context is still current on another
                // thread we can't fully release it here.  Exceptions thrown from here
                // are quietly discarded.  Complain in the log file.
                Log.w(TAG, "WARNING: EglCore was not explicitly released -- state may be leaked");
                release();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Releases the EGL surface.
     */
    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(mDisplay, eglSurface);
    }

    /**
     * Creates an EGL surface associated with a Surface.
     * <p>
     * If this is destined for MediaCodec, the EGLConfig should have the "recordable" attribute.
     */
    public EGLSurface createWindowSurface(Object surface) {
        // Same set of window types that EGL14.eglCreateWindowSurface accepts.
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceView) && !(surface instanceof SurfaceHolder)) {
            throw new RuntimeException("invalid surface: " + surface);
        }

        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        // Uses the config picked in initContext, so the surface matches the context.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, surfaceAttribs, 0);
        // The error check runs before the null check, so a failure reports the EGL error code.
        checkError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public EGLSurface createWindowSurface(GLSurface glSurface) {
        return createWindowSurface(glSurface.getSurface());
    }

    /**
     * Creates an EGL surface associated with an offscreen buffer.
     */
    public EGLSurface createOffscreenSurface(int width, int height) {
        // Pbuffer size is fixed when it is created, e.g. 1280 and 720 give a 1280x720 pixel
        // surface.
        int[] surfaceAttribs = {
                EGL14.EGL_WIDTH, width,
                EGL14.EGL_HEIGHT, height,
                EGL14.EGL_NONE
        };
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, surfaceAttribs, 0);
        checkError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    /**
     * Makes our EGL context current, using the supplied surface for both "draw" and "read".
     */
    public void makeCurrent(EGLSurface eglSurface) {
        makeCurrent(eglSurface, eglSurface);
    }

    /**
     * Makes our EGL context current, using the supplied "draw" and "read" surfaces.
     */
    public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {
        // Only logged. The call below still runs and throws if it fails.
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            // called makeCurrent() before create?
            Log.d(TAG, "NOTE: makeCurrent w/o display");
        }
        if (!EGL14.eglMakeCurrent(mDisplay, drawSurface, readSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent(draw,read) failed");
        }
    }

    /**
     * 기본 surface 설정해줌. DEFAULT SURFACE 가 필요 없는 기능을 위해서 INIT 작업 등에 사용.
     */
    public void makeCurrentDefault() {
        // Passes EGL_NO_CONTEXT, so this thread is left with no current context or surface.
        if (!EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Queries a string value.
     */
    public String queryString(int what) {
        return EGL14.eglQueryString(mDisplay, what);
    }

    /**
     * Queries an integer value for the specified surface.
     */
    public int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        // The result is not checked; on failure EGL leaves value[0] as 0.
        EGL14.eglQuerySurface(mDisplay, eglSurface, what, value, 0);
        return value[0];
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(mDisplay, eglSurface);
    }

    /**
     * Sends the presentation time stamp to EGL.
     *
     * @param nsecs Timestamp, in nanoseconds.
     */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mDisplay, eglSurface, nsecs);
    }

    public void finish() {
        // Needs this context current on the calling thread. With mVersion -1 nothing runs.
        if (mVersion == 2) {
            GLES20.glFinish();
        } else if (mVersion == 3) {
            GLES30.glFinish();
        }
    }

    public void flush() {
        if (mVersion == 2) {
            GLES20.glFlush();
        } else if (mVersion == 3) {
            GLES30.glFlush();
        }
    }

    /**
     * Returns true if our context and the specified surface are current.
     */
    public boolean isCurrent(EGLSurface eglSurface) {
        // Checks only the draw surface, not the read surface.
        return mContext.equals(EGL14.eglGetCurrentContext()) && eglSurface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW));
    }

    /**
     * Returns the GLES version of the created context (2 or 3), or -1 if none.
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * Checks for EGL errors. Throws an exception if an error has been raised.
     */
    private void checkError(String msg) {
        int error;
        // eglGetError also resets the error, so each check reports only what happened since the
        // last one.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    // init
    // 기본 Display 생성.
    protected void initDisplay() {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // Major and minor versions are written to version[0] and version[1].
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            mDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
    }

    protected void initContext(EGLContext sharedContext) {
        // Try to get a GLES3 context, if we've got the right version.
        // 재생 세팅 설정.
        EGLConfig config = defaultConfig(3);
        // Tries ES3 first. With no ES3 config this step is skipped and the ES2 path runs.
        if (config != null) {
            int[] attribList = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                    EGL14.EGL_NONE
            };
            EGLContext context = EGL14.eglCreateContext(mDisplay, config, sharedContext, attribList, 0);

            // Success is judged by eglGetError. On failure mContext stays EGL_NO_CONTEXT and the
            // ES2 path below runs.
            if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                mConfig = config;
                mContext = context;
                mVersion = 3;
            }
        }

        // Reached when ES3 had no config or context creation failed.
        if (mContext == EGL14.EGL_NO_CONTEXT) {
            config = defaultConfig(2);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            int[] attribList = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            EGLContext context = EGL14.eglCreateContext(mDisplay, config, sharedContext, attribList, 0);

            mConfig = config;
            mContext = context;
            // mVersion also decides whether finish and flush use GLES20 or GLES30.
            mVersion = 2;
        }
    }
}
