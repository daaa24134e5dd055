package com.privodex.rookie.util.old;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;

/**
 * Shared in-memory cache of list thumbnails, bounded to an eighth of the heap.
 */
public class MemCache {

    public static final MemCache memCache = new MemCache();

    /**
     * A bitmap with the size it had when cached: a list may recycle a cached bitmap, which must
     * not change what the cache counts for it.
     */
    private static class Entry {
        final Bitmap bitmap;
        final int sizeKb;

        Entry(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.sizeKb = Math.max(1, bitmap.getByteCount() / 1024);
        }
    }

    private final LruCache<String, Entry> cache;

    private MemCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Entry>(maxKb) {
            @Override
            protected int sizeOf(String key, Entry entry) {
                return entry.sizeKb;
            }
        };
    }

    public Bitmap get(String key) {
        Entry entry = cache.get(key);
        return entry != null ? entry.bitmap : null;
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && !bitmap.isRecycled()) {
            cache.put(key, new Entry(bitmap));
        }
    }

    /**
     * Empties the cache and recycles every bitmap it held.
     */
    public void recycleAll() {
        Map<String, Entry> snapshot = cache.snapshot();
        cache.evictAll();
        for (Entry entry : snapshot.values()) {
            if (!entry.bitmap.isRecycled()) {
                entry.bitmap.recycle();
            }
        }
    }
}
