/*
 * Base list adapter that loads gallery thumbnails off the main thread into an LRU memory cache and
 * fades them into image views. PictureLoadThread tasks, handed by TaskQueueProcess from a blocking
 * queue to a thread pool, fetch a thumbnail from MediaStore, rotate it by its orientation, cache
 * it under the picture id, then post to the main thread to set the image, count the attempt and
 * fire the completion callback once cacheLength attempts have finished. The BaseAdapter overrides
 * here return empty defaults. Each view's tag is compared with its position before loading, after
 * loading and before applying.
 */
package com.privodex.support.gallery.adapter;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalThread;
import com.privodex.support.gallery.manager.GalleryViewManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class GalleryAdapter extends BaseAdapter {

    @SuppressWarnings("UnusedDeclaration")
    private final static String TAG = "GalleryAdapter";

    private static final int FAILED = 0;
    private static final int ALBUM_LOAD_COMPLETED = 1;
    private static final int PHOTO_LOAD_COMPLETED = 2;

    protected Context context;
    protected BitmapFactory.Options option;

    /**
     * Shared list that positions index into after getMatchPosition remaps them.
     */
    protected GalleryPictureInfoList pictureInfoList = GalleryPictureInfoList.getInstance();

    protected LruCache<String, Bitmap> memoryCache;

    /**
     * Keyed by "width x height : sample size" text, e.g. 320, 240, 2 gives "320x240:2".
     */
    protected HashMap<String, Bitmap> backgroundList;

    /**
     * cacheCompleted keeps the completion callback from firing twice; cacheCount counts finished
     * attempts on the main thread.
     */
    protected boolean cacheCompleted = false;
    protected int cacheLength;
    protected int cacheCount = 0;

    protected PhotoListCacheCallback photoListCacheCallback;

    public void setPhotoListCacheCompleteCallback(PhotoListCacheCallback callback){
        photoListCacheCallback = callback;
    }

    public interface PhotoListCacheCallback {
        void photoListCacheComplete();
    }

    /**
     * Blocks on take, hands each task to the executor and then pauses 40 ms to throttle
     * submission; the destroyed flag is only rechecked after take returns, and an interrupt is
     * printed and the loop continues.
     */
    protected class TaskQueueProcess extends Thread {

        public boolean destroyed = false;

        private ArrayBlockingQueue queue;
        private ThreadPoolExecutor executor;

        public TaskQueueProcess(ArrayBlockingQueue queue, ThreadPoolExecutor executor) {
            this.queue = queue;
            this.executor = executor;
        }

        @Override
        public void run() {

            while (!destroyed) {

                Runnable task;

                try {

                    task = (Runnable) queue.take();
                    if (task != null) {
                        executor.execute(task);
                    }
                    sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected class PictureLoadThread implements Runnable {

        private SoftReference<ImageView> imageViewRef;
        private int position;

        public PictureLoadThread(ImageView view, int position) {
            this.imageViewRef = new SoftReference<>(view);
            this.position = position;
        }

        @Override
        public void run() {
            // The tag check before loading skips work for a view already recycled to another
            // position, and the check after keeps a stale result from being posted.
            if (imageViewRef.get().getTag().equals(position)) {
                final Message msg = loadPictureMemory(position);

                if (imageViewRef.get().getTag().equals(position)) {
                    GlobalThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (msg.what != FAILED) {
                                applyPictureImageView(msg, imageViewRef.get(), position);
                            }

                            // Failures are counted too, so with cacheLength 30 the callback fires
                            // on the thirtieth finished attempt whether or not each load
                            // succeeded.
                            cacheCount++;

                            if ((!cacheCompleted) &&
                                    (cacheLength <= cacheCount)) {
                                loadListComplete();
                            }
                        }
                    });
                }
            }
        }
    }

    protected class LruCacheCustom extends LruCache<String, Bitmap> {

        public LruCacheCustom(int maxSize) {
            super(maxSize);
        }
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are measured in bytes so the limit matches the megabyte budget from
            // setCacheMemorySize.
            return value.getByteCount();
        }
    }

    public GalleryAdapter(Context context) {
        this.context = context;

        option = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels.
        option.inSampleSize = 2;
        backgroundList = new HashMap<>();
    }

    // Get a View that displays the data at the specified position in the data set.
    // You can either create a View manually or inflate it from an XML layout file.
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        return null;
    }

    // How many items are in the data set represented by this Adapter.
    @Override
    public int getCount() {
        return 0;
    }

    // Get the data item associated with the specified position in the data set.
    @Override
    public Object getItem(int i) {
        return null;
    }

    // Get the row id associated with the specified position in the list.
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     *  사진의 방향을 회전
     *
     * @return The rotated bitmap
     */
    private Bitmap getRotatedPicture(Bitmap bitmap, int rotate) {

        // 사진의 회전 값이 0이거나 비트맵이 없으면 바로 리턴
        if (rotate == 0 || bitmap == null) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        // Rotating about the center lets createBitmap produce the turned image in one step; a
        // 90-degree turn swaps width and height.
        matrix.setRotate(rotate, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

        // 비트맵 회전
        try {
            final Bitmap rotatebitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // 기존 비트맵 삭제
            if (bitmap != rotatebitmap) {
                bitmap.recycle();
                bitmap = rotatebitmap;
            }
        }
        catch (OutOfMemoryError ex) {
        }

        return bitmap;
    }

    protected void setCacheMemorySize(int size) {

        // size is in megabytes, e.g. 8 gives 8,388,608 bytes.
        int maxMemory = (1024 * 1024) * size;

        memoryCache = new LruCacheCustom(maxMemory);
    }

    protected Bitmap getPictureMemCache(String key) {

        if (memoryCache != null) {
            return memoryCache.get(key);
        }
        return null;
    }

    protected int getPictureCacheCount() {

        // Counts entries as total puts minus evictions.
        return memoryCache.putCount() - memoryCache.evictionCount();
    }

    protected void addPictureCacheMemory(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, not replaced.
        if (memoryCache != null && getPictureMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    protected Message loadPictureMemory(int position) {

        final Message message = Message.obtain();
        Bitmap bitmap = getPhotoThumbnailImage(position);

        if (bitmap != null) {
            // The picture id as text is the cache key, the same key applyPictureImageView reads
            // back.
            addPictureCacheMemory(String.valueOf(getPictureInfo(position).getId()), bitmap);
            message.what = PHOTO_LOAD_COMPLETED;
        }
        else {
            message.what = FAILED;
        }

        return message;
    }

    protected void applyPictureImageView(Message msg, ImageView view, int position) {

        if (view.getTag().equals(position)) {

            // Forces the view invisible so the alpha animation to 1 with a 0.3f duration argument
            // always runs from zero.
            if (view.getAlpha() != 0) {
                view.setAlpha(0.0f);
            }

            if (msg.what == PHOTO_LOAD_COMPLETED) {
                view.setImageBitmap(getPictureMemCache(String.valueOf(getPictureInfo(position).getId())));

            }

            GlobalAnimator.animateView(view, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyList) {
                    propertyList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            }).start();

        }
    }

    protected void putBackgroundBitmap(int width, int height, int sampleSize, Bitmap bitmap) {

        if (backgroundList != null) {
            backgroundList.put(String.valueOf(width) + "x" + String.valueOf(height) + ":" + String.valueOf(sampleSize), bitmap);
        }
    }

    protected Bitmap getBackgroundBitmap(int width, int height, int sampleSize) {

        if (backgroundList != null) {
            return backgroundList.get(String.valueOf(width) + "x" + String.valueOf(height) + ":" + String.valueOf(sampleSize));
        }
        return null;
    }

    /**
     * get a photo thumbnail bitmap image.
     */
    public Bitmap getPhotoThumbnailImage(int position) {

        Bitmap bitmap = null;
        // Any exception from the thumbnail lookup is caught and null is returned, which
        // loadPictureMemory turns into FAILED.
        int degree = this.getPictureInfo(position).getOrientation();

        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    this.getPictureInfo(position).getId(), MediaStore.Images.Thumbnails.MINI_KIND, option);
            bitmap = getRotatedPicture(bitmap, degree);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Get the information of a photo
     * @return Information of a photo
     */
    public GalleryPictureInfo getPictureInfo(int position) {

        int matchPosition = getMatchPosition(position);

        return pictureInfoList.getPictureInfo(matchPosition);
    }

    public boolean isExchangePosition() {
        return false;
    }

    public int getMatchPosition(int position) {
        int col = GalleryViewManager.getManager().getSortMode().asInt();

        // When remapping is on, positions from col × 3 onward shift back by col, e.g. col 4 maps
        // 15 to 11 while 0–11 stay; the base isExchangePosition returns false, so here the mapping
        // is identity.
        return (isExchangePosition() && position >= col * 3)? position - col : position;
    }

    public void loadListComplete() {

        // The callback must have been set through setPhotoListCacheCompleteCallback before the
        // last attempt finishes; the flag is set after it runs.
        photoListCacheCallback.photoListCacheComplete();
        cacheCompleted = true;
    }
}
