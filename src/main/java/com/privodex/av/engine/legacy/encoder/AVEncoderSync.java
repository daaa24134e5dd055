/*
 * Encodes GL-rendered video frames and PCM audio into an MP4 file under the app's temp path, and
 * can then publish that file to shared movie storage. The constructor creates the MediaMuxer and
 * QueuedMuxer, then calls videoSetup and audioSetup to configure and start the MediaCodec
 * encoders. Video input is an encoder Surface wrapped as the GL context's window, which
 * processBuffer and mRender draw into. Audio goes in through audioWrite. Callers poll
 * drainVideoEncoder and drainAudioEncoder, which pass encoded samples to the QueuedMuxer and
 * return a DRAIN_STATE value. Encoders are reused from GlobalCodec when cached there, and release
 * tears everything down and clears that cache.
 */
package com.privodex.av.engine.legacy.encoder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Surface;

import com.privodex.GlobalCodec;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVFeature;
import com.privodex.av.engine.JBPlayerLog;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.data.FrameBuffer;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.GLView;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.render.GLRenderBufferAdditionalBicubic;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

public class AVEncoderSync {

    private static final String TAG = AVEncoderSync.class.getSimpleName();

    /**
     * Searched by getFrameBuffer for its earliest entry; nothing in this class adds to it.
     */
    private final ConcurrentLinkedDeque<FrameBuffer> mArrOutputBuffers = new ConcurrentLinkedDeque<>();

    private MediaCodec mVideoEncoder = null;
    private MediaCodec mAudioEncoder = null;

    private String mContentDirPath = GlobalControl.getTempPath() + "/videolab";
    private String mContentFilePath = GlobalControl.getTempPath() + "/videolab/encoded.mp4";
    private File mContentFile = null;

    /**
     * The full unit rectangle; processOptionMap puts it into every option map under
     * "normalized_frame".
     */
    private AGRectF mNormalizedFrame = new AGRectF(0, 0, 1, 1);

    private ConcurrentLinkedDeque<AudioBuffer> mAudioDeque = new ConcurrentLinkedDeque<>();

    /**
     * Set once the video encoder emits a BUFFER_FLAG_END_OF_STREAM buffer. From then on
     * drainVideoEncoder returns DRAIN_STATE_NONE without touching the codec.
     */
    private boolean mIsEncoderEOS = false;
    private boolean mIsAudioEncoderEOS = false;

    /**
     * Drain results: NONE means nothing was dequeued or the stream is finished,
     * SHOULD_RETRY_IMMEDIATELY means call again at once, and CONSUMED means one output buffer was
     * handled.
     */
    public static final int DRAIN_STATE_NONE = 0;
    public static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    public static final int DRAIN_STATE_CONSUMED = 2;
    /**
     * Presentation time in microseconds given to the next queued audio buffer. It starts at 0 and
     * grows by each buffer's duration.
     */
    private long audioWriteTime = 0;
    /**
     * Grows by a fixed 33333 for every video sample handed to the muxer, whatever that sample's
     * own timestamp is.
     */
    private long mWrittenPresentationTimeUs = 0;
    private int mFPS = 60;
    private int mVideoBitrate;
    private String mCodecName;
    private int mCodecProfile;
    private int mCodecLevel;
    private int mMaxBitrate;

    private GLContext mGLContext;
    private GLLayout mGLLayout;
    private Surface mSurface;

    /**
     * The layout's window that was current before the encoder window took over; release switches
     * back to it before freeing the encoder surface.
     */
    private EGLSurfaceWindow mTempEglSurfaceWindow;
    private EGLSurfaceWindow mInputEglSurfaceWindow;

    private EncoderExceptionListener mExceptionListener;
    private QueuedMuxer mQueuedMuxer;
    private MediaFormat mAudioFormat;
    private MediaFormat mActualOutputFormat;
    private MediaMuxer mMediaMuxer;
    private WriteFrameListener mWriteFrameListener;

