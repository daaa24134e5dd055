/*
 * Shows GL output in a TextureView by wrapping its SurfaceTexture in a Surface and an EGL window
 * surface on a GLContext. It draws through two renderers: one for ordinary 2D textures and one for
 * OES external textures. When the surface appears, the view releases any old state, builds the
 * window, points the context at it, creates both renderers, reapplies the stored modes and then
 * notifies the listener. Each draw call runs through the context's bindingSync, picks a renderer
 * by the OES flag and swaps buffers. performCache can cover the view with a bitmap snapshot for a
 * set time.
 */
package com.privodex.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.render.GLRenderBufferAdditional;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.util.UIUtil;

public class GLView extends TextureView implements TextureView.SurfaceTextureListener {

    private final static String TAG = "GLView";

    /**
     * Prefixes each message with this instance's creation index, so log lines from several views
     * can be told apart.
     */
    private static void log(GLView view, String message) {
        Log.logInfo("GLVIEW " + view.mIndex + " : " + message);
    }

    /**
     * Shared across all instances and bumped once per construction, so the first view gets index
     * 0, the next 1, and so on.
     */
    private static int staticTotalIndex = 0;
    private int mIndex;

    /**
     * Both renderers are created together in onSurfaceTextureAvailable; the second one is built
     * with OES input enabled.
     */
    private GLRenderBufferAdditional mRender, mRenderOes;

    private GLFillMode mFillMode;
    private GLTransformMode mTransformMode;

    /**
     * Unit rectangle (0,0,1,1), added to every option map as "normalized_frame" before drawing.
     */
    private AGRectF mNormalizedFrame;
    protected GLContext mGLContext;

    protected Surface mSurface;
    protected EGLSurfaceWindow mWindow;
    protected SurfaceTexture mSurfaceTexture;

