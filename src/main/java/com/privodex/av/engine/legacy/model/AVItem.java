/*
 * Wraps one timeline clip as a playable source. For video assets it owns a JBVideoDecoder and,
 * when audio is both present and requested, an AudioItem whose decoded buffers are queued here.
 * Image and blank assets instead become a single GL bitmap texture. init must run with a GLContext
 * before the playback calls; it sizes the decode target, builds the decoder and audio item, and
 * wires callbacks so that audio seeks set the video sync time and video seeks reposition the
 * audio. Callers receive each frame as one GLTrackBuffer, which is created once and then only
 * retimed, either from the decoder's SurfaceTexture in frameUpdate or from the bitmap in
 * getTrackBuffer(time). Encode mode makes audio reads pull straight from the AudioItem and shifts
 * audio timestamps onto the real timeline.
 */
package com.privodex.av.engine.legacy.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.Matrix;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.av.asset.Asset;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.decoder.DecoderCallback;
import com.privodex.av.engine.legacy.decoder.JBVideoDecoder;
import com.privodex.av.multitrack.gl.GLTrackBuffer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.AssetUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Items sort by timeline start time and then by play duration through compareTo, so sorted
 * collections put earlier clips first, and shorter ones first among equal starts.
 */
public class AVItem implements Comparable<AVItem> {

    private static final String TAG = "VideoItem";

    private Context mContext;
    /**
     * Optional descriptor. When it is non-null, createMediaRetriever opens the URI string as an
     * app asset rather than resolving the URI through the Context.
     */
    private AssetFileDescriptor mAfd = null;
    private AssetInfo mAssetInfo;

    private Uri mUri = null;

    private JBVideoDecoder mVideoDecoder = null;

    private MediaFormat mVideoFormat;

    private AVItem mTransitionAVItem = null;

    private Transition mTransition = null;

    private AGSize mSize;               // Track buffer 의 실제 size
    private AGSize mNaturalSize;        // 원본, Native size

    /**
     * The clip id is narrowed to int, so ids above Integer.MAX_VALUE keep only their low 32 bits.
     * For example, 4294967297 becomes 1, and getItemTag and getClipTag then return different
     * strings.
     */
    private int mItemId;
    private long mClipId;

    /**
     * Holds the result of the last init. It is false when decoder init fails or any init step
     * throws.
     */
    private boolean mInitialized    = false;
    private boolean mIsEncode       = false;
    private boolean mIsThreadStarted = false;
    private boolean mHasAudioTrack;

    private GLContext mGLContext;

    /**
     * Decoded audio waiting to be read in preview mode. The AudioItem callback adds to it, and
     * getAudioBuffer or getAudioBuffers drain it. A concurrent queue lets the callback add while a
     * reader polls, without locking.
     */
    private ConcurrentLinkedQueue<AudioBuffer> mAudioBuffers;
    private DecoderCallback mAudioCallback;

    private AudioItem mAudioItem;
    private OnBufferUpdate mOnBufferUpdateListener;
    /**
     * setResume and setResumeDirect clear this flag, and the decoder's onResumeReady callback sets
     * it. It is volatile so isResumeReady sees a write made from a callback.
     */
    private volatile boolean mResumeReady = false;
    /**
     * Self reference handed to OnSyncListener callbacks from inside the anonymous callbacks;
     * release sets it to null.
     */
    private AVItem mSelf;

    private long currentSeek = 0;
    private int mVideoOrder;

    private long mLastUpdateFrameTime = -1;
    /**
     * Incremented once per frameUpdate that reached the texture update; read through
     * getItemUpdateCount.
     */
    private int mItemUpdateCount = 0;
    private int mItemAvailableCount = 0;

    private Asset mAsset;
    private Asset.Type mAssetType;
    /**
     * The one track buffer handed to callers. frameUpdate creates it for video, and
     * prepareTrackBuffer or getTrackBuffer() create it for stills. After that it is only retimed
     * until a bitmap size change or releaseBuffers destroys it.
     */
    private GLTrackBuffer mCachingBuffer;
    /**
     * Texture holding the decoded still for image and blank assets. While it is non-null,
     * isEnabled reports those types as enabled.
     */
    private GLBuffer mBitmapBuffer;

    /**
     * readTransitionBitmap fills this with the transition frame for a given time.
     * prepareTrackBuffer or getTransitionGLBuffer copies it into mTransitionGLBuffer, releases it
     * and sets it back to null.
     */
    private Image mTransitionImage;
    private GLBuffer mTransitionGLBuffer;

    /**
     * Texture transform placed in the option map of bitmap track buffers. frameUpdate also uses it
     * to derive the output size. A successful init resets it to identity.
     */
    private float[] mSurfaceMatrix = new float[16];
    private float[] mMirrorMatrix = new float[16];
    private AtomicBoolean isSurfaceListenerEnabled = new AtomicBoolean(false);
    private OnSyncListener mOnSyncListener;




    /**
     * Stores the source and clip identity only; no decoder, audio or GL work happens until init.
     * assetInfo must be non-null because its asset type is read here.
     */
    public AVItem(Context context, AssetFileDescriptor afd, Uri uri, AssetInfo assetInfo, long clipId) {

        mContext = context;
        mAfd = afd;
        mUri = uri;
        mAssetInfo = assetInfo;
        mItemId = (int) clipId;
        mClipId = clipId;

        // With the Y scale set to -1 and the Y translation set to +1 (column-major indices 5 and
        // 13), the matrix maps y to 1 - y. This flips texture coordinates vertically; for example,
        // y 0.25 becomes 0.75.
        Matrix.setIdentityM(mMirrorMatrix, 0);
        mMirrorMatrix[5] = -1;
        mMirrorMatrix[13] = 1;

        // The asset type is captured once. setAssetInfo later replaces mAssetInfo but does not
        // change this type.
        mAssetType = mAssetInfo.assetType;

        mSelf = this;

    }

