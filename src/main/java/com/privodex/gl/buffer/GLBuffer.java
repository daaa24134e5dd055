/*
 * Wraps a GL texture, usually with a framebuffer object attached, as a pooled object (retain,
 * destroy, getUsingPool) that can be rendered into and read back as a Bitmap. Every constructor
 * packs its arguments into an OptionMap, and initOption then picks the texture source. When
 * framebuffers are enabled, initOption also creates a framebuffer and checks that it is complete.
 * Setup, activation, clearing and teardown run their GL calls through the buffer's GLContext via
 * bindingSync. Pools find reusable buffers by texture size alone, through defaultKey,
 * defaultOption and equalsOption.
 */
package com.privodex.gl.buffer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.Image;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.Pool;
import com.privodex.lang.PoolObject;

import java.nio.ByteBuffer;
import java.util.Objects;

public class GLBuffer extends PoolObject {

    private static final String TAG = "GLBuffer";

    protected GLContext mGLContext;

    protected GLTexture mTexture;
    /**
     * Zero when no framebuffer was made and -1 after destroyTexture deleted it; destroyTexture
     * only deletes ids above zero.
     */
    protected int mFrameBufferId;
    /**
     * Shared by getTime/getTimestamp and their setters; this class only stores it.
     */
    protected long mTime;
    protected long mPerformanceTime;

    /**
     * Read by GLBufferInputOutput, which never destroys a buffer marked managed.
     */
    protected boolean mManaged;
    /**
     * True only when this buffer built its own texture, so a texture passed in through Key.TEXTURE
     * is never destroyed by this buffer.
     */
    protected boolean mTextureGenerated;
    protected boolean mFrameBufferEnabled;
    /**
     * Set once teardown has run, so repeated destroyTexture calls do nothing.
     */
    protected boolean mDestroyedTexture;

    protected String mTagForInit;

    /**
     * Process-wide counter that gives each new buffer its identifier in creation order.
     */
    private static int staticIdentifier = 0;

    public GLBuffer(AGSize size) {
        this(new OptionMap(Key.SIZE, size));
    }

    public GLBuffer(AGSize size, boolean frameBufferEnabled) {
        this(new OptionMap(Key.SIZE, size, Key.FRAME_BUFFER_ENABLED, frameBufferEnabled));
    }

    public GLBuffer(AGSize size, ByteBuffer buffer) {
        this(new OptionMap(Key.SIZE, size, Key.BYTE_BUFFER, buffer));
    }

    public GLBuffer(Bitmap bitmap, boolean consumeAfterInit) {
        this(new OptionMap(Key.BITMAP, bitmap, Key.RECYCLE, consumeAfterInit));
    }

    public GLBuffer(Bitmap bitmap, boolean consumeAfterInit, boolean frameBufferEnabled) {
        this(new OptionMap(Key.BITMAP, bitmap, Key.RECYCLE, consumeAfterInit, Key.FRAME_BUFFER_ENABLED, frameBufferEnabled));
    }

    public GLBuffer(BitmapInfo bitmapInfo) {
        this(new OptionMap(Key.BITMAP_INFO, bitmapInfo));
    }

    public GLBuffer(Image image) {
        this(new OptionMap(Key.IMAGE, image));
    }

    public GLBuffer(AGSize size, GLContext glContext) {
        this(new OptionMap(Key.SIZE, size, Key.CONTEXT, glContext));
    }

    public GLBuffer(AGSize size, boolean frameBufferEnabled, GLContext glContext) {
        this(new OptionMap(Key.SIZE, size, Key.FRAME_BUFFER_ENABLED, frameBufferEnabled, Key.CONTEXT, glContext));
    }

    public GLBuffer(Bitmap bitmap, boolean consumeAfterInit, GLContext glContext) {
        this(new OptionMap(Key.BITMAP, bitmap, Key.RECYCLE, consumeAfterInit, Key.CONTEXT, glContext));
    }

