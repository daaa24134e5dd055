/*
 * Identifies one thumbnail frame of a clip by its hash string and a time index, with index 0 used
 * as the clip's default frame. Equality, hashing, the key and the file path all come from just
 * those two values. Two items built from the same clip and index are therefore equal and ask
 * BitmapKeyFrameLoader for the same path.
 */
package com.privodex.ui.timeline.model;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.asset.BitmapKeyFrameLoader;
import com.privodex.av.multitrack.Clip;

import java.io.File;
import java.util.Objects;

public class ThumbnailItem {

    private String mClipHash;
    private int mTimeIndex;

    public static String getKey(String clipHash, int timeIndex) {
        // Example: hash "abc" with index 3 gives "abc|3".
        return clipHash + "|" + timeIndex;
    }

    public static ThumbnailItem getItem(String clipHash) {
        return new ThumbnailItem(clipHash);
    }

    public static ThumbnailItem getItem(String clipHash, int timeIndex) {
        return new ThumbnailItem(clipHash, timeIndex);
    }


    public static ThumbnailItem getItem(Clip clip) {
        return new ThumbnailItem(clip);
    }

    public static ThumbnailItem getItem(Clip clip, int timeIndex) {
        return new ThumbnailItem(clip, timeIndex);
    }

    /**
     * Reads straight from the item's file path, bypassing ThumbnailItemManager's in-memory caches.
     */
    public static Bitmap getBitmap(ThumbnailItem item) {
        return BitmapLoader.getBitmap(
                item.getFilePath(),
                BitmapLoader.Mode.BITMAP_FACTORY);
    }

    public ThumbnailItem(String clipHash) {
        this(clipHash, 0);
    }

    public ThumbnailItem(String clipHash, int timeIndex) {
        mClipHash = clipHash;
        mTimeIndex = timeIndex;
    }

    public ThumbnailItem(Clip clip) {
        this(clip, 0);
    }

    public ThumbnailItem(Clip clip, int timeIndex) {
        // Only the clip's hash string is kept; the item holds no reference to the clip.
        mClipHash = clip.hashString();
        mTimeIndex = timeIndex;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        ThumbnailItem that = (ThumbnailItem) object;
        // Kept consistent with hashCode, which hashes the same two fields.
        return mTimeIndex == that.mTimeIndex && Objects.equals(mClipHash, that.mClipHash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mClipHash, mTimeIndex);
    }

    public boolean fileExists() {
        // Checks the file system on every call, not GlobalFile's cache flag.
        return new File(this.getFilePath()).exists();
    }

    public ThumbnailItem getDefaultItem() {
        // Same clip at index 0, the frame that ThumbnailItemManager keeps in its separate per-clip
        // map.
        return new ThumbnailItem(mClipHash, 0);
    }

    public String getKey() {
        return getKey(mClipHash, mTimeIndex);
    }

    public String getFilePath() {
        return BitmapKeyFrameLoader.getFilePath(mClipHash, mTimeIndex);
    }


    public String getHashString() {
        return mClipHash;
    }

    public int getTimeIndex() {
        return mTimeIndex;
    }

    @Override
    public String toString() {
        return "ID:" + mClipHash + "|T-INDEX:" + mTimeIndex;
    }
}
