/*
 * Produces size-limited thumbnail bitmaps for an asset. setDataSource must be called first: it
 * records the asset and, for video, points a MediaMetadataRetriever at the descriptor's byte
 * range. getFrameAtTime then dispatches on the asset type, either grabbing a video frame or
 * decoding the image. Both paths pass through getResizedBitmap, which caps the longer side at
 * mLimitLength and recycles the source bitmap.
 */
package com.privodex.av;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.privodex.GlobalCodec;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.asset.Asset;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AVAssetMetadataRetriever {

    private static int staticTotalIndex = 0;

    int mId;

    WeakReference<AssetFileDescriptor> refAssetDescriptor;
    WeakReference<Asset> refAsset;
    MediaMetadataRetriever mMetadataRetriever;

    /**
     * Maximum length of the longer side of each returned bitmap, taken from GlobalCodec at
     * construction.
     */
    int mLimitLength;
    private static int defaultLimitLength() {
        return GlobalCodec.getThumbnailLimitLength();
    }

    public AVAssetMetadataRetriever() {
        super();

        mId = staticTotalIndex;
        staticTotalIndex++;

        mMetadataRetriever = new MediaMetadataRetriever();
        mLimitLength = defaultLimitLength();
    }

    public void destroy() {
        try {
            mMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDataSource(Asset asset, AssetFileDescriptor assetFileDescriptor) {
        refAsset = new WeakReference<>(asset);
        refAssetDescriptor = new WeakReference<>(assetFileDescriptor);

        // Only VIDEO assets feed the retriever. For other types it is released at once, because
        // getImageFrame decodes image frames from the asset's own descriptor.
        if (refAsset.get().type == Asset.Type.VIDEO) {
            mMetadataRetriever.setDataSource(refAssetDescriptor.get().getFileDescriptor(),
                    refAssetDescriptor.get().getStartOffset(), refAssetDescriptor.get().getLength());
        } else {
            try {
                mMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both checks return false once the asset has been collected; refAsset must already have been
     * set by setDataSource.
     */
    boolean assetIsVideo() {
        if (refAsset.get() != null) {
            return !refAsset.get().type.isImageType();
        }
        return false;
    }
    boolean assetIsImage() {
        if (refAsset.get() != null) {
            return refAsset.get().type.isImageType();
        }
        return false;
    }

    public Bitmap getResizedBitmap(Bitmap originalBitmap, boolean autoRelease) {

        // guard - 원본 불량 시 null 반환
        if (originalBitmap == null) {
            return null;
        }

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // Scales the longer side down to mLimitLength, keeping the aspect ratio with integer
        // division: 4000x3000 with a limit of 1000 gives 1000x750. Square and portrait images are
        // limited by height. Smaller bitmaps keep their size but still go through createResize.
        if (originalBitmap.getWidth() > mLimitLength || originalBitmap.getHeight() > mLimitLength) {
            if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                width = mLimitLength;
                height = width * originalBitmap.getHeight() / originalBitmap.getWidth();
            } else {
                height = mLimitLength;
                width = height * originalBitmap.getWidth() / originalBitmap.getHeight();
            }
        }

        Bitmap resizedBitmap = BitmapEngine.createResize(originalBitmap, new AGSize(width, height));

        // With autoRelease, the original is recycled and the caller must not use it afterward.
        if (autoRelease) {
            originalBitmap.recycle();
        }

        return resizedBitmap;
    }

    public Bitmap getVideoFrameAtTime(long timeUs) {
        // The frame comes freshly from the retriever, so it is recycled after resizing.
        return getResizedBitmap(mMetadataRetriever.getFrameAtTime(timeUs), true);
    }

    public Bitmap getVideoFrameAtTime(long timeUs, int option) {
        return getResizedBitmap(mMetadataRetriever.getFrameAtTime(timeUs, option), true);
    }

    public Bitmap getImageFrame() {
        if (refAsset == null || refAsset.get() == null) {
            return null;
        }

        try {
            // Each call opens a new descriptor and closes it after decoding. The thumbnail is
            // loaded with the limit and rotated by the asset's orientation, then passed through
            // the same resize.
            AssetFileDescriptor afd = refAsset.get().openDescriptor();

            Bitmap bitmap = BitmapLoader.getThumbnailBitmapFromAFD(
                    afd,
                    mLimitLength,
                    refAsset.get().orientation.asDegree()
            );

            afd.close();

            return getResizedBitmap(bitmap, true);


        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Bitmap getFrameAtTime(long timeUs) {
        // Video assets are read at timeUs, while images ignore it and always return the same
        // frame. The result is null if the asset was collected.
        if (assetIsVideo()) {
            return getVideoFrameAtTime(timeUs);
        } else if (assetIsImage()) {
            return getImageFrame();
        }
        return null;
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (assetIsVideo()) {
            return getVideoFrameAtTime(timeUs, option);
        } else if (assetIsImage()) {
            return getImageFrame();
        }
        return null;
    }
}
