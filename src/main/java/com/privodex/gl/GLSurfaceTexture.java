/*
 * A SurfaceTexture subclass that registers itself as its own frame listener and fans each
 * frame-available callback out to three slots, primary, secondary and reserved, in that order. The
 * public setOnFrameAvailableListener overloads only fill the primary slot, so callers never
 * replace the platform registration made in init. Attach and detach are tracked with a flag and
 * the attached texture id, which GLSurface reads to decide whether to reattach. Static counters
 * hand out identifiers and count live instances.
 */
package com.privodex.gl;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

public class GLSurfaceTexture extends SurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {

    public static final int NO_ID = -1;

    private static Handler staticSurfaceHandler;
    private static HandlerThread staticSurfaceHandlerThread;
    private static int staticSurfaceTextureId;
    private static int staticSurfaceTextureCount;

    /**
     * Taken from staticSurfaceTextureId before init increments it, so the first instance gets 0,
     * the next 1.
     */
    private int identifier;
    private OnFrameAvailableListener mPrimaryFrameAvailableListener;
    private OnFrameAvailableListener mSecondaryFrameAvailableListener;
    private OnFrameAvailableListener mReservedFrameAvailableListener;

    protected int attachingTextureId;
    protected boolean attached;

    public GLSurfaceTexture(int texName) {
        super(texName);
        init();
    }

    public GLSurfaceTexture(int texName, boolean singleBufferMode) {
        super(texName, singleBufferMode);
        init();
    }

    public GLSurfaceTexture(boolean singleBufferMode) {
        super(singleBufferMode);
        init();
    }

    protected void init() {

        // 식별자를 생성합니다.
        identifier = staticSurfaceTextureId;

        handlerThreadInitialize();

        attachingTextureId = NO_ID;

        // Goes through super because this class's own override only stores the primary listener.
        super.setOnFrameAvailableListener(this, staticSurfaceHandler);
    }

    /**
     * Unregisters from the platform first so no callback reaches the slots being cleared, then
     * releases the native texture and lowers the live-instance count.
     */
    @Override
    public void release() {
        super.setOnFrameAvailableListener(null);

        mPrimaryFrameAvailableListener = null;
        mSecondaryFrameAvailableListener = null;
        mReservedFrameAvailableListener = null;

        super.release();

        handlerThreadRelease();
    }

    public int getIdentifier() {
        return identifier;
    }

    public int attachingTextureId() {
        return attachingTextureId;
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mPrimaryFrameAvailableListener = listener;
    }

    /**
     * The handler argument is ignored; callbacks keep using the registration made in init.
     */
    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {
        mPrimaryFrameAvailableListener = listener;
    }

    public void setSecondaryOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mSecondaryFrameAvailableListener = listener;
    }

    public void setReservedOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mReservedFrameAvailableListener = listener;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mPrimaryFrameAvailableListener != null) {
            mPrimaryFrameAvailableListener.onFrameAvailable(surfaceTexture);
        }
        if (mSecondaryFrameAvailableListener != null) {
            mSecondaryFrameAvailableListener.onFrameAvailable(surfaceTexture);
        }
        if (mReservedFrameAvailableListener != null) {
            mReservedFrameAvailableListener.onFrameAvailable(surfaceTexture);
        }
    }

    /**
     * Detaches only while attached and resets attachingTextureId to NO_ID; the flag makes a second
     * call a no-op.
     */
    @Override
    public void detachFromGLContext() {
        if (attached) {
            this.attachingTextureId = NO_ID;
            super.detachFromGLContext();
        }
        attached = false;
    }

    /**
     * Skipped while already attached, so moving to a different id needs a detach first, as
     * GLSurface.updateTexture does.
     */
    @Override
    public void attachToGLContext(int textureId) {
        if (!attached) {
            this.attachingTextureId = textureId;
            super.attachToGLContext(textureId);
        }
        attached = true;
    }

    public boolean hasReservedFrameAvailableListener() {
        return mReservedFrameAvailableListener != null;
    }

    private static void handlerThreadInitialize() {

        staticSurfaceTextureId++;

        // 참조 카운트를 1 올립니다.
        staticSurfaceTextureCount++;
    }

    /**
     * When the count of live instances reaches zero, the static handler fields are cleared.
     */
    private static void handlerThreadRelease() {

        // 남은 SurfaceTexture가 없다면 핸들러 쓰레드를 정리합니다.
        staticSurfaceTextureCount--;
        if(staticSurfaceTextureCount == 0) {
            staticSurfaceHandler = null;
            if (staticSurfaceHandlerThread != null) {
                staticSurfaceHandlerThread.interrupt();
            }
            staticSurfaceHandlerThread = null;
        }

    }

}
