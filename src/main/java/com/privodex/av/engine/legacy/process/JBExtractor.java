/*
 * Keeps up to three MediaExtractors over one source, given as a Uri or an AssetFileDescriptor: one
 * for audio, one for video held in an AtomicReference, and a second video extractor exposed as
 * referExtractor. MediaUtils.createMediaExtractorForMimeType builds each one from a mime prefix,
 * and the code then calls selectTrack with the extractor's getSampleTrackIndex. Sample calls take
 * a boolean to choose audio or video, run under mExtractorLock, and return -1 or false when
 * anything throws. release(boolean) and createExtractor(boolean) let one side be dropped and built
 * again.
 */
package com.privodex.av.engine.legacy.process;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.lang.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class JBExtractor {

    Context mContext;
    Uri mUri;
    AssetFileDescriptor mAfd;

    final Object mExtractorLock = new Object();

    MediaExtractor audioExtractor;
    AtomicReference<MediaExtractor> videoExtractor;
    public MediaExtractor referExtractor;

    public JBExtractor(Context c,
                       Uri uri,
                       AssetFileDescriptor afd) {

        videoExtractor = null;

        mContext = c;
        mUri = uri;
        mAfd = afd;

        createExtractor();

        Log.logInfo("JBExtractor: audioExtractor:" + (audioExtractor != null));
    }

    /**
     * Each extractor has its own try block, so one failure does not stop the others. A failed
     * audio creation leaves audioExtractor as it was last assigned, while the video and refer
     * fields are reset to null.
     */
    public void createExtractor() {

        try {
            audioExtractor = MediaUtils.createMediaExtractorForMimeType(mContext
                    , mUri
                    , mAfd
                    , "audio/");
            audioExtractor.selectTrack(audioExtractor.getSampleTrackIndex());
        } catch (Exception e) {
        }

        try {
            videoExtractor = new AtomicReference<>(MediaUtils.createMediaExtractorForMimeType(mContext
                    , mUri
                    , mAfd
                    , "video/"));
            videoExtractor.get().selectTrack(videoExtractor.get().getSampleTrackIndex());
        } catch (Exception e) {
            videoExtractor = null;
        }

        try {
            referExtractor = MediaUtils.createMediaExtractorForMimeType(mContext
                    , mUri
                    , mAfd
                    , "video/");
            referExtractor.selectTrack(referExtractor.getSampleTrackIndex());
        } catch (Exception e) {
            referExtractor = null;
        }
    }

    public MediaExtractor getAudioExtractor() {
        if (audioExtractor != null) {
            return audioExtractor;
        }
        return null;
    }

    /**
     * Returns null when no video extractor exists, which is the case after a failed creation or
     * after release(false).
     */
    public MediaExtractor getVideoExtractor() {
        return videoExtractor != null ? videoExtractor.get() : null;
    }

    public MediaExtractor getReferExtractor() {
        return referExtractor;
    }

    /**
     * Builds a new extractor on each call, selects no track and keeps no reference, so the caller
     * owns it and must release it.
     */
    public MediaExtractor getCloneExtractor(boolean audio) {

        if (audio) {
            try {
                return MediaUtils.createMediaExtractorForMimeType(mContext
                        , mUri
                        , mAfd
                        , "audio/");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                return MediaUtils.createMediaExtractorForMimeType(mContext
                        , mUri
                        , mAfd
                        , "video/");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Builds only the extractors that are null, so it rebuilds a side after release(boolean). The
     * video side covers both videoExtractor and referExtractor. If selectTrack throws here, the
     * field stays set with no track selected.
     */
    public void createExtractor(boolean audio) {

        if (!audio) {
            if (videoExtractor == null) {
                try {
                    videoExtractor = new AtomicReference<>(MediaUtils.createMediaExtractorForMimeType(mContext
                            , mUri
                            , mAfd
                            , "video/"));
                    videoExtractor.get().selectTrack(videoExtractor.get().getSampleTrackIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (referExtractor == null) {
                try {
                    referExtractor = MediaUtils.createMediaExtractorForMimeType(mContext
                            , mUri
                            , mAfd
                            , "video/");
                    referExtractor.selectTrack(referExtractor.getSampleTrackIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (audioExtractor == null) {
                try {
                    audioExtractor = MediaUtils.createMediaExtractorForMimeType(mContext
                            , mUri
                            , mAfd
                            , "audio/");
                    audioExtractor.selectTrack(audioExtractor.getSampleTrackIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void seekTo(boolean audio, long presentationTimeUS, int seekMode) {

        try {
            // The lock serializes seek, advance and read on the shared extractors. When a side has
            // been released, the resulting NullPointerException is caught and printed, and the
            // call does nothing.
            synchronized (mExtractorLock) {
                if (audio) {
                    audioExtractor.seekTo(presentationTimeUS, seekMode);
                } else {
                    videoExtractor.get().seekTo(presentationTimeUS, seekMode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean advance(boolean audio) {

        try {
            synchronized (mExtractorLock) {
                if (audio) {
                    return audioExtractor.advance();
                } else {
                    return videoExtractor.get().advance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception was caught, so false here does not always mean the
        // extractor ran out of samples.
        return false;
    }

    public long getSampleTime(boolean audio) {

        try {
            synchronized (mExtractorLock) {

                if (audio) {
                    return audioExtractor.getSampleTime();
                } else {
                    return videoExtractor.get().getSampleTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1 is also what MediaExtractor returns when no sample is available, so callers cannot
        // tell a failure from the end of the stream.
        return -1;
    }

    public int readSampleData(boolean audio, ByteBuffer inputBuffer, int offset) {

        try {
            synchronized (mExtractorLock) {
                if (audio) {
                    return audioExtractor.readSampleData(inputBuffer, offset);
                } else {
                    return videoExtractor.get().readSampleData(inputBuffer, offset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    int mode = 0;
    int currentIndex = 0;

    /**
     * When mode is nonzero, the video extractor alone serves both kinds: it unselects the current
     * track, selects track 1 for audio or track 0 for video, and reads that track's flags. Unlike
     * the other sample calls, this one does not take mExtractorLock.
     */
    public int getSampleFlags(boolean audio) {

        try {
            if (mode != 0) {
                videoExtractor.get().unselectTrack(currentIndex);

                if (audio) {
                    currentIndex = 1;
                } else {
                    currentIndex = 0;
                }

                videoExtractor.get().selectTrack(currentIndex);

                return videoExtractor.get().getSampleFlags();
            }

            if (audio) {
                return audioExtractor.getSampleFlags();
            } else {
                return videoExtractor.get().getSampleFlags();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * release(false) nulls videoExtractor but leaves referExtractor alive; release() frees all
     * three.
     */
    public void release(boolean audio) {

        try {
            if (audio) {
                if (audioExtractor != null && audioExtractor != null)
                    audioExtractor.release();
                audioExtractor = null;
            } else {
                if (videoExtractor != null && videoExtractor.get() != null)
                    videoExtractor.get().release();
                videoExtractor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each release has its own try block, so a failing release does not skip the rest; a field is
     * nulled only when its release did not throw.
     */
    public void release() {

        try {
            if (audioExtractor != null && audioExtractor != null)
                audioExtractor.release();
            audioExtractor = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (videoExtractor != null && videoExtractor.get() != null)
                videoExtractor.get().release();
            videoExtractor = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (referExtractor != null)
                referExtractor.release();
            referExtractor = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With videoExtractor null, the video branch throws, the exception is caught, and null is
     * returned.
     */
    public MediaFormat getTrackFormat(boolean audio) {

        try {
            if (audio) {
                if (audioExtractor != null)
                    return audioExtractor.getTrackFormat(audioExtractor.getSampleTrackIndex());
                else
                    return null;
            } else {
                return videoExtractor.get().getTrackFormat(videoExtractor.get().getSampleTrackIndex());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives the same results as getAudioExtractor and getVideoExtractor.
     */
    public MediaExtractor getExtractor(boolean audio) {

        if (audio) {

            if (audioExtractor != null) {
                return audioExtractor;
            } else {
                return null;
            }
        } else {
            return videoExtractor != null ? videoExtractor.get() : null;
        }
    }
}
