/*
 * Turns one asset at a time into small thumbnail JPEGs in a per-clip cache directory and reports
 * each one through mCallback. Each load request becomes a Task on a worker TaskThread. tasking
 * runs under mTaskingSync, calls processInitialize again whenever the asset or clip changes, and
 * then calls processTask. Images are scaled and written straight to disk. For video, the extractor
 * seeks and the decoder is fed until a frame at or past the requested time is rendered to an
 * ImageReader surface. onImageReader then pairs that frame with the head of mImageReaderTaskDeque,
 * writes it and completes the task. mCodecStartIndex stamps each task so that tasks queued before
 * a decoder reconfiguration can be skipped.
 */
package com.privodex.av.asset;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFile;
import com.privodex.GlobalThread;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.AVCodec;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.AVExtractor;
import com.privodex.av.AVFeature;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.Log;
import com.privodex.lang.TaskThread;
import com.privodex.lang.time.Time;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;

// 단일(하나의 Asset) I420 파일 로더
public class I420SingleLoader {

    private static final String TAG = "I420SingleLoader";

    /**
     * Static, so the cache-directory check in init runs once per process no matter how many
     * loaders are built.
     */
    private static boolean staticClearDirectory;
    /**
     * When true, every video task writes a 100x100 white JPEG instead of decoding a frame.
     */
    private static boolean staticDebugWhiteBitmapEnabled;

    /**
     * Applies to every loader in the process, because the flag is static.
     */
    public static void registerDebugWhiteBitmapEnabled(boolean enabled) {
        staticDebugWhiteBitmapEnabled = enabled;
    }

    /**
     * Receives onI420FileLoad for each task that is served, and also onI420FrameLoad for decoded
     * video frames; each call is skipped while this is null.
     */
    private I420Handler.Callback mCallback;

    /**
     * Integer divisor passed to I420.getI420FromImage: the asset's longer side divided by
     * mTargetLength, so a 1920-wide video with target 200 gives 1920 / 200 = 9.
     */
    private int mScale;
    /**
     * Target length in pixels of the longer side of a thumbnail; 200 by default.
     */
    private int mTargetLength;
    private int mStandardLength;

    /**
     * Together with mAsset, this identifies the clip currently set up; isEqualToTask compares
     * incoming tasks against these two.
     */
    private String mClipHashString;
    private String mDirectoryPath;

    /**
     * Output surface of the decoder, sized to the full asset and holding at most two images;
     * scaling happens later, during conversion.
     */
    private ImageReader mImageReader;
    /**
     * Borrowed from the I420Handler pool; onImageReader runs on it, and destroy returns it to the
     * pool.
     */
    private Handler mHandler;

    /**
     * Raised each time the decoder is reconfigured; each Task copies it at enqueue time, so stale
     * tasks can be told apart.
     */
    private int mCodecStartIndex;
    private AVCodec mCodec;

    /**
     * Full format string of the last video track chosen; if the next track's string matches, the
     * existing decoder is reused.
     */
    private String mBeforeFormatString;
    private AVExtractor mExtractor;
    private Asset mAsset;
    private AssetFileDescriptor mAssetDescriptor;
    private MediaFormat mTrackFormat;
    private int mTrackIndex;
    private String mTrackMimeType;

    /**
     * Lock that makes setup and decoding for one task finish before another call to tasking can
     * start.
     */
    private Object mTaskingSync;

    private TaskThread<Task> mLoadThread;

    private int mImageFormat;
    private int mColorFormat;

    private int mFrameRate;
    /**
     * Microsecond length of one frame at mFrameRate, used as the tolerance when picking the frame
     * that matches a request.
     */
    private long mFrameDuration;

    /**
     * FIFO of video tasks whose frame has been released to the surface and is waiting for
     * onImageReader; it is replaced whenever the clip changes.
     */
    public ConcurrentLinkedDeque<Task> mImageReaderTaskDeque;