    public GLBuffer(Bitmap bitmap, boolean consumeAfterInit, boolean frameBufferEnabled, GLContext glContext) {
        this(
                new OptionMap(Key.BITMAP, bitmap,
                        Key.RECYCLE, consumeAfterInit,
                        Key.FRAME_BUFFER_ENABLED, frameBufferEnabled,
                        Key.CONTEXT, glContext));
    }

    public GLBuffer(BitmapInfo bitmapInfo, GLContext glContext) {
        this(new OptionMap(Key.BITMAP_INFO, bitmapInfo, Key.CONTEXT, glContext));
    }

    public GLBuffer(Image image, GLContext glContext) {
        this(new OptionMap(Key.IMAGE, image, Key.CONTEXT, glContext));
    }

    /**
     * Builds the texture first and goes through the texture constructor, so this buffer gets no
     * framebuffer and never destroys that texture itself.
     */
    public GLBuffer(AGSize size, GLTexture.Type textureType, int internalFormat) {
        this(new GLTexture(size.width, size.height, textureType, internalFormat));
    }

    public GLBuffer(GLTexture texture) {
        this(new OptionMap(Key.TEXTURE, texture));
    }

    /**
     * Every other constructor ends here, and so does the pool's newObject.
     */
    public GLBuffer(OptionMap option) {
        super(option);
        initOption(option);
    }

    protected void initOption(OptionMap option) {

        mIdentifier = staticIdentifier;
        staticIdentifier++;

        // Without Key.CONTEXT the default context is used, and all later bindingSync work goes
        // through it.
        if (option.containsKey(Key.CONTEXT)) {
            mGLContext = (GLContext) option.get(Key.CONTEXT);
        } else {
            mGLContext = GLContext.defaultContext();
        }

        // Framebuffers default to on; Key.FRAME_BUFFER_ENABLED can turn them off, and Key.TEXTURE
        // below forces them off whatever the flag says.
        mFrameBufferEnabled = true;

        if (option.containsKey(Key.FRAME_BUFFER_ENABLED)) {
            mFrameBufferEnabled = (boolean) option.get(Key.FRAME_BUFFER_ENABLED);
        }

        // Sources are tried in a fixed order (texture, bitmap, image, bitmap info, size), and only
        // the first one found is used; an option holding both BITMAP and SIZE builds the texture
        // from the bitmap and ignores SIZE.
        if (option.containsKey(Key.TEXTURE)) {
            mFrameBufferEnabled = false;
            mTexture = (GLTexture) option.get(Key.TEXTURE);
        } else if (option.containsKey(Key.BITMAP)) {
            Bitmap bitmap = (Bitmap) option.get(Key.BITMAP);
            boolean consumeAfterInit = option.containsKey(Key.RECYCLE) ? (boolean) option.get(Key.RECYCLE) : false;
            mTextureGenerated = true;
            mTexture = new GLTexture(bitmap);
            // The bitmap is recycled only after the texture was built from it, so a caller passing
            // true must not use the bitmap afterwards.
            if (consumeAfterInit) {
                bitmap.recycle();
            }
        } else if (option.containsKey(Key.IMAGE)) {
            Image image = (Image) option.get(Key.IMAGE);
            mTextureGenerated = true;
            mTexture = new GLTexture(image);
        } else if (option.containsKey(Key.BITMAP_INFO)) {
            BitmapInfo bitmapInfo = (BitmapInfo) option.get(Key.BITMAP_INFO);
            mTextureGenerated = true;
            mTexture = new GLTexture(bitmapInfo);
        } else if (option.containsKey(Key.SIZE)) {
            AGSize size = (AGSize) option.get(Key.SIZE);
            mTextureGenerated = true;
            // Size-only constructors leave out Key.BYTE_BUFFER, so GLTexture receives a null
            // buffer.
            ByteBuffer buffer = null;
            if (option.containsKey(Key.BYTE_BUFFER)) {
                buffer = (ByteBuffer) option.get(Key.BYTE_BUFFER);
            }
            mTexture = new GLTexture(size.width, size.height, buffer);
        }

        // generateFrameBuffer reads mTexture, so it has to run after a texture source was chosen.
        if (mFrameBufferEnabled) {
            generateFrameBuffer();
        } else {
            mFrameBufferId = 0;
        }
    }

