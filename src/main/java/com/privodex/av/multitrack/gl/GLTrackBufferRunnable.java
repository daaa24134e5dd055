package com.privodex.av.multitrack.gl;

/**
 * Callbacks over the buffers a GLTrackCache holds.
 */
public interface GLTrackBufferRunnable {

    interface KeySingle {
        void run(String key, GLTrackBuffer trackBuffer);
    }
}