    public interface RenderSurfaceListener {
        void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow window, Surface surface, int width, int height);
        void onRenderSurfaceDestroyed(GLContext context, EGLSurfaceWindow window, Surface surface);
        void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow window, Surface surface, int width, int height);

        /**
         * isSizeChanging is true only for the first update after onSurfaceTextureSizeChanged.
         */
        void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow window, Surface surface, boolean isSizeChanging);
    }

    // destroy
    private GLBuffer mDestroyingPoolBuffer;

    private RenderSurfaceListener mRenderSurfaceListener;

    public void setRenderSurfaceListener(RenderSurfaceListener listener) {
        this.mRenderSurfaceListener = listener;
    }

    // Constructor

    public GLView(Context context) {
        super(context);
        initGLContext(GLContext.defaultContext());
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGLContext(GLContext.defaultContext());
    }

    public GLView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGLContext(GLContext.defaultContext());
    }

    public GLView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initGLContext(GLContext.defaultContext());
    }

    public GLView(Context context, GLContext glContext) {
        super(context);
        initGLContext(glContext);
    }

    /**
     * mCachingIndex counts performCache requests and mCachedIndex counts timers that have expired;
     * the overlay is removed only when the two are equal.
     */
    protected boolean mCachingEnabled;
    protected int mCachingIndex;
    protected int mCachedIndex;

    protected ImageView mCachingView;

    /**
     * Shared by every constructor; the index counter is advanced here, so each construction path
     * consumes exactly one index.
     */
    private void initGLContext(GLContext glContext) {

        mCachingEnabled = defaultCachingEnabled();
        mIndex = staticTotalIndex;

        staticTotalIndex += 1;

        setOpaque(true);

        setSurfaceTextureListener(this);

        mGLContext = glContext;

        mNormalizedFrame = new AGRectF(0, 0, 1.0F, 1.0F);

        mTransformMode = GLTransformMode.NONE;
        mFillMode = GLFillMode.FILL;

        // If the texture already exists when the listener is attached, the setup runs directly
        // here rather than waiting for an available callback.
        if (isAvailable()) {
            this.onSurfaceTextureAvailable(getSurfaceTexture(), getWidth(), getHeight());
        }
    }

    /**
     * Before a surface exists, the mode is only stored here; onSurfaceTextureAvailable pushes it
     * into the new renderers later.
     */
    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
        setRenderTransformMode(mTransformMode);
    }

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
        setRenderFillMode(mFillMode);
    }

    public GLFillMode getFillMode() {
        return mFillMode;
    }

    public GLContext getGLContext() {
        return mGLContext;
    }

    private void setRenderTransformMode(GLTransformMode transformMode) {
        if (mRender != null) mRender.setTransformMode(transformMode);
        if (mRenderOes != null) mRenderOes.setTransformMode(transformMode);
    }
    
    private void setRenderFillMode(GLFillMode fillMode) {
        if (mRender != null) mRender.setFillMode(fillMode);
        if (mRenderOes != null) mRenderOes.setFillMode(fillMode);
    }

    /**
     * Always takes the non-OES path, using the buffer's own texture id and size.
     */
    public void processBuffer(GLBuffer buffer) {
        processTextureId(buffer.getTextureId(), buffer.getSize(), false);
    }

    /**
     * Without a size, a 1x1 placeholder size is used.
     */
    public void processTextureId(int textureId, boolean oesEnabled) {
        processTextureId(textureId, new AGSize(1, 1), oesEnabled);
    }

    public void processTextureId(int textureId, AGSize size, boolean oesEnabled) {
        OptionMap optionMap = getOptionMap(textureId, size);
        processOptionMap(optionMap, oesEnabled);
    }

    /**
     * Produces the keys "id" and "size" that the renderers read; the overload below also adds
     * "matrix".
     */
    public static OptionMap getOptionMap(int textureId, AGSize textureSize) {
        OptionMap optionMap = new OptionMap();

        optionMap.put("id", textureId);
        optionMap.put("size", textureSize);

        return optionMap;
    }

    public static OptionMap getOptionMap(int textureId, AGSize textureSize, float[] textureMatrix) {
        OptionMap optionMap = new OptionMap();

        optionMap.put("id", textureId);
        optionMap.put("size", textureSize);
        optionMap.put("matrix", textureMatrix);

        return optionMap;
    }

    /**
     * The caller's map is modified, because "normalized_frame" is put into it. Nothing is drawn
     * unless both renderers exist, for example before the surface is available. glFinish still
     * runs in every case and blocks until the queued GL work completes.
     */
    public void processOptionMap(OptionMap optionMap, boolean oesEnabled) {
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                if (mRenderOes != null && mRender != null) {
                    optionMap.put("normalized_frame", mNormalizedFrame);
                    if (oesEnabled) {
                        mRenderOes.processInputOptionMap(optionMap, null);
                        mRenderOes.getGLContext().swapBuffers();
                    } else {
                        mRender.processInputOptionMap(optionMap, null);
                        mRender.getGLContext().swapBuffers();
                    }
                }
                GLES20.glFinish();
            }
        });
    }

    /**
     * The EGL window is released through the context before the Surface it wraps. The
     * SurfaceTexture is only dropped here; onSurfaceTextureDestroyed returns true, which lets
     * TextureView release it. mRenderOes is kept, but mRender becomes null, so processOptionMap
     * draws nothing until the surface is rebuilt.
     */
    private void releaseSurface() {
        if (mWindow != null) {
            mGLContext.releaseWindowSurface(mWindow);
            mWindow = null;
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mSurfaceTexture != null) {
            // TODO: check the releasing method out
            mSurfaceTexture = null;
        }

        if (mRender != null) {
            mRender = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // force release current surface
        releaseSurface();

        // temporary bind to window supported context
        mGLContext.bind();

        // generate surface texture, surface and its window
        mSurfaceTexture = surface;
        // The Surface wraps the view's SurfaceTexture so EGL can render into it. The window
        // created from it becomes the context's target on the next call.
        mSurface = new Surface(mSurfaceTexture);
        mWindow = mGLContext.createWindowSurface(mSurface);

        // switch bind to window suppoted context
        mGLContext.changeWindowSurface(mWindow);

        // Fresh renderers are made for each new surface. The boolean selects OES external-texture
        // input.
        mRender = new GLRenderBufferAdditional(mGLContext, false);
        mRenderOes = new GLRenderBufferAdditional(mGLContext, true);

        // set transform for aspect fit
        setRenderTransformMode(mTransformMode);

        // set fill mode
        setRenderFillMode(mFillMode);

        // Called last, so the listener sees a window and renderers that are ready to draw.
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceAvailable(mGLContext, mWindow, mSurface, width, height);
        }
    }

    protected boolean mSizeChanging;

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Cleared in onSurfaceTextureUpdated after the listener has been given the flag.
        mSizeChanging = true;

        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceSizeChanged(mGLContext, mWindow, mSurface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The listener is notified before the release, while the window and the Surface are still
        // valid.
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceDestroyed(mGLContext, mWindow, mSurface);
        }

        releaseSurface();

        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (mRenderSurfaceListener != null) {
            mRenderSurfaceListener.onRenderSurfaceUpdated(mGLContext, mWindow, mSurface, mSizeChanging);
        }

        mSizeChanging = false;
    }

    /**
     * Makes this view's window the context's target again, for when the same context has been
     * pointed at another window.
     */
    public void changeWindowSurface() {
        mGLContext.changeWindowSurface(mWindow);
    }

    public Surface getSurface() {
        return mSurface;
    }

    public EGLSurfaceWindow getWindowSurface() {
        return mWindow;
    }

    public void performCache(float duration) {
        // Removes any overlay left by an earlier call before a new one is built.
        UIUtil.removeFromParent(mCachingView);

        final ViewGroup parentView = UIUtil.getParentViewGroup(this);
        if (parentView != null) {

            // keep size
            int cachingViewWidth = getWidth();
            int cachingViewHeight = getHeight();

            // The overlay is centred in the parent's measured size. For example, a 1080x1080 view
            // in a 1080x1920 parent gets x = 0 and y = (1920 - 1080) / 2 = 420.
            float parentWidth = parentView.getMeasuredWidth();
            float parentHeight = parentView.getMeasuredHeight();

            // keep bitmap
            Bitmap bitmap = this.getBitmap();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cachingViewWidth, cachingViewHeight);

            mCachingView = new ImageView(getContext());
            mCachingView.setLayoutParams(params);

            mCachingView.setImageBitmap(bitmap);

            mCachingView.setX((parentWidth - cachingViewWidth) / 2.0F);
            mCachingView.setY((parentHeight - cachingViewHeight) / 2.0F);

            this.setVisibility(View.INVISIBLE);

            parentView.addView(mCachingView);

            // Example: two quick calls raise mCachingIndex to 2. The first timer raises
            // mCachedIndex to 1, which does not match, so nothing is restored; the second timer
            // makes it 2 and restores the view. So only the latest request ends the overlay.
            mCachingIndex += 1;

            GlobalThread.runAsync(() -> {
                mCachedIndex += 1;
                if (mCachingIndex == mCachedIndex) {
                    GLView.this.setVisibility(View.VISIBLE);
                    parentView.removeView(mCachingView);
                    mCachingView = null;
                }
            }, duration);

        } else {
            // Without a parent, no overlay is made and the view's visibility is left unchanged.
            mCachingView = null;
        }
    }

    /**
     * Base value for mCachingEnabled; subclasses may override it.
     */
    protected boolean defaultCachingEnabled() {
        return true;
    }

}
