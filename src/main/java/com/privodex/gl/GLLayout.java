/*
 * Hosts OpenGL output inside a FrameLayout: each instance pairs an offscreen GLSurface and an EGL
 * window surface on a GLContext with a child TextureView showing that surface's SurfaceTexture.
 * The first non-zero measure creates two renderers, one for OES textures and one for plain ones.
 * Each measure letterboxes the TextureView to the ratio in refStyle and resizes the GLSurface to
 * match. Frames pushed through the process methods are drawn asynchronously on the context's GL
 * thread and remembered, so they can be redrawn when the view's surface appears or resizes;
 * surface events go to an optional RenderSurfaceListener.
 */
package com.privodex.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.privodex.GlobalContext;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.render.GLRenderBufferAdditional;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.util.PositionUtil;

public class GLLayout extends RefFrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Shared by all instances; each successful init takes the current value as mIndex and advances
     * it, so indices run 0, 1, 2 in creation order.
     */
    private static int staticTotalIndex = 0;

    protected int mIndex;
    /**
     * Set by the surface-available and size-changed callbacks and cleared once the next update
     * callback has reported it.
     */
    protected boolean mRefresh;
    protected boolean mCachingEnabled;

    protected EGLSurfaceWindow mWindow;
    protected GLContext mGLContext;

    private GLSurface mGLSurface;

    /**
     * Created at the first positive measure and null until then; while either renderer is null the
     * process methods draw nothing.
     */
    private GLRenderBufferAdditional mRender;
    /**
     * Built with the OES flag set and used when a frame's texture is an external OES texture.
     */
    private GLRenderBufferAdditional mRenderOes;

    private GLTransformMode mTransformMode;
    private GLFillMode mFillMode;

    private TextureView mTextureView;

    private GLView.RenderSurfaceListener mRenderSurfaceListener;

    /**
     * Last size handled by refreshResolution; a value of -1 forces the next refresh to lay out
     * again even when the measured size is unchanged.
     */
    protected int resolutionWidth = 0;
    protected int resolutionHeight = 0;

    /**
     * 렌더링 시 옵션 맵에 함께 전달되는 노멀라이즈된 좌표
     */
    private AGRectF mNormalizedFrame;
    /**
     * Ensures renderers are created only once per layout lifetime; release resets it.
     */
    protected boolean mFirstMeasured;
    /**
     * Last frame submitted through processOptionMap, written inside the GL task and replayed by
     * processLatestUnException.
     */
    protected OptionMap latestOptionMap;
    protected boolean latestOesEnabled;


    /*
    *
    * [ static method ]
    *
    */

    public static OptionMap getOptionMap(int textureId, AGSize size) {
        // Stores the texture name under "id" and its size under "size"; processOptionMap later
        // adds "normalized_frame" to the same map.
        OptionMap optionMap = new OptionMap();
        optionMap.put("id", textureId);
        optionMap.put("size", size);
        return optionMap;
    }

    public static OptionMap getOptionMap(int textureId, AGSize size, float[] textureMemoryMatrix) {
        // Same keys as above, plus the texture memory matrix under "matrix" for textures that hold
        // memory.
        OptionMap optionMap = new OptionMap();
        optionMap.put("id", textureId);
        optionMap.put("size", size);
        optionMap.put("matrix", textureMemoryMatrix);
        return optionMap;
    }

    /*
     *
     * [ constructor ]
     *
     */

    public GLLayout(Context context) {
        super(context);
        initGLContext(GLContext.defaultContext());
    }

    public GLLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGLContext(GLContext.defaultContext());
    }

    public GLLayout (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGLContext(GLContext.defaultContext());
    }

    public GLLayout (Context context, GLContext glContext) {
        super(context);
        // A null context falls back to the shared default context.
        initGLContext(glContext == null ? GLContext.defaultContext() : glContext);
    }

    public GLLayout (GLSurface glSurface, EGLSurfaceWindow windowSurface) {
        // Uses the application context from GlobalContext and an existing surface pair instead of
        // building new ones.
        super(GlobalContext.context());
        init(glSurface, windowSurface);
    }

    private void initGLContext (GLContext glContext) {

        // Starts at zero size; refreshResolution later resizes it to the measured size through
        // reconfig.
        GLSurface glSurface = new GLSurface(glContext, 0, 0);
        EGLSurfaceWindow windowSurface = glContext.createWindowSurface(glSurface.getSurface());

        // Makes the new window current on the context; init then checks that the context holds
        // this window surface.
        glContext.changeWindowSurface(windowSurface);

        init(glSurface, windowSurface);

    }


    private void init (GLSurface glSurface, EGLSurfaceWindow windowSurface) {

        GLContext glContext = glSurface != null ? glSurface.getGLContext() : null;

        // If any of the three checks fails, nothing is set up and every field keeps its default of
        // null or false.
        if (glSurface != null && windowSurface != null && glContext.hasEGLSurface(windowSurface)) {

            mCachingEnabled = false;
            mIndex = staticTotalIndex ++;

            mGLContext = glContext;

            mTransformMode = GLTransformMode.NONE;
            mFillMode = GLFillMode.FILL;
            mNormalizedFrame = new AGRectF(0, 0, 1, 1);

            // 컨텍스트 초기화
            mGLSurface = glSurface;
            mWindow = windowSurface;

            // 스레드 바인딩 컨텍스트 변경
            mGLContext.changeWindowSurface(mWindow);

            // 텍스추어 뷰 초기화
            GLTextureView textureView = new GLTextureView(this.getContext(), mGLContext);
            mTextureView = textureView;
            textureView.setOpaque(true);
            mTextureView.setSurfaceTextureListener(this);
            // The view receives the SurfaceTexture of the same GLSurface whose Surface the window
            // surface was created from in initGLContext.
            textureView.changeSurfaceTextureForced(mGLSurface.getSurfaceTexture());
            addView(mTextureView);

        }

    }

    public void release() {

        // Resetting this lets a later positive measure create the renderers again.
        mFirstMeasured = false;

        if (mGLSurface != null) {
            mGLSurface.destroy();
            mGLSurface = null;
        }

        if (mWindow != null) {
            // The window is released through the layout's context; mGLContext itself is kept.
            mGLContext.releaseWindowSurface(mWindow);
            mWindow = null;
        }

        if (mRender != null) {
            mRender = null;
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Zero-size measures are skipped, so the GLSurface is never configured to a zero size.
        if (getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
            refreshResolution(getMeasuredWidth(), getMeasuredHeight());

            if (!mFirstMeasured) {
                mFirstMeasured = true;
                // The false and true flags select plain versus OES input, matching the isOes
                // choice in processOptionMap.
                mGLContext.bindingSync(() -> {
                    mRender = new GLRenderBufferAdditional(mGLContext, false);
                    mRenderOes = new GLRenderBufferAdditional(mGLContext, true);
                });
            }
        }

    }

    public void setRenderSurfaceListener(GLView.RenderSurfaceListener callback) {
        mRenderSurfaceListener = callback;
    }

    /*
     *
     * [ rendering ]
     *
     */

    public void setTransformMode(GLTransformMode transformMode) {
        // The mode is stored even before renderers exist; onSurfaceTextureAvailable pushes the
        // stored modes to them later.
        mTransformMode = transformMode;
        setRenderTransformMode(transformMode);
    }

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
        setRenderFillMode(fillMode);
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

    public void changeRatio(AGRatio ratio) {
        changeRatio(ratio.horizontal, ratio.vertical);
    }

    public void changeRatio(int wRatio, int hRatio) {

        // refStyle is inherited from RefFrameLayout; a zero in either part turns off letterboxing
        // in refreshResolution.
        this.refStyle.horizontal = wRatio;
        this.refStyle.vertical = hRatio;

        // Invalidates the cached size so the refresh below lays out again even if the view size
        // has not changed.
        this.resolutionWidth = -1;
        this.resolutionHeight = -1;

        // If the view has not been measured yet, this does nothing, and the next onMeasure applies
        // the new ratio because the cached size is -1.
        refreshResolution();

    }

    protected void reconfig(int width, int height) {
        if (mGLSurface != null) mGLSurface.config(width, height);
    }

    protected void refreshResolution() {
        if (getMeasuredWidth() != 0 && this.getMeasuredHeight() != 0) refreshResolution(getMeasuredWidth(), getMeasuredHeight());
    }

    protected void refreshResolution(int width, int height) {

        // If another window surface is current on the context, this layout's window is made
        // current again before resizing.
        EGLSurfaceWindow windowSurface = mGLContext.getWindowSurface();
        if (windowSurface != mWindow) {
            mGLContext.changeWindowSurface(mWindow);
        }

        if (resolutionWidth != width || resolutionHeight != height) {

            resolutionWidth = width;
            resolutionHeight = height;

            int resultMarginTop = 0;
            int resultMarginLeft = 0;

            // Fits the largest rectangle of ratio horizontal:vertical inside width x height and
            // centres it. For 1080x1920 at 16:9, 0.5625 < 1.78, so the height becomes 1080*9/16 =
            // 607.5, the size 1080x607 and topMargin (1920-607)/2 = 656. For 1920x1080 at 4:3, the
            // width becomes 1440 and leftMargin 240.
            if (refStyle.vertical != 0 && refStyle.horizontal != 0) {

                float applyWidth = width;
                float applyHeight = height;

                if (applyWidth / applyHeight < (float) refStyle.horizontal / (float) (refStyle.vertical)) {
                    applyHeight = applyWidth * refStyle.vertical / refStyle.horizontal;
                    resultMarginTop = (height - (int) applyHeight) / 2;
                } else {
                    applyWidth = applyHeight * refStyle.horizontal / refStyle.vertical;
                    resultMarginLeft = (width - (int) applyWidth) / 2;
                }

                // Truncating to int can leave the texture up to one pixel short of the exact
                // ratio.
                width = (int) applyWidth;
                height = (int) applyHeight;

            }

            AGSize textureResolution = new AGSize(width, height);

            FrameLayout.LayoutParams layoutParams = new LayoutParams(textureResolution.width, textureResolution.height);
            layoutParams.topMargin = resultMarginTop;
            layoutParams.leftMargin = resultMarginLeft;
            // The TextureView, not this layout, takes the letterboxed size and offset;
            // getRenderingSize and getTextureViewRect read them back from these params.
            mTextureView.setLayoutParams(layoutParams);

            // 사이즈 변경
            reconfig(textureResolution.width, textureResolution.height);

        }

    }

    public void processBuffer(GLBuffer sourceBuffer) {

        // An OES texture type selects the OES renderer; every other type goes to the plain one.
        boolean oesEnabled = (sourceBuffer.getTexture().getType() == GLTexture.Type.TEXTURE_OES);
        processTextureId(sourceBuffer.getTextureId(), sourceBuffer.getSize(), oesEnabled);

    }

    public void processTextureId(int srcId, boolean oesEnabled) {
        // When the size is unknown, a 1x1 size is passed instead.
        processTextureId(srcId, new AGSize(1, 1), oesEnabled);
    }

    public void processTextureId(int srcId, AGSize srcSize, boolean oesEnabled) {

        OptionMap optionMap = getOptionMap(srcId, srcSize);
        processOptionMap(optionMap, oesEnabled);

    }

    /**
     *
     * @param optionMap : 텍스추어 id, 텍스추어 사이즈, 메모리를 가지고 있는 텍스추어 일경우 매모리 메피토릭스
     * @param isOes : oes 사용 유무, true 일경우 oes texture, false 일경우 texture 타입만 인식
     */
    public void processOptionMap(OptionMap optionMap, boolean isOes) {

        // Renderers are read now, on the calling thread. If they do not exist yet, the async task
        // skips drawing but still records the frame as the latest.
        GLRenderBufferAdditional sRenderOes = mRenderOes;
        GLRenderBufferAdditional sRender = mRender;

        mGLContext.bindingAsync(() -> {

            if (sRenderOes != null && sRender != null) {

                // Writes into the caller's map rather than a copy, so the stored map that is later
                // replayed carries the frame as well.
                optionMap.put("normalized_frame", mNormalizedFrame);

                if (isOes) {
                    sRenderOes.processInputOptionMap(optionMap, null);
                    sRenderOes.getGLContext().swapBuffers();
                } else {
                    sRender.processInputOptionMap(optionMap, null);
                    sRender.getGLContext().swapBuffers();
                }

            }

            // Recorded after the draw attempt, whether or not anything was drawn, so the next
            // surface callback can redraw it.
            latestOptionMap = optionMap;
            latestOesEnabled = isOes;

            // glFlush submits the queued commands without waiting for them to complete.
            GLES20.glFlush();

        });

    }

    public void processLatestUnException() {

        // Checked on the calling thread; nothing is queued until at least one processOptionMap
        // task has run.
        if (latestOptionMap != null) {

            GLRenderBufferAdditional sRenderOes = mRenderOes;
            GLRenderBufferAdditional sRender = mRender;

            mGLContext.bindingAsync(() -> {

                try {

                    // Read inside the task, so the replay uses whichever frame is latest when the
                    // task runs, not when it was queued.
                    OptionMap optionMap = latestOptionMap;
                    boolean isOes = latestOesEnabled;

                    if (sRenderOes != null && sRender != null) {

                        if (isOes) {
                            sRenderOes.processInputOptionMap(optionMap, null);
                            sRenderOes.getGLContext().swapBuffers();
                        } else {
                            sRender.processInputOptionMap(optionMap, null);
                            sRender.getGLContext().swapBuffers();
                        }

                    }

                    // glFinish waits until the GL commands have completed, unlike the glFlush in
                    // processOptionMap.
                    GLES20.glFinish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

        }

    }

    /*
     *
     * [ surface texture ]
     *
     */

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mRefresh = true;
        // Renderers may have been created after the last mode change, so the stored modes are
        // pushed again before the latest frame is redrawn.
        setRenderTransformMode(mTransformMode);
        setRenderFillMode(mFillMode);

        if (mRenderSurfaceListener != null) mRenderSurfaceListener.onRenderSurfaceAvailable(mGLContext, mWindow, mGLSurface.getSurface(), width, height);

        processLatestUnException();

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mRefresh = true;
        setRenderTransformMode(mTransformMode);
        setRenderFillMode(mFillMode);

        if (mRenderSurfaceListener != null) mRenderSurfaceListener.onRenderSurfaceSizeChanged(mGLContext, mWindow, mGLSurface.getSurface(), width, height);
        processLatestUnException();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        if (mRenderSurfaceListener != null) mRenderSurfaceListener.onRenderSurfaceDestroyed(mGLContext, mWindow, mGLSurface.getSurface());

        // Returning false tells TextureView not to release the SurfaceTexture itself; it belongs
        // to mGLSurface, which release destroys.
        return false;

    }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        if (mRenderSurfaceListener != null) mRenderSurfaceListener.onRenderSurfaceUpdated(mGLContext, mWindow, mGLSurface.getSurface(), mRefresh);

        // Cleared after the callback, so the first update after an available or size change
        // reports true.
        mRefresh = false;

    }

    /*
     *
     * [ get ]
     *
     */

    public GLSurface getGLSurface() {
        return mGLSurface;
    }

    public Surface getSurface() {
        return mGLSurface.getSurface();
    }

    public EGLSurfaceWindow getWindowSurface() {
        return mWindow;
    }

    // 텍스추어 레이아웃 크기 반환
    public AGSize getRenderingSize() {
        // Reads the size that refreshResolution installed on the TextureView.
        FrameLayout.LayoutParams params = (LayoutParams) mTextureView.getLayoutParams();
        return new AGSize(params.width, params.height);
    }

    public AGRect getTextureViewRect() {
        FrameLayout.LayoutParams params = (LayoutParams) mTextureView.getLayoutParams();
        return new AGRect(params.leftMargin, params.topMargin, params.width, params.height);
    }

    public Bitmap getTextureBitmap() {
        return mTextureView.getBitmap();
    }

    /**
     * 화면상 보이는 뷰 비트맵 반환
     */
    public Bitmap getScreenBitmap() {

        // Draws the whole layout into a bitmap, then overlays the TextureView's frame from
        // getBitmap, scaled into the view's rectangle relative to this layout.
        Bitmap screenBitmap = BitmapEngine.createViewBitmap(this);
        Canvas canvas = new Canvas(screenBitmap);

        RectF rectF = PositionUtil.getRawRectFOnParent(mTextureView, this);

        Bitmap textureBitmap = getTextureBitmap();
        if (textureBitmap != null) {
            canvas.drawBitmap(textureBitmap, new Rect(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight()), rectF, null);
        }

        // Detaches the bitmap from the canvas before returning it.
        canvas.setBitmap(null);

        return screenBitmap;

    }

}
