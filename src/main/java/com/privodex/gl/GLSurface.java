/*
 * Owns one external OES texture and a SurfaceTexture/Surface pair that a producer draws into, and
 * hands the newest frame to GL rendering. Construction, reset and destroy run their GL work
 * through the context's bindingSync, while config goes through runSync. The surface counts as
 * valid once Surface.isValid() holds or a first frame arrives through the reserved listener.
 * updateTexture is the per-frame call: it attaches the SurfaceTexture to the texture when needed,
 * latches the frame and writes its transform into the shared matrix array.
 */
package com.privodex.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameterf;

public class GLSurface {

    private static final String TAG = GLSurface.class.getSimpleName();

    /**
     * Only incremented, in the constructor, so it works as a running id source for instances.
     */
    private static int staticTotalCount = 0;
    private GLContext mGLContext;

    public static final int NO_ID = -1;

    private GLSurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;
    private SurfaceTexture.OnFrameAvailableListener mSecondaryFrameAvailableListener;

    private float[] mSurfaceMatrix;
    private AGSize mSize;
    private int mTextureId = NO_ID;
    private int[] mTexturesId;

    /**
     * Set once a valid Surface or a first frame is seen, and read by isValid; it is written from
     * the frame callback as well as from GL-side code.
     */
    private AtomicBoolean refValid;
    /**
     * Guards destroy so that a second call does nothing.
     */
    private AtomicBoolean refDestroyed;

    private boolean mSurfaceTextureSingleBufferMode;

    /**
     * Field initializers run before the constructor body increments staticTotalCount, so the first
     * surface gets id 0, the second 1, and so on; it only appears in the updateTexture log
     * message.
     */
    private int mId = staticTotalCount;
    /**
     * Counts recovery attempts made by updateTexture while the surface is not valid; capped at 10
     * and reset only by the constructor.
     */
    private int validCheckCount;

    public GLSurface(AGSize size) {
        this(GLContext.defaultContext(), size.width, size.height, false);
    }

    public GLSurface(AGSize size, boolean singleBufferMode) {
        this(GLContext.defaultContext(), size.width, size.height, singleBufferMode);
    }

    public GLSurface(GLContext glContext, AGSize size, boolean singleBufferMode) {
        this(glContext, size.width, size.height, singleBufferMode);
    }

    public GLSurface(GLContext glContext, int width, int height) {
        this(glContext, width, height, false);
    }

