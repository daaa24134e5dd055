/*
 * Keeps bytes in a fixed-size circular FIFO: mBufferPosition is the index of the oldest stored
 * byte and mBufferUsed the count, so stored bytes run from there and may wrap past the array end
 * to index 0. Writes append after the stored data up to the free space and reads take from the
 * oldest byte, each in at most two array copies; neither blocks, and both return how many bytes
 * moved. The class has no locking of its own.
 */
package com.privodex.av.engine.legacy.data;

public class ByteRingBuffer {

    private byte[] mBuffer;
    private int mBufferSize;
    private int mBufferPosition;
    private int mBufferUsed;

    public ByteRingBuffer(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        }
        mBufferSize = capacity;
        mBuffer = new byte[capacity];
    }

    /**
     * Keeps the newest bytes: when they exceed newSize the oldest are discarded first, then the
     * rest are read out in order into the new array, leaving them at index 0.
     */
    public void resize(int newSize) {
        if (newSize <= 0) {
            throw new IllegalArgumentException();
        }
        if (newSize < mBufferUsed) {
            discard(mBufferUsed - newSize);
        }
        byte[] newBuffer = new byte[newSize];
        int nread = read(newBuffer, 0, newSize);
        mBuffer = newBuffer;
        mBufferSize = newSize;
        mBufferPosition = 0;
        mBufferUsed = nread;
    }

    public int getSize() {
        return mBufferSize;
    }

    public int getFree() {
        return mBufferSize - mBufferUsed;
    }

    public int getUsed() {
        return mBufferUsed;
    }

    public void clear() {
        mBufferPosition = 0;
        mBufferUsed = 0;
    }

    /**
     * Drops the oldest count bytes, clamped to what is stored; with size 10, position 8 and 5
     * used, discard 3 moves the position to clip(11) = 1.
     */
    public void discard(int count) {
        if (count < 0) {
            throw new IllegalArgumentException();
        }
        count = Math.min(count, mBufferUsed);
        mBufferPosition = clip(mBufferPosition + count);
        mBufferUsed -= count;
    }

    public int write(byte[] data, int offset, int length) {
        if (length < 0) {
            throw new IllegalArgumentException();
        }
        if (mBufferUsed == 0) {
            // empty; reset to beginning of buffer
            mBufferPosition = 0;
        }

        int nwritten = 0;
        // With size 10, position 6 and 3 used, end is 9: a 5-byte write puts 1 byte at index 9,
        // then wraps and puts 4 at indexes 0 to 3, as the second part may fill up to the read
        // position.
        int end = mBufferPosition + mBufferUsed;
        if (end < mBufferSize) { // after position
            int length1 = Math.min(length, mBufferSize - end);
            append(data, offset, length1);
            nwritten += length1;
            length -= length1;
            offset += length1;
            int length2 = Math.min(length, mBufferPosition);
            append(data, offset, length2);
            nwritten += length2;
        } else { // wrap around buffer
            // The stored bytes already wrap here, so the only free gap runs from clip(end) up to
            // the read position and holds size minus used bytes.
            int length1 = Math.min(length, mBufferSize - mBufferUsed);
            append(data, offset, length1);
            nwritten += length1;
        }
        return nwritten;
    }

    public int write(byte[] data) {
        return write(data, 0, data.length);
    }

    private void append(byte[] data, int offset, int length) {
        if (length == 0) {
            return;
        }
        if (length < 0) {
            throw new AssertionError();
        }
        int end = clip(mBufferPosition + mBufferUsed);
        System.arraycopy(data, offset, mBuffer, end, length);
        mBufferUsed += length;
    }

    public int read(byte[] data, int offset, int length) {
        if (length < 0) {
            throw new IllegalArgumentException();
        }

        int nremoved = 0;
        // The first copy runs from the read position to the array end at most, and the second
        // takes wrapped bytes from index 0; size 10, position 8 and 5 used give 2 then 3 bytes.
        int nread = Math.min(length, Math.min(mBufferUsed, mBufferSize - mBufferPosition));
        remove(data, offset, nread);
        nremoved += nread;
        length -= nread;
        offset += nread;
        nread = Math.min(length, mBufferUsed);
        remove(data, offset, nread);
        nremoved += nread;
        return nremoved;
    }

    public int read(byte[] data) {
        return read(data, 0, data.length);
    }

    private void remove(byte[] data, int offset, int length) {
        if (length == 0) {
            return;
        }
        if (length < 0) {
            throw new AssertionError();
        }
        System.arraycopy(mBuffer, mBufferPosition, data, offset, length);
        mBufferPosition = clip(mBufferPosition + length);
        mBufferUsed -= length;
    }

    private int clip(int position) {
        // Wraps one lap only, which is enough since callers never pass an index of twice the size
        // or more.
        return position >= mBufferSize ? position - mBufferSize : position;
    }

}
