/*
 * Loads timeline thumbnail bitmaps for clips, either synchronously or through a first-in,
 * first-out deque of LoadTask requests drained by one background worker thread. loadAsync appends
 * a task and starts the worker via threadRunTask. The worker answers from ThumbnailItemManager
 * when a result or a nearby cached bitmap exists, otherwise asks BitmapKeyFrameLoader for the
 * frame and stores the result in the manager. cancel flags or drops queued tasks, changeTrack
 * preloads each asset clip's first frame on the calling thread, and after destroy the worker takes
 * no further tasks.
 */
package com.privodex.ui.timeline.model;

import com.privodex.av.asset.BitmapKeyFrameLoader;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;
import com.privodex.lang.ManagedBitmap;
import com.privodex.lang.ThreadMainFactory;

import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbnailLoader {

    private static int staticTaskThreadCount;

    /**
     * One queued request for the frame at inputIndex of a clip; cancel is set by cancel(false),
     * after which the worker skips the task instead of loading it.
     */
    public class LoadTask {
        public boolean cancel;
        public Clip clip;
        public int inputIndex;
        public OnLoadListener loadListener;

        public LoadTask(Clip clip, int inputIndex, OnLoadListener loadListener) {
            this.clip = clip;
            this.inputIndex = inputIndex;
            this.loadListener = loadListener;
        }
    }

    public interface OnLoadListener {
        /**
         * request 에 대한 raw bitmap 을 실제적으로 로드 했을 때 콜
         * @param nearItem 최초 로드된 근접한 ThumbnailItem 을 의미하는 ThumbnailItem
         * @param bitmap 로드된 ManagedBitmap
         * @param requestItem 요청되었던  ThumbnailItem 을 의미하는 ThumbnailItem
         */
        void onLoadImmediately(ThumbnailItem nearItem, ManagedBitmap bitmap, ThumbnailItem requestItem);
        /**
         * request 에 대한 raw bitmap 을 Processing 과 함께 모두 로드 완료했을 때 콜
         * @param resultItem 최종 로드된 ThumbnailItem 을 의미하는 ThumbnailItem
         * @param bitmap 로드된 ManagedBitmap
         * @param requestItem 요청되었던  ThumbnailItem 을 의미하는 ThumbnailItem
         */
        void onLoadCompleted(ThumbnailItem resultItem, ManagedBitmap bitmap, ThumbnailItem requestItem);
        void onLoadFailed();
    }

    // 트랙이 변경되었을때 콜
    public interface OnChangeTrackEventListener {
        void onLoaded(int maxIndex, int currentIndex);
    }

    private BitmapKeyFrameLoader mKeyFrameLoader;
    private ThumbnailItemManager mManager;

    private int mLoadIndex;
    private MultiTrack mMultiTrack;

    ThreadMainFactory mTaskThreadFactory;
    ExecutorService mTaskExecutor;

    /**
     * True while a worker runnable is submitted or running, so at most one drain loop is queued on
     * the executor at a time.
     */
    AtomicBoolean mTaskExecuting;
    AtomicBoolean mDestroyed;
    Deque<LoadTask> mLoadTaskDeque;

    public ThumbnailLoader() {
        Log.aInit();

        mKeyFrameLoader = new BitmapKeyFrameLoader();
        mManager = new ThumbnailItemManager();

        mTaskThreadFactory = new ThreadMainFactory("com.privodex.ui.timeline.model.ThumbnailLoader");
        mTaskExecutor = Executors.newSingleThreadExecutor(mTaskThreadFactory);

        mTaskExecuting = new AtomicBoolean(false);
        mDestroyed = new AtomicBoolean(false);
        mLoadTaskDeque = new ConcurrentLinkedDeque<>();
    }

    public void destroy() {
        Log.aDestroy();

        mDestroyed.set(true);

        // Runnables already submitted may still run after shutdown, but the mDestroyed flag set
        // above makes their loop exit before taking another task.
        mTaskExecutor.shutdown();

        mKeyFrameLoader.destroy();
    }

    /**
     * Starts the drain loop only when the compareAndSet from false to true succeeds; callers that
     * lose the race rely on the running loop to pick up their tasks.
     */
    protected void threadRunTask() {
        staticTaskThreadCount++;

        if (mTaskExecuting.compareAndSet(false, true)) mTaskExecutor.submit(() -> {
            mTaskExecuting.set(true);

            while (mLoadTaskDeque.size() > 0 && !mDestroyed.get()) {
                threadProcessTask();
            }

            // A task added after the loop saw an empty deque but before this reset would be
            // stranded, because its threadRunTask failed the compareAndSet; the recheck below
            // resubmits the loop for it.
            mTaskExecuting.set(false);

            if (mLoadTaskDeque.size() > 0 && !mDestroyed.get()) threadRunTask();
        });
    }

    /**
     * Runs on the worker thread, handling the head task and then purging cancelled tasks still in
     * the deque.
     */
    protected void threadProcessTask() {
        LoadTask task = mLoadTaskDeque.pollFirst();

        if (task != null && !task.cancel) {
            ThumbnailItem item = ThumbnailItem.getItem(task.clip, task.inputIndex);
            OnLoadListener onLoadListener = task.loadListener;

            // A result mapping means this request was fully loaded before, so onLoadCompleted is
            // called at once with the bitmap read from the cache or reloaded into it.
            if (mManager.existsResultItem(item)) {
                ThumbnailItem resultItem = mManager.getResultItem(item);

                ManagedBitmap bitmap;

                if (mManager.existsCacheBitmap(resultItem)) {
                    bitmap = mManager.getCacheBitmap(resultItem);
                } else {
                    bitmap = mManager.loadCacheBitmap(resultItem);
                }

                if (onLoadListener != null) onLoadListener.onLoadCompleted(resultItem, bitmap, item);
            }

            else {
                // Without a final result, a nearby cached frame is shown first through
                // onLoadImmediately while the exact frame is fetched asynchronously.
                ThumbnailItem nearItem = mManager.getNearItem(item);

                if (mManager.existsCacheBitmap(nearItem)) {
                    ManagedBitmap bitmap = mManager.loadCacheBitmap(nearItem);
                    if (onLoadListener != null) onLoadListener.onLoadImmediately(nearItem, bitmap, item);
                }
                else {
                    Log.a("IMMEDIATELY LOAD ERROR");
                }

                mKeyFrameLoader.loadAsync(task.clip, task.inputIndex, (bitmapResult) -> {
                    ThumbnailItem resultItem = bitmapResult.thumbnailItem;

                    // Only completed results are recorded; mapping the request item to the
                    // returned item lets later requests for it take the shortcut above.
                    if (bitmapResult.completed) {
                        mManager.putResultItem(resultItem, item);
                        ManagedBitmap bitmap = mManager.putBitmap(resultItem, bitmapResult.bitmap);
                        if (onLoadListener != null) onLoadListener.onLoadCompleted(resultItem, bitmap, item);
                    }
                });
            }
        }

        threadProcessCancel();
    }

    protected void threadProcessCancel() {
        // The deque's iterator is weakly consistent, so removing tasks during iteration does not
        // throw.
        for (LoadTask task : mLoadTaskDeque) {
            if (task.cancel) {
                if (task.loadListener != null) task.loadListener.onLoadFailed();
                mLoadTaskDeque.remove(task);
            }
        }
    }

    /**
     * With isImmediately false, queued tasks are only flagged, and those still queued when
     * threadProcessCancel runs get onLoadFailed; with true they are removed with no listener call.
     * The worker is started afterwards so flagged tasks are purged.
     */
    public void cancel(boolean isImmediately) {
        mLoadIndex++;

        Iterator<LoadTask> iterator = mLoadTaskDeque.iterator();

        // 기존 작업들 캔슬 처리
        if (!isImmediately) {
            while (iterator.hasNext()) {
                iterator.next().cancel = true;
            }
        }
        // 기존 작업들 모두 실행되지 않게 처리
        else {
            while (iterator.hasNext()) {
                LoadTask task = iterator.next();
                mLoadTaskDeque.remove(task);
            }
        }

        // KeyFrameLoader 작업 중단
        mKeyFrameLoader.cancel(isImmediately);

        // 작업 스레드 실행
        threadRunTask();
    }

    /**
     * String ThumbnailItem 중에 로드되지 않았던 Item 이 있으면 로드
     */
    public void changeTrack(MultiTrack multiTrack, OnChangeTrackEventListener onChangeTrackEventListener) {
        mMultiTrack = multiTrack;
        ThumbnailItem item;

        int index = -1;
        int maxIndex = mMultiTrack.getClips().size();

        for (Clip clip : mMultiTrack.getClips()) {
            index++;

            // Non-asset clips are skipped but still counted, so index stays the clip's position:
            // with three clips whose middle one is not an AssetClip, the listener gets onLoaded(3,
            // 0) and onLoaded(3, 2).
            if (!(clip instanceof AssetClip)) continue;

            item = ThumbnailItem.getItem(clip);

            // 기존에 로드되었있지 않은 clip 이면 로드
            if (!mManager.existsCacheBitmap(item)) {
                // Blocks the calling thread until frame 0 is loaded and cached.
                this.loadSync(clip, 0);
            }

            // 로드를 하였든 아니든, 한 clip 에 대한 로드완료 콜백 수행
            if (onChangeTrackEventListener != null) onChangeTrackEventListener.onLoaded(maxIndex, index);
        }
    }

    // get

    public ThumbnailItem getResultItem(ThumbnailItem key) {
        return mManager.getResultItem(key);
    }

    public boolean existsResultItem(ThumbnailItem key) {
        return mManager.existsResultItem(key);
    }

    public boolean existsCacheBitmap(ThumbnailItem item) {
        return mManager.existsCacheBitmap(item);
    }

    // load

    public ManagedBitmap loadSync(Clip clip, int inputIndex) {
        // The bitmap is stored under the item reported by the loader, not one built from clip and
        // inputIndex.
        BitmapKeyFrameLoader.BitmapResult bitmapResult = mKeyFrameLoader.loadSync(clip, inputIndex);
        return mManager.putBitmap(bitmapResult.thumbnailItem, bitmapResult.bitmap);
    }

    public void loadAsync(Clip clip, int inputIndex, OnLoadListener loadListener) {
        // Appended at the tail and polled from the head, so requests are handled in call order.
        mLoadTaskDeque.add(new LoadTask(clip, inputIndex, loadListener));
        threadRunTask();
    }

    public ManagedBitmap getClipDefaultBitmap(Clip clip) {
        return mManager.getClipDefaultBitmap(clip.hashString());
    }
}
