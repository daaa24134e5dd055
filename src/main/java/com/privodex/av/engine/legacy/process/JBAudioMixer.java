/*
 * Mixes 16-bit PCM from several decoders into one byte array. readSamples copies each AudioBuffer
 * into a per-decoder ring buffer in mTrackMap, grouped by a Key of channel count and sample rate,
 * and gives each new Key a mixed ring buffer in mMixedMap. procBuffers then takes an equal chunk
 * from each track of a Key, mixes them with soft clipping and writes the result into that Key's
 * mixed buffer. getMixData finally mixes across Keys. readSamples must run before procBuffers can
 * mix a format, and procItems does both in that order.
 */
package com.privodex.av.engine.legacy.process;

import android.media.AudioTrack;
import android.view.View;

import com.privodex.GlobalCodec;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.data.AudioRingBuffer;
import com.privodex.av.engine.legacy.model.AVItem;
import com.privodex.av.engine.legacy.model.AudioItem;
import com.privodex.av.engine.process.AVAudioResampler;
import com.privodex.lang.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class JBAudioMixer {

    String TAG = "AudioMixer";
    boolean initialized = false;

    AudioTrack mAudioTrack;
    float factor;

    AVAudioResampler mResampler;

    AudioRingBuffer ringBufferSampleRemain = new AudioRingBuffer(View.generateViewId());
    ArrayList<AudioRingBuffer> mRingBuffers = new ArrayList<>();
    ArrayList<AudioItem> mArrAudioItems = new ArrayList<>();

    /**
     * Also creates encoderRingBuffer with id 0. Because initialized becomes true here,
     * resampleInit finds it already set for instances made this way.
     */
    public JBAudioMixer(AudioTrack audioTrack) {

        mAudioTrack = audioTrack;

        if (!initialized) {
            initialized = true;
        }
        encoderRingBuffer = new AudioRingBuffer(0);
    }

    /**
     * Nulls both maps and both lists and destroys encoderRingBuffer. readSamples, procBuffers,
     * getWriteBufferSize and clearBuffer(int, int) dereference the maps without null checks, so
     * they must not run afterwards; clearBuffer() and release() check for null and tolerate it.
     */
    public void destroy() {

        if (mRingBuffers != null) {
            mRingBuffers.clear();
            mRingBuffers = null;
        }

        if (mArrAudioItems != null) {
            mArrAudioItems.clear();
            mArrAudioItems = null;
        }

        if (encoderRingBuffer != null) {
            encoderRingBuffer.destroy();
            encoderRingBuffer = null;
        }

        if (mMixedMap != null) {
            mMixedMap.clear();
            mMixedMap = null;
        }

        if (mTrackMap != null) {
            mTrackMap.clear();
            mTrackMap = null;
        }

        mAudioTrack = null;
    }

    /**
     * Empties every ring buffer but keeps the map entries, so format Keys and decoder ids stay
     * known for the next writes. ringBufferSampleRemain and mRingBuffers are set to null, and
     * getReadBufferSize reads mRingBuffers without a check.
     */
    public void clearBuffer() {

        if (mTrackMap != null) {
            mTrackMap.forEach((key, itemMap) -> {

                itemMap.forEach((decoderId, ringBuffer) -> {
                    ringBuffer.clear();
                });
            });
        }

        if (mMixedMap != null) {
            mMixedMap.forEach((key, ringBuffer) -> {
                ringBuffer.clear();
            });
        }

        if (ringBufferSampleRemain != null) {
            ringBufferSampleRemain.clear();
            ringBufferSampleRemain = null;
        }

        if (mRingBuffers != null) {

            for (AudioRingBuffer audioRingBuffer : mRingBuffers) {
                audioRingBuffer.clear();
            }

            mRingBuffers.clear();
            mRingBuffers = null;
        }
    }

    /**
     * Unlike destroy, this leaves encoderRingBuffer and mAudioTrack untouched.
     */
    public void release() {

        clearBuffer();

        if (mTrackMap != null) {
            mTrackMap.clear();
            mTrackMap = null;
        }

        if (mMixedMap != null) {
            mMixedMap.clear();
            mMixedMap = null;
        }

        ringBufferSampleRemain = null;

        if (mRingBuffers != null) {
            mRingBuffers.clear();
            mRingBuffers = null;
        }
    }

    /**
     * Clears the buffer of decoderId under every format Key that holds one, since one decoder may
     * appear under several Keys.
     */
    public void clearBuffer(int audioUnitId, int decoderId) {

        mTrackMap.forEach((key, itemMap) -> {
            AudioRingBuffer ringBuffer = itemMap.get(decoderId);

            if (ringBuffer != null) {
                ringBuffer.clear();
            }
        });
    }

    /**
     * A value key: two Keys are equal when channelCount and sampleRate both match, so buffers of
     * the same format share one group in both maps.
     */
    public static class Key {

        public int channelCount;
        public int sampleRate;

        public static Key getKey(int channelCount, int sampleRate) {

            Key key = new Key();
            key.channelCount = channelCount;
            key.sampleRate = sampleRate;

            return key;
        }

        public static Key getKey(AudioBuffer buffer) {
            return getKey(buffer.channelCount, buffer.sampleRate);
        }

        public static Key getKey(AudioItem audioItem) {
            return getKey(audioItem.getChannelCount(), audioItem.getSampleRate());
        }

        public static Key getKey(AVItem avItem) {
            return getKey(avItem.getChannelCount(), avItem.getSampleRate());
        }

        private Key() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key key = (Key) o;
            return channelCount == key.channelCount &&
                    sampleRate == key.sampleRate;
        }

        @Override
        public int hashCode() {
            return Objects.hash(channelCount, sampleRate);
        }
    }

    private void resampleInit() {

        if (!initialized) {
            Log.e(TAG, "Init Resample");
            initialized = true;
        }
    }

    public void resampleData(AudioBuffer audioBuffer) {

        resampleInit();
    }

    public byte[] resampleData(byte[] srcBuffer, int srcChannelCount, int srcSampleRate, int dstChannelCount, int dstSampleRate) {

        resampleInit();

        return null;
    }

    /**
     * Free bytes in the mixed buffer of this format. Integer.MAX_VALUE means no mixed buffer
     * exists yet, which is the case until readSamples first sees the format.
     */
    public int getWriteBufferSize(Key key) {

        if (mMixedMap.get(key) == null) {
            return Integer.MAX_VALUE;
        }

        return mMixedMap.get(key).writeAvailable();
    }

    public int getWriteBufferSize(AudioBuffer audioBuffer) {
        return getWriteBufferSize(Key.getKey(audioBuffer));
    }

    public int getWriteBufferSize(AudioItem audioItem) {
        return getWriteBufferSize(Key.getKey(audioItem));
    }

    public int getWriteBufferSize(AVItem avItem) {
        return getWriteBufferSize(Key.getKey(avItem));
    }

    /**
     * Linear search over mRingBuffers; the first buffer whose decoder id matches wins, and 0 is
     * returned when none does.
     */
    public int getReadBufferSize(int audioUnitId) {

        int length = 0;
        for (int i = 0; i < mRingBuffers.size(); i++) {

            AudioRingBuffer audioRingBuffer = mRingBuffers.get(i);

            if (audioRingBuffer.getDecoderId() == audioUnitId) {

                length = audioRingBuffer.readAvailable();
                break;
            }
        }

        return length;
    }

    AudioRingBuffer encoderRingBuffer;

    /**
     * Writes each buffer's bytes, scaled by its volume, into the ring buffer of its decoder under
     * its format's Key; a Key met for the first time also gets its mixed buffer.
     */
    public void readSamples(ArrayList<AudioBuffer> arrMixAudioBuffer) {

        for (AudioBuffer audioBuffer : arrMixAudioBuffer) {

            Key key = Key.getKey(audioBuffer);
            // The mixed buffer is created with id 0, because it belongs to the format and not to a
            // decoder.
            mMixedMap.computeIfAbsent(key, k -> new AudioRingBuffer(0, key.sampleRate));
            AudioRingBuffer ringBuffer = mTrackMap.computeIfAbsent(key, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(audioBuffer.decoderId, id -> new AudioRingBuffer(id, key.sampleRate));

            // Rewinding makes the copy start at position 0 whatever was read before. The length is
            // capped by remaining(): with byteLength 4096 and only 3000 bytes up to the limit,
            // 3000 bytes are copied.
            audioBuffer.byteBuffer.rewind();
            byte[] data = new byte[Math.min(audioBuffer.byteLength, audioBuffer.byteBuffer.remaining())];
            audioBuffer.byteBuffer.get(data);
            // Volume 1.0 skips scaling, because the soft-clip curve would still change samples: a
            // full-scale 1.0 would come out as 0.9.
            ringBuffer.write(audioBuffer.volume == 1.0f ? data : changeVolumeByShort(data, audioBuffer.volume, 1.0f));
            // Overwritten on every write, so the flag follows the latest buffer from that decoder.
            ringBuffer.isEnded = audioBuffer.isEOS;
        }
    }

    public byte[] procItems(ArrayList<AudioBuffer> arrMixAudioBuffer) {

        readSamples(arrMixAudioBuffer);

        return procBuffers();
    }

    public void storeItemsEncoder(ArrayList<AudioBuffer> arrMixAudioBuffer) {

        readSamples(arrMixAudioBuffer);
    }

    public ConcurrentHashMap<Key, ConcurrentHashMap<Integer, AudioRingBuffer>> getTrackMap() {
        return mTrackMap;
    }

    public ConcurrentHashMap<Key, AudioRingBuffer> getMixedMap() {
        return mMixedMap;
    }

    int readBufferSize = Integer.MAX_VALUE;
    boolean mIsNotReady = false;

    public byte[] procBuffers() {

        // Reset each pass; it ends as the shortest mixed chunk written this pass and sets the read
        // size used by getMixData.
        readBufferSize = Integer.MAX_VALUE;
        mIsNotReady = false;
        mTrackMap.forEach((key, itemMap) -> {

            AudioRingBuffer mixBuffer = mMixedMap.get(key);

            if (mixBuffer == null) {
                Log.e(TAG, "NOT READY mixBuffer:" + mixBuffer + " key:" + key);
                return;
            }

            // A format whose mixed buffer has under 4096 bytes free is skipped, so its tracks keep
            // their data until getMixData drains the buffer.
            if (mixBuffer.writeAvailable() < 4096) {
                Log.e(TAG, "NOT READY mixBuffer:" + mixBuffer.writeAvailable() + " key:" + key);
                return;
            }

            List<byte[]> listDatas = new ArrayList<>();

            int sampleSize = GlobalCodec.getAudioSampleSize();
            // Bytes per chunk, assuming 2 bytes per sample. With getAudioSampleSize returning 1024
            // and 2 channels, readSize is 1024 * 2 * 2 = 4096.
            int readSize = key.channelCount * sampleSize * 2;

            itemMap.forEach((audioTrackId, audioTrackItem) -> {

                // Only tracks holding a full chunk are read. A shorter track adds nothing this
                // pass and loses no data, unless its sound has ended: it gives what it holds, then silence.
                if (audioTrackItem.readAvailable() >= readSize || audioTrackItem.isEnded) {

                    listDatas.add(audioTrackItem.read(readSize));
                }
            });

            // mix gives null when no track was read, so this format writes nothing this pass.
            byte[] bMix = mix(listDatas);

            if (bMix != null) {

                if (key.sampleRate != GlobalCodec.getAudioSampleRate() || key.channelCount != GlobalCodec.getAudioChannelCount()) {
                    bMix = resampleData(bMix, key.channelCount, key.sampleRate, GlobalCodec.getAudioChannelCount(), GlobalCodec.getAudioSampleRate());
                }
                // resampleData gives null (no resampler is joined): that format's sound is left out.
                if (bMix == null) {
                    return;
                }

                mixBuffer.write(bMix);

                if (readBufferSize > bMix.length) {
                    readBufferSize = bMix.length;
                }
            }
        });

        // When no format wrote anything, readBufferSize is still MAX_VALUE, no mixed buffer holds
        // that much, and getMixData, and so procBuffers, returns null.
        byte[] data = getMixData();

        return data;
    }

    /**
     * Format Key to a map from decoder id to that decoder's ring buffer; mMixedMap holds one mixed
     * ring buffer per Key.
     */
    ConcurrentHashMap<Key, ConcurrentHashMap<Integer, AudioRingBuffer>> mTrackMap = new ConcurrentHashMap<>();
    ConcurrentHashMap<Key, AudioRingBuffer> mMixedMap = new ConcurrentHashMap<>();

    /**
     * A format holding fewer than readBufferSize bytes is left out and keeps its data for a later
     * pass. When only one format qualifies, its bytes are returned as read, without clipping.
     */
    public byte[] getMixData() {

        List<byte[]> listDatas = new ArrayList<>();
        mMixedMap.forEach((key, ringBuffer) -> {

            if (ringBuffer.readAvailable() >= readBufferSize) {

                listDatas.add(ringBuffer.read(readBufferSize));
            }
        });

        return mixByShort(listDatas, readBufferSize);
    }

    /**
     * The mix is as long as the shortest input; bytes past that length in longer inputs are not in
     * the result.
     */
    public byte[] mix(List<byte[]> listDatas) {

        if (listDatas.size() <= 0) {
            return null;
        }

        int mixSize = Integer.MAX_VALUE;

        for (byte[] b : listDatas) {
            if (mixSize > b.length)
                mixSize = b.length;
        }

        return mixByShort(listDatas, mixSize);
    }

    // Mixes 8-bit samples; a single buffer is returned unchanged
    public byte[] mix(ArrayList<byte[]> listDatas, int length) {

        if (listDatas.size() <= 0) {
            return null;
        }

        if (listDatas.size() == 1) {
            return listDatas.get(0);
        }

        int mixSize = length;

        float fPositiveVolumeAdjustment;
        float fNegativeVolumeAdjustment;

        float uncapped;
        byte[] result = new byte[mixSize];

        for (int i = 0; i < mixSize; i++) {

            uncapped = 0;

            for (int j = 0; j < listDatas.size(); j++) {

                if (i < listDatas.get(j).length) {

                    float bByte127 = (float)listDatas.get(j)[i] / 127f;

                    uncapped = uncapped + bByte127;
                }
            }

            uncapped = uncapped * 0.85f; // decrease volume

            fPositiveVolumeAdjustment = 1.25f; // boundary
            fNegativeVolumeAdjustment = -1.25f; // boundary

            // Two inputs at 0.8 sum to 1.6, or 1.36 after the 0.85 scaling, which is past the
            // bound, so the output is 0.987654 * 127, which becomes 125. The cubic curve gives
            // about 0.984 at 1.25, so the fixed value joins it almost without a step.
            if (uncapped >= fPositiveVolumeAdjustment) {
                uncapped = 0.987654f;
            }
            else if (uncapped <= fNegativeVolumeAdjustment) {
                uncapped = -0.987654f;
            }
            else {
                uncapped = (1.1f * uncapped) - 0.2f * (uncapped*uncapped*uncapped);
            }

            result[i] = (byte) (uncapped * 127f);
        }

        return result;

    }

    // Mixes 16-bit little-endian samples with soft clipping; a single buffer is returned unchanged
    public static byte[] mixByShort(List<byte[]> listDatas, int mixSize) {

        if (listDatas.size() <= 0) {
            return null;
        }

        if (listDatas.size() == 1) {
            return listDatas.get(0);
        }

        float fPositiveVolumeAdjustment;
        float fNegativeVolumeAdjustment;

        float uncapped;

        // Sample count is mixSize / 2; for an odd mixSize the last result byte stays zero.
        short[] sampleShort = new short[mixSize / 2];

        byte[] result = new byte[mixSize];

        List<short[]> ListShorts = new ArrayList<>();

        byte[] bPrimary;

        short[] tempShort;

        for (int i = 0; i < listDatas.size(); i++) {

            bPrimary = listDatas.get(i);

            tempShort = new short[bPrimary.length / 2];
            ByteBuffer.wrap(bPrimary).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(tempShort);

            ListShorts.add(tempShort);
        }

        // Two samples of 16384 each sum to about 1.0, become 0.9 after scaling, then 1.1 * 0.9 -
        // 0.2 * 0.729, which is about 0.844, and come out near 27660.
        for (int i = 0; i < sampleShort.length; i++) {

            uncapped = 0f;

            for (int j = 0; j < ListShorts.size(); j++) {

                if (i < ListShorts.get(j).length) {

                    // An input shorter than the mix adds nothing at positions past its end, which
                    // acts as silence.
                    float sampleFloat = (float) ListShorts.get(j)[i] / (float) Short.MAX_VALUE;
                    uncapped += sampleFloat;
                }
            }

            uncapped *= 0.9f; // volume decrease
            fPositiveVolumeAdjustment = 1.25f;
            fNegativeVolumeAdjustment = -1.25f;

            if (uncapped >= fPositiveVolumeAdjustment) {
                uncapped = 0.987654f;
            }
            else if (uncapped <= fNegativeVolumeAdjustment) {
                uncapped = -0.987654f;
            }
            else {
                uncapped = (1.1f * uncapped) - 0.2f * (uncapped*uncapped*uncapped);
            }
            uncapped = uncapped * Short.MAX_VALUE;

            sampleShort[i] = (short) uncapped;
        }

        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(sampleShort);

        return result;

    }

    // Scales 16-bit little-endian samples by volume * gain with soft clipping
    public byte[] changeVolumeByShort(byte[] input, float volume, float gain) {

        // Example: sample 32767 at volume 0.5 gives 0.5, then 0.55 - 0.025 = 0.525, which becomes
        // 17202. An odd input length leaves the last result byte zero.
        int sampleCount = input.length / 2;
        short[] sampleShort = new short[sampleCount];
        byte[] result = new byte[input.length];
        new ArrayList<>();
        short[] sampleSrcShort = new short[input.length / 2];
        ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sampleSrcShort);

        for (int i = 0; i < sampleCount; i++) {

            float uncapped = ((float) sampleSrcShort[i] / 32767f + 0f) * (volume * gain);

            if (uncapped >= 1.25f) {
                uncapped = 0.987654f;
            }
            else if (uncapped <= -1.25f) {
                uncapped = -0.987654f;
            }
            else {
                uncapped = (1.1f * uncapped) - 0.2f * (uncapped*uncapped*uncapped);
            }

            sampleShort[i] = (short) (uncapped * 32767f);
        }

        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(sampleShort);

        return result;
    }
}
