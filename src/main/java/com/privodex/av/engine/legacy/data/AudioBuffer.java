/*
 * Holds one chunk of decoded audio: a ByteBuffer of samples with its byte length, sample rate,
 * channel count and a private copy of the codec's BufferInfo, plus flags and timing fields set by
 * other code. clone gives a deep copy of the sample bytes in a new direct buffer.
 */
package com.privodex.av.engine.legacy.data;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class AudioBuffer implements Cloneable {

    public ByteBuffer byteBuffer;
    public int byteLength;

    public int sampleRate;
    public int channelCount;

    public float volume = 1.0f;

    public MediaCodec.BufferInfo info;
    public int decoderId;
    public int index;
    public boolean isEOS;
    public boolean isLoopReset = false;

    public boolean isCutFrame = false;

    public boolean isMixed;
    public boolean isVideoAudio = false;

    public long loopOffset = -1;
    public long elapsedTime = 0;

    public long orgPresentationTime;

    public AudioBuffer() {
        // The no-arg form still creates an empty BufferInfo, so info is never null.
        info = new MediaCodec.BufferInfo();
    }

    public AudioBuffer(ByteBuffer byteBuffer, int byteLength, int sampleRate, int channelCount, MediaCodec.BufferInfo originalBufferInfo, int decoderId, int index) {

        this.byteBuffer = byteBuffer;
        this.byteLength = byteLength;

        this.sampleRate = sampleRate;
        this.channelCount = channelCount;

        // Copy MediaCodec.BufferInfo
        info = new MediaCodec.BufferInfo();
        // A field-by-field copy, so later changes to the caller's BufferInfo don't show here;
        // originalBufferInfo must not be null.
        info.presentationTimeUs = originalBufferInfo.presentationTimeUs;
        info.flags = originalBufferInfo.flags;
        info.size = originalBufferInfo.size;
        info.offset = originalBufferInfo.offset;

        this.decoderId = decoderId;
        this.index = index;
    }

    public void setChannelCount(int channelCount) { this.channelCount = channelCount; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public int getSampleRate() { return sampleRate; }

    @Override
    public AudioBuffer clone() {

        ByteBuffer newByteBuffer;

        newByteBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());

        // Rewind first so put copies from position 0 up to the limit; the second rewind returns
        // the source to 0, and flip sets the copy's limit to the bytes copied with position 0.
        byteBuffer.rewind();
        newByteBuffer.put(byteBuffer);
        byteBuffer.rewind();
        newByteBuffer.flip();

        // Only the sample data and the constructor's fields carry over; volume, the flags,
        // loopOffset, elapsedTime and orgPresentationTime take their defaults in the copy.
        return new AudioBuffer(newByteBuffer, byteLength, sampleRate, channelCount, info, decoderId, index);
    }

}
