package com.privodex.av.engine.legacy.decoder;

import android.media.MediaFormat;

import com.privodex.av.engine.legacy.data.AudioBuffer;

/**
 * Events of the JB* decoders to the item that owns them.
 */
public interface DecoderCallback {

    void onEosReached();

    void onFrameAvailable(int outputIndex, long frameTimeUs);

    void onOutputFormatChanged(MediaFormat format);

    void onSeekChanged(long currentTimeUs);

    void onFlush();

    void onQueueAudio(AudioBuffer buf);

    long getAudioTime();

    void onResumeReady();
}
