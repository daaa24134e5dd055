/*
 * Wraps a MediaExtractor for one asset, selecting its first video track when the source is set and
 * then forwarding seek, read and track queries. Every forwarding method first checks isValid.
 * After release, the methods that return a value give a fixed fallback (-1, null, 0, false, or
 * true for end of stream) instead of touching the extractor. setDataSource must come before
 * reading, and release may hand the native release to an executor.
 */
package com.privodex.av;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

public class AVAssetExtractor {

    /**
     * A shared counter gives each instance a sequential mId, which appears in log messages.
     */
    private static int staticTotalIndex = 0;

    int mId;

    String mTag;

    /**
     * Only weak references are kept, so this object does not keep the asset or the descriptor
     * alive.
     */
    WeakReference<AssetFileDescriptor> refDescriptor;
    WeakReference<Asset> refAsset;
    MediaExtractor mExtractor;

    public AVAssetExtractor() {
        mId = staticTotalIndex;
        staticTotalIndex++;

        mExtractor = new MediaExtractor();
    }

    public void setDataSource(Asset asset, AssetFileDescriptor assetFileDescriptor) {
        refAsset = new WeakReference<>(asset);
        refDescriptor = new WeakReference<>(assetFileDescriptor);
        try {
            // get() is non-null here whenever the argument was, because the parameter still holds
            // it. If opening fails, the IOException is only logged and no track is selected.
            mExtractor.setDataSource(refDescriptor.get());
            selectTrackIndex("video/");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTag(String tag) { mTag = tag; }
    public String getTag() { return mTag == null ? "" : mTag; }

    public void release() {
        release(null);
    }

    /**
     * The field is nulled at once even when the release runs later on the executor, so every other
     * method sees the extractor as invalid immediately. The local copy keeps the instance
     * reachable for the task.
     */
    public void release(ExecutorService executorService) {
        if (mExtractor != null) {
            MediaExtractor extractor = mExtractor;

            if (executorService != null) {
                executorService.submit(() -> {
                    extractor.release();
                });
            } else {
                extractor.release();
            }
            mExtractor = null;
        }
    }

    private void selectTrackIndex(String prefixMime) {
        if (!isValid()) return ;

        // Selects only the first track whose MIME type starts with prefixMime; if none match, no
        // track is selected.
        for (int i=0; i<mExtractor.getTrackCount(); i++) {
            MediaFormat mediaFormat = mExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(prefixMime)) {
                mExtractor.selectTrack(i);
                break;
            }
        }
    }

    public boolean isValid() {
        if (mExtractor == null) {
            Log.logInfo("EXTRACTOR #" + mId + " IS NULL");
            return false;
        }
        return true;
    }

    public void seekTo(long codingPositionUs, long totalDurationUs, int option) {
        seekTo(codingPositionUs, 0, totalDurationUs, option);
    }

    /**
     * Clamps the position into the range from first to last, and a negative bound disables its
     * side: first 0, last 5000000 and position 7000000 seek to 5000000. The lower bound is checked
     * first. A state error from the extractor is logged and swallowed.
     */
    public void seekTo(long codingPositionUs, long first, long last, int option) {
        if (first >= 0 && codingPositionUs <= first) {
            codingPositionUs = first;
        } else
        if (last >= 0 && codingPositionUs >= last) {
            codingPositionUs = last;
        }

        try {
            if (isValid()) {
                mExtractor.seekTo(codingPositionUs, option);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the sample time actually reached, which can differ from timeUs depending on the seek
     * mode, or -1 once released.
     */
    public long seekTo(long timeUs, int option) {
        if (isValid()) {
            mExtractor.seekTo(timeUs, option);
            Log.logInfo("SEEK TO:" + timeUs + " | " + mExtractor.getSampleTime());
            return mExtractor.getSampleTime();
        }
        return -1;
    }

    public int readSampleData(ByteBuffer byteBuffer, int offset) {
        if (isValid()) {
            return mExtractor.readSampleData(byteBuffer, offset);
        }
        return -1;
    }

    public long getSampleTime() {
        if (isValid()) {
            return mExtractor.getSampleTime();
        }
        return -1;
    }

    public boolean advance() {
        if (isValid()) {
            return mExtractor.advance();
        }
        return false;
    }

    public void selectTrack(int index) {
        if (isValid()) {
            mExtractor.selectTrack(index);
        }
    }

    public void unselectTrack(int index) {
        if (isValid()) {
            mExtractor.unselectTrack(index);
        }
    }

    /**
     * Returns the format of the track holding the current sample. It is null when
     * getSampleTrackIndex is negative, as at end of stream, or after release.
     */
    public MediaFormat getTrackFormat() {
        if (isValid()) {
            int index = getSampleTrackIndex();
            return index < 0 ? null : mExtractor.getTrackFormat(index);
        }
        return null;
    }

    public MediaFormat getTrackFormat(int index) {
        if (isValid()) {
            return mExtractor.getTrackFormat(index);
        }
        return null;
    }

    public int getTrackCount() {
        if (isValid()) {
            return mExtractor.getTrackCount();
        }
        return 0;
    }

    public int getSampleTrackIndex() {
        if (isValid()) {
            return mExtractor.getSampleTrackIndex();
        }
        return -1;
    }

    /**
     * Reports true after release, so callers treat a released extractor as finished.
     */
    public boolean hasCacheReachedEndOfStream() {
        if (isValid()) {
            return mExtractor.hasCacheReachedEndOfStream();
        }
        return true;
    }
}
