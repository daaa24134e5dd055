package com.privodex.av.engine.legacy.data;

import android.media.MediaCodec;

/**
 * One decoded (or encoded) output buffer held back by index until it is rendered or released.
 */
public class FrameBuffer {

    public int bufferIndex;
    public int bufferSize;
    public MediaCodec.BufferInfo info;
    public boolean isEOS;
    public long orgTime;

    public FrameBuffer(int index, MediaCodec.BufferInfo bufferInfo) {
        bufferIndex = index;
        info = bufferInfo;
        bufferSize = bufferInfo.size;
        orgTime = bufferInfo.presentationTimeUs;
        isEOS = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }
}
