/*
 * Caches thumbnail bitmaps in memory and on disk, split by time index. Index 0 bitmaps go into a
 * per-clip map with no size limit. Other indices go into a list kept in least-recently-used order
 * and capped at 40, and the oldest entry is released when the cap is passed. putBitmap writes a
 * JPEG for a frame not yet recorded on disk and marks it through GlobalFile; loadCacheBitmap reads
 * a recorded file back. A separate result map records items by file path, and every method that
 * changes these collections synchronizes on mSyncObject.
 */
package com.privodex.ui.timeline.model;

import android.graphics.Bitmap;

import com.privodex.GlobalFile;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.lang.ManagedBitmap;
import com.privodex.util.BitmapUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailItemManager {

    /**
     * JPEG quality, on the 0 to 100 scale, for the thumbnails that putBitmap writes.
     */
    private static final int DEFAULT_BITMAP_QUALITY = 75;
    /**
     * Applies to mCacheBitmaps only. Example: adding a 41st entry removes and releases the entry
     * at index 0.
     */
    private static final int LIMIT_BITMAP_SIZE = 40;

    /**
     * Keyed by clip hash, holding one bitmap per clip for time index 0.
     */
    Map<String, ManagedBitmap> mCacheDefaultBitmapMap = new LinkedHashMap<>();
    /**
     * Ordered from least to most recently used: getCacheBitmap moves a hit to the end, and
     * eviction removes from the front.
     */
    List<ManagedBitmap> mCacheBitmaps = new ArrayList<>();
    /**
     * Keyed by file path; each value is the item passed to putResultItem.
     */
    Map<String, ThumbnailItem> mResultItemMap = new LinkedHashMap<>();

    Object mSyncObject = new Object();

    public ThumbnailItemManager() {
    }

    public void destroy() {
        synchronized (mSyncObject) {
            mCacheDefaultBitmapMap.clear();
            mCacheBitmaps.clear();
            mResultItemMap.clear();
        }
    }

    public boolean existsResultItem(ThumbnailItem item) {
        synchronized (mSyncObject) {
            // Looked up by file path, so any item with the same hash and index matches.
            return mResultItemMap.containsKey(item.getFilePath());
        }
    }

    public boolean existsCacheBitmap(ThumbnailItem item) {
        final String filePath = item.getFilePath();
        final int timeIndex = item.getTimeIndex();
        final String hashString = item.getHashString();

        synchronized (mSyncObject) {
            // Index 0 is looked up by hash in the default map; other indices are matched by file
            // path in the LRU list.
            if (timeIndex == 0) {
                return mCacheDefaultBitmapMap.containsKey(hashString);
            } else {
                for (ManagedBitmap managedBitmap : mCacheBitmaps) {
                    if (managedBitmap.getFilePath().contentEquals(filePath))
                        return true;
                }
                return false;
            }
        }
    }

    public boolean putResultItem(ThumbnailItem item, ThumbnailItem copyItem) {
        final String filePath = copyItem.getFilePath();
        synchronized (mSyncObject) {
            // The key comes from copyItem, but the stored value is item. The first item stored for
            // a path stays, and later calls return false.
            if (!mResultItemMap.containsKey(filePath)) {
                mResultItemMap.put(filePath, item);
                return true;
            }
            return false;
        }
    }

    public ManagedBitmap putBitmap(ThumbnailItem item, Bitmap bitmap) {
        final String filePath = item.getFilePath();
        final String hashString = item.getHashString();
        final int timeIndex = item.getTimeIndex();

        synchronized (mSyncObject) {
            ManagedBitmap managedBitmap;

            if (timeIndex == 0) {
                // An existing default bitmap is returned as it is; the passed bitmap is neither
                // stored nor written.
                if (mCacheDefaultBitmapMap.containsKey(hashString)) {
                    return mCacheDefaultBitmapMap.get(hashString);
                }

                // The file is already recorded in GlobalFile, so only the in-memory entry is
                // created and nothing is written.
                if (GlobalFile.cacheExists(filePath)) {
                    managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);
                    if (!mCacheDefaultBitmapMap.containsKey(hashString)) {
                        mCacheDefaultBitmapMap.put(hashString, managedBitmap);
                    }
                } else {
                    try {
                        // A failed write is only logged. cacheSet is skipped because the exception
                        // jumps past it, but the bitmap is still cached in memory.
                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY, filePath, null);
                        GlobalFile.cacheSet(filePath, true);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);
                    mCacheDefaultBitmapMap.put(hashString, managedBitmap);
                }

            } else {
                // check loaded item.
                if (existsCacheBitmap(item)) {
                    // existsCacheBitmap and getCacheBitmap take mSyncObject again, which Java's
                    // reentrant lock allows. getCacheBitmap also moves the entry to the most
                    // recent end, and the passed bitmap goes unused.
                    managedBitmap = getCacheBitmap(item);

                } else if (GlobalFile.cacheExists(filePath)) {
                    managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);
                    if (!existsCacheBitmap(item)) mCacheBitmaps.add(managedBitmap);

                } else {
                    try {
                        BitmapUtil.writeJpeg(bitmap, DEFAULT_BITMAP_QUALITY, filePath, null);
                        GlobalFile.cacheSet(filePath, true);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);
                    mCacheBitmaps.add(managedBitmap);
                }

                // Remove if over limit.
                while (mCacheBitmaps.size() > LIMIT_BITMAP_SIZE) {
                    // Index 0 is the least recently used entry; release() is called on it as it is
                    // dropped.
                    ManagedBitmap removedBitmap = mCacheBitmaps.remove(0);
                    removedBitmap.release();
                }
            }

            return managedBitmap;
        }
    }

    public ThumbnailItem getResultItem(ThumbnailItem item) {
        synchronized (mSyncObject) {
            return mResultItemMap.get(item.getFilePath());
        }
    }

    public ThumbnailItem getNearItem(ThumbnailItem item) {
        synchronized (mSyncObject) {
            final int timeIndex = item.getTimeIndex();
            // Defaults to 0, so if no cached frame of this clip lies at or before timeIndex, the
            // default item is returned.
            int resultIndex = 0;
            int resultValue = Integer.MAX_VALUE;

            for (ManagedBitmap managedBitmap : mCacheBitmaps) {
                final int itemIndex = managedBitmap.getIndex();
                // Only frames at or before the requested index count, and the path check keeps
                // other clips' bitmaps out, so the closest frame is the largest such index.
                // Example: with 2, 5 and 9 cached, a request for 7 gives 5.
                if (itemIndex <= timeIndex && managedBitmap.getFilePath().contentEquals(
                        ThumbnailItem.getItem(item.getHashString(), itemIndex).getFilePath())) {
                    int distanceValue = Math.abs(itemIndex - timeIndex);
                    if (distanceValue < resultValue) {
                        resultIndex = itemIndex;
                        resultValue = distanceValue;
                    }
                }
            }

            return ThumbnailItem.getItem(item.getHashString(), resultIndex);
        }
    }


    public ManagedBitmap getCacheBitmap(ThumbnailItem item) {
        final String filePath = item.getFilePath();

        synchronized (mSyncObject) {
            ManagedBitmap managedBitmap = null;

            if (item.getTimeIndex() == 0) {
                managedBitmap = mCacheDefaultBitmapMap.get(item.getHashString());

            } else {
                // The loop runs to the end, so if a path appeared twice, the last match would be
                // used.
                for (ManagedBitmap cacheManagedBitmap : mCacheBitmaps) {
                    if (cacheManagedBitmap.getFilePath().contentEquals(filePath)) {
                        managedBitmap = cacheManagedBitmap;
                    }
                }

                if (managedBitmap != null) {
                    // Moving the hit to the end marks it most recently used and protects it from
                    // the next eviction.
                    mCacheBitmaps.remove(managedBitmap);
                    mCacheBitmaps.add(managedBitmap);
                }

            }

            return managedBitmap;
        }
    }

    public ManagedBitmap loadCacheBitmap(ThumbnailItem item) {
        final String filePath = item.getFilePath();
        final String hashString = item.getHashString();
        final int timeIndex = item.getTimeIndex();

        // The disk read happens outside the lock; only the map or list update is synchronized.
        if (timeIndex == 0) {
            if (GlobalFile.cacheExists(filePath)) {
                Bitmap bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
                ManagedBitmap managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);

                synchronized (mSyncObject) {
                    // If a default bitmap is already cached, the newly loaded one is returned but
                    // not stored.
                    if (!mCacheDefaultBitmapMap.containsKey(hashString)) {
                        mCacheDefaultBitmapMap.put(hashString, managedBitmap);
                    }
                }

                return managedBitmap;
            }

        } else {
            if (GlobalFile.cacheExists(filePath)) {
                Bitmap bitmap = BitmapLoader.getBitmap(filePath, BitmapLoader.Mode.BITMAP_FACTORY);
                ManagedBitmap managedBitmap = new ManagedBitmap(bitmap, filePath, timeIndex);

                synchronized (mSyncObject) {
                    // For non-zero indices too, an already cached path keeps its existing entry,
                    // and the new bitmap is returned without being stored.
                    if (!existsCacheBitmap(item)) mCacheBitmaps.add(managedBitmap);

                    // Remove if over limit.
                    while (mCacheBitmaps.size() > LIMIT_BITMAP_SIZE) {
                        ManagedBitmap removedBitmap = mCacheBitmaps.remove(0);
                        removedBitmap.release();
                    }
                }

                return managedBitmap;
            }
        }

        // Null when GlobalFile has no record of the file; nothing is loaded.
        return null;
    }


    public ManagedBitmap getClipDefaultBitmap(String clipHash) {
        // Returns the clip's index 0 bitmap, or null if none is cached.
        return mCacheDefaultBitmapMap.get(clipHash);
    }
}
