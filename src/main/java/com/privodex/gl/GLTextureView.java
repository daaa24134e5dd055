/*
 * A TextureView that stands between the platform and one client SurfaceTextureListener,
 * remembering availability and size so that a listener set late still receives
 * onSurfaceTextureAvailable. It also lets one SurfaceTexture be forced onto the view and puts it
 * back when the view leaves its window, while the public setSurfaceTexture does nothing.
 */
package com.privodex.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    protected GLContext mGLContext;

    /**
     * Mirrors the availability callbacks; used to replay availability to a listener set later.
     */
    protected boolean mAvailable;

    protected int mSurfaceWidth;
    protected int mSurfaceHeight;

    protected SurfaceTexture mSurfaceTextureForced;

    protected TextureView.SurfaceTextureListener mSurfaceTextureListener;

    protected OnAttachStateChangeListener mOnAttachStateChangeListener;
    protected boolean mAttached;

    public GLTextureView(Context context, GLContext glContext) {
        super(context);

        // Registers through super because this class's own setSurfaceTextureListener stores the
        // client listener instead.
        super.setSurfaceTextureListener(this);

        mGLContext = glContext;

        mAvailable = isAvailable();

        mOnAttachStateChangeListener = new OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View view) {
            }

            // If a forced texture exists and the view now holds a different one, the forced
            // texture is put back.
            @Override
            public void onViewDetachedFromWindow(View view) {
                if(mSurfaceTextureForced != null) {
                    if(getSurfaceTexture() != mSurfaceTextureForced) {
                        superSetSurfaceTexture(mSurfaceTextureForced);
                    }
                }
            }
        };
        addOnAttachStateChangeListener(mOnAttachStateChangeListener);
    }

    /**
     * Stored first so later detach events can reapply the same texture.
     */
    public void changeSurfaceTextureForced(SurfaceTexture surfaceTextureForced) {
        mSurfaceTextureForced = surfaceTextureForced;
        superSetSurfaceTexture(mSurfaceTextureForced);
    }

    protected void superSetSurfaceTexture(SurfaceTexture surfaceTexture) {
        super.setSurfaceTexture(mSurfaceTextureForced);
    }

    @Override
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener surfaceTextureListener) {

        mSurfaceTextureListener = surfaceTextureListener;

        // Replays with the stored size; e.g. if the surface became available at 1080x1920 before
        // this call, the new listener gets 1080x1920 at once.
        if(mAvailable) {
            // Force onSurfaceTextureAvailable() to be called if available flag is true.
            mSurfaceTextureListener.onSurfaceTextureAvailable(getSurfaceTexture(), mSurfaceWidth, mSurfaceHeight);
        }
    }

    /**
     * TextureView.SurfaceTextureListener.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        mAvailable = true;

        mSurfaceWidth = width;
        mSurfaceHeight = height;

        // Execute listener if set.
        if(mSurfaceTextureListener != null) {
            mSurfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    /**
     * TextureView.SurfaceTextureListener.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        mSurfaceWidth = width;
        mSurfaceHeight = height;

        // A size change while not marked available is treated as the surface becoming available,
        // so the client is told onSurfaceTextureAvailable before any size change.
        if(!mAvailable) {

            mAvailable = true;

            // Execute listener if set.
            if(mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
            }

        } else {

            // Execute listener if set.
            if(mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
            }

        }
    }

    /**
     * TextureView.SurfaceTextureListener.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        // Execute listener if set.
        if(mSurfaceTextureListener != null) {
            mSurfaceTextureListener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }

    /**
     * TextureView.SurfaceTextureListener.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        mAvailable = false;

        // Execute listener if set.
        if(mSurfaceTextureListener != null) {
            return mSurfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture);
        }

        // With no client listener, returning true lets TextureView release the SurfaceTexture
        // itself.
        return true;
    }

    // Ignored; the surface texture is only set through changeSurfaceTextureForced().
    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
    }
}
