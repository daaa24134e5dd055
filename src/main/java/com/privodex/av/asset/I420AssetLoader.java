/*
 * Decodes an asset's video track from a chosen time onward and writes each decoded frame as a JPEG
 * file. Frame, file, finish and cancel events go to an I420Handler.Callback. tasking runs either
 * on the caller (loadSync) or on the loader's single-thread executor (loadAsync). It opens a
 * MediaExtractor, configures a MediaCodec decoder whose output surface belongs to an ImageReader,
 * seeks, and pumps samples through. Rendered frames arrive in onImageReader on the shared handler
 * thread. There they are written to disk and mWriteBufferCount is lowered, the counter the decode
 * loop throttles on. cancel raises a flag the loop checks, then waits in the background for the
 * loop's acknowledgment before releasing codec, reader and extractor.
 */
package com.privodex.av.asset;

import android.content.res.AssetFileDescriptor;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;

import com.privodex.GlobalThread;
import com.privodex.av.AVFeature;
import com.privodex.av.AVUtil;
import com.privodex.lang.Log;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class I420AssetLoader {

    private static final String TAG = I420AssetLoader.class.getSimpleName();

    /**
     * One thread factory is shared by every loader's single-thread executor.
     */
    private static final ThreadMainFactory staticThreadGroup = new ThreadMainFactory("com.privodex.av.asset.I420AssetLoader");

    /**
     * MediaCodec reads both dequeue timeouts as microseconds; the output wait is twice the input
     * wait.
     */
    private static final long INPUT_TIME_OUT_US = Time.valueFrom(0.03);
    private static final long OUTPUT_TIME_OUT_US = Time.valueFrom(0.06);

    private ExecutorService mExecutorService;

    /**
     * Counts constructed loaders; each loader takes the current value as its mUniqueId, which
     * logUnique prints.
     */
    static int staticObjectTotalCount = 0;
    private int mUniqueId;

    private Asset mAsset;

    private Handler mHandler;
    private MediaCodec mCodec;
    private MediaExtractor mExtractor;
    private MediaFormat mTrackFormat;
    private ImageReader mImageReader;
    private int mImageFormat;
    private int mColorFormat;
    private boolean mSoftwareOnly;

    private String mTrackMimeType;
    private int mTrackIndex;
    private int mTrackFPS;

    private boolean mLoading = false;
    private boolean mCanceled = false;
    private boolean mCanceledCompleted = false;

    private I420Handler.Callback mCallback;

    private int mScale;
    private int mTargetLength;
    private int mStandardLength;

    /**
     * File-name index of the next JPEG for the current task; it advances only after a successful
     * write and is set to 0 at the start and end of each task.
     */
    private int mIndex;

    private String mIdentifier;
    private String mFormat;
    private int mOrientationDegree;
    private String mDirectoryPath;

    /**
     * Static, so the directory step in init runs once for all loaders rather than once per loader.
     */
    private static boolean staticClearDirectory = false;

    /**
     * Carries the task being decoded to onImageReader, which runs on another thread and reads the
     * task's directory, format, time and time index from it.
     */
    public AtomicReference<Task> mTaskForOutputRef;
    public ConcurrentLinkedDeque<Long> mTaskInputTimeDeque;
    public int mTaskRunningCount;
    public int mTaskRenderingCount;
    /**
     * Frames released for rendering but not yet written: the decode loop raises it, onImageReader
     * lowers it, and the loop waits while it is 2 or more.
     */
    public int mWriteBufferCount;
    public int mFileWriteCount;

    /**
     * Track duration in seconds times frame rate, truncated; e.g. 10.5 s at 30 fps gives 315.
     */
    private int mEstimateFrameCount;
    private Time mTrackDuration;

    private long mTestedTime;

    /**
     * Atomic flag so that the body of destroy runs at most once.
     */
    private AtomicBoolean mDestroyed;

    /**
     * Requests flexible YUV420 output from a software-only decoder, read back as YUV_420_888
     * images.
     */
    public I420AssetLoader() {
        init(ImageFormat.YUV_420_888, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, true);
    }

    public I420AssetLoader(boolean softwareOnly) {
        init(ImageFormat.YUV_420_888, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, softwareOnly);
    }

    public I420AssetLoader(int imageFormat, int colorFormat, boolean softwareOnly) {
        init(imageFormat, colorFormat, softwareOnly);
    }

    protected void init(int imageFormat, int colorFormat, boolean softwareOnly) {
        // The id is taken before the increment, so the first loader is #0.
        mUniqueId = staticObjectTotalCount;
        ++staticObjectTotalCount;

        if (!staticClearDirectory) {
            File file = new File(I420.getDirectoryPath());
            if (!file.exists()) {
                file.delete();
            }

            staticClearDirectory = true;
            Log.a("CLEAR DIRECTORY");
        }

        // Async loads on one loader run one after another in submission order, because its
        // executor has one thread.
        mExecutorService = Executors.newSingleThreadExecutor(staticThreadGroup);

        // Borrows the shared handler, which raises the pool count; destroy hands it back through
        // pushHandler so the count stays balanced.
        mHandler = I420Handler.poolHandler();

        mTargetLength = defaultTargetLength();
        mScale = 1;
        mIndex = 0;

        mTaskRunningCount = 0;
        mTaskRenderingCount = 0;
        mWriteBufferCount = 0;
        mTaskForOutputRef = new AtomicReference<>();
        mTaskInputTimeDeque = new ConcurrentLinkedDeque<>();

        mImageFormat = imageFormat;
        mColorFormat = colorFormat;
        mSoftwareOnly = softwareOnly;

        mDestroyed = new AtomicBoolean(false);
    }

    public void destroy() {
        if (!mDestroyed.get()) {
            mDestroyed.set(true);

            // shutdown stops new submissions, but loads already queued still run.
            mExecutorService.shutdown();

            if (mCodec != null) {
                try {
                    // The codec is reset before release so it leaves any running state; a failed
                    // reset is printed and release still happens.
                    mCodec.reset();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                mCodec.release();
                mCodec = null;
            }
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
            if (mHandler != null) {
                try {
                    I420Handler.pushHandler(mHandler);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler = null;
            }

            mTaskForOutputRef = null;

            mCallback = null;
        }
    }

    /**
     * The Time is turned into a time index by Task, so the load starts at that index's time, not
     * the exact value passed.
     */
    public void loadAsync(Asset asset, String identifier, String format, String directoryPath, Time time, boolean force) {
        mExecutorService.submit(() -> {
            tasking(new Task(asset, identifier, format, directoryPath, time, "async"));
        });
    }

    public void loadAsync(Asset asset, String identifier, String format, String directoryPath, int timeIndex, boolean force) {
        mExecutorService.submit(() -> {
            tasking(new Task(asset, identifier, format, directoryPath, timeIndex, "async"));
        });
    }

    /**
     * Runs tasking on the calling thread, which blocks until decoding finishes, fails or is
     * canceled.
     */
    public void loadSync(Asset asset, String identifier, String format, String directoryPath, int timeIndex, boolean force) {
        tasking(new Task(asset, identifier, format, directoryPath, timeIndex, "sync"));
    }

    /**
     * Runs on the shared handler thread and drains every queued image. Each image is converted to
     * I420 using the loader's scale and orientation, written as JPEG under the task's directory or
     * the default one, and reported twice to the callback. On a failed write, filePath stays null
     * and mIndex does not advance, yet both callbacks still fire.
     */
    public void onImageReader(ImageReader reader) {
        Image image = null;
        try {
            String identifier = mIdentifier;
            Task task = mTaskForOutputRef.get();

            // 별다른 선택 없이 순서대로 처리하는 식으로 진행 하자.
            while (true) {
                // Returns null once no image is queued, which ends the drain.
                image = reader.acquireNextImage();

                if (image == null) {
                    break;
                }

                ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
                // An image with no Y buffer is closed and the method returns at once, without
                // reaching taskRendered.
                if (yBuffer == null) {
                    image.close();
                    image = null;
                    return;
                }

                // The index is captured before the write, so the first frame is saved under index
                // 0 while onI420FileLoad receives the advanced mIndex, 1.
                int index = mIndex;
                I420 i420 = I420.getI420FromImage(image, mScale, mOrientationDegree, task.timeIndex);

                String toPath;
                if (task.dirPath != null) {
                    toPath = I420.getFilePath(task.dirPath, identifier, task.format, index) + ".jpg";
                }
                else {
                    toPath = I420.getFilePath(identifier, task.format, index) + ".jpg";
                }

                String filePath = null;
                Exception exception = null;
                try {
                    filePath = i420.writeJpegToPath(toPath, 0, 90);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }

                if (exception == null) {
                    ++mIndex;
                    ++mFileWriteCount;
                }

                if (mCallback != null) {
                    mCallback.onI420FrameLoad(identifier, i420, task.time, task.timeIndex);
                }

                if (mCallback != null) {
                    mCallback.onI420FileLoad(identifier, filePath, task.time, mIndex);
                }

                image.close();
                image = null;

                // Clamped at 0 because tasking zeroes the counter when it ends, while late images
                // can still arrive here.
                if (--mWriteBufferCount < 0) {
                    mWriteBufferCount = 0;
                }
            }

            if (image != null){
                image.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (image != null){
                image.close();
            }
        }

        // Counts one drain pass, which may have covered several images.
        taskRendered();
    }

    protected void tasking(Task task) {
        // Every task opens its data source afresh in a new extractor.
        if (mExtractor != null) {
            mExtractor.release();
        }
        mExtractor = new MediaExtractor();

        mAsset = task.asset;
        mIdentifier = task.identifier;
        // The orientation is kept per task; onImageReader hands it to I420 for each frame.
        mOrientationDegree = task.asset.orientation.asInt();

        mDirectoryPath = task.dirPath;
        if (mDirectoryPath != null) {
            new File(mDirectoryPath).mkdirs();
        }

        // Resetting the counters makes file indices and the completion check start from zero for
        // each task.
        mIndex = 0;
        mFileWriteCount = 0;
        mLoading = true;

        try {
            // ---------------------------------------------------------------------------------
            // EXTRACTOR & TRACK FORMAT
            if (mAsset.hasDescriptor()) {
                // Video assets open through the direct descriptor. Other types use the
                // AssetFileDescriptor overload from API 24 (N) on, and the raw descriptor with
                // offset and length before that.
                if (mAsset.type == Asset.Type.ASSET_VIDEO) {
                    AssetFileDescriptor afd = mAsset.openDescriptorFromDirect();
                    mExtractor.setDataSource(afd);
                    afd.close();
                }
                else {
                    AssetFileDescriptor afd = mAsset.openDescriptor();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mExtractor.setDataSource(afd);
                    }
                    else {
                        mExtractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    }
                    afd.close();
                }
            }

            int trackCount = mExtractor.getTrackCount();
            MediaFormat format;

            // The first track whose MIME contains "video" is chosen. getInteger throws when the
            // frame rate key is missing, so 30 fps is used instead.
            for (int i = 0; i < trackCount; i++) {
                format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.contains("video")) {
                    mTrackFormat = format;
                    mTrackIndex = i;
                    mTrackMimeType = format.getString(MediaFormat.KEY_MIME);
                    mTrackDuration = Time.valueOf(format.getLong(MediaFormat.KEY_DURATION));

                    try {
                        mTrackFPS = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        mTrackFPS = 30;
                    }

                    mExtractor.selectTrack(mTrackIndex);
                    break;
                }
            }

            if (mTrackFormat == null) {
                // IllegalArgumentException is a RuntimeException, so the catch below prints it and
                // execution goes on to the null checks.
                throw new IllegalArgumentException("Can not get video format");
            }

            if (mTrackDuration != null) {
                mEstimateFrameCount = (int)(mTrackDuration.getSeconds() * mTrackFPS);
            }

            // ---------------------------------------------------------------------------------
            // IMAGE READER & DECODER
            mTrackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            // Width and height come from the asset, so decoder output matches the ImageReader's
            // buffer size.
            mTrackFormat.setInteger(MediaFormat.KEY_WIDTH, mAsset.width);
            mTrackFormat.setInteger(MediaFormat.KEY_HEIGHT, mAsset.height);
            // The reader holds at most one image at a time, so onImageReader has to close each
            // image before the decoder can render the next.
            mImageReader = ImageReader.newInstance(mAsset.width, mAsset.height, mImageFormat, 1);
            // The listener is bound to mHandler, so onImageReader runs on the shared handler
            // thread, not the decoding thread.
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    onImageReader(reader);
                }
            }, mHandler);

            if (mCodec != null) {
                try {
                    mCodec.reset();
                }
                catch (Exception e) {
                }

                try {
                    mCodec.release();
                    mCodec = null;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Configured with the reader's surface, the decoder renders into the ImageReader
            // instead of handing back output ByteBuffers.
            mCodec = AVUtil.createDecoderByType(mTrackMimeType, mSoftwareOnly);
            mCodec.configure(mTrackFormat, mImageReader.getSurface(), null, 0);
            mCodec.start();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }

        if (task == null || task.asset == null || task.identifier == null) {
            return;
        }

        try {
            // SET SELECT
            long startedTime = System.currentTimeMillis();
            // Seeking to the previous sync sample lets decoding start on a keyframe; frames
            // between that keyframe and the requested time are decoded and written too.
            mExtractor.seekTo(task.timeValue, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            // flush drops whatever the decoder held from before the seek; mTestedTime adds up the
            // milliseconds spent on seek and flush.
            mCodec.flush();
            mTestedTime += (System.currentTimeMillis() - startedTime);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean outputDone = false;
            boolean allInputExtracted = false;
            boolean endOfStreamPending = false;

            mLoading = true;
            mTaskInputTimeDeque.clear();

            do {
                // The cancel flag is read once per iteration; the throw lands in the catch below,
                // which acknowledges the cancel.
                if (mCanceled) {
                    throw new CancellationException();
                }

                // Wait while too many decoded frames are still waiting to be written
                while (mWriteBufferCount >= 2 && !outputDone) {
                    try {
                        Log.t(Thread.currentThread().getName() + ", LEFT WRITE COUNT: " + mWriteBufferCount);
                        Thread.sleep(3);
                        continue;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!allInputExtracted) {
                    // Feed more data to the decoder.
                    int inputBufIndex = mCodec.dequeueInputBuffer(INPUT_TIME_OUT_US);
                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuf = mCodec.getInputBuffer(inputBufIndex);
                        // The sample time is read before advance, which moves the extractor to the
                        // next sample.
                        long sampleTimeUs = mExtractor.getSampleTime();

                        int chunkSize = mExtractor.readSampleData(inputBuf, 0);
                        boolean sampleAdv = mExtractor.advance();

                        // readSampleData returns a negative size once no sample is left; that case
                        // queues an empty buffer and no time is recorded.
                        if (chunkSize > 0) {
                            mCodec.queueInputBuffer(inputBufIndex, 0,
                                    chunkSize, sampleTimeUs, 0);
                            mTaskInputTimeDeque.add(sampleTimeUs);
                        }
                        else {
                            mCodec.queueInputBuffer(inputBufIndex, 0, 0,
                                    sampleTimeUs, 0);
                        }

                        // When advance reports no further sample, reading stops and an
                        // end-of-stream buffer is scheduled.
                        if (!sampleAdv) {
                            allInputExtracted = true;
                            endOfStreamPending = true;
                        }
                    }
                }
                else if (endOfStreamPending) {
                    // The end-of-stream buffer is retried on each pass until an input buffer is
                    // free.
                    int inputBufIndex = mCodec.dequeueInputBuffer(INPUT_TIME_OUT_US);
                    if (inputBufIndex >= 0) {
                        mCodec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        endOfStreamPending = false;
                    }
                }

                // Negative statuses, such as no buffer within the timeout or a format change, are
                // passed over and the loop goes round again.
                int decoderStatus = mCodec.dequeueOutputBuffer(info, OUTPUT_TIME_OUT_US);

                if (decoderStatus >= 0) {
                    boolean doRender = false;

                    // An end-of-stream buffer is released but not counted as a frame; any other
                    // buffer is rendered.
                    if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        outputDone = true;
                    }
                    else {
                        doRender = true;
                    }

                    // Rendered frames arrive at onImageReader through the image reader surface
                    if (doRender) {
                        // The task is published before the buffer is released, so onImageReader
                        // finds it when the image arrives.
                        mTaskForOutputRef.set(task);

                        ++mTaskRunningCount;
                        ++mWriteBufferCount;
                    }

                    // This release overload takes a timestamp and renders the buffer to the
                    // ImageReader surface, which triggers onImageReader.
                    mCodec.releaseOutputBuffer(decoderStatus, info.presentationTimeUs);

                    if (outputDone) {
                        mLoading = false;
                        break;      // out of while
                    }
                }
            } while (true);     // end of WHILE

            if (mCanceled) {
                throw new CancellationException();
            }

            // Completion requires at least 95% of the remaining duration × fps files. For example,
            // 10 s at 30 fps from the start needs 285. A single 40 ms wait lets the handler thread
            // finish its last JPEGs before the count is judged.
            double requiredWriteCount = (mTrackDuration.getSeconds() - task.time.getSeconds()) * mTrackFPS;
            if (mFileWriteCount < requiredWriteCount * 0.95000f) {
                try {
                    Thread.sleep(40);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After the one wait, a count still under 95 % marks the load incomplete; e.g. 280
            // files against 285 required reports false.
            boolean completed = true;
            if (mFileWriteCount < requiredWriteCount * 0.95000f) {
                completed = false;
            }

            if (mCallback != null) {
                mCallback.onI420Finish(mIdentifier, completed);
            }

            mTaskForOutputRef.set(null);
            mWriteBufferCount = 0;
            mIndex = 0;
            // reset releases codec, reader and extractor, so the next task builds them anew.
            reset();
        }
        catch (Exception e) {
            // On cancel the flag is cleared and mCanceledCompleted set, which frees the waiter
            // started by cancel to release resources. On any other failure the load reports an
            // unfinished finish and releases resources here.
            mLoading = false;
            if (mCanceled) {
                mCanceled = false;
                mCanceledCompleted = true;

                if (mCallback != null) {
                    mCallback.onI420Canceled(mIdentifier);
                }
            }
            else {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.onI420Finish(mIdentifier, false);
                }
                reset();
            }
        }
    }

    private void reset() {
        if (mCodec != null) {
            try {
                mCodec.reset();
            }
            catch (Exception e) {
            }

            try {
                mCodec.release();
                mCodec = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }

        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    /**
     * Does nothing unless a load is running. Otherwise it raises the flag and polls on a
     * background thread, sleeping between checks, until the decode loop's catch has acknowledged
     * it, then releases resources.
     */
    public void cancel() {
        if (!mLoading) {
            return;
        }
        mCanceledCompleted = false;
        mCanceled = true;

        // Wait in the background until the loading loop acknowledges the cancel, then release resources
        GlobalThread.runAsync(() -> {
            while (true) {
                if (mCanceledCompleted == false) {
                    GlobalThread.sleepCurrentThreadUnException(0.1f);
                    continue;
                }
                else {
                    break;
                }
            }

            reset();
        }, GlobalThread.Type.BACK);
    }


    /**
     * Counts onImageReader drain passes, not individual frames.
     */
    public void taskRendered() {
        ++mTaskRenderingCount;
    }

    public I420Handler.Callback getCallback() {
        return mCallback;
    }

    public void setCallback(I420Handler.Callback callback) {
        this.mCallback = callback;
    }

    public int getEstimateFrameCount() {
        return mEstimateFrameCount;
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean isLoading() {
        return mLoading;
    }

    private static int defaultTargetLength() {
        int targetLength = 200;

        return targetLength;
    }

    public void logUnique(String message) {
        Log.a("LOADER #" + mUniqueId + " " + message);
    }

    /**
     * One load request. time is rebuilt from the time index, so time and timeValue fall on
     * AVFeature's index grid. equals compares only time index, asset and identifier.
     */
    private static class Task extends com.privodex.lang.Task {
        public Asset asset;
        public Time time;
        public int timeIndex;
        public long timeValue;
        public String identifier;
        public String format;
        public String dirPath;
        public String tag;

        private Task(Asset asset, String identifier, String format, String dirPath, String tag) {
            this(asset, identifier, format, dirPath, 0, tag);
        }

        /**
         * Converts the Time to an index and back, so a time between two indexes becomes the time
         * of the index it maps to.
         */
        private Task(Asset asset, String identifier, String format, String dirPath, Time time, String tag) {
            this(asset, identifier, format, dirPath, AVFeature.getTimeIndex(time), tag);
        }

        private Task(Asset asset, String identifier, String format, String dirPath, int timeIndex, String tag) {
            super();

            this.asset = asset;
            this.identifier = identifier;
            this.dirPath = dirPath;
            this.format = format;
            this.timeIndex = timeIndex;

            this.time = AVFeature.getTime(timeIndex);
            this.timeValue = this.time.value;

            this.tag = tag;

            this.setPriority(Priority.NONE);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Task task = (Task) o;
            return timeIndex == task.timeIndex &&
                    Objects.equals(asset, task.asset) &&
                    Objects.equals(identifier, task.identifier);
        }
    }
}
