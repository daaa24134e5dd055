/*
 * Decodes every sample of the first track whose MIME type matches the loader's type and writes
 * each decoded frame as a numbered JPEG file. It reports progress and the outcome to a listener on
 * the main thread. A data source must be set before a load. loadAsync queues loadPerform on a
 * private single-thread executor, and destroy queues the codec and extractor release on that same
 * thread, so the release runs only after any load queued before it. cancel sets a shared atomic
 * flag and then waits for the loop to clear the loading flag, and setDataSource resets the other
 * flags.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.GlobalThread;
import com.privodex.av.AVCodec;
import com.privodex.av.AVExtractor;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.BitmapUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AssetMimeTypeLoader extends AssetBaseLoader {

    /**
     * Timeouts handed to dequeueInputBuffer and dequeueOutputBuffer, which MediaCodec reads as
     * microseconds.
     */
    private static final long INPUT_TIME_OUT_US = Time.valueFrom(0.03);
    private static final long OUTPUT_TIME_OUT_US = Time.valueFrom(0.06);

    /**
     * Delay passed to GlobalThread.runAsync before onCompleted is sent, after the final 1.0
     * progress has been posted.
     */
    private static float defaultCompletedDelaySeconds() {
        return 0.05F;
    }

    /**
     * Ceiling for per-frame progress: frame progress is scaled into 0..0.95, so 1.0 is reported
     * only once the load is marked completed.
     */
    private static float defaultLoopProgress() {
        return 0.95f;
    }

    /**
     * Quality used by the two-argument constructor.
     */
    private static int defaultJpegQuality() {
        return 90;
    }

    // Predefined codec info.

    private static OptionMap staticCodecMap = new OptionMap();

    /**
     * Registrations are process-wide and apply to any codec created afterwards; a later call with
     * the same MIME type replaces the earlier name.
     */
    public static void registerCodecName(String mime, String name) {
        Log.logInfo("REGISTER CODEC [" + mime + "] " + name);
        staticCodecMap.put(mime, name);
    }

    public static String getCodecName(String mime) {
        if (staticCodecMap.containsKey(mime)) return (String) staticCodecMap.get(mime);
        return null;
    }

    /**
     * A registered name selects that codec explicitly; otherwise the codec is chosen from the MIME
     * type and the encoder flag.
     */
    public static AVCodec createCodec(String mime, boolean encoder) {
        String name = getCodecName(mime);
        if (name != null) return new AVCodec(mime, name);
        return new AVCodec(mime, encoder);
    }

    private String mMimeType;

    private AVExtractor mExtractor;
    private AVCodec mCodec;

    /**
     * Counts the frames the decoder hands out in the current load. It numbers the output files and
     * is the count given to onCompleted, and it is reset to 0 at the start of each load.
     */
    private int mResultIndex = 0;
    private int mJpegQuality = 0;

    /**
     * These flags are read and written both by caller threads and by the executor thread, hence
     * atomic.
     */
    private AtomicBoolean mDestroyed;
    private AtomicBoolean mCancelled;
    private AtomicBoolean mCompleted;
    private AtomicBoolean mLoading;

    private ExecutorService mExecutorService;

    public AssetMimeTypeLoader(String mime, boolean isImage) {
        this(mime, isImage, defaultJpegQuality());
    }

    public AssetMimeTypeLoader(String mime, boolean isImage, int jpegQuality) {
        init(mime, isImage);

        mJpegQuality = jpegQuality;
    }

    /**
     * isImage is passed through as createCodec's encoder argument. The single-thread executor
     * means that loads and the destroy cleanup never overlap.
     */
    protected void init(String mime, boolean isImage) {
        mMimeType = mime;

        mCodec = createCodec(mime, isImage);

        //  싱글 쓰레드 (별도 그룹)
        mExecutorService = Executors.newSingleThreadExecutor(staticThreadGroup);

        mDestroyed = new AtomicBoolean(false);
        mCancelled = new AtomicBoolean(false);
        mCompleted = new AtomicBoolean(false);
        mLoading = new AtomicBoolean(false);
    }

    /**
     * Stops a running load at its next pass. The codec and the extractor are released on the
     * executor after that load has returned, and the executor thread then ends.
     */
    public void destroy() {
        // getAndSet makes a second destroy a no-op, so the release task is queued only once until
        // setDataSource clears the flag again.
        if (mDestroyed.getAndSet(true)) return;

        mExecutorService.submit(() -> {
            mCodec.releaseCodec();
            if (mExtractor != null) mExtractor.release();
            mExtractor = null;
        });
        // After shutdown the executor accepts no new work, so a later loadAsync submit throws
        // RejectedExecutionException.
        mExecutorService.shutdown();
    }

    @Override
    public final boolean setDataSource(AssetFileDescriptor fileDescriptor) {
        // A source cannot be swapped while loadPerform runs. The reset below also clears
        // mDestroyed, so after a destroy the loader counts as live again.
        if (mLoading.get()) return false;

        mDestroyed.set(false);
        mCancelled.set(false);
        mCompleted.set(false);

        try {
            mExtractor = new AVExtractor(fileDescriptor, mMimeType);

            return true;
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();

            return false;
        }
    }

    @Override
    public final boolean setDataSource(Context context, Uri uri) {
        // Same rules as the descriptor overload.
        if (mLoading.get()) return false;

        mDestroyed.set(false);
        mCancelled.set(false);
        mCompleted.set(false);

        try {
            mExtractor = new AVExtractor(context, uri, mMimeType);

            return true;
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();

            return false;
        }
    }

    public void setJpegQuality(int quality) {
        mJpegQuality = quality;
    }

    @Override
    public boolean cancel() {
        //  이미 취소되었거나 이미 로딩중이 아니라면 실패 반환
        if (mCancelled.get() || !mLoading.get()) return false;

        // The loop breaks at its next pass. The flag stays set until the next setDataSource, so
        // the final callback reports onCancelled.
        mCancelled.set(true);

        // Blocks the calling thread, polling in 0.05 steps, until loadPerform clears mLoading. A
        // true return therefore means the load has already left its loop.
        while (mLoading.get())
            GlobalThread.sleepCurrentThreadUnException(0.05F);

        return true;
    }

    @Override
    public boolean loadAsync(Context context, Asset asset, String parentPath, String prefix, String path, OnCompletedListener callback, Runnable completed) {
        // mLoading is only set once loadPerform starts on the executor, so two quick calls can
        // both pass this check; their loads then run one after the other.
        if (!mLoading.get()) {
            mExecutorService.submit(() -> {
                loadPerform(context, asset, parentPath, prefix, path, callback);

                // Posted once loadPerform returns, whether the load completed, failed or was
                // cancelled.
                if (completed != null) {
                    GlobalThread.runAsyncOnMain(completed);
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Runs on the executor thread and needs a prior successful setDataSource, because mExtractor
     * is used without a null check.
     */
    public void loadPerform(Context context, Asset asset, String parentPath, String prefix, String path, OnCompletedListener callback) {
        boolean mediaLoaded = false;

        mLoading.set(true);

        mResultIndex = 0;

        //  MIME TYPE 트랙을 추출 시작한다.

        int trackCount = 0;

        MediaFormat mediaFormat = null;
        String mediaTrackTypeString = null;

        trackCount = mExtractor.getTrackCount();

        // Stops at the first track whose MIME type equals mMimeType. With no match, the variables
        // keep the last track's values, which are cleared below.
        for (int i = 0;i < trackCount;i++) {
            mediaFormat = mExtractor.getTrackFormat(i);
            mediaTrackTypeString = mediaFormat.getString(MediaFormat.KEY_MIME);

            if (mMimeType.equals(mediaTrackTypeString))
                break;
        }

        //  일치하는 트랙이 없으면 NULL 처리
        if (!mMimeType.equals(mediaTrackTypeString)) {
            // With zero tracks the string was never set, and equals(null) is false, so that case
            // also ends here. mediaLoaded then stays false and the loop breaks at once, which
            // gives onFailed unless the load was cancelled.
            mediaFormat = null;
            mediaTrackTypeString = null;
        }

        if (mediaTrackTypeString != null) {
            // configure's result decides whether the decode loop runs at all. The extractor is
            // then rewound to the sync sample at or before time 0.
            mCodec.resetTotal();
            mediaLoaded = mCodec.configure(mediaFormat, null, null, 0);
            mCodec.start();

            mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        //  MediaFormat 로 부터 재생 시간을 업데이트 한다.

        long durationUs = mediaFormat != null ? mediaFormat.getLong(MediaFormat.KEY_DURATION) : 0;

        // outputEnabled turns on with the first input buffer taken. inputNeedEos stays true until
        // an empty end-of-stream buffer is queued. outputStarted marks the first frame, after
        // which a dequeue without output ends the load.
        boolean outputEnabled = false;
        boolean inputNeedEos = false;
        boolean inputEos = false;
        boolean outputStarted = false;

        // Limits the flush-and-rewind below to once per load.
        int check = 0;

        while (true) {

            // Checked at the top of every pass, so cancel, destroy or a cleared mLoading stops
            // decoding within one input wait and one output wait.
            if (mDestroyed.get() || mCancelled.get() || !mLoading.get()) {
                break;
            }

            if (mediaLoaded) {

                //
                //  INPUT
                //

                if (!inputEos) {
                    int inputIndex = mCodec.dequeueInputBuffer(INPUT_TIME_OUT_US);

                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = mCodec.getInputBuffer(inputIndex);

                        // getSampleTimeUs returns -1 once the extractor has no more samples; then
                        // nothing is queued and input is treated as ended.
                        int inputSize = mExtractor.readSampleData(inputBuffer, 0);
                        long presentationTimeUs = mExtractor.getSampleTimeUs();

                        boolean advanced = false;

                        if (presentationTimeUs != -1) {

                            mCodec.queueInputBuffer(inputIndex, 0, inputSize, presentationTimeUs, 0);
                            // advance returns false after the last sample, which switches input
                            // over to queuing the end-of-stream marker.
                            advanced = mExtractor.advance();

                        }

                        //  EOS 선언

                        if (!advanced) {

                            inputNeedEos = true;
                            inputEos = true;

                        }

                        outputEnabled = true;

                    } else if (check == 0) {

                        // Runs the first time no input buffer is free and never again in this
                        // load: it flushes the codec and rewinds the extractor to the start.
                        mCodec.flush();
                        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

                        check = 1;

                    }

                } else if (inputNeedEos) {

                    // Retried on each pass until a buffer is free to carry the zero-length
                    // END_OF_STREAM flag.
                    int inputIndex = mCodec.dequeueInputBuffer(INPUT_TIME_OUT_US);
                    if (inputIndex >= 0) {
                        mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                        inputNeedEos = false;
                    }

                }

                //
                //  OUTPUT
                //

                if (outputEnabled) {
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // A negative index, whether a timeout or one of the INFO_ codes, counts as no
                    // frame here.
                    int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, OUTPUT_TIME_OUT_US);

                    if (outputIndex >= 0){

                        // Only a flags value exactly equal to END_OF_STREAM is skipped; a buffer
                        // whose flags have other bits set goes on to conversion.
                        if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {

                            boolean converted = false;

                            Image image = mCodec.getOutputImage(outputIndex);
                            // An ARGB bitmap sized to the decoded image; YuvEngine fills it and
                            // reports whether the conversion worked.
                            Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            
                            converted = YuvEngine.applyImageToBitmap(context, image, bitmap);
                            
                            if (converted) {

                                String filePath;
                                // With path set, the name is built from path, parentPath and
                                // prefix; otherwise from parentPath and prefix. Both are numbered
                                // by mResultIndex and end in ".jpg".
                                if (path != null) filePath = I420.getFilePath(path, parentPath, prefix, mResultIndex) + ".jpg";
                                else filePath = I420.getFilePath(parentPath, prefix, mResultIndex) + ".jpg";
                                
                                try {
                                    // A failed write is only printed, and the loop moves on to the
                                    // next frame.
                                    BitmapUtil.writeJpegUnContent(bitmap, mJpegQuality, filePath);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                Log.logInfo("YUV TO RGB FAILED");

                            }

                            // Increments even when conversion failed, so file numbers follow
                            // decoder output order and a failed frame leaves a gap.
                            mResultIndex++;
                            bitmap.recycle();

                            if (callback != null) {
                                // durationUs comes from the matched track's format. Example: a
                                // frame at 2,000,000 us in a 4,000,000 us track gives 2/4 × 0.95 =
                                // 0.475.
                                float progress = (float) bufferInfo.presentationTimeUs / (float) durationUs * defaultLoopProgress();
                                GlobalThread.runAsyncOnMain(() -> callback.onProgress(AssetMimeTypeLoader.this, progress));
                            }

                            outputStarted = true;

                        } else {

                            Log.logInfo("OUTPUT FLAGS:" + bufferInfo.flags);

                        }
                        
                        // Every dequeued buffer is released, whether it held a frame or not, so
                        // the codec keeps getting free output buffers.
                        mCodec.releaseOutputBuffer(outputIndex, false);

                    } else if (outputStarted) {

                        //  EOS
                        mCompleted.set(true);
                        // After the first frame, the first dequeue that yields no buffer is taken
                        // as the end of the stream, and the load counts as completed. Before the
                        // first frame, such results only keep the loop waiting.
                        break;

                    }
                }

            } else {

                //  MIME TYPE 이 발견되지 않았거나 디코더 설정에 실패했으므로 NULL 처리
                break;

            }

        }

        // Clearing this releases a caller waiting in cancel and lets loadAsync and setDataSource
        // proceed.
        mLoading.set(false);

        if (callback == null)
            return;

        // Cancellation takes precedence over completion. A completed load posts 1.0 progress and
        // then onCompleted with the frame count after a short delay. Any other exit, such as no
        // matching track, a failed configure or destroy, gives onFailed.
        GlobalThread.runAsyncOnMain(() -> {

            if (!mCancelled.get()) {
                if (mCompleted.get()) {
                    callback.onProgress(AssetMimeTypeLoader.this, 1.0);
                    GlobalThread.runAsync(() -> callback.onCompleted(AssetMimeTypeLoader.this, mResultIndex), defaultCompletedDelaySeconds());
                } else {
                    callback.onFailed(AssetMimeTypeLoader.this);
                }

            } else {

                callback.onCancelled(AssetMimeTypeLoader.this);

            }

        });

    }
}
