/*
 * Supplies a filter's primary buffer from an image, a bitmap, an asset name or a file path, chosen
 * by Mode and the keys in an OptionMap. initDetails sets the cache flag, builds the GL program
 * through initContext, then loads the source inside bindingSync so the buffer is created on the GL
 * context. Asset and file loads keep the last loaded name as a cache key and skip reloading that
 * name while caching is on; setting an image or bitmap clears the key.
 */
package com.privodex.gl.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.util.AssetUtil;

public class GLFilterObject extends GLFilter implements GLInterface.PrimaryBuffer {

    public enum Mode {
        IMAGE,
        BITMAP,
        ASSET_NAME,
        FILE_PATH
    }

    /**
     * The setters compare against this sentinel by reference, not with equals.
     */
    private static final String NO_CACHE_KEY = "";

    /* Member variable values */

    // Cache enabled flag and cache key.
    protected boolean mCacheEnabled;
    /**
     * Holds the last path or asset name that loaded a bitmap, or the sentinel.
     */
    protected String mCacheKey = NO_CACHE_KEY;

    /* Constructor */

    protected GLFilterObject() {
        super();
    }

    public GLFilterObject(GLContext context, Image image) {
        // this() sets up nothing; initDetails supplies the context and the source.
        this();

        initDetails(context, Mode.IMAGE, new OptionMap("image", image));
    }

    public GLFilterObject(GLContext context, Bitmap bitmap, boolean recycle) {
        this();

        // recycle is stored as a Boolean under "recycle" and read back with getBoolean.
        initDetails(context, Mode.BITMAP, new OptionMap("bitmap", bitmap, "recycle", Boolean.valueOf(recycle)));
    }

    public GLFilterObject(GLContext context, Mode objectMode, String target) {
        this();

        initDetails(context, objectMode, new OptionMap("target", target));
    }

    public GLFilterObject(GLContext context, Mode objectMode, OptionMap optionInfo) {
        this();

        initDetails(context, objectMode, optionInfo);
    }

    /* Initialize methods */

    public void initDetails(GLContext context, Mode objectMode, OptionMap optionInfo) {
        // Set first so the loads inside bindingSync below see the subclass's choice.
        mCacheEnabled = defaultCacheEnabled();

        initContext(context);

        // Synchronize to get buffer.
        context.bindingSync(() -> {
            // IMAGE and BITMAP need their own key and ASSET_NAME and FILE_PATH need "target"; a
            // mode without its key, or IMAGE or BITMAP given only "target", loads nothing.
            if (objectMode == Mode.IMAGE && optionInfo.containsKey("image")) {
                setImage((Image) optionInfo.get("image"));
            }
            else if (objectMode == Mode.BITMAP && optionInfo.containsKey("bitmap")) {
                setBitmap((Bitmap) optionInfo.get("bitmap"), optionInfo.getBoolean("recycle"));
            }
            else if (optionInfo.containsKey("target")) {
                // Update variables depends on mode.
                if (objectMode == Mode.ASSET_NAME) {
                    setAssetName(optionInfo.getString("target"));
                }
                else if (objectMode == Mode.FILE_PATH) {
                    setFilePath(optionInfo.getString("target"));
                }
            }
        });
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mPrimaryBufferUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryTexture");
    }

    /* Accessor methods */

    public void setImage(Image image) {
        // Remove cached key for recheck.
        mCacheKey = NO_CACHE_KEY;

        // Images and bitmaps always replace the buffer, with no cache check.
        setPrimaryBuffer(new GLBuffer(image));
    }

    public void setBitmap(Bitmap bitmap, boolean recycle) {
        // Remove cached key for recheck.
        mCacheKey = NO_CACHE_KEY;

        setPrimaryBuffer(new GLBuffer(bitmap, recycle));
    }

    public void setFilePath(String filePath) {
        // Check if same object with cache.
        if (!mCacheEnabled || mCacheKey == NO_CACHE_KEY || !mCacheKey.equals(filePath)) {
            // With caching on and a key already set, the same path is skipped and another path
            // loads. A null bitmap leaves both the buffer and the key unchanged.
            Bitmap bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
            if (bitmap != null) {
                mCacheKey = filePath;

                // true passes the recycle flag to GLBuffer, as setBitmap does with its argument.
                setPrimaryBuffer(new GLBuffer(bitmap, true));
            }
        }
    }

    public void setAssetName(String assetName) {
        // Check if same object with cache.
        if (!mCacheEnabled || mCacheKey == NO_CACHE_KEY || !mCacheKey.equals(assetName)) {
            // Same cache rules as setFilePath, but the bitmap is loaded through AssetUtil.
            Bitmap bitmap = AssetUtil.getEncryptedBitmap(assetName);
            if (bitmap != null) {
                mCacheKey = assetName;

                setPrimaryBuffer(new GLBuffer(bitmap, true));
            }
        }
    }

    /**
     * Overriding this to return false makes every asset or file set reload.
     */
    public boolean defaultCacheEnabled() {
        return true;
    }
}
