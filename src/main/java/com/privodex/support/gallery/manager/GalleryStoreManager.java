/*
 * Keeps decoded thumbnails in one process-wide LRU cache whose size is counted in kilobytes. Every
 * access is synchronized on the single instance, and resetManager replaces the cache with an empty
 * one.
 */
package com.privodex.support.gallery.manager;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Thumbnail cache of the gallery, by picture key ("P" + id), limited to an eighth of the heap.
 */
public class GalleryStoreManager {

    private static GalleryStoreManager manager;

    private LruCache<String, Bitmap> cache;

    public static synchronized GalleryStoreManager getManager() {
        if (manager == null) {
            manager = new GalleryStoreManager();
        }
        return manager;
    }

    private GalleryStoreManager() {
        resetManager();
    }

    public synchronized void resetManager() {
        // The budget is in KB; e.g. a 256 MB heap gives 262144 / 8 = 32768 KB, and sizeOf counts
        // each bitmap in KB with a minimum of 1, so tiny bitmaps still count.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public synchronized boolean existsCacheBitmap(String key) {
        // An entry whose bitmap was recycled counts as missing here, although getCacheBitmap still
        // returns it.
        Bitmap bitmap = cache.get(key);
        return bitmap != null && !bitmap.isRecycled();
    }

    public synchronized Bitmap getCacheBitmap(String key) {
        return cache.get(key);
    }

    public synchronized void saveCacheBitmap(Bitmap bitmap, String key) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
