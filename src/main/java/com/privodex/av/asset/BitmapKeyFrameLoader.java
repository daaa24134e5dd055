/*
 * Produces thumbnail bitmaps for assets and caches them as JPEG files under the temp directory,
 * one folder per asset hash and one zero-padded file per thumbnail index. loadAsync appends a
 * LoadTask to a deque that one worker thread drains, and results are posted to the main thread.
 * loadSync runs on the caller's thread instead. Both go through loadPerform, which reuses metadata
 * retrievers from a small most-recently-used deque. It reads a cached file when one is present and
 * otherwise grabs the frame and writes the cache.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFile;
import com.privodex.GlobalThread;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.AVAssetMetadataRetriever;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.model.ThumbnailItem;
import com.privodex.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 에셋의 키 프레임을 추출해 썸네일 이미지로 캐시하고 불러온다.
 */

public class BitmapKeyFrameLoader {

    public interface BitmapResultCallback {
        void onBitmapResult(BitmapResult result);
    }

    public static final int DEFAULT_BITMAP_QUALITY = 75;
    /**
     * DEFAULT_BITMAP_QUALITY_LOW is the quality every cache write in this class uses.
     */
    public static final int DEFAULT_BITMAP_QUALITY_LOW = 30;

    /**
     * A video key index is divided by this and floored, so each pair of key indexes maps to the
     * same time position.
     */
    public static final int DEFAULT_FREQUENCY = 2;
    /**
     * The rate that converts a key position into seconds and converts a frame time back into a
     * cache file index.
     */
    public static final int DEFAULT_FPS = 15;

    public static final double DEFAULT_FRAME_COUNT = 0.5 * 60;

    public static String getDirectoryPath() {
        return GlobalControl.getTempPath().concat("/thumb");
    }

    /**
     * All cached thumbnails of an asset live in the folder named by its hashString, so assets with
     * equal hash strings share files.
     */
    public static String getDirectoryPath(Asset item) {
        return getDirectoryPath(item.hashString());
    }

    public static String getDirectoryPath(String itemHashString) {
        return getDirectoryPath() + "/" + itemHashString;
    }

    /**
     * Cache file index for a time in microseconds, counted at DEFAULT_FPS.
     */
    public static int getIndexFromTimeUs(long timeUs) {
        return Time.valueOf(timeUs).toIndex(BitmapKeyFrameLoader.DEFAULT_FPS);
    }

    /**
     * Nine-digit zero padding, so index 42 becomes "000000042.jpg" and names sort in index order.
     */
    public static String getFileName(int frameIndex) {
        return String.format("%09d.jpg", frameIndex);
    }

    public static String getFilePath(Asset item, int frameIndex) {

        return getDirectoryPath(item).concat("/").concat(getFileName(frameIndex));

    }

    public static String getFilePath(String itemHashString, int frameIndex) {

        return getDirectoryPath(itemHashString).concat("/").concat(getFileName(frameIndex));

    }

    /**
     * completed is copied from loadPerform's argument, which every call in this class passes as
     * true.
     */
    public class BitmapResult {

        public ThumbnailItem thumbnailItem;
        public Bitmap bitmap;

        public boolean completed;

    }

    /**
     * Pairs an asset with its open descriptor and retriever so that repeated thumbnails of one
     * asset reuse them. A null retriever marks an asset that could not be opened.
     */
    public class AssetFileRetrieverItem {

        public Asset asset;
        public AVAssetMetadataRetriever retriever;
        public AssetFileDescriptor descriptor;

        public AssetFileRetrieverItem(Asset asset, Context context) {

            this.asset = asset;

            try {
                // When the normal open throws FileNotFoundException, a direct open is tried
                // instead. The retriever is made only if one of the two yields a descriptor.
                descriptor = asset.openDescriptor(context);
            } catch (FileNotFoundException e) {
                descriptor = asset.openDescriptorFromDirect();
            }

            if (descriptor != null) {

                retriever = new AVAssetMetadataRetriever();
                retriever.setDataSource(this.asset, descriptor);

            }

        }

