package com.privodex.av;

import android.media.MediaCodec;
import android.media.MediaFormat;

/**
 * Events of one AVCodec: the MediaCodec callbacks it forwards plus its own life cycle. Every
 * method does nothing until a subclass overrides it.
 */
public abstract class AVCodecCallback {

    public void onInputBufferAvailable(AVCodec avCodec, MediaCodec codec, int index) {
    }

    public void onOutputBufferAvailable(AVCodec avCodec, MediaCodec codec, int index, MediaCodec.BufferInfo info) {
    }

    public void onError(AVCodec avCodec, MediaCodec codec, MediaCodec.CodecException e) {
    }

    public void onOutputFormatChanged(AVCodec avCodec, MediaCodec codec, MediaFormat format) {
    }

    public void onFlushed(AVCodec avCodec, MediaCodec codec) {
    }

    public void onReset(AVCodec avCodec, MediaCodec codec) {
    }

    public void onStarted(AVCodec avCodec, MediaCodec codec) {
    }

    public void onStopped(AVCodec avCodec, MediaCodec codec) {
    }
}