    /**
     * Creates one framebuffer with this buffer's texture as colour attachment 0 and stores its id.
     * The texture is bound to unit 0 during setup. Both bindings are reset to 0 before returning,
     * so later GL calls do not land on this framebuffer. An incomplete framebuffer throws a
     * RuntimeException that reports the status and id, and mFrameBufferId keeps that id.
     */
    private void generateFrameBuffer() {
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getId());

                int framebuffers[] = new int[1];
                GLES20.glGenFramebuffers(1, framebuffers, 0);
                mFrameBufferId = framebuffers[0];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);

                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTexture.getId(), 0);

                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    throw new RuntimeException("Framebuffer not complete, status=" + status + "  id:" + mFrameBufferId);
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        });
    }

    @Override
    public void destroy() {
        // The pool-level teardown runs first, then the GL objects are released.
        super.destroy();
        destroyTexture();
    }

    /**
     * Deletes the framebuffer if there is one, destroys the texture only if this buffer created
     * it, then drops the texture reference either way. The guard is checked outside the GL
     * runnable and set inside it. Afterwards getSize returns AGSize.zero(), while getWidth,
     * getHeight, getTextureId and getSizeFloat dereference the null texture, so they must not be
     * called after teardown.
     */
    public void destroyTexture() {
        if (!mDestroyedTexture) {
            mGLContext.bindingSync(new Runnable() {
                @Override
                public void run() {
                    if (mTexture != null) {
                        Log.logInfo("DESTROY FB ID : " + mFrameBufferId + " T ID : " + mTexture.getId() + " : " + mTag);
                    } else {
                        Log.logInfo("#######  DESTROY FB ID : " + mFrameBufferId + " T ID : " + "NULL" + " : " + mTag);
                    }

                    int id[] = new int[1];

                    // Neither 0 (no framebuffer) nor -1 (already deleted) is passed to
                    // glDeleteFramebuffers.
                    if (mFrameBufferId > 0) {
                        id[0] = mFrameBufferId;
                        GLES20.glDeleteFramebuffers(1, id, 0);
                        mFrameBufferId = -1;
                    }

                    if (mTextureGenerated) {
                        mTextureGenerated = false;
                        if (mTexture != null) {
                            mTexture.destroy();
                        }
                    }

                    // Cleared even for a borrowed texture, so this buffer no longer refers to it.
                    mTexture = null;

                    mDestroyedTexture = true;
                }

            });
        }
    }

    @Override
    public GLBuffer retain() {
        // Narrows the return type so callers get a GLBuffer without a cast.
        return (GLBuffer) super.retain();
    }

    /**
     * Makes this buffer the render target by binding its framebuffer and setting the viewport to
     * the full texture; a 640x480 buffer gets viewport 0,0,640,480. With framebuffers disabled
     * mFrameBufferId is 0, which binds the default framebuffer instead.
     */
    public void active() {
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
                GLES20.glViewport(0, 0, mTexture.size.width, mTexture.size.height);
            }
        });
    }

    /**
     * Binds this framebuffer and fills it with opaque black; the binding stays in place and the
     * viewport is not changed.
     */
    public void clear() {
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    /**
     * Checks whichever framebuffer is bound at the time, which is not necessarily this one; call
     * active first to test this buffer. A complete status is logged at warning level and an
     * incomplete one throws.
     */
    public void checkStatus() {
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    throw new RuntimeException("Framebuffer not complete, status=" + status);
                } else {
                    Log.w(TAG, "Framebuffer status : " + status);
                }
            }
        });
    }

    /**
     * Pixel changes go straight to GLTexture; once teardown has nulled mTexture, this method and
     * the two below do nothing.
     */
    public void changeTexturePixels(int w, int h, ByteBuffer buffer) {
        if (Objects.nonNull(mTexture)) {
            mTexture.changePixels(w, h, buffer);
        }
    }

    public void changeBitmap(Bitmap bitmap) {
        if (Objects.nonNull(mTexture)) {
            mTexture.changeBitmap(bitmap);
        }
    }

    public void changeImage(Image image) {
        if (Objects.nonNull(mTexture)) {
            mTexture.changeImage(image);
        }
    }

    /// Getter, Setter
    public void setTagForInit(String tag) {
        mTagForInit = tag;
    }

    public void setManaged(boolean managed) {
        mManaged = managed;
    }

    public String getTagForInit() {
        return mTagForInit;
    }

    public boolean isManaged() {
        return mManaged;
    }

    public boolean isFrameBufferEnabled() {
        return mFrameBufferEnabled;
    }

    /**
     * Falls back to AGSize.zero() once the texture is gone, unlike the getters below.
     */
    public AGSize getSize() {
        if (Objects.nonNull(mTexture)) {
            return mTexture.size;
        }

        return AGSize.zero();
    }

    public GLTexture getTexture() {
        return mTexture;
    }

    public AGSizeF getSizeFloat() {
        return mTexture.size.toFloatSize();
    }

    public int getWidth() {
        return mTexture.size.width;
    }

    public int getHeight() {
        return mTexture.size.height;
    }

    public int getTextureId() {
        return mTexture.getId();
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    /**
     * Reads back with an identity transform, then scales the result by the integer factor.
     */
    public Bitmap createBitmap(int scale) {
        Log.logInfo("createBitmap scaled");

        float m[] = new float[16];
        Matrix.setIdentityM(m, 0);
        return createBitmap(m, scale);
    }

    public Bitmap createBitmap() {
        float m[] = new float[16];
        Matrix.setIdentityM(m, 0);
        return createBitmap(m, 1);
    }

    /**
     * Reads the texture's pixels into a Bitmap and then transforms it. Unlike the other GL methods
     * here it does not use bindingSync, so it issues GL calls on the calling thread, which needs
     * the context current there. A temporary framebuffer is attached using the texture's own
     * target type, so buffers without a framebuffer of their own work too. The viewport is left at
     * the texture size afterwards.
     */
    public Bitmap createBitmap(float m[], int scale) {
        AGSize size = getSize();
        boolean onlySquareTransform = true;

        float exportRatio[] = new float[9];

        // Only a matrix whose entries at index 2, 6, 8 and 9 are zero and whose m[10] is one has
        // its upper-left 3x3 copied; any other matrix falls back to identity and clears
        // onlySquareTransform. Example: m[10] = 0.5 at scale 1 returns the raw readback with no
        // transform.
        if (m[2] != 0 || m[6] != 0 || m[8] != 0 || m[9] != 0 || m[10] != 1) {
            exportRatio[0] = 1;
            exportRatio[1] = 0;
            exportRatio[2] = 0;
            exportRatio[3] = 0;
            exportRatio[4] = 1;
            exportRatio[5] = 0;
            exportRatio[6] = 0;
            exportRatio[7] = 0;
            exportRatio[8] = 1;
            onlySquareTransform = false;
        } else {
            // Values land in android.graphics.Matrix row-major order (scale-x, skew-x, trans-x,
            // skew-y, scale-y, trans-y, then perspective). Because m[2], m[6], m[8] and m[9] are
            // zero here, no translation or perspective reaches the bitmap.
            exportRatio[0] = m[0];
            exportRatio[1] = m[1];
            exportRatio[2] = m[2];

            exportRatio[3] = m[4];
            exportRatio[4] = m[5];
            exportRatio[5] = m[6];

            exportRatio[6] = m[8];
            exportRatio[7] = m[9];
            exportRatio[8] = m[10];
        }

        // The readback covers the texture size; scale is applied afterwards through the matrix.
        // A 640x480 buffer at scale 2 reads 640x480 pixels and returns a 1280x960 bitmap.
        final int width = size.width;
        final int height = size.height;

        int[] fb = new int[1];
        // Four bytes per pixel, matching the RGBA unsigned-byte read and the ARGB_8888 bitmap; a
        // 640x480 texture needs 1,228,800 bytes.
        byte[] dataBuffer = new byte[width * height * 4];
        ByteBuffer pixelBuffer = ByteBuffer.wrap(dataBuffer);

        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, mTexture.getType().asInt(), mTexture.getId(), 0);

        GLES20.glViewport(0, 0, width, height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // Deleting the bound framebuffer reverts the binding to the default framebuffer.
        GLES20.glDeleteFramebuffers(1, fb, 0);

        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setValues(exportRatio);
        // The scale is applied after the copied 3x3, so it scales the already transformed output.
        matrix.postScale(scale, scale);

        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixelBuffer);

        // The identity from createBitmap() also takes this branch because onlySquareTransform
        // stays true, so a filtered copy is made and the readback bitmap is recycled. Only a
        // fallback matrix at scale 1 returns the readback itself.
        if (onlySquareTransform || scale != 1) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
            bitmap = transformed;
        }

        return bitmap;
    }

    @Override
    public Pool getUsingPool() {
        // A buffer with no pool of its own reports the shared default pool.
        if (mPool != null) {
            return mPool;
        }

        return GLBufferPool.defaultPool();
    }

    @Override
    protected String defaultLogTitle() {
        if (mTexture != null) {
            // The title shows the pool key, index and texture size, for example {3 (640x480)}.
            return defaultObjectKey() + "{" + mIndex + " (" + getSize().width + "x" + getSize().height + ")} ";
        } else {
            return super.defaultLogTitle();
        }
    }

    @Override
    protected boolean defaultLogEnabled() {
        return false;
    }

    /**
     * Pools key buffers by size alone; these three helpers build and read that key.
     */
    public static String defaultKey() {
        return Key.SIZE;
    }

    /**
     * Returns null when the option carries no size.
     */
    public static AGSize defaultSize(OptionMap option) {
        if (option.containsKey(defaultKey())) {
            return (AGSize) option.get(defaultKey());
        }

        return null;
    }

    public static OptionMap defaultOption(AGSize size) {
        OptionMap option = new OptionMap();
        option.put(defaultKey(), size);
        return option;
    }

    /**
     * Matches a pool request by texture size only, ignoring the framebuffer flag and texture type;
     * a buffer whose texture is gone never matches.
     */
    @Override
    public boolean equalsOption(OptionMap option) {
        if (mTexture != null) {
            return mTexture.size.equals(GLBuffer.defaultSize(option));
        }

        return false;
    }

    public boolean equalsSize(AGSize size) {
        if (mTexture != null) {
            return mTexture.size.equals(size);
        }

        return false;
    }

    /**
     * Uses the creation-order identifier and leaves the size out once the texture is gone.
     */
    @Override
    public String toString() {
        if (mTexture != null) {
            return this.hashCode() + " " + mIdentifier + " " + mTexture.size.width + "x" + mTexture.size.height;
        } else {
            return this.hashCode() + " " + mIdentifier;
        }
    }

    public long getTimestamp() {
        return mTime;
    }

    public void setTimestamp(long timestamp) {
        mTime = timestamp;
    }

    /**
     * Option keys read by initOption, where the texture source keys are tried in a fixed order.
     */
    public class Key {
        public static final String SIZE = "size";
        public static final String CONTEXT = "context";
        public static final String BYTE_BUFFER = "byte_buffer";
        public static final String FRAME_BUFFER_ENABLED = "frame_buffer_enabled";
        public static final String TEXTURE = "texture";
        public static final String BITMAP = "bitmap";
        public static final String RECYCLE = "recycle";
        public static final String BITMAP_INFO = "bitmap_info";
        public static final String IMAGE = "image";
    }
}
