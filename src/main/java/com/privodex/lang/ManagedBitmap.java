/*
 * Reference-counted holder for a Bitmap and the file it came from. init() from ManagedObject
 * starts the retain count at 1. Once release brings the count to zero, performDestroy recycles the
 * bitmap and drops the reference; after that, getBitmap returns null and the size getters return
 * -1.
 */
package com.privodex.lang;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicReference;

public class ManagedBitmap extends ManagedObject {

    /**
     * Hides ManagedObject's mIndex, which init() fills from a global counter; this field holds the
     * index passed to the constructor.
     */
    int                     mIndex;
    String                  mDirectoryName;
    String                  mFilePath;
    AtomicReference<Bitmap> refBitmap;

    public ManagedBitmap(Bitmap bitmap, String path, int index) {
        super();

        init();

        refBitmap = new AtomicReference<Bitmap>(bitmap);

        mFilePath = path;
        mIndex = index;

        String[] splits = path.split("/");
        // Takes the second-to-last path segment: a/b/c.png gives b. A path with no slash throws
        // ArrayIndexOutOfBoundsException.
        mDirectoryName = splits[splits.length - 2];
    }

    public Bitmap getBitmap() {

        if (refBitmap != null) {

            return refBitmap.get();
        } else {

            return null;
        }
    }

    @Override
    public void performDestroy() {
        super.performDestroy();

        if (refBitmap != null) {

            AtomicReference<Bitmap> ref = refBitmap;

            ref.get().recycle();
            ref.set(null);
            refBitmap = null;
        }
    }

    @Override
    protected boolean defaultLogEnabled() {
        return false;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public ManagedObject retain() {
        return super.retain();
    }

    public final int getWidth() {

        if (refBitmap == null || refBitmap.get() == null) {

            return -1;
        }

        return refBitmap.get().getWidth();
    }

    public final int getHeight() {

        if (refBitmap == null || refBitmap.get() == null) {

            return -1;
        }

        return refBitmap.get().getHeight();
    }

    public String getFilePath() {

        return mFilePath;
    }

    public String getDirectoryName() {

        return mDirectoryName;
    }

    public int getIndex() {

        return mIndex;
    }
}
