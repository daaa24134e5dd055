/*
 * Wraps a platform MediaExtractor so that it reads one track chosen by a MIME prefix, from either
 * an asset file descriptor or a content Uri. Each constructor calls init() to assign an id and
 * count live instances, then setDataSource(), which creates the extractor and selects the first
 * matching track. Reads, seeks and queries go through isValid(), so once release() or destroy()
 * has dropped the extractor they return -1, 0, false or null instead of touching it. recover()
 * rebuilds the extractor from the remembered descriptor or Uri and moves it back to a given time.
 */
package com.privodex.av;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.lang.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AVExtractor {

    /**
     * Only ever increments, so each instance gets a distinct id, unlike the live count below,
     * which release() decrements.
     */
    private static int staticExtractorTotalIndex = 0;
    private static int staticExtractorObjectCount = 0;

    long mId;

    MediaExtractor mExtractor;
    MediaFormat mSelectingMediaFormat;

    /**
     * Microseconds taken from the selected track's KEY_DURATION, or -1 when the track has none.
     */
    long mSelectingDurationTimeUs;
    int mSelectingMimeTypeTrackIndex;
    /**
     * Set once advance() reports no further sample, and cleared by either seekTo overload.
     */
    boolean mEnded;

    AssetFileDescriptor mDescriptor;

    Uri mUri;
    String mMimeTypeFilter;

    public AVExtractor(AVSource source) {
        this(source, "video/");
    }

    public AVExtractor(AssetFileDescriptor source) {
        this(source, "video/");
    }

    public AVExtractor(Context context, Uri path) {
        this(context, path, "video/");
    }

    /**
     * A null or missing descriptor from the source is passed on as is; force=true opens it even
     * when it matches the current one.
     */
    public AVExtractor(AVSource source, String filter) {
        init();

        setDataSource(source.getAssetFileDescriptor(), filter, true);
    }

    public AVExtractor(AssetFileDescriptor source, String filter) {
        init();

        setDataSource(source, filter, true);
    }

    public AVExtractor(Context context, Uri path, String filter) {
        init();

        setDataSource(context, path, filter, true);
    }

    protected void init() {

        staticExtractorTotalIndex++;
        staticExtractorObjectCount++;

        mId = staticExtractorTotalIndex;

        Log.logInfo("INIT EXTRACTOR #" + mId + " (" + staticExtractorObjectCount + " LIVES)");
    }

    public void release() {

        // Only release() lowers the live count, so calling destroy() alone keeps the instance
        // counted.
        staticExtractorObjectCount--;
        Log.logInfo("RELEASE EXTRACTOR #" + mId + " (" + staticExtractorObjectCount + " LIVES)");

        destroy();
    }

    private void create() {

        // Builds a new extractor only when none exists, so repeated setDataSource calls reuse it;
        // the track index is reset because a fresh extractor has no selection.
        if (mExtractor == null) {
            mExtractor = new MediaExtractor();
            mSelectingMimeTypeTrackIndex = -1;
            Log.logInfo("CREATE EXTRACTOR #" + mId + " (" + staticExtractorObjectCount + " LIVES)");
        }
    }

    private void destroy() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
            Log.logInfo("DESTROY EXTRACTOR #" + mId + " (" + staticExtractorObjectCount + " LIVES)");
        }

        // mUri, mMimeTypeFilter and the track index survive this, which lets recover() reopen a
        // Uri source and reselect the same track.
        mDescriptor = null;
        mSelectingMediaFormat = null;
    }

    void setDataSource(AssetFileDescriptor descriptor, String filter, boolean force) {

        create();

        // Descriptors are compared by reference; on IOException the stack trace is printed and the
        // remembered source, filter and selection keep their earlier values.
        if (force || mDescriptor != descriptor) {
            try {
                mExtractor.setDataSource(descriptor);

                mDescriptor = descriptor;
                mUri = null;

                mMimeTypeFilter = filter;

                selectMimeTypeTrackIndex(filter);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void setDataSource(Context context, Uri uri, String filter, boolean force) {

        create();

        if (force || mUri != uri) {
            try {
                mExtractor.setDataSource(context, uri, null);

                mUri = uri;
                mDescriptor = null;

                mMimeTypeFilter = filter;

                selectMimeTypeTrackIndex(filter);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the first track whose MIME starts with the filter, e.g. "video/avc" matches "video/",
     * and returns that track's format; it returns null when no track matches or there is no
     * extractor.
     */
    private MediaFormat selectMimeTypeTrackIndex(String filter) {

        if (isValid()) {
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);

                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.startsWith(filter)) {
                    mSelectingMimeTypeTrackIndex = i;
                    mSelectingMediaFormat = format;

                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        mSelectingDurationTimeUs = format.getLong(MediaFormat.KEY_DURATION);
                    } else {
                        mSelectingDurationTimeUs = -1;
                    }

                    return selectTrack(mSelectingMimeTypeTrackIndex);
                }
            }
        }

        return null;
    }

    public MediaExtractor getExtractor() {
        return mExtractor;
    }

    public boolean isValid() {
        if (mExtractor == null) {
            Log.logInfo("EXTRACTOR #" + mId + " IS NULL");
            return false;
        }
        return true;
    }

    public boolean isSelectedTrack() {
        // MediaExtractor reports -1 when no track is selected or no sample remains.
        return getSampleTrackIndex() != -1;
    }

    public boolean isEnded() {
        return mEnded;
    }

    public void seekTo(long timeUs, long durationUs, int mode) {
        seekTo(timeUs, 0, durationUs, mode);
    }

    /**
     * Clamps the target into the range, and a negative bound disables its side: with start 0 and
     * end 5,000,000, a request of 6,000,000 seeks to 5,000,000 and -10 seeks to 0.
     */
    public void seekTo(long timeUs, long startTimeUs, long endTimeUs, int mode) {

        if (startTimeUs >= 0 && timeUs <= startTimeUs) {
            timeUs = startTimeUs;
        } else if (endTimeUs >= 0 && timeUs >= endTimeUs) {
            timeUs = endTimeUs;
        }

        try {
            if (isValid() && mExtractor != null) {
                mEnded = false;
                Log.logInfo("mExtractor.seekTo > " + timeUs);
                mExtractor.seekTo(timeUs, mode);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public int readSampleData(ByteBuffer byteBuf, int offset) {
        if (isValid()) {
            return mExtractor.readSampleData(byteBuf, offset);
        }
        return -1;
    }

    public long getSampleTimeUs() {
        if (isValid()) {
            return mExtractor.getSampleTime();
        }
        return -1;
    }

    public long getSelectingDurationTimeUs() {
        if (isValid()) {
            return mSelectingDurationTimeUs;
        }
        return -1;
    }

    private int getSampleTrackIndex() {
        if (isValid()) {
            return mExtractor.getSampleTrackIndex();
        }
        return -1;
    }

    public int getSelectingMimeTypeTrackIndex() {
        if (isValid()) {
            return mSelectingMimeTypeTrackIndex;
        }
        return -1;
    }

    public boolean advance() {

        // MediaExtractor.advance returns false when no sample follows, so a false result latches
        // mEnded until the next seek.
        if (isValid()) {
            boolean isEnd = mExtractor.advance();
            if (isEnd == false) mEnded = true;
            return isEnd;
        }

        return false;
    }

    public MediaFormat selectTrack(int trackIndex) {
        if (isValid()) {
            mExtractor.selectTrack(trackIndex);
            return mExtractor.getTrackFormat(trackIndex);
        }
        return null;
    }

    public void unselectTrack(int trackIndex) {
        if (isValid()) {
            mExtractor.unselectTrack(trackIndex);
        }
    }

    public long seekTo(long timeUs, int mode) {

        if (isValid()) {
            mEnded = false;
            mExtractor.seekTo(timeUs, mode);
            // Returns where the seek actually landed, which can be earlier than timeUs because
            // seeking stops at a sync sample.
            return mExtractor.getSampleTime();
        }

        return -1;
    }

    public boolean recover(Context context, long timeUs) {
        return recover(context, mSelectingMimeTypeTrackIndex, timeUs);
    }

    public boolean recover(Context context, int trackIndex, long timeUs) {

        if (isValid()) {
            // destroy() clears mDescriptor, so keep it for reopening
            AssetFileDescriptor descriptor = mDescriptor;

            destroy();

            // With neither a descriptor nor a Uri, the extractor stays null and the check below
            // reports failure.
            if (descriptor != null || mUri != null) {

                create();

                if (descriptor != null) {
                    setDataSource(descriptor, mMimeTypeFilter, true);
                } else if (mUri != null) {
                    setDataSource(context, mUri, mMimeTypeFilter, true);
                }

                // setDataSource has already selected the filtered track; this additionally selects
                // the requested one, by default that same index.
                selectTrack(trackIndex);
                seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                if (mExtractor.getSampleTime() > -1) {
                    // Steps forward from the sync sample until the sample time reaches timeUs or
                    // the stream ends (-1).
                    while (mExtractor.getSampleTime() >= 0 && mExtractor.getSampleTime() < timeUs) {
                        mExtractor.advance();
                    }
                }
            }

            // Success requires a selected track that still has a sample to read.
            if (mExtractor != null && mExtractor.getSampleTrackIndex() != -1 && mExtractor.getSampleTime() != -1) {

                Log.logInfo("RECOVERED SUCCEESS!");

                return true;
            } else {
                Log.logInfo("RECOVERED FAILED!");
            }
        }
        return false;
    }

    public MediaFormat getTrackFormat() {
        if (isValid()) {
            return mExtractor.getTrackFormat(getSampleTrackIndex());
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

    public boolean hasCacheReachedEndOfStream() {
        if (isValid()) {
            return mExtractor.hasCacheReachedEndOfStream();
        }
        return false;
    }
}
