/*
 * AVTotalItem turns one clip into a GL track buffer that a renderer can draw. Video clips are
 * decoded by an AVVideoDecoder, and still images are uploaded once into a GLBuffer. Callers
 * construct the item, call init to size it and set up the decoder, and call configEnable before
 * playing. After that, processOutput, processSeekOutput or processSeekDirect drive the decoder,
 * and frameUpdate wraps the latest decoded texture in mCachingBuffer. For image types,
 * getTrackBuffer(Time) builds the bitmap buffer and then the track buffer on demand.
 * mCachingBuffer is kept across frames while its size still matches; configDisable, destroyBuffers
 * and destroy release it, and the clip's audio item is created lazily by createClipAudioItem.
 */
package com.privodex.av.engine.legacy.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGSize;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.decoder.AVVideoDecoder;
import com.privodex.av.multitrack.gl.GLTrackBuffer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.AssetUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class AVTotalItem extends AVBaseItem {

    /**
     * Format handed to the decoder path; frameUpdate instead reads the format the decoder actually
     * configured.
     */
    MediaFormat mVideoFormat;
    private long mSeekTimeUS;

    Transition mTransition;

    GLContext mGLContext;

    /**
     * Left as sixteen zeros by the constructors; it is read when computing the target size in
     * frameUpdate and stored as the "matrix" option of image track buffers.
     */
    float[] mSurfaceMatrix;
    /**
     * Column-major vertical flip for texture coordinates in the 0..1 range: element 5 scales y by
     * -1 and element 13 adds 1, so y' = 1 - y (0 maps to 1, 0.25 maps to 0.75).
     */
    float[] mMirrorMatrix;

    /**
     * Single output buffer shared by the video and image paths; it is rebuilt only when the wanted
     * size changes, otherwise just its current time moves.
     */
    GLTrackBuffer mCachingBuffer;
    GLBuffer mBitmapBuffer;

    String mImagePath;
    /**
     * Size given to init; mSize is the working size derived from it in initAssetValues.
     */
    AGSize mNaturalSize;
    AGSize mSize;

    AVVideoDecoder mVideoDecoder;
    /**
     * Audio created by createClipAudioItem; mAudioItem below is a separate field that getAudioItem
     * returns.
     */
    AudioItem mLegacyAudio;

    AudioItem mAudioItem;

    /**
     * Returns a fresh identity matrix on each call, so a caller may modify it without affecting
     * other callers.
     */
    public float[] defaultSurfaceMatrix() {
        return new float[]{
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };
    }

    /**
     * Constructor
     * - Description: set corresponding uri, asset info and clip id and prepare the matrices
     */
    public AVTotalItem(Context context, Uri url, AssetInfo assetInfo, long trackId) {
        // assetInfo must not be null, because its path and asset type are read here.
        mContext = context;
        mUri = url;
        mAssetInfo = assetInfo;
        mItemId = (int) trackId;
        // Both ids come from trackId; mItemId is truncated to int, so a trackId of 2^32 + 5
        // becomes 5.
        mClipId = trackId;

        mImagePath = mAssetInfo.path;
        mSurfaceMatrix = new float[16];

        // ready mirror matrix
        mMirrorMatrix = new float[16];
        Matrix.setIdentityM(mMirrorMatrix, 0);

        mMirrorMatrix[5] = -1;
        mMirrorMatrix[13] = 1;

        mAssetType = mAssetInfo.assetType;
    }

    public AVTotalItem(
            Context context, AssetFileDescriptor afd,
            Uri url, AssetInfo assetInfo,
            long trackId) {

        // context 저장
        mContext = context;
        // The descriptor is kept so that init can pass it to the AVVideoDecoder alongside the Uri.
        mAfd = afd;
        mUri = url;

        mAssetInfo = assetInfo;

        mItemId = (int) trackId;
        mClipId = trackId;

        mImagePath = mAssetInfo.path;
        mSurfaceMatrix = new float[16];

        // ready mirror matrix
        mMirrorMatrix = new float[16];
        Matrix.setIdentityM(mMirrorMatrix, 0);

        mMirrorMatrix[5] = -1;
        mMirrorMatrix[13] = 1;

        mAssetType = mAssetInfo.assetType;
    }

    public boolean init(GLContext glContext, int width, int height, boolean original) {
        // Equivalent to init with divideSize false, so sources of 1920 or more on either side get
        // halved.
        return init(glContext, width, height, original, false);
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // MARK: - Initialization
    //
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Initialization
     */
    public boolean init(GLContext glContext, int width, int height, boolean original, boolean divideSize) {
        // Any exception is printed and swallowed, so failure shows up only in the returned flag.
        try {
            // asset 최초 생성 flag reset
            refInitialized = new AtomicBoolean(false);

            mGLContext = glContext;

            initAssetValues(new AGSize(width, height), divideSize, original);

            // create video decoder and set up
            mVideoDecoder = new AVVideoDecoder(mContext, mItemId, mUri, mAfd);
            // The item id and the stored Uri or descriptor pick the source that the decoder opens.
            mVideoDecoder.setup(mUri, mGLContext, false, mAssetInfo, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag was reset to false at the start, so true is returned only if it was set during
        // setup.
        return refInitialized.get();
    }

    public void initAssetValues(AGSize size, boolean divideSize, boolean original) throws Exception {
        // Clones are stored so the caller's AGSize is not shared with this item.
        mNaturalSize = size.clone();

        if (divideSize) {
            // With divideSize true the natural size is kept unchanged.
            mSize = mNaturalSize.clone();
        }
        else {
            // Both sides must be under 1920 to keep full size; 1920x1080 fails the width test and
            // becomes 960x540, and 3840x2160 becomes 1920x1080, using integer division.
            if (mNaturalSize.width < 1920 && mNaturalSize.height < 1920) {
                mSize = mNaturalSize.clone();
            } else {
                mSize = new AGSize(mNaturalSize.width / 2, mNaturalSize.height / 2);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // MARK: - Destroy
    //
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    public void destroy() {
        // Stops the decoder and drops the cached frame first, then audio, then the remaining image
        // buffer.
        configDisable();

        destroyAudioItem();
        destroyBuffers();
    }

    public void destroyAudioItem() {
        if (mLegacyAudio != null) {
            // Disabled before destroy so the audio item is switched off before its resources go.
            mLegacyAudio.setDisable();
            mLegacyAudio.destroy();
            mLegacyAudio = null;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // MARK: - Field
    //
    /////////////////////////////////////////////////////////////////////////////////

    public void setGLContext(GLContext glContext) {
        mGLContext = glContext;
    }

    public void setTransition(Transition transition) {
        mTransition = transition;
    }

    @Override
    public void setAssetInfo(AssetInfo assetInfo) {
        mAssetInfo = assetInfo;

        if (mLegacyAudio != null) {
            // Only an existing audio item is updated; one created later reads mAssetInfo directly.
            mLegacyAudio.setAssetInfo(mAssetInfo);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // MARK: - Processing
    //
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Process play output.
     */
    public long processOutput(long presentationTime) {

        long duration = mAssetInfo.fileDuration.getValue();

        // At or past the file duration no decode happens, and -1 also stands for a missing
        // decoder.
        if (presentationTime < duration) {
            if (mVideoDecoder != null) {
                return mVideoDecoder.processPlayOutput(presentationTime, duration);
            }
        }

        return -1;
    }

    /**
     * Process seek output.
     */
    public long processSeekOutput(long timeUS, boolean isAccurate) {

        // check seek time is within the file duration
        if (timeUS > mAssetInfo.fileDuration.getValue()) {
            // A time equal to the duration is still accepted, because the test is strictly
            // greater.
            return -1L;
        }

        // Recorded before the decoder call, even when no decoder exists.
        mSeekTimeUS = timeUS;

        if (mVideoDecoder != null) {
            return mVideoDecoder.processSeekOutput(timeUS, null, isAccurate);
        }

        return -1;
    }

    public long processSeekDirect(long timeUS) {
        if (mVideoDecoder != null) {
            return mVideoDecoder.processSeekDirect(timeUS);
        }

        return -1L;
    }

    /**
     * Take a frame.
     */
    public boolean frameUpdate() {
        // Target size is derived from mSize and mSurfaceMatrix and travels as the "size" option of
        // the track buffer.
        AGSize targetSize = GLUtil.getTransposeMatrixSize(mSize, mSurfaceMatrix);

        if (mVideoDecoder != null) {
            GLSurface glSurface = mVideoDecoder.getGLSurface();
            if (glSurface != null) {
                return frameUpdate(glSurface, targetSize);
            }
        }

        return false;
    }

    public boolean frameUpdate(GLSurface glSurface, AGSize size) {

        // glSurface must be non-null here, since it is dereferenced before any check.
        SurfaceTexture surfaceTexture = glSurface.getSurfaceTexture();
        if (mVideoDecoder != null && surfaceTexture != null) {

            // update GLSurfaceTexture
            int id = mVideoDecoder.updateGLSurfaceTexture();
            // A negative id means no new texture was produced, so no buffer is touched.
            if (id < 0) {
                return false;
            }

            float[] matrix = glSurface.getSurfaceMatrix();

            OptionMap option = new OptionMap();
            option.put("id", id);
            option.put("matrix", matrix);
            option.put("size", size);

            // set play time
            long realTimeUS = 0L;

            // SurfaceTexture timestamps are in nanoseconds; dividing by 1000 gives microseconds,
            // so 2,500,000,000 ns becomes 2,500,000 µs before mapping to clip time.
            long timeUsInSurfaceTexture = surfaceTexture.getTimestamp() / 1000;
            long time = mAssetInfo.getRealTime(timeUsInSurfaceTexture);

            // A mapped time below zero is clamped to 0 so the buffer never gets a negative current
            // time.
            if (time < 0) {
                time = 0;
            }
            realTimeUS = time;

            AGSize trackSize = mSize.clone();
            AGSize naturalSize = mNaturalSize.clone();

            // A buffer is built when none exists or mSize changed; when it is reused, only its
            // time is updated, and its id, matrix and option map stay as first set.
            if (mCachingBuffer == null || !mCachingBuffer.getSize().equals(trackSize)) {

                if (mCachingBuffer != null) {
                    mCachingBuffer.destroy();
                    mCachingBuffer = null;
                }

                mCachingBuffer = new GLTrackBuffer(
                        trackSize, naturalSize, id,
                        Time.valueOf(realTimeUS), getClipTag());

                // Type and tag let consumers tell this clip's buffer apart from others.
                mCachingBuffer.setType(mAssetType.asInt());

                // set values
                mCachingBuffer.setVideoMatrix(matrix);
                mCachingBuffer.setOptionMap(option);
                mCachingBuffer.setTag(getClipTag());

                // set format
                try {
                    mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                    mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo() );
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {

                mCachingBuffer.setCurrent(Time.valueOf(realTimeUS));

            }

            if (mVideoDecoder != null) {
                try {
                    // Format and codec info are refreshed on every update, so a reused buffer
                    // reflects the decoder's current configuration.
                    mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                    mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo() );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        return false;
    }

    public GLTrackBuffer getTrackBuffer() {
        return mCachingBuffer;
    }

    public GLTrackBuffer getTrackBuffer(Time time) {

        // Only image types build anything here; video items just get whatever frameUpdate cached.
        if (mAssetType.isImageType()) {

            // Building happens only when no texture exists yet; once it is present, this returns
            // the cached buffer without moving its time.
            if (mBitmapBuffer == null || mBitmapBuffer.getTexture() == null) {
                prepareBitmapBuffer();
                prepareTrackBuffer(time);

                if (mCachingBuffer != null) {
                    mCachingBuffer.setCurrent(time);
                }
            }
        }

        return mCachingBuffer;
    }

    public void prepareBitmapBuffer() {

        Bitmap bitmap = null;

        if (mImagePath != null) {
            // A file path wins over the asset descriptor; if neither yields a bitmap, nothing is
            // created.
            bitmap = BitmapFactory.decodeFile(mImagePath);
        }
        else {
            if (mAsset != null) {
                bitmap = AssetUtil.getBitmap(mAsset.getDescriptorUri().getPath());
            }
        }

        if (bitmap != null) {
            // Without a GL context the bitmap is decoded but never uploaded.
            if (mGLContext != null) {
                AGSize bitmapSize = new AGSize(bitmap.getWidth(), bitmap.getHeight());
                // The lambda needs an effectively final variable, and bitmap is reassigned above,
                // so a separate copy is captured.
                Bitmap lambdaBitmap = bitmap;

                // The GL buffer is created and filled inside the context's binding call, because
                // GL objects need that context current; the bitmap is recycled once uploaded.
                mGLContext.bindingSync(() -> {
                    mBitmapBuffer = new GLBuffer(bitmapSize, false, mGLContext);
                    if (!lambdaBitmap.isRecycled()) {
                        mBitmapBuffer.changeBitmap(lambdaBitmap);
                        lambdaBitmap.recycle();
                    }
                });
            }
        }
    }

    public void destroyBitmapBuffer() {
        if (mBitmapBuffer != null) {
            mBitmapBuffer.destroy();
            mBitmapBuffer = null;
        }
    }

    public void destroyBuffers() {
        // Each buffer is released in its own try block, so a failure on the first still lets the
        // second be released.
        try {
            if (mCachingBuffer != null) {
                mCachingBuffer.destroy();
                mCachingBuffer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mBitmapBuffer != null) {
                mBitmapBuffer.release();
                mBitmapBuffer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareTrackBuffer(Time time) {

        if (mBitmapBuffer != null) {

            int width = mBitmapBuffer.getSize().width;
            int height = mBitmapBuffer.getSize().height;

            // The buffer is rebuilt whenever its size differs from the bitmap buffer, and it wraps
            // the bitmap texture together with mSurfaceMatrix.
            if (mCachingBuffer == null || mCachingBuffer.getSize().width != width || mCachingBuffer.getSize().height != height) {
                // release
                if (mCachingBuffer != null) {
                    mCachingBuffer.destroy();
                }
                mCachingBuffer = null;

                // option
                OptionMap option = new OptionMap();
                option.put("id", mBitmapBuffer.getTextureId());
                option.put("matrix", mSurfaceMatrix);
                option.put("size", new AGSize(width, height));

                mCachingBuffer = new GLTrackBuffer(new AGSize(width, height), mNaturalSize, mBitmapBuffer, time, getClipTag());
                mCachingBuffer.setOptionMap(option);
                mCachingBuffer.setType(mAssetType.asInt());
                mCachingBuffer.setTag(getClipTag());
            }
        }

        // The time is applied even when no bitmap buffer exists, as long as an older track buffer
        // is still cached.
        if (mCachingBuffer != null) {
            mCachingBuffer.setCurrent(time);
        }
    }

    public boolean hasTransition() {
        return mTransition != null;
    }

    public boolean checkTransition(long timeUS) {

        if (hasTransition()) {
            // True only while timeUS lies inside the transition's time range.
            return mTransition.getTimeRange().contains(new Time(timeUS));
        }

        return false;
    }

    public Bitmap getTransitionBitmap(Time time) {
        AssetTransition assetTransition = null;

        // A ComplexTransition contributes its inner AssetTransition; any other kind of transition
        // yields null.
        if (mTransition instanceof AssetTransition) {
            assetTransition = (AssetTransition) mTransition;
        }
        else if (mTransition instanceof ComplexTransition) {
            assetTransition = ((ComplexTransition) mTransition).getAssetTransition();
        }

        if (assetTransition != null) {
            return assetTransition.getBitmapByTime(time);
        }

        return null;
    }

    /**
     * Codec Configure enable
     */
    public boolean configEnable(boolean playLoop) {
        // configure decoder
        if (mVideoDecoder != null) {
            Log.logInfo("CODEC #" + mVideoDecoder.getUniqueId());

            // playLoop is passed straight to the decoder, whose result becomes the return value.
            return mVideoDecoder.configEnable(playLoop);
        }

        return false;
    }

    /**
     * Codec disable
     */
    public void configDisable() {
        if (mVideoDecoder != null) {
            mVideoDecoder.configDisable();
        }

        // Dropping the cache here forces the next frameUpdate to build a fresh track buffer.
        if (mCachingBuffer != null) {
            mCachingBuffer.destroy();
            mCachingBuffer = null;
        }
    }

    public boolean isEnabled() {
        // A decoder that is still in the middle of enabling its configuration counts as not
        // enabled.
        return 	(mVideoDecoder != null) && mVideoDecoder.isEnabled() && !mVideoDecoder.isConfigureEnabling();
    }

    public long getLastFrameTime() {
        if (mVideoDecoder != null) {
            return mVideoDecoder.getLastFrameTimeUs();
        }

        return -1;
    }

    public int getSampleRate() {
        // 0 stands for no audio item, both here and in getChannelCount.
        if (mLegacyAudio != null) {
            return mLegacyAudio.getSampleRate();
        }

        return 0;
    }

    public int getChannelCount() {
        if (mLegacyAudio != null) {
            return mLegacyAudio.getChannelCount();
        }

        return 0;
    }

    public AudioItem getAudioItem() {
        return mAudioItem;
    }

    public AudioItem createClipAudioItem() {
        // Created at most once and only when the asset has audio; otherwise the existing value,
        // which may be null, is returned.
        if((mLegacyAudio == null) && (mAssetInfo.hasAudio)) {

            mLegacyAudio = new AudioItem(mContext, (int) mClipId, mUri, mAssetInfo);
            mLegacyAudio.initAudioItem();
            mLegacyAudio.setNeedAdjustFrame(true);
        }

        return mLegacyAudio;
    }

    public AudioItem getLegacyAudioItem() {
        return mLegacyAudio;
    }

    public Transition getTransition() {
        return mTransition;
    }

    public int getItemId() {
        // Returns the clip id truncated to int, which matches the mItemId set in the constructors.
        return (int) mClipId;
    }

    public void clearFrameInfo() {
        if (mVideoDecoder != null) {
            mVideoDecoder.clearFrameInfo();
        }
    }

}
