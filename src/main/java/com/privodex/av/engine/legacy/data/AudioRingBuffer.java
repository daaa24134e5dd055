/*
 * Wraps a 409600-byte ByteRingBuffer behind a lock so one thread can write a decoder's audio bytes
 * while another reads them, tagged with the decoder id and sample rate.
 */
package com.privodex.av.engine.legacy.data;

public class AudioRingBuffer {

    public static final int BUFFER_MAX = 1024*120;

    ByteRingBuffer byteRingBuffer;

    int decoderId;
    int sampleRate;
    float volume;
    // The decoder gave its end of stream: its sound has ended.
    public boolean isEnded;

    final Object mLock = new Object();


    public AudioRingBuffer(int decoderId, int sampleRate) {
        try {
            this.decoderId = decoderId;
            this.sampleRate = sampleRate;
            this.byteRingBuffer = new ByteRingBuffer(409600);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This form leaves sampleRate at 0.
     */
    public AudioRingBuffer(int decoderId) {
        try {
            this.decoderId = decoderId;
            this.byteRingBuffer = new ByteRingBuffer(409600);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        if (byteRingBuffer != null) {
            byteRingBuffer.clear();
            byteRingBuffer = null;
        }
    }

    public int getDecoderId() {
        return decoderId;
    }

    public int getSampleRate() { return sampleRate; }

    /**
     * Always returns an array of the requested length; when fewer bytes are stored the tail stays
     * zero, so a short read comes back padded with zero bytes.
     */
    public byte[] read(int length) {
        byte[] data = new byte[length];

        try {
            synchronized (mLock) {
                byteRingBuffer.read(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Stores only as many bytes as fit in the free space and discards the rest; check
     * writeAvailable first to avoid losing data.
     */
    public void write(byte[] data) {
        try {
            synchronized (mLock) {
                byteRingBuffer.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also resets isEnded, so a buffer reused after its decoder's end of stream starts fresh.
     */
    public void clear() {
        synchronized (mLock) {
            byteRingBuffer.clear();
            isEnded = false;
        }
    }

    public int writeAvailable() {
        synchronized (mLock) {
            return byteRingBuffer.getFree();
        }
    }

    public int readAvailable() {
        synchronized (mLock) {
            return byteRingBuffer.getUsed();
        }
    }

}