        /**
         * Nulls each field after releasing it, so a second destroy does nothing.
         */
        public void destroy() {

            if (retriever != null) {
                retriever.destroy();
                retriever = null;
            }

            try {
                if (descriptor != null) {
                    descriptor.close();
                    descriptor = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * cancel is set by cancel(false). The worker skips a cancelled task, and threadProcessCancel
     * purges it from the deque.
     */
    public class LoadTask {

        public Asset asset;
        public int timeIndex;

        public boolean cancel;

        public BitmapResultCallback callback;

        public LoadTask(Asset asset, int timeIndex, BitmapResultCallback callback) {

            this.asset = asset;
            this.timeIndex = timeIndex;
            this.callback = callback;

        }

    }

    private static int staticTaskThreadCount = 0;

    /**
     * Upper bound on kept retrievers; getRetrieverItem destroys the oldest beyond it.
     */
    final int mAssetFileRetrieverItemDequeLimitCount = 10;

    ThreadMainFactory mTaskThreadFactory;
    ExecutorService mTaskExecutor;

    AtomicBoolean mTaskExecuting;
    AtomicBoolean mDestroyed;

    /**
     * Retriever cache, ordered from least recently used at the head to most recently used at the
     * tail.
     */
    Deque<AssetFileRetrieverItem> mAssetFileRetrieverItemDeque;
    Deque<LoadTask> mLoadTaskDeque;

    public BitmapKeyFrameLoader() {

        init();

        // A single worker thread, so queued drain jobs and the destroy cleanup run strictly one
        // after another.
        mTaskExecutor = Executors.newSingleThreadExecutor(mTaskThreadFactory = new ThreadMainFactory(BitmapKeyFrameLoader.class.getName()));

        mTaskExecuting = new AtomicBoolean(false);
        mDestroyed = new AtomicBoolean(false);

    }

    protected void init() {
        mLoadTaskDeque = new ConcurrentLinkedDeque<>();
        mAssetFileRetrieverItemDeque = new ConcurrentLinkedDeque<>();
    }

    public void destroy() {

        // Makes the drain loop stop before it takes another task; the task in progress still
        // finishes.
        mDestroyed.set(true);

        if (mTaskThreadFactory != null) {
            try {
                // Runs after the task in progress, so no retriever is released while still in use.
                mTaskExecutor.submit(() -> {
                    for (AssetFileRetrieverItem item : mAssetFileRetrieverItemDeque) {
                        item.destroy();
                    }
                });
                mTaskExecutor.shutdown();

                mTaskExecutor = null;
                mTaskThreadFactory = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected void threadRunTask() {

        ++staticTaskThreadCount;

        // mTaskExecuting is only set inside the submitted job, so calls made before it starts can
        // queue extra drain jobs. Those run later on the same thread and either keep draining or
        // find the deque empty and end.
        if (!mTaskExecuting.get()) {

            // 사용하고 있는지 아닌지를 체크해서 사용하고 있지 않으면 시작해주고 아니면 끝내버린다.
            mTaskExecutor.submit(() -> {

                mTaskExecuting.set(true);

                // Runs until the deque is empty or the loader is destroyed; tasks added meanwhile
                // are picked up by this same pass.
                while (mLoadTaskDeque.size() > 0 && !mDestroyed.get()) {

                    threadProcessTask();

                }

                mTaskExecuting.set(false);

            });

        }

    }

    protected void threadProcessTask() {

        // null 일 경우 오류가 나기때문에 검사해준다,
        LoadTask task = mLoadTaskDeque.pollFirst();

        if (task != null) {

            // 취소된게 아니면 진행한다.
            if (!task.cancel) {

                // perform 한 다음에 콜백이 존재하면 결과를 전달한다.
                BitmapResult result = loadPerform(task.asset, task.timeIndex,true);

                // The result is built on the worker thread and handed to the callback on the main
                // thread.
                if (task.callback != null) {
                    GlobalThread.runAsyncOnMain(() -> task.callback.onBitmapResult(result));
                }

            }

        }

        //  캔슬 처리
        threadProcessCancel();

    }

    protected void threadProcessCancel() {

        // ConcurrentLinkedDeque's iterator tolerates removal during iteration, so cancelled tasks
        // can be removed while walking it.
        for (LoadTask task : mLoadTaskDeque) {

            // 액션을 취소하는 명령을 받은 경우 삭제처리한다.
            if (task.cancel) {
                mLoadTaskDeque.remove(task);
            }

        }

    }

    /**
     * With cancelPerform false, each queued task is only flagged and stays queued until the worker
     * skips and purges it. With true, the queue is emptied at once. The task the worker has
     * already taken is untouched in either case.
     */
    public void cancel(boolean cancelPerform) {

        Iterator<LoadTask> iterator = mLoadTaskDeque.iterator();

        // perform 을 취소
        if (!cancelPerform) {

            while (iterator.hasNext()) {
                (iterator.next()).cancel = true;
            }

        } else {

            while (iterator.hasNext()) {

                LoadTask task = iterator.next();
                mLoadTaskDeque.remove(task);

            }

            // 처리되고있는 아이템이 있다 하더라도 어차피 deque 에 남은게
            // 없으니까 작업이 종료될 예정이다.

        }

        // 그리고 함수를 실행시킨다.
        threadRunTask();

    }

    // Async : 콜백으로 결과를 전달한다.
    public Bitmap loadAsync(Clip clip, int keyIndex, BitmapResultCallback callback) {

        // Clips of any other kind are ignored. The return value is always null, and the bitmap
        // arrives only through the callback.
        if (clip instanceof AssetClip) {
            AssetClip assetClip = (AssetClip) clip;
            mLoadTaskDeque.addLast(new LoadTask(assetClip.getAsset(), keyIndex, callback));
            threadRunTask();
        }

        return null;

    }

    // Sync : 콜백이 없습니다.
    public BitmapResult loadSync(Clip clip, int keyIndex) {

        // Runs on the caller's thread; returns null for clips that are not AssetClip.
        if (clip instanceof AssetClip)
            return loadPerform((AssetClip) clip, keyIndex, true);

        return null;

    }

    /**
     * Looks the asset up by equals over the whole deque, and a hit is moved to the tail. On a miss
     * a new item is opened; if it has no retriever it is returned without being kept, so the next
     * call tries to open it again. The result is never null.
     */
    public AssetFileRetrieverItem getRetrieverItem(Asset asset, Context context) {

        AssetFileRetrieverItem retrieverItem = null;

        // 만약 에셋과 일치하는 아이템이 있다면 불러온다.
        for (AssetFileRetrieverItem fileRetrieverItem : mAssetFileRetrieverItemDeque) {
            if (fileRetrieverItem.asset.equals(asset)) {
                retrieverItem = fileRetrieverItem;
                break;
            }
        }

        if (retrieverItem != null) {
            // 만약 아이템이 이미 추가되었었다면 제거해준다.
            mAssetFileRetrieverItemDeque.remove(retrieverItem);
            // 해당 아이템을 새롭게 추가해준다.
            mAssetFileRetrieverItemDeque.addLast(retrieverItem);
        } else {
            // 해당도 안 되었으면 추가해준다.
            retrieverItem = new AssetFileRetrieverItem(asset, context);
            if (retrieverItem.retriever == null)
                return retrieverItem;
            // Example: with ten items kept, adding an eleventh destroys and drops the item at the
            // head, which is the least recently used.
            mAssetFileRetrieverItemDeque.addLast(retrieverItem);
            // 최대 갯수에 맞지않으면 앞에 있는 데이터를 지워준다.
            while (mAssetFileRetrieverItemDeque.size() > mAssetFileRetrieverItemDequeLimitCount)
                mAssetFileRetrieverItemDeque.removeFirst().destroy();
        }

        return retrieverItem;

    }

    BitmapResult loadPerform(AssetClip assetClip, int keyIndex, boolean completed) {
        return loadPerform(assetClip.getAsset(), keyIndex, completed);
    }

    /**
     * Image assets always use thumbnail index 0. Other assets map the key index to a time, then to
     * a frame time and a file index. A cache hit decodes the file; a miss grabs the frame from the
     * retriever and writes it to the cache.
     */
    BitmapResult loadPerform(Asset asset, int keyIndex, boolean completed) {

        Bitmap bitmap = null;

        //  RETRIEVER 를 가져온다.

        AssetFileRetrieverItem retrieverItem = getRetrieverItem(asset, GlobalContext.context());

        int thumbIndex = 0;

        // With no retriever the bitmap stays null and the index stays 0, yet a result is still
        // returned.
        if (retrieverItem != null && retrieverItem.retriever != null) {

            //  FILE COVER 경로 생성

            File directory = new File(getDirectoryPath(asset));

            //  캐시를 위한 폴더 경로 검사

            if (!directory.exists())
                directory.mkdirs();

            //  이미지 필터링

            if (asset.type.isImageType()) {

                //  이미지일 경우 무조건 고정

                thumbIndex = 0;

                String filePath = getFilePath(asset, thumbIndex);

                // 이미지 즉각 생성
                if (!GlobalFile.cacheExists(filePath)) {

                    bitmap = retrieverItem.retriever.getImageFrame();

                    try {
                        // A failed write is ignored and the cache entry is left unset, so the next
                        // request grabs the frame again. The grabbed bitmap is still returned.
                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY_LOW, filePath, null);
                        GlobalFile.cacheSet(filePath, true);

                    } catch (Exception ignored) {
                        // 캐시 저장 실패는 무시한다.
                    }

                } else {

                    bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);

                }

            } else {

                //  동영상 등엔 get frame at time 처리 필요

                double keyPosition = Math.floor((double) keyIndex / (double) DEFAULT_FREQUENCY);

                // Example: key index 5 gives floor(5 / 2) = 2, and 2 / 15 ≈ 0.133 seconds.
                Time timePosition = Time.valueOf(keyPosition / DEFAULT_FPS);  //  초 당 프레임에 대한 비율로 영상에서 사용하는 프레임 시간을 구함. (초_타임_형식: Time.java 참고)

                // The asset turns the position into a frame time. That value both names the cache
                // file and is passed to getFrameAtTime, so positions that resolve to the same
                // frame time share one file.
                Time frameTime = asset.getFrameTime(timePosition);

                thumbIndex = BitmapKeyFrameLoader.getIndexFromTimeUs(frameTime.value);
                String filePath = getFilePath(asset, thumbIndex);

                if (!GlobalFile.cacheExists(filePath)) {

                    bitmap = retrieverItem.retriever.getFrameAtTime(frameTime.value);

                    try {

                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY_LOW, filePath, null);
                        GlobalFile.cacheSet(filePath, true);

                    } catch (Exception ignored) {
                        // 캐시 저장 실패는 무시한다.
                    }

                } else {

                    bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);

                }

            }

        }

        BitmapResult result = new BitmapResult();
        result.bitmap = bitmap;
        // retrieverItem cannot be null here, since getRetrieverItem always returns an item.
        result.thumbnailItem = new ThumbnailItem(retrieverItem.asset.hashString(), thumbIndex);
        result.completed = completed;

        return result;

    }

}
