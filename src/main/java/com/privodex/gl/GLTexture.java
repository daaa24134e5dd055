/*
 * Wraps one GL texture name together with its size and target. Most constructors generate a new
 * GL_TEXTURE_2D with linear filtering and edge clamping and upload pixels from a Bitmap, an engine
 * Image, a BitmapInfo or a raw RGBA buffer; the (width, height, type, id) constructor instead
 * wraps an existing texture it does not own. destroy deletes only textures this class generated.
 * Every GL call acts on the context current on the calling thread, so construction, the change
 * methods and destroy belong on that thread.
 */
package com.privodex.gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.Image;

import java.nio.ByteBuffer;

import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;

public class GLTexture {

    public static final String TAG = GLTexture.class.getSimpleName();

    /**
     * Set by the constructors; none of the change methods update it.
     */
    public AGSize size = new AGSize();

    protected boolean mDestroyed;

    /**
     * Maps each texture kind to its GL target constant, read through asInt.
     */
    public enum Type {
        TEXTURE_2D(GLES20.GL_TEXTURE_2D),
        TEXTURE_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        private int value;
        Type(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }
    }

    /**
     * True only when this object generated, and so owns, the texture; destroy deletes only in that
     * case.
     */
    protected boolean mGenerated;
    protected Type mType;
    protected int mId;

    /**
     * Constructor
     */
    public GLTexture(AGSize size) {
        this(size.width, size.height, null, null, null, null);
    }

    /**
     * Passes null for every source, so the last branch of initTexture allocates storage with
     * undefined contents.
     */
    public GLTexture(int width, int height) {
        initTexture(width, height, null, null, null, null);
    }

    public GLTexture(Bitmap bitmap) {
        initTexture(bitmap.getWidth(), bitmap.getHeight(), bitmap, null, null, null);
    }

    public GLTexture(BitmapInfo bitmapInfo) {
        initTexture(bitmapInfo.getWidth(), bitmapInfo.getHeight(), null, bitmapInfo, null, null);
    }

    public GLTexture(Image engineImage) {
        initTexture(engineImage.getWidth(), engineImage.getHeight(), null, null, engineImage, null);
    }

    public GLTexture(int width, int height, ByteBuffer buffer) {
        initTexture(width, height, null, null, null, buffer);
    }

    public GLTexture(int width, int height, Bitmap bitmap, BitmapInfo bitmapInfo) {
        initTexture(width, height, bitmap, bitmapInfo, null, null);
    }

    protected GLTexture(int width, int height, Bitmap bitmap, BitmapInfo bitmapInfo, Image engineImage, ByteBuffer buffer) {
        initTexture(width, height, bitmap, bitmapInfo, engineImage, buffer);
    }


    /**
     * Wraps an existing texture of the given target; no GL call is made and destroy will not
     * delete it.
     */
    public GLTexture(int width, int height, Type type, int textureId) {
        initId(width, height, type, textureId);
    }

    /**
     * The first non-null source wins, in the order bitmap, engine image, bitmap info, buffer. A
     * null buffer allocates an RGBA texture without contents, e.g. 256x256 gives 256*256*4 =
     * 262144 bytes. GL_TEXTURE0 stays active on return.
     */
    private void initTexture(int width, int height, Bitmap bitmap, BitmapInfo bitmapInfo, Image engineImage, ByteBuffer buffer) {
        mGenerated = true;
        mType = Type.TEXTURE_2D;

        this.size.set(width, height);
        final int[] textureId = new int[1];

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textureId, 0);

        mId = textureId[0];
        GLES20.glBindTexture(GL_TEXTURE_2D, mId);

        // Set filtering
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // Set wrapping mode
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Load the data
        if (bitmap != null) {
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        } else if (engineImage != null) {
            GLEngine.glTexImage2DImage(engineImage);
        } else if (bitmapInfo != null) {
            GLEngine.glTexImage2DBitmapInfo(bitmapInfo);
        } else {
            GLES20.glTexImage2D(GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        }

        // Unbinds so later GL calls on this unit cannot change this texture by accident.
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);
    }

    private void initId(int width, int height, Type type, int textureId) {
        mGenerated = false;
        mType = type;

        this.size.set(width, height);

        mId = textureId;
    }

    /********************************************************************************************/
    // Destruction

    public void destroy() {
        if(!mDestroyed) {
            if (mGenerated) {
                // Get the allocated texture id
                int[] textureId = new int[1];

                // glGenTextures never hands out name 0, so a non-positive id is skipped.
                if(mId > 0) {
                    textureId[0] = mId;
                    GLES20.glDeleteTextures(1, textureId, 0);
                }
            }
            // Set for wrapped textures as well, so a second destroy or the finalizer does nothing
            // more.
            mDestroyed = true;
        }
    }

    /**
     * Falls back to destroy when the object is collected; mDestroyed keeps this from deleting
     * twice after an explicit destroy.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

    /********************************************************************************************/
    // Data

    /**
     * Update texture
     */
    public void changePixels(int width, int height, ByteBuffer pixels) {
        // Re-specifies the whole level-0 image, so width and height may differ from size, which is
        // left unchanged; pixels must hold width*height*4 RGBA bytes, e.g. 100x50 needs 20000.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_2D, mId);

        // Load the data from the buffer
        GLES20.glTexImage2D(GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);

        GLES20.glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * GLUtils takes format and dimensions from the bitmap itself; size is left as it was.
     */
    public void changeBitmap(Bitmap bitmap) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_2D, mId);

        // Load the data from the bitmap
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

        GLES20.glBindTexture(GL_TEXTURE_2D, 0);
    }

    public void changeImage(Image engineImage) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_2D, mId);

        // Load the data from the image
        GLEngine.glTexImage2DImage(engineImage);

        GLES20.glBindTexture(GL_TEXTURE_2D, 0);
    }

    /**
     * Binds on whichever texture unit is active, unlike the other change methods, which select
     * GL_TEXTURE0 first; the same mode is used for minification and magnification, and wrapping is
     * set back to clamp.
     */
    public void changeFilterMode(int filterMode) {
        GLES20.glBindTexture(GL_TEXTURE_2D, mId);

        // Set filtering
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filterMode);
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filterMode);

        // Set wrapping mode
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glBindTexture(GL_TEXTURE_2D, 0);
    }

    /********************************************************************************************/
    // Property

    public int getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

}