    /**
     * For URI sources. With a null descriptor, createMediaRetriever resolves the URI through the
     * Context.
     */
    public AVItem(Context context, Uri uri, AssetInfo assetInfo, long clipId) {
      this(context, null, uri, assetInfo, clipId);
    }

    /**
     * Returns a fresh 4x4 identity on each call, so the caller can change the array without
     * affecting any other item.
     */
    public float[] defaultSurfaceMatrix() {
        float[] matrix = new float[]{
                (float)1.0, (float)0.0, (float)0.0, (float)0.0,
                (float)0.0 ,(float)1.0 ,(float)0.0, (float)0.0,
                (float)0.0 ,(float)0.0 ,(float)1.0 ,(float)0.0,
                (float)0.0, (float)0.0, (float)0.0, (float)1.0
        };

        return matrix;
    }

    /**
     * Requests audio and preview (non-encode) mode.
     */
    public boolean init(GLContext glContext, int width, int height) {
        return init(glContext, width, height, true);
    }

    public boolean init(GLContext glContext, int width, int height, boolean hasAudio) {
        return init(glContext, width, height, hasAudio, false);
    }

    /**
     * Returns true only when the video decoder initializes; a false result or an exception leaves
     * mInitialized false. The order of steps matters. Asset values set mIsEncode and
     * mHasAudioTrack before the decoder is built. setModeEncode then passes the mode on. Callbacks
     * are attached before decoder init so that events raised during init reach this item.
     */
    public boolean init(GLContext glContext, int width, int height, boolean hasAudio, boolean isEncode) {
        boolean ret = false;
        try {
            mGLContext = glContext;

            initAssetValues(new AGSize(width, height), isEncode, hasAudio);

            mVideoDecoder = new JBVideoDecoder(mContext, mItemId, mUri, mAfd, false, 0);
            // On a first init, mAudioItem is still null at this point, so the mode reaches the
            // decoder only.
            setModeEncode(mIsEncode);

            if (mHasAudioTrack) {
                mAudioItem = new AudioItem(mContext, (int) mClipId, mUri, mAssetInfo);
                mAudioItem.initAudioItem();
                // The audio item is started before mAudioBuffers is created further down. This is
                // why onQueueAudio creates the queue lazily.
                mAudioItem.start();

                initAudioItemCallback(mAudioItem);
                // The video decoder callback is installed only in this audio branch. For silent
                // clips, onFlush, onSeekChanged and onResumeReady are therefore not routed to this
                // item.
                initVideoDecoderCallback(mVideoDecoder);
            }

            mVideoDecoder.setHasAudio(mHasAudioTrack);
            ret = mVideoDecoder.init(mUri,  glContext, mAssetInfo, 0);
            // On failure the decoder is still rewound to 0. The method then returns before the
            // surface matrix, the audio queue and the format callback are set up.
            if(ret == false){
                mVideoDecoder.seekTo(0);
                mInitialized = ret;
                return ret;
            }

            mSurfaceMatrix = defaultSurfaceMatrix();
            initSurfaceFrameAvailableListener();
            mInitialized = ret;

            // Keeps an existing queue across repeated init calls. release sets it to null, so the
            // next init creates a new one.
            if (mAudioBuffers == null) {
                mAudioBuffers = new ConcurrentLinkedQueue<>();
            }

            initFormatChangeCallback(mVideoDecoder);

        } catch (Exception e) {
            ret = false;
            mInitialized = ret;
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Fills in a missing duration from file metadata, decides whether audio is used, and picks the
     * decode size. The metadata duration is in milliseconds and is scaled to microseconds; for
     * example, "5000" becomes 5,000,000. Long.parseLong throws if the metadata value is null or
     * not numeric, and the exception propagates to init.
     */
    public void initAssetValues(AGSize videoSize, boolean modeEncode, boolean hasAudio) throws Exception {

        mIsEncode = modeEncode;

        mNaturalSize = videoSize.clone();

        MediaMetadataRetriever mediaMetadataRetriever = null;
        // This is a null check: metadata is read only when AssetInfo does not yet hold a duration.
        if (!Objects.nonNull(mAssetInfo.fileDuration)) {
            mediaMetadataRetriever = createMediaRetriever();
            if (Objects.nonNull(mediaMetadataRetriever)) {
                long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;

                mAssetInfo.fileDuration = Time.valueOf(duration);
            }
        }

        mHasAudioTrack = mAssetInfo.hasAudio;
        // Audio is used only when the asset has it and the caller asked for it.
        if (!hasAudio) {
            mHasAudioTrack = false;
        }

        if(Objects.nonNull(mediaMetadataRetriever)){
            mediaMetadataRetriever.release();
        }

        // Encode keeps full resolution. Preview halves both sides once either side reaches 1920.
        // For example, 3840x2160 decodes at 1920x1080, 1920x1080 itself drops to 960x540, and
        // 1280x720 stays as it is. Integer division rounds odd sides down, so 2561 becomes 1280.
        if(mIsEncode) {
            mSize = mNaturalSize.clone();
        } else {
            if(mNaturalSize.width < 1920 && mNaturalSize.height < 1920) {
                mSize = mNaturalSize.clone();
            } else {
                mSize = new AGSize(mNaturalSize.width / 2, mNaturalSize.height / 2);
            }
        }
    }


    /**
     * Returns the retriever even when setDataSource throws, because the exception is only printed.
     * The caller gets a non-null object that may lack a source, owns it, and releases it as
     * initAssetValues does.
     */
    public MediaMetadataRetriever createMediaRetriever(){
        MediaMetadataRetriever mediaMetadataRetriever = null;

        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // When a descriptor was supplied, the URI string is used as an AssetManager path and a
            // new descriptor is opened; that descriptor is closed right after setDataSource.
            if (mAfd != null) {
                AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(mUri.toString());
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();

            } else {
                mediaMetadataRetriever.setDataSource(mContext, mUri);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaMetadataRetriever;
    }

    /**
     * Bridges video decoder events to the audio item and the listeners. It installs nothing for a
     * null decoder.
     */
    public void initVideoDecoderCallback(JBVideoDecoder videoCodec) {
        if (videoCodec == null) {
            return;
        }

        DecoderCallback callback = new DecoderCallback() {
            @Override
            public void onEosReached() {

            }

            @Override
            public void onFrameAvailable(int outputIndex, long frameTimeUs) {

            }

            @Override
            public void onOutputFormatChanged(MediaFormat format) {

            }

            // In preview mode a video seek marks audio as not yet received, seeks the audio item
            // to the same time, and then notifies the sync listener. Encode mode does nothing
            // here.
            @Override
            public void onSeekChanged(long currentTimeUs) {
                if (mAudioItem != null) {
                    if (mIsEncode) {

                    } else {
                        Log.e(TAG, "onSeekChanged video:" + currentTimeUs + " id:" + mClipId);
                        // Clears the audio-arrival state; onQueueAudio sets it again with a real
                        // timestamp when the next buffer arrives.
                        mVideoDecoder.setAudioFrameReceived(false, -1);
                        mAudioItem.seekTo(currentTimeUs, true);
                        if (mOnSyncListener != null) {
                            mOnSyncListener.onVideoSeekChanged(mSelf, currentTimeUs);
                        }
                    }

                }
            }

            @Override
            public void onFlush() {

                if (mOnBufferUpdateListener != null) {
                    mOnBufferUpdateListener.onFlush();
                }
            }

            @Override
            public void onQueueAudio(AudioBuffer buf) {

            }

            // Gives the decoder an audio clock: the primary track's last audio time, or -1 when
            // there is no audio item.
            @Override
            public long getAudioTime() {
                if (mAudioItem != null) {
                    return mAudioItem.getPrimaryTrack().getLastAudioTime();
                }

                return -1;
            }

            // Sets the flag that setResume cleared, which makes isResumeReady true.
            @Override
            public void onResumeReady() {
                mResumeReady = true;
            }
        };

        videoCodec.setCallback(callback);
    }

    /**
     * Installs the audio-side callback and keeps a reference in mAudioCallback. Only onSeekChanged
     * and onQueueAudio do anything.
     */
    public void initAudioItemCallback(AudioItem audioItem) {
        DecoderCallback callback = new DecoderCallback() {
            @Override
            public void onEosReached() {

            }

            @Override
            public void onFrameAvailable(int outputIndex, long frameTimeUs) {

            }

            @Override
            public void onOutputFormatChanged(MediaFormat format) {

            }

            // An audio seek discards queued buffers, so audio decoded before the seek is not
            // returned. In preview mode the seek time is also passed to the decoder as its sync
            // time.
            @Override
            public void onSeekChanged(long currentTimeUs) {
                if (mAudioBuffers != null) {
                    mAudioBuffers.clear();
                }

                if (!mIsEncode) {

                    if(mVideoDecoder != null){
                        mVideoDecoder.setVideoSyncTime(currentTimeUs);
                    }
                }
            }

            @Override
            public void onFlush() {

            }

            // In encode mode the original timestamp is saved, and the buffer is moved onto the
            // timeline: AssetInfo's real time minus the primary track's pass-range gap. For
            // example, a mapped time of 3,000,000 with a gap of 40,000 gives 2,960,000. The buffer
            // is then queued, and the decoder is told audio arrived at that timestamp. An
            // exception before the add drops the buffer after printing it.
            @Override
            public void onQueueAudio(AudioBuffer buf) {
                try {

                    if(mVideoDecoder.isModeEncode()) {
                        buf.orgPresentationTime = buf.info.presentationTimeUs;

                        buf.info.presentationTimeUs = mAssetInfo.getRealTime(buf.info.presentationTimeUs) - mAudioItem.getPrimaryTrack().getPassrangeGap();
                    }

                    // Created here as well because this callback can run before init reaches the
                    // point where it creates the queue.
                    if (mAudioBuffers == null) {
                        mAudioBuffers = new ConcurrentLinkedQueue<>();
                    }

                    mAudioBuffers.add(buf);

                    if (mVideoDecoder != null ) {
                        mVideoDecoder.setAudioFrameReceived(true, buf.info.presentationTimeUs + 0);
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public long getAudioTime() {
                return -1;
            }

            @Override
            public void onResumeReady() {

            }
        };

        mAudioCallback = callback;
        audioItem.setCallback(callback);
    }

    /**
     * Sets the enabled flag to true; later calls see it already set and change nothing.
     */
    public void initSurfaceFrameAvailableListener() {

        if (isSurfaceListenerEnabled.get() != true) {

            isSurfaceListenerEnabled.set(true);
        }
    }

    /**
     * On a decoder output format change, this stores the configured format and pushes it, with the
     * codec info, into an existing track buffer. It then reports the format to the sync listener.
     */
    public void initFormatChangeCallback(JBVideoDecoder videoCodec) {
        if (videoCodec == null) {
            return;
        }

        videoCodec.setFormatChangedCallback(new JBVideoDecoder.FormatChangeCallback() {
            @Override
            public void onOutputFormatChanged(JBVideoDecoder videoCodec) {

                mVideoFormat = videoCodec.getConfiguredFormat();

                if (mCachingBuffer != null) {
                    mCachingBuffer.setVideoFormat(videoCodec.getConfiguredFormat());
                    mCachingBuffer.setCodecInfo(videoCodec.getConfiguredCodecInfo());
                }

                if(mOnSyncListener != null){
                    mOnSyncListener.onVideoFormatChanged(mSelf, mVideoFormat);
                }
            }
        });
    }

    /**
     * Tears down the decoder, the GL buffers, the transition image, the audio item and the audio
     * queue, in that order, then drops the listeners. Every step checks for null, so a second call
     * skips what is already gone. A decoder exception is printed and the remaining steps still
     * run.
     */
    public void release() {
        mSelf = null;

        if (mVideoDecoder != null) {
            try {
                mVideoDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mVideoDecoder = null;
        }

        releaseBuffers();

        if(mTransitionImage != null){
            mTransitionImage.release();
            mTransitionImage = null;
        }

        if (mAudioItem != null) {
            mAudioItem.release();
            mAudioItem = null;
        }

        if (mAudioBuffers != null) {
            mAudioBuffers.clear();
            mAudioBuffers = null;
        }

        mOnBufferUpdateListener = null;

        mAudioCallback = null;

        mOnSyncListener = null;
    }

    /**
     * Each buffer is released in its own try block, so an exception on one does not stop the
     * others. A field is set to null only after its own release call returns.
     */
    public void releaseBuffers() {

        // mCachingBuffer.destroy()
        try {
            if(mCachingBuffer != null){
                mCachingBuffer.destroy();
                mCachingBuffer = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }


        // mBitmapBuffer.release()
        try {
            if(mBitmapBuffer != null){
                mBitmapBuffer.release();
                mBitmapBuffer = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }


        // mTransitionGLBuffer.release()
        try {
            if(mTransitionGLBuffer != null){
                mTransitionGLBuffer.release();
                mTransitionGLBuffer = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setGLContext(GLContext context) {
        mGLContext = context;
    }

    public void setAsset(Asset asset){
         mAsset = asset;
    }

    public Asset.Type getAssetType(){
        return mAssetType;
    }

    /**
     * 0 means no audio item, as before init, for silent clips, or after release.
     */
    public int getSampleRate() {
        return mAudioItem != null ? mAudioItem.getSampleRate() : 0;
    }

    public int getChannelCount() {
        return mAudioItem != null ? mAudioItem.getChannelCount() : 0;
    }

    /**
     * The listener receives video seek positions and format changes from the decoder callbacks.
     */
    public void setOnSyncLisnter(OnSyncListener listner) { mOnSyncListener = listner;}

    public OnSyncListener getOnSyncLisnter() { return mOnSyncListener;}

    public Uri getUri() {
        return mUri;
    }

    public void setOnBufferUpdate(OnBufferUpdate listener) {
        mOnBufferUpdateListener = listener;
    }

    public boolean isThreadStarted() {
        return mIsThreadStarted;
    }

    /**
     * With no decoder (still items, before init, or after release) the item reports itself as
     * disabled. A still item with a bitmap can therefore be disabled here and enabled in isEnabled
     * at the same time.
     */
    public boolean isDisabled() {

        if ( mVideoDecoder != null ) {
            return mVideoDecoder.isDisabled();
        }

        return true;
    }

    /**
     * Video items defer to the decoder. Still items count as enabled once their bitmap texture
     * exists.
     */
    public boolean isEnabled() {

        if ( mVideoDecoder != null ) {
            return mVideoDecoder.isEnabled();

        } else {

            if ( ( getAssetType() == Asset.Type.IMAGE || getAssetType() == Asset.Type.BLANK_IMAGE || getAssetType() == Asset.Type.BLANK_VIDEO ) && mBitmapBuffer != null ) {
                return true;
            }
        }

        return false;
    }

    public boolean isItemPaused() {

        if ( mVideoDecoder != null ) {
            return mVideoDecoder.isPause();
        }

        return false;
    }

    public boolean hasAudioTrack() {
        return mHasAudioTrack;
    }

    public void setTransition(Transition transition) {
        mTransition = transition;
    }

    public boolean hasTransition() {
        return mTransition != null;
    }

    public AVItem getTransitionItem() {
        return mTransitionAVItem;
    }

    public Transition getTransition() {
        return mTransition;
    }


    public int getItemAvailableCount() {
        return mItemAvailableCount;
    }

    public int getItemUpdateCount() {
        return mItemUpdateCount;
    }

    public AudioItem getAudioItem() {
        return mAudioItem;
    }

    /**
     * True when a transition is set and its time range contains the given time.
     */
    public boolean checkTransition(long currentTimeUs) {
        return hasTransition() && mTransition.getTimeRange().contains(new Time(currentTimeUs));
    }

    public JBVideoDecoder getVideoCodec() {
        return mVideoDecoder;
    }

    public void setmVideoOrder(int order) {
        mVideoOrder = order;
    }

    public int getVideoOrder() {
        return mVideoOrder;
    }

    public int getItemId() { return mItemId; }

    public String getItemTag() { return String.valueOf(mItemId); }

    public long getClipId() { return mClipId; }

    public String getClipTag() { return String.valueOf(mClipId); }

    public AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    /**
     * Stores a clone and gives that same instance to the decoder and the audio item, so all three
     * read one AssetInfo.
     */
    public void setAssetInfo(AssetInfo assetInfo) {
        mAssetInfo = assetInfo.clone();

        if(mVideoDecoder != null) {
            mVideoDecoder.setAVInfo(mAssetInfo);
        }

        if(mAudioItem != null) {
            mAudioItem.setAssetInfo(mAssetInfo);
        }
    }

    /**
     * Pushes the mode to whichever of the decoder and audio item exist. The audio queue methods
     * and the callbacks branch on mIsEncode.
     */
    public void setModeEncode(boolean enabled) {
        mIsEncode = enabled;

        if(mVideoDecoder != null) {
            mVideoDecoder.setModeEncode(enabled);
        }

        if(mAudioItem != null) {
            mAudioItem.setModeEncode(enabled);
        }
    }

    /**
     * For still assets, the first call builds the track buffer from the existing bitmap texture,
     * stamped with the clip start time, so mBitmapBuffer must already be prepared. For video it
     * returns whatever frameUpdate built, which can be null.
     */
    public GLTrackBuffer getTrackBuffer() {

        if(( mAssetType == Asset.Type.IMAGE || mAssetType == Asset.Type.BLANK_IMAGE || mAssetType == Asset.Type.BLANK_VIDEO )
                && mCachingBuffer == null) {

            mCachingBuffer = new GLTrackBuffer(mBitmapBuffer.getSize(), mNaturalSize, mBitmapBuffer, mAssetInfo.startTime, getClipTag());

            mCachingBuffer.setType(mAssetType.asInt());
        }

        return mCachingBuffer;
    }

    /**
     * Loads the still for image or blank assets into a GL texture once; later calls return early.
     * Decoding happens in the calling method. Texture creation and upload go through
     * mGLContext.runSync.
     */
    public void prepareBitmapBuffer() {

        if (mBitmapBuffer != null) {
            return;
        }

        // A holder is used because the lambda passed to runSync must read and clear the bitmap,
        // and captured locals must be effectively final.
        AtomicReference<Bitmap> bitmap = new AtomicReference<>(null);

        // Size
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first decode pass reads only the dimensions into outWidth and outHeight, without
        // producing pixels.
        option.inJustDecodeBounds = true;

        // Asset
        if (getAssetType() == Asset.Type.IMAGE) {

            // Bitmap Size 구하기
            try {
                AssetFileDescriptor afd =  mAsset.openDescriptor();

                if (afd != null) {
                    BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, option);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            int srcWidth = option.outWidth;
            int srcHeight = option.outHeight;

            // 이미지 최대 사이즈 조정
            option = new BitmapFactory.Options();

            // The cap is the HD quality size that GlobalFeature derives from these source
            // dimensions.
            AGSize viewportQualitySize = GlobalFeature.getQualityVideoSize(new AGSize(srcWidth, srcHeight), GlobalFeature.Quality.HD);

            int maxWidth = viewportQualitySize.width;
            int maxHeight = viewportQualitySize.height;

            int dstWidth = srcWidth;
            int dstHeight = srcHeight;

            // The sample factor doubles while both sides would still be at or above the cap. The
            // loop stops at the first power of two that brings at least one side below it; for
            // example, 4000x3000 against a 1280x960 cap stops at 4.
            if (srcWidth > maxWidth || srcHeight > maxHeight) {
                int inSampleSize = 2;
                while (srcHeight / inSampleSize >= maxHeight && srcWidth / inSampleSize >= maxWidth) {
                    inSampleSize *= 2;
                }

                option.inSampleSize = inSampleSize;

                // Aspect ratio is kept. Landscape or square images pin the width to the cap and
                // scale the height by the same ratio; for example, 4000x3000 capped at 1280 wide
                // gives 3000 * 0.32 = 960. Portrait images pin the height instead.
                if (srcWidth >= srcHeight) {
                    dstWidth = maxWidth;
                    dstHeight = (int) (srcHeight * ((float) viewportQualitySize.width / srcWidth));

                } else {
                    dstHeight = maxHeight;
                    dstWidth = (int) (srcWidth * ((float) viewportQualitySize.height / srcHeight));
                }
            }

            // 이미지 불러오기
            try {
                // The asset is opened again for the full decode with the chosen sample factor.
                Bitmap sourceBitmap = BitmapFactory.decodeFileDescriptor(mAsset.openDescriptor().getFileDescriptor() , null, option);
                if (sourceBitmap != null) {
                bitmap.set(Bitmap.createScaledBitmap(sourceBitmap, dstWidth, dstHeight, true));

                // createScaledBitmap can return the source bitmap itself when the size already
                // matches. The source is recycled only when a separate copy was made.
                if (!sourceBitmap.sameAs(bitmap.get())) {
                    sourceBitmap.recycle();
                }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // A FileNotFoundException or an undecodable file leaves the bitmap empty and reaches this fallback. The
            // asset is then loaded through AssetUtil using the URI path.
            if(bitmap.get() == null){
                bitmap.set(AssetUtil.getBitmap(mUri.getPath()));
            }

        } else if ( getAssetType() == Asset.Type.BLANK_VIDEO || getAssetType() == Asset.Type.BLANK_IMAGE) {

            // blank 타입이라면 기본 이미지 사용
            if (bitmap.get() == null) {
                // Blank assets use a bundled default picture loaded through AssetUtil.
                String fileName = "default_multi_track_blank.jpg";
                bitmap.set(AssetUtil.getBitmap(fileName));
            }
        }

        // If no bitmap was obtained, mBitmapBuffer stays null and the next call tries again.
        if (bitmap.get() != null) {

            // Any earlier texture is destroyed before a new one sized to the final bitmap is
            // created. The bitmap is recycled and cleared once changeBitmap has been given it.
            mGLContext.runSync(() -> {
                if(mBitmapBuffer != null)
                    mBitmapBuffer.destroy();
                mBitmapBuffer = new GLBuffer(new AGSize(bitmap.get().getWidth(), bitmap.get().getHeight()), false, mGLContext);
                mBitmapBuffer.changeBitmap(bitmap.get());

                bitmap.get().recycle();
                bitmap.set(null);
            });
        }
    }

    /**
     * Bitmap path for still items: it makes sure the texture exists, then creates or retimes the
     * track buffer for the given time.
     */
    public GLTrackBuffer getTrackBuffer(long time) {

        if(mBitmapBuffer == null) {
            prepareBitmapBuffer();
        }

        prepareTrackBuffer(time);

        return mCachingBuffer;
    }

    /**
     * The track buffer is rebuilt only when none exists or the bitmap size changed; otherwise only
     * its current time moves. The option map uses the same id, matrix and size keys that
     * frameUpdate uses for video.
     */
    public void prepareTrackBuffer(long time) {
        int width = mBitmapBuffer.getSize().width;
        int height = mBitmapBuffer.getSize().height;

        // caching
        if (mCachingBuffer == null || (mCachingBuffer.getSize().width != width || mCachingBuffer.getSize().height != height) ) {

            if(mCachingBuffer != null)
                mCachingBuffer.destroy();

            mCachingBuffer = null;

            // make caching bitmap buffer

                OptionMap optionMap = new OptionMap();
                optionMap.put("id", mBitmapBuffer.getTextureId());
                optionMap.put("matrix", mSurfaceMatrix);
                optionMap.put("size", new AGSize(width, height));


                mCachingBuffer = new GLTrackBuffer(new AGSize(width, height), mNaturalSize, mBitmapBuffer, Time.valueOf(time), getClipTag());

                mCachingBuffer.setOptionMap(optionMap);

                mCachingBuffer.setType(mAssetType.asInt());

        } else {
            mCachingBuffer.setCurrent(Time.valueOf(time));
        }


        // The transition texture is refreshed only for asset or complex transitions that are
        // active at this time, and only when readTransitionBitmap left an image. The assignment
        // inside the condition just reads that field back.
        if ( mTransition != null &&
                ( mTransition instanceof AssetTransition || mTransition instanceof ComplexTransition ) &&
                checkTransition(time) &&
                ( mTransitionImage = getTransitionImage() ) != null ) {

            AGSize size = new AGSize(mTransitionImage.getWidth(), mTransitionImage.getHeight());
            // A buffer of the same size is reused and refilled. Otherwise the old one is released
            // and a pooled buffer of the image size is taken. In both cases the Image is released
            // right after being copied, so each image is used once.
            if (mTransitionGLBuffer != null && (mTransitionGLBuffer.getSize().width == size.width && mTransitionGLBuffer.getSize().height == size.height) ) {

                mTransitionGLBuffer.changeImage(mTransitionImage);
                mTransitionImage.release();
                mTransitionImage = null;

            } else {
                if(mTransitionGLBuffer != null) {
                    mTransitionGLBuffer.release();
                }

                mTransitionGLBuffer = GLBufferPool.defaultPool().poolBuffer(mTransitionImage.getSize());
                mTransitionGLBuffer.changeImage(mTransitionImage);

                mTransitionImage.release();
                mTransitionImage = null;
            }
        }

    }

    public AGSize getSize() {
        return mSize;
    }

    /**
     * Preview counts the local queue. Encode counts the primary track's own buffers, which is
     * where encode-mode reads come from.
     */
    public int getAudioBufferSize() {
        if (!mIsEncode) {
           return mAudioBuffers.size();
        } else {
            return mAudioItem.getPrimaryTrack().getAudioBuffers().size();
        }
    }

    /**
     * In preview mode this polls one buffer, or returns null when the queue is empty or missing.
     * In encode mode it pulls the next buffer from the audio item with read(true), or returns null
     * when there is no audio item.
     */
    public AudioBuffer getAudioBuffer() {
        AudioBuffer buffer = null;

        if (!mIsEncode) {
            if (mAudioBuffers != null) {
                if(mAudioBuffers.size() > 0) {
                    buffer = mAudioBuffers.poll();
                } else {
                    return null;
                }
            }
        } else {
            if (mAudioItem != null) {
                buffer = mAudioItem.read(true);
            }
        }

        return buffer;
    }


    /**
     * Empties the preview queue and returns clones of its buffers. A buffer whose clone throws is
     * left out of the result but still cleared.
     */
    public ArrayList<AudioBuffer> getAudioBuffers() {
        ArrayList<AudioBuffer> buffer = new ArrayList<>();

        for(AudioBuffer b : mAudioBuffers) {
            try {
                buffer.add(b.clone());
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        mAudioBuffers.clear();

        return buffer;
    }

    public int getFps() {
        return mVideoDecoder != null ? mVideoDecoder.getFps() : 0;
    }

    public void flush() {

        if (mVideoDecoder != null) {
            mVideoDecoder.flush();
        }
    }

    /**
     * Disables the decoder. In preview mode it also either stops the audio item (stopThread) or
     * pauses it with -1; encode mode leaves audio alone.
     */
    public void setDisable(boolean stopThread) {

        if (mVideoDecoder != null) {
            mVideoDecoder.setDisable(0);
        }

        if(!mIsEncode && mAudioItem != null) {

            if(stopThread) {
                mAudioItem.setDisable();
            } else {
                mAudioItem.setPause(-1);
            }
        }
    }

    public void setEnable() {
        setEnable(false);
    }

    /**
     * Still items have no decoder, so enabling them means preparing the bitmap texture. Video
     * items enable the decoder, with an optional start trigger, and the audio item.
     */
    public void setEnable(boolean startTrigger) {
        if (( getAssetType() == Asset.Type.IMAGE || getAssetType() == Asset.Type.BLANK_IMAGE || getAssetType() == Asset.Type.BLANK_VIDEO )) {
            prepareBitmapBuffer();
        } else {

            if(mVideoDecoder != null) {
                mVideoDecoder.setEnable(startTrigger);
            }

            if(mAudioItem != null) {
                mAudioItem.setEnable();
            }
        }
    }

    /**
     * Pauses video at the given time. Audio is paused only in preview mode.
     */
    public void setPause(long currentTime) {
        if (mVideoDecoder != null) {
            mVideoDecoder.setPause(currentTime);
        }

        if(!mIsEncode && mAudioItem != null) {
            mAudioItem.setPause(currentTime);
        }
    }

    public void setAudioPause() {
        if(mAudioItem != null) {
            mAudioItem.setPause(-1);
        }
    }

    /**
     * Reads the pause state of the primary track field directly; false when there is no audio
     * item.
     */
    public boolean isAudioPause() {
        if(mAudioItem != null) {
            return mAudioItem.primaryTrack.isPause();
        }

        return false;
    }

    public boolean isResumeReady() {
        return mResumeReady;
    }

    public void setStartTrigger() {
        if (mVideoDecoder != null ) {
            mVideoDecoder.setStartTrigger(true);
        }
    }

    /**
     * mResumeReady is cleared before the decoder is asked to resume, so isResumeReady turns true
     * again only after a later onResumeReady callback. Audio resumes on the primary track at
     * currentTime; setResume() passes -1.
     */
    public void setResume(long currentTime) {
        if (mVideoDecoder != null) {
            mResumeReady = false;
            mVideoDecoder.setResumeDirect();
        }

        if(!mIsEncode && mAudioItem != null && mAudioItem.getPrimaryTrack() != null) {
            mAudioItem.getPrimaryTrack().setResume(currentTime);
        }
    }

    /**
     * Resumes video from an explicit position, while preview audio resumes through the audio item
     * without a time.
     */
    public void setResumeDirect(long videoTime) {
        if (mVideoDecoder != null) {
            mResumeReady = false;
            mVideoDecoder.setResumePos(videoTime);
        }

        if(!mIsEncode && mAudioItem != null) {
            mAudioItem.setResume();
        }
    }

    public void setResume() {
        setResume(-1);
    }

    public void setAudioResume() {
        if(mAudioItem != null) {
            mAudioItem.setResume();
        }
    }

    public void setNeedDelayFrame(long updateTime) {
        if (mVideoDecoder != null) {
            mVideoDecoder.setNeedDelayFrame(updateTime);
        }
    }

    /**
     * Confirms the seek on both the decoder and the audio item, in encode as well as preview mode.
     */
    public void setSeekConfirm(long timeUs) {
        if (mVideoDecoder != null) {
            mVideoDecoder.setSeekConfirm(timeUs);
        }

        if(mAudioItem != null) {
            mAudioItem.setSeekConfirm();
        }
    }

    /**
     * Ignored when the time is at or beyond the file duration; for example, 10,000,000 on a
     * 10,000,000 file does nothing. fileDuration must be set, which initAssetValues does when it
     * was missing.
     */
    public void seekTo(long currentTime) {

        if (currentTime < mAssetInfo.fileDuration.getValue()) {

            currentSeek = currentTime;

            if (mVideoDecoder != null) {
                mVideoDecoder.seekToDirectPost(currentTime);
            }
        }
    }

    public void clearAudioBuffer() {
        if(mAudioBuffers != null) {
            mAudioBuffers.clear();
        }
    }

    public GLBuffer getBitmapBuffer(){
        return mBitmapBuffer;
    }
    /**
     * Takes the asset transition either directly or from a complex transition and asks it for a
     * frame at this time. Returns null for other transition kinds or when there is no transition.
     */
    public Bitmap getBitmapByTime(Time time) {
        AssetTransition assetTransition = null;
        if(mTransition instanceof AssetTransition) {
            assetTransition = (AssetTransition) mTransition;
        } else if(mTransition instanceof ComplexTransition) {
            assetTransition = ((ComplexTransition) mTransition).getAssetTransition();
        }

        if(assetTransition != null) {
            return assetTransition.getBitmapByTime(time);
        }

        return null;
    }

    /**
     * Same lookup as getBitmapByTime, but returns an Image, which is what the transition texture
     * path consumes.
     */
    public Image getImageByTime(Time time) {
        AssetTransition assetTransition = null;
        if(mTransition instanceof AssetTransition) {
            assetTransition = (AssetTransition) mTransition;
        } else if(mTransition instanceof ComplexTransition) {
            assetTransition = ((ComplexTransition) mTransition).getAssetTransition();
        }

        if(assetTransition != null) {
            return assetTransition.getImageByTime(time);
        }

        return null;
    }

    /**
     * Converts timeline time to time within the transition by subtracting the range start. For
     * example, 5,200,000 in a range starting at 5,000,000 asks for the frame at 200,000. With
     * other transition types the field keeps its previous value.
     */
    public void readTransitionBitmap(long time) {

        if(mTransition instanceof AssetTransition) {
            mTransitionImage = getImageByTime(Time.valueOf( time - ((AssetTransition) mTransition).getTimeRange().getStartValue() ));
        } else if(mTransition instanceof ComplexTransition) {
            mTransitionImage = getImageByTime(Time.valueOf( time - ((ComplexTransition) mTransition).getTimeRange().getStartValue() ));
        }
    }

    public Image getTransitionImage(){
        return mTransitionImage;
    }

    /**
     * Encode-mode counterpart of the transition refresh in prepareTrackBuffer. In preview mode it
     * only returns the current buffer, which may be null. When no new image is applied it returns
     * the last filled buffer.
     */
    public GLBuffer getTransitionGLBuffer(long time) {

        if(mTransition != null &&
                mIsEncode &&
                ( mTransition instanceof AssetTransition ||
                        mTransition instanceof ComplexTransition ) &&
                checkTransition(time) &&
                ( mTransitionImage = getTransitionImage() ) != null ) {

            int width = mTransitionImage.getWidth();
            int height = mTransitionImage.getHeight();

            if (mTransitionGLBuffer != null && (mTransitionGLBuffer.getSize().width == width && mTransitionGLBuffer.getSize().height == height) ) {

                mTransitionGLBuffer.changeImage(mTransitionImage);
                mTransitionImage.release();
                mTransitionImage = null;

            } else {
                if(mTransitionGLBuffer != null) {
                    mTransitionGLBuffer.release();
                }

                mTransitionGLBuffer = GLBufferPool.defaultPool().poolBuffer(mTransitionImage.getSize());
                mTransitionGLBuffer.changeImage(mTransitionImage);

                mTransitionImage.release();
                mTransitionImage = null;
            }
        }

        return mTransitionGLBuffer;
    }




    /**
     * Earlier start sorts first, and ties go to the shorter play duration. The result is 0 only
     * when both values match; for example, two clips starting at 2 s with durations of 3 s and 5 s
     * put the 3 s clip first.
     */
    @Override
    public int compareTo(AVItem s2) {

        if (this.getAssetInfo().startTime.getValue() > s2.getAssetInfo().startTime.getValue()) {
            return 1;
        } else if (this.getAssetInfo().startTime.getValue() < s2.getAssetInfo().startTime.getValue()) {
            return -1;
        } else {
            if (this.getAssetInfo().getPlayDuration() > s2.getAssetInfo().getPlayDuration()) {
                return 1;
            } else if (this.getAssetInfo().getPlayDuration() < s2.getAssetInfo().getPlayDuration()) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    /**
     * Derives the output size from mSize and the surface matrix through GLUtil, then updates from
     * the decoder's GL surface. It does nothing when there is no decoder or no surface.
     */
    public void frameUpdate(){

        AGSize size = GLUtil.getTransposeMatrixSize(mSize, mSurfaceMatrix);

        if(mVideoDecoder != null && mVideoDecoder.getGLSurface() != null) {
            frameUpdate(mVideoDecoder.getGLSurface(), size);
        }
    }

    /**
     * Updates the decoder's surface texture, then records the frame's timeline time in the track
     * buffer. The option map carries the texture id, the surface matrix and the output size.
     */
    public void frameUpdate(GLSurface glSurface, AGSize size){

        final SurfaceTexture surface = glSurface.getSurfaceTexture();

        if(mVideoDecoder == null || surface == null) {
            return;
        }

        int textureId = mVideoDecoder.updateGLSurfaceTexture();

        float[] matrix = glSurface.getSurfaceMatrix();
        OptionMap optionData = new OptionMap();
        optionData.put("id", textureId);
        optionData.put("matrix", matrix);
        optionData.put("size", size);

        System.nanoTime();

        // SurfaceTexture timestamps are in nanoseconds, so dividing by 1000 gives microseconds,
        // matching AssetInfo. Real time is AssetInfo's mapping minus the decoder's pass-range gap.
        // Negative results are logged and clamped to 0; for example, a mapped 30,000 with a gap of
        // 50,000 becomes 0.
        long videoTime = surface.getTimestamp() / 1000;
        long realtime = mAssetInfo.getRealTime(videoTime) - mVideoDecoder.getPassrangeGap();

        if(realtime < 0) {
            Log.a("onTextureUpdated Cancel realtime:" + realtime + " passGap:" + mVideoDecoder.getPassrangeGap() + " textureTime:" + surface.getTimestamp() / 1000);
            realtime = 0;
        }

        mItemUpdateCount++;

        AGSize decodeSize = mSize.clone();
        AGSize originSize = mNaturalSize.clone();



        // The first frame builds the track buffer from the decode size, the natural size, the
        // texture id and the matrix. Later frames only move its current time.
        if (mCachingBuffer == null) {

            if(mCachingBuffer != null)
            {
                Log.a("mCachingBuffer.getSize() :" + mCachingBuffer.getSize().toString() + "  size:" + decodeSize.toString());
            }


            if(mCachingBuffer != null)
                mCachingBuffer.destroy();

            mCachingBuffer = null;

            mCachingBuffer = new GLTrackBuffer(decodeSize, originSize, textureId, Time.valueOf(realtime), getClipTag());

            mCachingBuffer.setType(mAssetType.asInt());

            mCachingBuffer.setVideoMatrix(matrix);
            mCachingBuffer.setOptionMap(optionData);

            try {
                mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String msg = "mCachingBuffer create ";

            msg += "mCachingBuffer.getSize() :" + mCachingBuffer.getSize().toString() + " size:" + decodeSize.toString();

            Log.a(msg);

        } else {
            mCachingBuffer.setCurrent(Time.valueOf(realtime));
        }


        // Format and codec info are written again on every frame, so a buffer created before the
        // decoder reported a format picks them up later. Exceptions are printed, and the frame
        // still counts.
        if(mVideoDecoder != null) {
            try {
                mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only onFlush is called by this class, from the video decoder callback.
     */
    interface OnBufferUpdate {
        void onBufferUpdate(long currentTimeUs, GLBuffer buffer, int countId);
        void onFlush();
    }

    /**
     * Receives video seek positions and output format changes, with the originating item as the
     * first argument.
     */
    public interface OnSyncListener {
        void onVideoSeekChanged(AVItem avSyncItem, long currentTimeUs);
        void onVideoFormatChanged(AVItem avSyncItem, MediaFormat videoFormat);
    }
}