    /**
     * Uses flexible YUV 420 both as the ImageReader format and as the decoder color format.
     */
    public I420SingleLoader() {
        this(ImageFormat.YUV_420_888, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
    }

    public I420SingleLoader(int imageFormat, int mediaFormat) {
        init(imageFormat, mediaFormat);
    }

    protected void init(int imageFormat, int mediaFormat) {

        // 초기화 로그 출력
        Log.aInit();

        // 파일 캐시 폴더 삭제: 호출시 최초 1회 삭제
        if (!staticClearDirectory) {
            File file = new File(I420.getDirectoryPath());
            if (!file.exists()) file.delete();
            // The flag is set here, so later instances skip this whole block.
            staticClearDirectory = true;
        }
        
        // The handler has to go back to the pool through destroy.
        mHandler = I420Handler.poolHandler();
        mTargetLength = defaultTargetLength();
        mImageReaderTaskDeque = new ConcurrentLinkedDeque<>();

        mScale = 1;

        mImageFormat = imageFormat;
        mColorFormat = mediaFormat;
        mFrameRate = FRAME_RATE;
        // Integer division: 1000000 / 15 = 66666 microseconds.
        mFrameDuration = 1000000 /* Micro */ / mFrameRate;

        mTaskingSync = new Object();

        // Captured because the anonymous TaskThread declares its own tasking method, which would
        // otherwise shadow the outer one.
        I420SingleLoader blockThis = this;
        mLoadThread = new TaskThread<Task>() {

            @Override
            public void tasking(Task task) {
                // Tasks stamped with an older codec index are dropped without running, so their
                // completion is never called, unless they are for the clip now set up.
                if (mCodecStartIndex == task.codecIndex || isEqualToTask(task)) {
                    blockThis.tasking(task);
                }
            }

            @Override
            public float defaultDelaySeconds() {
                // Replaces TaskThread's default delay with 0.005 seconds.
                return 0.005f;
            }
        };

        // The thread is started in the constructor, so loadAsync can be used as soon as the object
        // exists.
        mLoadThread.start();

    }

    /**
     * Each teardown step has its own try block, so a failure in one step does not skip the ones
     * after it.
     */
    public void destroy() {

        Log.aDestroy();

        try {
            mLoadThread.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mCodec != null) {
                // The decoder is released on a new background thread, so destroy returns without
                // waiting for it.
                GlobalThread.runAsync(() -> {
                    mCodec.releaseCodec();
                }, GlobalThread.Type.NEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mImageReader != null) {
                mImageReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            I420Handler.pushHandler(mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mHandler = null;

    }

    public I420Handler.Callback getCallback() {
        return mCallback;
    }

    public void setCallback(I420Handler.Callback callback) {
        mCallback = callback;
    }

    /**
     * addFirst puts the task at the front of the worker queue. For asset types without time, the
     * task's time index is forced to 0.
     */
    public void loadAsync(Asset asset, Clip clip, int timeIndex, boolean addFirst, Runnable completion) {
        Task task = new Task(asset, clip, timeIndex, "async");
        task.completion = completion;
        // Stamped at enqueue time. If the decoder is reconfigured before this task runs, the load
        // thread skips it unless it is for the clip then set up.
        task.codecIndex = mCodecStartIndex;

        mLoadThread.addTask(task, addFirst);
    }

    /**
     * Same as the boolean overload, except that the queue position comes from a
     * TaskThread.AddMode.
     */
    public void loadAsync(Asset asset, Clip clip, int timeIndex, TaskThread.AddMode mode, Runnable completion) {
        Task task = new Task(asset, clip, timeIndex, "async");
        task.completion = completion;
        task.codecIndex = mCodecStartIndex;

        mLoadThread.addTask(task, mode);
    }

    /**
     * Returns true only when the task's asset equals mAsset and its clip hash equals
     * mClipHashString. Before any setup, both are null and the result is false. It is also true
     * whenever mLoadThread is null.
     */
    protected boolean isEqualToTask(Task task) {
        if (mLoadThread != null) {
            if (mAsset != null && mClipHashString != null) {
                if (mAsset.equals(task.asset) && mClipHashString.equals(task.clipHashString)) return true;
                return false;
            }
            return false;
        }
        return true;
    }

    // Task 처리 초기화: 동일 Task 가 아닌 것은 초기화 처리
    protected void processReset() {
        // The deque is replaced, not only cleared, so frame tasks of the previous clip are dropped
        // and onImageReader never completes them.
        if (mImageReaderTaskDeque != null) {
            mImageReaderTaskDeque.clear();
            mImageReaderTaskDeque = new ConcurrentLinkedDeque<>();
        }
    }

    // Task 처리 해제
    protected void processRelease() {
        mImageReader = null;

        if (mImageReaderTaskDeque != null) {
            mImageReaderTaskDeque.clear();
            mImageReaderTaskDeque = new ConcurrentLinkedDeque<>();
        }
    }

    /**
     * Returns early if this clip is already set up. Otherwise it records the asset and clip and
     * creates the cache directory. For video it also opens a new extractor, selects the first
     * video track, and rebuilds the reader and decoder unless a decoder exists and the track
     * format is unchanged.
     */
    protected void processInitialize(Task task) {

        // mAsset is null until the first setup, so the first call always goes through.
        if ((mAsset != null && task.clipHashString.equals(mClipHashString))) return;

        mAsset = task.asset;
        mClipHashString = task.clipHashString;

        mDirectoryPath = I420.getDirectoryPath(mClipHashString);

        // 폴더 생성
        File thumbnailFileDirectory = new File(mDirectoryPath);
        // If the directory already exists, mkdirs simply returns false; the result is not checked.
        thumbnailFileDirectory.mkdirs();

        if (task.asset.type == Asset.Type.VIDEO) {

            // Any previous extractor is released, so each setup reads from a freshly opened
            // descriptor.
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
                mAssetDescriptor = null;
            }

            if (mAsset.hasDescriptor()) {
                try {
                    AssetFileDescriptor assetDescriptor = mAsset.openDescriptor();
                    // mAssetDescriptor is cleared together with the extractor, so this comparison
                    // normally creates a new extractor.
                    if (!assetDescriptor.equals(mAssetDescriptor)) {
                        mExtractor = new AVExtractor(assetDescriptor);
                        mAssetDescriptor = assetDescriptor;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // With no descriptor, or if opening it failed, setup stops here; processTask then
            // returns early because the extractor is null.
            if (mExtractor == null) {
                Log.a("PROCESS INITIALIZE ERROR");
                return;
            }

            boolean isSameBefore = false;

            // 비디오 트랙 찾기
            int trackCount = mExtractor.getTrackCount();

            // Only the first track whose MIME type contains "video" is used; the loop breaks after
            // selecting it.
            for (int i = 0 ; i < trackCount ; i++) {

                MediaFormat format = mExtractor.getTrackFormat(i);

                if (format.getString(MediaFormat.KEY_MIME).contains("video")) {

                    isSameBefore = (mBeforeFormatString != null && format.toString().equals(mBeforeFormatString));

                    mBeforeFormatString = format.toString();

                    mTrackFormat = format;
                    mTrackIndex = i;

                    mTrackMimeType = format.getString(MediaFormat.KEY_MIME);

                    mExtractor.selectTrack(mTrackIndex);

                    break;
                }

            }

            if (mTrackFormat == null) throw new IllegalArgumentException("Can not get video format");

            // The track's own color format and size are overwritten with the configured color
            // format and the asset's width and height before the decoder is configured.
            mTrackFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
            mTrackFormat.setInteger(MediaFormat.KEY_WIDTH, mAsset.width);
            mTrackFormat.setInteger(MediaFormat.KEY_HEIGHT, mAsset.height);

            // 이전과 코덱 설정이 같을 경우 디코더 재사용
            if (!(mCodec != null && isSameBefore)) {

                if (mAsset.width > mAsset.height) {
                    mStandardLength = mAsset.width;
                } else {
                    mStandardLength = mAsset.height;
                }

                // For a 1080x1920 asset the longer side is 1920, and 1920 / 200 gives a scale of
                // 9.
                mScale = mStandardLength / mTargetLength;

                if (mImageReader != null) {
                    mImageReader.close();
                }
                // The reader has the asset's full size; the listener below sends each image to
                // onImageReader on mHandler.
                mImageReader = ImageReader.newInstance(mAsset.width, mAsset.height, mImageFormat, 2);

                mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

                    @Override
                    public void onImageAvailable(ImageReader imageReader) {
                        onImageReader(imageReader);
                    }

                }, mHandler);

                // MediaCodec 생성
                if (mCodec != null) {
                    if (mCodec.getMimeType() != mTrackMimeType) {
                        mCodec.releaseCodec();
                        mCodec = GlobalCodec.createThumbnailDecoder(mTrackMimeType);
                    }
                }
                else {
                    mCodec = GlobalCodec.createThumbnailDecoder(mTrackMimeType);
                }
                // Decoded frames go to the ImageReader surface, so they reach onImageReader rather
                // than being read from the output buffers.
                mCodec.configure(mTrackFormat, mImageReader.getSurface(), null, 0);

                // MediaCodec 초기화 처리
                mCodec.flush();
                // Invalidates every task of another clip queued before this reconfiguration.
                mCodecStartIndex++;

                // MediaCodec 설정 완료 및 시작
                mCodec.start();

            }

        }

    }

    /**
     * Serves one task. An image asset gets a scaled JPEG that is cached once at index 0. A video
     * task is answered with a debug white image, with an existing cached file, or by decoding the
     * frame at task.timeValue and handing it to the ImageReader.
     */
    protected void processTask(Task task) {
        if (task.asset.type == Asset.Type.IMAGE) {
            try {
                // 이미지일 경우 이미지 타입일때만 처리
                String identifier = I420.getFilePath(task.clipHashString, 0);

                // 파일이 없을 경우 생성
                if (!GlobalFile.cacheExists(identifier)) {

                    // Decodes from mAsset, the asset set up by processInitialize, keeping the
                    // longer side within mTargetLength and applying the asset's orientation.
                    Bitmap bitmap = BitmapLoader.getThumbnailBitmapFromAFD(mAsset.openDescriptor(), mTargetLength, task.asset.orientation.asDegree());

                    // 비트맵 디스크 저장
                    BitmapUtil.writeJpeg(bitmap, 75, identifier, null);
                    bitmap.recycle();

                }

                if (mCallback != null) {
                    // Image results are always reported at time zero with index 0.
                    mCallback.onI420FileLoad(mClipHashString, identifier, Time.zero(), 0);
                }

                // complete runs only on success; after an exception the error is logged and the
                // completion is never run.
                task.complete();
            } catch (Exception e) {
                Log.a("LOAD IMAGE THUMBNAIL ERROR > processTask");
            }
        }
        else if (task.asset.type == Asset.Type.VIDEO) {

            // 이미지(I420) 처리
            String identifier = I420.getFilePath(task.clipHashString, task.timeIndex);

            if (staticDebugWhiteBitmapEnabled) {
                Bitmap bitmap = BitmapEngine.createColorBitmap(100,100,Color.WHITE);
                try {
                    BitmapUtil.writeJpeg(bitmap, 75, identifier, null);
                } catch (Exception ignored) { }
                if (mCallback != null) {
                    mCallback.onI420FileLoad(task.clipHashString, identifier, task.time, task.timeIndex);
                }
                
                task.complete();
                
            }
            else if (GlobalFile.cacheExists(identifier)) {

                if (mCallback != null) {
                    mCallback.onI420FileLoad(task.clipHashString, identifier, task.time, task.timeIndex);
                }

                task.complete();

            }
            else {

                AVExtractor extractor = mExtractor;
                AVCodec codec = mCodec;

                // Without an extractor or decoder, for example after a failed setup, the task ends
                // without calling complete.
                if (extractor == null || codec == null) return;

                // The target time is compared against decoder presentation times below.
                long queueTimeUs = task.timeValue;

                // 시간별 작업일 경우 작업 위치 이동
                extractor.seekTo(task.timeValue, AVFeature.defaultSeekMode());
                // Flushing after the seek clears any frames the decoder still holds from its
                // previous position.
                codec.flush();

                boolean sawInputEOS = false;
                boolean sawOutputEOS = false;
                boolean isSetException = false;

                long startTime = Time.now().getValue();
                long timeoutTime;

                try {
                    if (AVCodecInfo.MediaCodecUtil.isSoftwareOnly(codec.getCodecInfo())) {
                        // Software-only decoders get a 1 s deadline and others 0.1 s; if the codec
                        // info lookup throws a NullPointerException, 1 s is used.
                        timeoutTime = Time.nowAfter(1.0).getValue();
                    }
                    else {
                        timeoutTime = Time.nowAfter(0.1).getValue();
                    }
                } catch (NullPointerException e) {
                    timeoutTime = Time.nowAfter(1.0).getValue();
                }

                // The loop ends on an exception, once a frame has been rendered or end of stream
                // has been seen, or when the deadline passes. A timeout leaves the task without a
                // callback or completion.
                while (!isSetException && !sawOutputEOS && startTime < timeoutTime) {

                    if (!sawInputEOS) {

                        try {

                            int inputBufIndex = codec.dequeueInputBuffer(INPUT_TIME_OUT_US);
                            if (inputBufIndex >= 0) {

                                ByteBuffer dstBuf = codec.getInputBuffer(inputBufIndex);

                                int sampleSize = extractor.readSampleData(dstBuf, dstBuf.position());
                                long presentationTimeUs = extractor.getSampleTimeUs();

                                // After advancing, the next sample's time is read; if there is no
                                // next sample, or the read returned nothing, an empty
                                // end-of-stream buffer is queued instead of the data.
                                boolean result = extractor.advance();

                                long sampleTime = extractor.getSampleTimeUs();
                                if (!result || sampleTime == -1 || sampleSize <= 0) {

                                    codec.queueInputBuffer(
                                            inputBufIndex,
                                            0,
                                            0,
                                            presentationTimeUs,
                                            MediaCodec.BUFFER_FLAG_END_OF_STREAM
                                    );

                                    sawInputEOS = true;

                                }
                                else {

                                    codec.queueInputBuffer(
                                            inputBufIndex,
                                            0,
                                            sampleSize,
                                            presentationTimeUs,
                                            0
                                    );

                                }

                            }

                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            isSetException = true;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            isSetException = true;
                        }

                    }

                    if (!sawOutputEOS) {

                        try {
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            // Short dequeue timeouts (500 us for input, 50 us for output) keep the
                            // loop checking its deadline often.
                            int outputBufferIndex = codec.dequeueOutputBuffer(info, OUTPUT_TIME_OUT_US);
                            if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                                if (outputBufferIndex >= 0) {
                                    if (info.presentationTimeUs != -1) {

                                        if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                                            sawOutputEOS = true;
                                        }

                                        // The first frame within one frame duration of the target
                                        // is rendered. With a target of 1,000,000 us, a frame at
                                        // 933,400 gives 1,000,066, which is greater, so it is
                                        // rendered; a frame at 933,300 gives 999,966 and is
                                        // dropped.
                                        if (info.presentationTimeUs + mFrameDuration > queueTimeUs) {
                                            // ImageReader 로 프레임 렌더링
                                            mImageReaderTaskDeque.add(task);
                                            codec.releaseOutputBuffer(outputBufferIndex, true);
                                            sawOutputEOS = true;
                                        }
                                        else {
                                            // Frames before the target are released without
                                            // rendering, so they never reach the ImageReader.
                                            codec.releaseOutputBuffer(outputBufferIndex, false);
                                        }

                                    }
                                }
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            isSetException = true;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            isSetException = true;
                        }

                    }

                    // The clock is read again on every pass, so the deadline check reflects the
                    // time actually spent.
                    startTime = Time.now().getValue();

                }

            }

        }
    }

    // ImageReader onImageAvailable
    public void onImageReader(ImageReader imageReader) {

        // Read once, so every image drained in this call is filed under the same clip even if
        // processInitialize changes the field meanwhile.
        String clipHashString = mClipHashString;

        Image image = null;

        try {

            // 사용 가능한 이미지를 모두 처리
            while ((image = imageReader.acquireNextImage()) != null) {

                if (image.getPlanes()[0].getBuffer() != null) {

                    // (I420) 이미지 접근하기
                    Task task = mImageReaderTaskDeque.peekFirst();

                    if (task != null) {

                        // Downscales by mScale and rotates by the asset's orientation while
                        // converting the frame.
                        I420 i420 = I420.getI420FromImage(image, mScale, task.asset.orientation.asDegree(), task.timeIndex);

                        String identifier = i420.writeJpegToIdentifier(clipHashString, 0, 75);

                        // 콜백 처리
                        if (mCallback != null) {
                            mCallback.onI420FrameLoad(clipHashString, i420, task.time, task.timeIndex);
                        }

                        if (mCallback != null) {
                            mCallback.onI420FileLoad(clipHashString, identifier, task.time, task.timeIndex);
                        }

                        // The task is removed only after its callbacks and completion have run; if
                        // conversion throws first, it stays at the head for the next image.
                        task.complete();

                        mImageReaderTaskDeque.pollFirst();

                    }

                }

                // Closing each image right away returns its slot to the reader for the next frame.
                image.close();
                image = null;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closes an image that was left open when an exception broke out of the loop.
            if(image != null) {
                image.close();
            }
        }

    }

    // 작업 수행
    protected void tasking(Task task) {
        if (task != null) {

            synchronized (mTaskingSync) {

                // 동일 데이터 확인
                if (!isEqualToTask(task)) {
                    // Reset comes before setup, so frame tasks of the old clip are dropped before
                    // the decoder is reconfigured.
                    processReset();
                    processInitialize(task);
                }

                processTask(task);
            }
        }
    }

    /**
     * MediaCodec dequeue timeouts are in microseconds.
     */
    private static final int OUTPUT_TIME_OUT_US = 50;
    private static final int INPUT_TIME_OUT_US = 500;

    private static final int FRAME_RATE = 15;

    private static int defaultTargetLength() {
        return 200;
    }

    /**
     * One load request: the asset, the clip's hash, the requested frame index and its time, the
     * decoder stamp taken at enqueue time, and an optional completion.
     */
    private static class Task extends com.privodex.lang.Task {

        public int timeIndex;
        public Time time;
        public long timeValue;

        public String tag;

        public Asset asset;
        public String clipHashString;

        public long codecIndex;

        public Runnable completion;

        private Task(Asset asset, Clip clip, String tag) {
            this(asset, clip,0,tag);
        }

        private Task(Asset asset, Clip clip, Time time, String tag) {
            this(asset, clip, AVFeature.getTimeIndex(time),tag);
        }

        private Task(Asset asset, Clip clip, int index, String tag) {
            super();

            this.asset = asset;
            this.clipHashString = clip.hashString();
            // For asset types without time, the index and time are forced to zero, so every
            // request for such an asset maps to the same file.
            if (asset.type.hasTime()) {
                this.timeIndex = index;
                this.time = AVFeature.getTime(index);
            }
            else {
                this.timeIndex = 0;
                this.time = Time.zero();
            }
            // Cached as a long for the seek and the frame comparison in processTask.
            this.timeValue = this.time.getValue();
            this.tag = tag;

            setPriority(Task.Priority.NONE);
        }

        /**
         * Two tasks are equal when they have the same clip hash and time index, compared through
         * their hash codes, and equal assets; the tag, completion and decoder stamp are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass() ) return false;
            Task task = (Task) o;
            return hashCode() == task.hashCode()
                    && Objects.equals(this.asset, task.asset);
        }

        @Override
        public int hashCode() {
            return Objects.hash(clipHashString, timeIndex);
        }

        @Override
        public String toString() {
            return "Task{" +
                    "C:" + clipHashString +
                    ",T:" + timeIndex +
                    " [" + tag + "]" +
                    '}';
        }

        /**
         * Runs the completion on the main thread, inline if already there and posted otherwise,
         * then clears it so that a second call does nothing.
         */
        public void complete() {
            if (completion != null) {
                if (GlobalThread.isMainThread()) {
                    completion.run();
                }
                else {
                    GlobalThread.runAsyncOnMain(completion);
                }
            }
            completion = null;
        }

    }


}