    private MediaFormat mVideoFormat;

    public GLRenderBufferAdditionalBicubic mRender;

    public interface EncoderExceptionListener {
        void onExceptionOccurred(int type, Exception exception);
    }

    public interface WriteFrameListener {
        void onProcessVideoFrame();
        void onWriteVideoFrame(long presentationTimeUs);
    }

    public AVEncoderSync(GLLayout glLayout, long time, MediaFormat videoFormat, MediaFormat audioFormat, String codecName) {
        try {

            mGLContext = glLayout.getGLContext();
            mGLLayout = glLayout;
            mRender = new GLRenderBufferAdditionalBicubic(mGLContext, false);

            // content folder
            File directory = new File(mContentDirPath);
            directory.mkdirs();

            // content file
            mContentFile = new File(mContentFilePath);
            if (mContentFile.exists()) {
                mContentFile.delete();
            }

            // media muxer
            mMediaMuxer = new MediaMuxer(mContentFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // The flag tells the muxer whether an audio track will come, based only on whether an
            // audio format was passed.
            mQueuedMuxer = new QueuedMuxer(mMediaMuxer, audioFormat != null, new QueuedMuxer.Listener() {
                @Override
                public void onDetermineOutputFormat() {

                }
            });
            // Reads mExceptionListener when an error fires, so a listener set after construction
            // still receives muxer exceptions.
            mQueuedMuxer.setQueuedMuxerExceptionListener(new QueuedMuxer.QueuedMuxerExceptionListener() {
                @Override
                public void onExceptionOccurred(int type, Exception exception) {
                    if (mExceptionListener != null) {
                        mExceptionListener.onExceptionOccurred(type, exception);
                    }
                }

            });

            mVideoFormat = videoFormat;
            mAudioFormat = audioFormat;
            Log.logInfo("ENCODER IN SIZE:" + mVideoFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT));
            if (videoFormat != null) {
                videoSetup(videoFormat);
            }

            if (audioFormat != null) {
                audioSetup(audioFormat);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setWriteFrameListener(WriteFrameListener listener) {
        mWriteFrameListener = listener;
    }

    /**
     * Configures the encoder, then gets its input Surface, then starts it. MediaCodec only allows
     * createInputSurface between configure and start.
     */
    public void videoSetup(MediaFormat videoFormat) {
        try {
            mVideoFormat = videoFormat;
            // configCodec may lower KEY_BIT_RATE in this same format object, so the next line
            // reads the clamped value. For example, a request of 20000000 on an item whose
            // maxBitrate is 12000000 stores 12000000.
            configCodec(videoFormat);
            mVideoBitrate = mVideoFormat.getInteger(MediaFormat.KEY_BIT_RATE);

            mSurface = mVideoEncoder.createInputSurface();
            // Kept so release can make this window current again before freeing the encoder
            // surface.
            mTempEglSurfaceWindow = mGLLayout.getWindowSurface();
            mInputEglSurfaceWindow = mGLContext.createWindowSurface(mSurface);
            mInputEglSurfaceWindow.setPresentationTime(0);
            // Makes the encoder's window the context's current surface, so frames drawn afterwards
            // go to the encoder.
            mGLContext.changeWindowSurfaceDirect(mInputEglSurfaceWindow, false);
            mVideoEncoder.start();
        } catch (Exception e) {
            if (mExceptionListener != null) {
                mExceptionListener.onExceptionOccurred(0, e);
            }
        }
    }

    /**
     * Wraps the same encoder Surface in a new EGL window and makes it current. If creation throws,
     * the previous window object is switched to instead.
     */
    public void reConfigInputSurface() {
        try {
            mInputEglSurfaceWindow = mGLContext.createWindowSurface(mSurface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGLContext.changeWindowSurfaceDirect(mInputEglSurfaceWindow, true);

    }

    /**
     * Takes the cached GlobalCodec audio encoder if there is one. Otherwise it creates one for the
     * format's MIME type and caches it. A failure is reported with type 0, as videoSetup does.
     */
    public void audioSetup(MediaFormat audioFormat) {
        try {
            Log.e(TAG, "VIDEO SETUP | " + "VideoFormat" + mVideoFormat);
            Log.e(TAG, "AUDIO SETUP | " + "AudioFormat" + mAudioFormat);
            mAudioFormat = audioFormat;

            try {
                mAudioEncoder = GlobalCodec.getAudioEncoder();
                if (mAudioEncoder == null) {
                    mAudioEncoder = MediaCodec.createEncoderByType(mAudioFormat.getString(MediaFormat.KEY_MIME));
                    GlobalCodec.setAudioEncoder(mAudioEncoder);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }

            // Without a Surface, so audioWrite feeds PCM through the codec's input ByteBuffers.
            mAudioEncoder.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
        } catch (Exception e) {
            if (mExceptionListener != null) {
                mExceptionListener.onExceptionOccurred(0, e);
            }
        }
    }

    /**
     * Runs the video teardown on the GL context through runSync, then the audio encoder, then the
     * muxer. Each part is guarded by its own null check. Nulling mGLContext makes a second call
     * skip the GL block.
     */
    public void release() {
        try {
            if (mGLContext != null) {
                mGLContext.runSync(() -> {
                    if (mVideoEncoder != null) {
                        Log.t("ReleaseIssue release() " + "VideoEncoder");
                        try {
                            mVideoEncoder.flush();
                            mVideoEncoder.stop();
                            mVideoEncoder.reset();
                            mVideoEncoder.release();
                            mVideoEncoder = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared even if stopping threw, so the next setup does not pick up this
                        // codec from the cache.
                        GlobalCodec.setVideoEncoder(null);
                    }

                    // The temporary window must become current before the input window and its
                    // Surface are released. A setup that failed before taking it left nothing current.
                    if (mTempEglSurfaceWindow != null) {
                        mGLContext.changeWindowSurfaceDirect(mTempEglSurfaceWindow, false);
                    }

                    if (mInputEglSurfaceWindow != null) {
                        try {
                            mInputEglSurfaceWindow.release();
                            mInputEglSurfaceWindow = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (mSurface != null) {
                        try {
                            mSurface.release();
                            mSurface = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mGLContext = null;
            }

            // Released outside the GL block; unlike video, the audio encoder does not use any EGL
            // state.
            if (mAudioEncoder != null) {
                try {
                    mAudioEncoder.flush();
                    mAudioEncoder.stop();
                    mAudioEncoder.reset();
                    mAudioEncoder.release();
                    mAudioEncoder = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GlobalCodec.setAudioEncoder(null);

                Log.t("ReleaseIssue release() " + "AudioEncoder");
            }

            // Stopped last, after both encoders are shut down.
            try {
                if (mQueuedMuxer != null) {
                    mQueuedMuxer.stopMuxer();
                    mQueuedMuxer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            if (mExceptionListener != null) {
                mExceptionListener.onExceptionOccurred(3, e);
            }
        }

        // Sits after the outer try, so it is cleared whether or not an Exception was reported.
        mExceptionListener = null;
    }

    public void setExceptionListener(EncoderExceptionListener listener) {
        mExceptionListener = listener;
    }

    public QueuedMuxer getQueuedMuxer() {
        return mQueuedMuxer;
    }

    public MediaCodec getVideoEncoder() {
        return mVideoEncoder;
    }

    public MediaCodec getAudioEncoder() {
        return mAudioEncoder;
    }

    public int getFPS() {
        return mFPS;
    }


    public void setFPS(int fps) {
        mFPS = fps;
    }

    /**
     * Only valid for Surface input, which videoSetup uses. Afterwards the encoder should end with
     * a BUFFER_FLAG_END_OF_STREAM buffer, which drainVideoEncoder detects.
     */
    public void sendVideoEncdoerEOS() {
        try {
            mVideoEncoder.signalEndOfInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        try {
            mVideoEncoder.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the encoded file into the shared movie storage and registers it with the media store.
     *
     * @param folder
     * @return
     */
    public Uri insert(String folder) {
        Uri ret = null;
        String absolutePath = null;
        ContentResolver contentResolver = GlobalContext.context().getContentResolver();
        String title = GlobalControl.getFileName() + ".mp4";
        // From Android Q on, the file goes through MediaStore: the row is inserted as pending, the
        // bytes are copied through file descriptors, then the row is updated to not pending so it
        // becomes visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues videoValues = AVFeature.getVideoValues(title, mContentFilePath, "video/mp4", folder, null);

            videoValues.put(MediaStore.Video.Media.IS_PENDING, 1);
            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ret = contentResolver.insert(collection, videoValues);
            //file 복사
            if (ret != null) {
                // On this path absolutePath is the content URI's path, and it is what the media
                // scan below is given.
                absolutePath = ret.getPath();
                try {
                    ParcelFileDescriptor input = contentResolver.openFileDescriptor(Uri.fromFile(mContentFile), "r");
                    ParcelFileDescriptor output = contentResolver.openFileDescriptor(ret, "rw");
                    FileUtils.copy(input.getFileDescriptor(), output.getFileDescriptor());
                } catch (FileNotFoundException fileNotFoundException) {
                    fileNotFoundException.printStackTrace();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                videoValues.clear();
                videoValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                contentResolver.update(ret, videoValues, null, null);
            }
        } else {
            // Before Q, the file is copied directly into a fixed subfolder of the public Movies
            // directory. The returned Uri is the file Uri, not the MediaStore row.
            String moviesPath = Environment.getExternalStorageDirectory().toString() + "/Movies/MOLDIV";
            new File(moviesPath).mkdirs();
            absolutePath = moviesPath + "/" + title;
            File file = new File(absolutePath);
            ContentValues videoValues = AVFeature.getVideoValues(title, absolutePath, "video/mp4", folder, null);
            ret = Uri.fromFile(file);
            try {
                // Files.copy throws FileAlreadyExistsException, an IOException, if the target
                // exists. It is caught and printed, and the insert still runs.
                Files.copy(Paths.get(mContentFilePath), Paths.get(absolutePath));
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
        }

        // The scan is fire-and-forget with no callback, and any exception from it is ignored.
        if (absolutePath != null) {
            try {
                MediaScannerConnection.scanFile(GlobalContext.context(),
                        new String[]{absolutePath},
                        null, null);
            } catch (Exception e) {

            }
        }
        return ret;
    }

    /**
     * Starts at -1 so the first buffer, whatever its time, passes the change check.
     */
    long beforeTime = -1;
    int retryCount = 0;
    /**
     * Becomes true once the video drain sees its first sample with presentationTimeUs at or below
     * zero.
     */
    boolean firstFrameRecv = false;

    /**
     * Returns true only when the buffer's time differs from the previous call and an encoder
     * window exists. Only then is the frame drawn and retryCount reset.
     */
    public boolean processBuffer(GLBuffer buffer) {
        long time = buffer.getTime();
        if (time != beforeTime) { // skip a frame whose time did not change
            beforeTime = time;
            if (mInputEglSurfaceWindow != null) {
                // The buffer time is multiplied by 1000 before being set on the window; a time of
                // 33 becomes 33000.
                mInputEglSurfaceWindow.setPresentationTime(time * 1000);

                // Ten times the configured bitrate, applied only when AVFeature flags this
                // encoder. A clamped 12000000 becomes 120000000.
                int newBitrate = mVideoBitrate * 10;
                if (AVFeature.Codec.isWrongBitrate(mVideoEncoder)) {
                    Bundle param = new Bundle();
                    param.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, newBitrate);
                    mVideoEncoder.setParameters(param);
                }
                processTextureId(buffer.getTextureId(), buffer.getSize(), false);
                retryCount = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a GL option map for the texture and size and renders it. isRecycle is passed along
     * but processOptionMap does not read it.
     */
    public void processTextureId(int textureId, AGSize renderSize, boolean isRecycle) {
        processOptionMap(GLView.getOptionMap(textureId, renderSize), isRecycle);
    }

    public void processOptionMap(OptionMap in, boolean isRecycle) {
        // Puts the key into the caller's map, so the same map carries it afterwards.
        in.put("normalized_frame", mNormalizedFrame);
        if (mRender != null) {
            mRender.processInputOptionMapDirect(in, null);
        }
    }

    /**
     * Blocks until the audio encoder hands out an input buffer. It first tries with no wait, then
     * polls with a 50 µs timeout, and leaves early only if the encoder field becomes null.
     */
    public void audioWrite(AudioBuffer buffer) {
        if (buffer == null) {
            return;
        }

        if (mAudioEncoder != null) {
            int index = mAudioEncoder.dequeueInputBuffer(0);
            while (index < 0) {
                if (mAudioEncoder == null) {
                    return;
                }
                index = mAudioEncoder.dequeueInputBuffer(50);
            }
            ByteBuffer input = mAudioEncoder.getInputBuffer(index);
            input.clear();
            // Rewinding means the whole source buffer is copied from its start, whatever position
            // an earlier reader left it at.
            buffer.byteBuffer.rewind();
            input.put(buffer.byteBuffer);
            // Queued with the current audioWriteTime, which the next line then advances by integer
            // division. For 4096 bytes at 44100 Hz stereo: 4096000000 / 176400 = 23219 µs.
            mAudioEncoder.queueInputBuffer(index, 0, buffer.byteLength, audioWriteTime, 0);
            // 16-bit PCM: the write time moves on by the buffer's duration.
            audioWriteTime += buffer.byteLength * 1_000_000L / (buffer.sampleRate * buffer.channelCount * 2);
        }
    }


    public int drainVideoEncoder(long pendingEncoderTearDownTimeUs) {

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Once the video encoder reports end of stream, this drain returns DRAIN_STATE_NONE
        // without dequeuing again. The audio drain keeps its own flag.
        if (mIsEncoderEOS) {
            return DRAIN_STATE_NONE;
        }

        // The timeout is passed straight to dequeueOutputBuffer.
        int encoderOutputBufferIndex = mVideoEncoder.dequeueOutputBuffer(bufferInfo, pendingEncoderTearDownTimeUs);
        if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return DRAIN_STATE_NONE;
        } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.e(TAG, "INFO_OUTPUT_BUFFERS_CHANGED :" + encoderOutputBufferIndex);
        } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Stored in mActualOutputFormat, which the audio drain also writes. Once either drain
            // has seen a format change, the null check below passes for both.
            mActualOutputFormat = mVideoEncoder.getOutputFormat();

            Log.logInfo("ENCODER ACTUAL SIZE:" + mActualOutputFormat.getInteger(MediaFormat.KEY_WIDTH) + "x" + mActualOutputFormat.getInteger(MediaFormat.KEY_HEIGHT));
            mQueuedMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualOutputFormat);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        // Reached only after a data buffer, or INFO_OUTPUT_BUFFERS_CHANGED, arrives before any
        // format change was reported.
        if (mActualOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }

        // The flag is recorded, but this buffer still goes through the config and first-frame
        // checks below and can be written.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // This is the signal for the end of Encoder.
            Log.logInfo("EncoderIssue bufferInfo.flags:BUFFER_FLAG_END_OF_STREAM time :" + JBPlayerLog.getUsTimeString(bufferInfo.presentationTimeUs));
            mIsEncoderEOS = true;
        }

        // Codec config data is dropped here and returns CONSUMED. The audio drain returns
        // SHOULD_RETRY_IMMEDIATELY in the same case.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.logInfo("EncoderIssue bufferInfo.flags:BUFFER_FLAG_CODEC_CONFIG time :" + JBPlayerLog.getUsTimeString(bufferInfo.presentationTimeUs));
            mVideoEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
            return DRAIN_STATE_CONSUMED;
        }

        // Until one sample with presentationTimeUs at or below zero is seen, samples with a
        // positive timestamp are dropped. For example, a first sample at 16666 is released
        // unwritten and CONSUMED is returned, and a later sample at 0 sets the flag and is
        // written.
        if (!firstFrameRecv) {
            if (bufferInfo.presentationTimeUs > 0) {
                Log.logInfo("EncoderIssue Wrong FirstFrameTime :" + JBPlayerLog.getUsTimeString(bufferInfo.presentationTimeUs));
                mVideoEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                bufferInfo.presentationTimeUs = 0;
                return DRAIN_STATE_CONSUMED;
            } else {
                firstFrameRecv = true;
            }
        }

        mQueuedMuxer.writeSampleDataToBuffer(QueuedMuxer.SampleType.VIDEO, mVideoEncoder.getOutputBuffer(encoderOutputBufferIndex), bufferInfo);
        // The muxer has already copied the sample by now, so the output buffer can be released on
        // the next line.
        mWrittenPresentationTimeUs += 33333;
        mVideoEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
        // The listener gets the encoder's timestamp, not mWrittenPresentationTimeUs.
        if(mWriteFrameListener != null){
            mWriteFrameListener.onWriteVideoFrame(bufferInfo.presentationTimeUs);
        }
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Returns the entry with the smallest presentationTimeUs. On ties the later entry wins,
     * because the equality check also matches equal minima. Returns null when the deque is empty;
     * the time argument does not affect the choice.
     */
    public FrameBuffer getFrameBuffer(long time) {
        FrameBuffer ret = null;
        long presentationTimeUS = Long.MAX_VALUE;

        for (FrameBuffer buffer : mArrOutputBuffers) {
            if (buffer != null) {
                presentationTimeUS = Math.min(presentationTimeUS, buffer.info.presentationTimeUs);
                if (presentationTimeUS == buffer.info.presentationTimeUs) {
                    ret = buffer;
                }
            }
        }
        return ret;
    }


    /**
     * Follows the same steps as drainVideoEncoder with its own EOS flag. It also returns NONE when
     * there is no audio encoder, so callers can poll it even without an audio track.
     */
    public int drainAudioEncoder(long timeoutUs) {

        if (mIsAudioEncoderEOS) {
            return DRAIN_STATE_NONE;
        }

        if (mAudioEncoder == null) {
            return DRAIN_STATE_NONE;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int encoderStatus = mAudioEncoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return DRAIN_STATE_NONE;
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // nothing to do here, continue with the buffer
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mActualOutputFormat = mAudioEncoder.getOutputFormat();
            mQueuedMuxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, mActualOutputFormat);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        if (mActualOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // Signal EOS to muxer. ( We're done. )
             Log.e(TAG, " Audio Signal EOS ");
            mIsAudioEncoderEOS = true;
            // Zeroes offset, size and time but keeps the flags, so the muxer is handed an empty
            // sample that carries the end-of-stream flag.
            bufferInfo.set(0, 0, 0, bufferInfo.flags);
        }

        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Codec-specific data, which should be passed by MediaFormat.
            mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        // Unlike the video path, nothing drops early audio samples; each non-config buffer is
        // written.
        mQueuedMuxer.writeSampleDataToBuffer(QueuedMuxer.SampleType.AUDIO, mAudioEncoder.getOutputBuffer(encoderStatus), bufferInfo);
        mAudioEncoder.releaseOutputBuffer(encoderStatus, false);

        return DRAIN_STATE_CONSUMED;

    }

    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    public long getAudioWriteTime() {
        return audioWriteTime;
    }

    /**
     * Tries AVC encoders in this order: vendor hardware, non-vendor hardware, then software. The
     * first one that configures is cached in GlobalCodec and true is returned. The format is
     * changed in place with the clamped bitrate, profile and level of the last item tried. Returns
     * false when none configures.
     */
    public boolean configCodec(MediaFormat mediaFormat) {
        AVCodecInfo info = GlobalCodec.getCodecInfo();
        ArrayList<AVCodecInfo.Item> items = new ArrayList<>();
        ArrayList<AVCodecInfo.Item> selectedItems = new ArrayList<>();

        int selectBitrate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);

        List<AVCodecInfo.Item> codecItems = info.getCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC);

        for (AVCodecInfo.Item item : codecItems) {
            if (item.isEncoder && item.isHardwareAccelerated && item.isVendor) {
                selectedItems.add(item);
            }
        }

        for (AVCodecInfo.Item item : codecItems) {
            if (item.isEncoder && item.isHardwareAccelerated && !item.isVendor) {
                selectedItems.add(item);
            }
        }

        for (AVCodecInfo.Item item : codecItems) {
            if (item.isEncoder && !item.isHardwareAccelerated) {
                selectedItems.add(item);
            }
        }

        // Each candidate starts again from the bitrate first read, so clamping for one item does
        // not carry over to the next.
        for (AVCodecInfo.Item item : selectedItems) {
            String codecName = item.codecName;

            int bitrate = selectBitrate;
            if (bitrate > item.maxBitrate) {
                bitrate = item.maxBitrate;
            }
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

            int profile = getProfile(item);
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, profile);

            int level = getProfileLevel(item, profile);
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, level);
            try {
                // A cached encoder from GlobalCodec is used in place of creating the candidate by
                // name. That cached codec is what gets configured, whichever item is being tried.
                mVideoEncoder = GlobalCodec.getVideoEncoder();
                if(mVideoEncoder == null){
                    mVideoEncoder = MediaCodec.createByCodecName(codecName);
                }
                Log.logInfo("Codec Configuring..." + mVideoEncoder.getCodecInfo().getName());
                Log.logInfo("mVideoEncoder format:" + mediaFormat);
                mVideoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                Log.logInfo("mVideoEncoder Codec Config completed name:" + mVideoEncoder.getCodecInfo().getName());
                GlobalCodec.setVideoEncoder(mVideoEncoder);
                return true;
            } catch (Exception e) {
                // The field is cleared so the next candidate starts fresh and a failed codec is
                // not left in mVideoEncoder.
                Log.logInfo("ConfigFailed. try next...");
                mVideoEncoder = null;
                e.printStackTrace();
            }
        }

        return false;

    }

    public static boolean findProfile(AVCodecInfo.Item item, int profile) {
        AVCodecInfo.Profile[] profiles = item.profiles;
        for (AVCodecInfo.Profile profileItem : profiles) {
            if (profileItem.profile == profile) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks High if the item lists it, else Main, else Baseline. Baseline is returned even if the
     * item does not list it.
     */
    public static int getProfile(AVCodecInfo.Item item) {
        if (findProfile(item, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)) {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        } else if (findProfile(item, MediaCodecInfo.CodecProfileLevel.AVCProfileMain)) {
            return MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
        }
        return MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
    }

    /**
     * Returns the level of the first entry that matches the profile. When nothing matches, as with
     * an unlisted Baseline from getProfile, it falls back to AVCLevel1.
     */
    public static int getProfileLevel(AVCodecInfo.Item item, int profile) {
        AVCodecInfo.Profile[] profiles = item.profiles;
        for (AVCodecInfo.Profile profileItem : profiles) {
            if (profileItem.profile == profile) {
                return profileItem.level;
            }
        }
        return MediaCodecInfo.CodecProfileLevel.AVCLevel1;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Try-with-resources closes the output
     * stream first, then the input stream, even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}