    /**
     * Generates the texture and builds the SurfaceTexture inside bindingSync so the GL calls run
     * with glContext current; the SurfaceTexture is created without a texture and is first
     * attached to mTextureId by updateTexture.
     */
    public GLSurface(GLContext glContext, int width, int height, boolean singleBufferMode) {


        // Set the id of surface
        staticTotalCount++;

        // Set GL context
        mGLContext = glContext;

        // Generate texture id
        mTexturesId = new int[1];

        mSurfaceMatrix = new float[16];

        refValid = new AtomicBoolean(false);
        refDestroyed = new AtomicBoolean(false);

        mSurfaceTextureSingleBufferMode = singleBufferMode;

        mGLContext.bindingSync(() -> {

            // Generate texture buffer id
            glActiveTexture(GL_TEXTURE0);
            glGenTextures(1, mTexturesId, 0);
            mTextureId = mTexturesId[0];
            glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureId);

            // Set texture attributes
            glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

            // Set Frame listener.
            mFrameAvailableListener = surfaceTexture -> {
                // The first frame marks the surface valid, then the listener removes itself so
                // later frames skip this work.
                refValid.set(true);
                mSurfaceTexture.setReservedOnFrameAvailableListener(null);
            };

            // Initialize surface texture.
            mSurfaceTexture = new GLSurfaceTexture(mSurfaceTextureSingleBufferMode);

            mSurface = new Surface(mSurfaceTexture);
            // A Surface that is already usable makes the surface valid at once; otherwise validity
            // waits for the first frame through the reserved listener.
            if (mSurface.isValid()) {
                refValid.set(true);
            } else {
                mSurfaceTexture.setReservedOnFrameAvailableListener(mFrameAvailableListener);
            }

            // Sets the default buffer size and mSize; this runs nested inside the bindingSync
            // block.
            config(width, height);
            validCheckCount = 0;

        });
    }

    /**
     * Releases in order while the context is bound: detach from GL if attached, release the
     * SurfaceTexture and the Surface, then delete the texture. The default context is used if none
     * is held; afterwards mGLContext is null, so reset and config must not be called after
     * destroy.
     */
    public void destroy() {
        if(!refDestroyed.get()) {
            refDestroyed.set(true);

            if(mGLContext == null) {
                mGLContext = GLContext.defaultContext();
            }

            mGLContext.bindingSync(() -> {
                if(mSurfaceTexture.attachingTextureId() != GLSurfaceTexture.NO_ID) {
                    mSurfaceTexture.detachFromGLContext();
                }

                if(mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }

                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }

                glActiveTexture(GL_TEXTURE0);
                glDeleteTextures(1, mTexturesId, 0);
            });

            mGLContext = null;

            mFrameAvailableListener = null;
        }
    }

    /**
     * Replaces the SurfaceTexture and Surface with new ones of the same size and buffer mode,
     * keeps the texture id, reinstalls the listener given to setOnFrameAvailableListener and
     * attaches straight away; mSize must already be set, which the constructor does through
     * config.
     */
    public void reset() {

        mGLContext.bindingSync(() -> {

            mSurfaceTexture.release();
            mSurface.release();

            mSurfaceTexture = new GLSurfaceTexture(mSurfaceTextureSingleBufferMode);
            mSurfaceTexture.setDefaultBufferSize(mSize.width, mSize.height);
            if (mSecondaryFrameAvailableListener != null) {
                mSurfaceTexture.setSecondaryOnFrameAvailableListener(mSecondaryFrameAvailableListener);
            }
            mSurfaceTexture.attachToGLContext(mTextureId);
            mSurface = new Surface(mSurfaceTexture);
            if (mSurface.isValid()) {
                refValid.set(true);
            } else {
                mSurfaceTexture.setReservedOnFrameAvailableListener(mFrameAvailableListener);
            }

        });
    }

    public void config(AGSize size) {
        config(size.width, size.height);
    }

    /**
     * Only the producer's buffer size and mSize change; the texture and Surface stay. Example:
     * config(1920, 1080) makes default buffers 1920x1080 and getSize() return that size.
     */
    public void config(int width, int height) {

        mGLContext.runSync(() -> {
            mSurfaceTexture.setDefaultBufferSize(width, height);

            mSize = new AGSize(width, height);
        });
    }

    public boolean isDestroyed() {
        return refDestroyed.get();
    }

    /**
     * All three must hold: a Surface exists, Android still reports it valid, and a valid Surface
     * or a frame was seen.
     */
    public boolean isValid() {
        return mSurface != null && mSurface.isValid() && refValid.get();
    }

    public GLContext getGLContext() {
        return mGLContext;
    }

    public AGSize getSize() {
        return mSize;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Returns the internal array itself; updateTexture overwrites it in place with each frame's
     * transform.
     */
    public float[] getSurfaceMatrix() {
        return mSurfaceMatrix;
    }

    /**
     * Also kept in a field so reset can put the same listener on the replacement SurfaceTexture.
     */
    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        mSecondaryFrameAvailableListener = listener;
        mSurfaceTexture.setSecondaryOnFrameAvailableListener(listener);
    }

    /**
     * Needs the surface's GL context current on the calling thread. Returns the texture id after
     * latching the newest frame, or NO_ID while the surface is not valid.
     */
    public int updateTexture() {

        if(isValid()) {
            // Reattaches when the SurfaceTexture is detached (attachingTextureId is NO_ID) or
            // bound to another id; GLSurfaceTexture turns an attach while attached into a no-op,
            // hence the detach first.
            if(mSurfaceTexture.attachingTextureId() != mTextureId) {
                mSurfaceTexture.detachFromGLContext();
                mSurfaceTexture.attachToGLContext(mTextureId);
            }

            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);
            return mTextureId;

        } else {

            Log.logInfo("CODEC CONFIG UPDATE TEXTURE IS VALID ERROR! #" + mId);

            // Recovery for a Surface that is usable but has delivered no frame yet: for up to 10
            // calls the reserved listener is re-armed so the next frame marks the surface valid,
            // and any pending frame is attached and latched; after the tenth try each call only
            // logs.
            if (mSurface != null && mSurface.isValid() && !refValid.get()) {
                if (validCheckCount < 10) {
                    if (!mSurfaceTexture.hasReservedFrameAvailableListener()) {
                        mSurfaceTexture.setReservedOnFrameAvailableListener(mFrameAvailableListener);
                    }

                    if (mSurfaceTexture.attachingTextureId() != mTextureId) {
                        mSurfaceTexture.detachFromGLContext();
                        mSurfaceTexture.attachToGLContext(mTextureId);
                    }

                    mSurfaceTexture.updateTexImage();
                    mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);
                    validCheckCount++;
                }
            }

            return NO_ID;
        }
    }

}
