/*
 * Holds one waveform description read from a map (format fields plus a flat data list) and turns
 * it into screen points for drawing. getWavePoint(x_offset, width, height) reuses the last point
 * list when all three values match the cached ones. Otherwise it rebuilds the list through the
 * four-argument form, which stores the new size and offset.
 */
package com.privodex.preset.music.wave;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicWaveItem {

    protected int mVersion;
    protected int mChannels;
    protected int mSampleRate;
    protected int mSamplesPerPixel;
    protected int mBits;
    protected int mLength;

    /**
     * Two values per sample: element index*2 is the minimum and index*2+1 the maximum.
     */
    protected
    List<Integer> mDataList;

    /**
     * Shared with callers: every call that does not redraw returns this same instance.
     */
    protected ArrayList<Point> mWavePoint;

    protected int mCachedWidth;
    protected int mCachedHeight;
    protected int mCachedXOffset;

    public MusicWaveItem(Map<String, Object> attributeMap) {
        this.init(attributeMap);
    }

    protected void init(Map<String, Object> attributeMap) {
        // A zero size marks the cache as empty. A first call with width, height and x_offset all 0
        // matches it and returns mWavePoint while it is still null.
        this.mCachedWidth = 0;
        this.mCachedHeight = 0;

        this.initAttributes(attributeMap);
    }

    public void initAttributes(Map<String, Object> attributeMap) {

        if(attributeMap.containsKey("version")) {
            this.mVersion = (int) attributeMap.get("version");
        }
        if(attributeMap.containsKey("channels")) {
            this.mChannels = (int) attributeMap.get("channels");
        }
        if(attributeMap.containsKey("sample_rate")) {
            this.mSampleRate = (int) attributeMap.get("sample_rate");
        }
        if(attributeMap.containsKey("samples_per_pixel")) {
            this.mSamplesPerPixel = (int) attributeMap.get("samples_per_pixel");
        }
        if(attributeMap.containsKey("bits")) {
            this.mBits = (int) attributeMap.get("bits");
        }
        if(attributeMap.containsKey("length")) {
            this.mLength = (int) attributeMap.get("length");
        }
        if(attributeMap.containsKey("data")) {
            this.mDataList = (List<Integer>) attributeMap.get("data");
        }
    }

    public int getVersion() {
        return this.mVersion;
    }

    public int getChannels() {
        return this.mChannels;
    }

    public int getSampleRate() {
        return this.mSampleRate;
    }
    public int getSamplesPerPixel() {
        return this.mSamplesPerPixel;
    }

    public int getBits() {
        return this.mBits;
    }

    public int getLength() {
        return this.mLength;
    }

    public List<Integer> getDataList() {
        return this.mDataList;
    }

    /**
     * The cache depends on x_offset, width and height; changing any of them recomputes the points.
     */
    public ArrayList<Point> getWavePoint(int x_offset, int width, int height) {
        if(this.mCachedWidth == width && this.mCachedHeight == height && this.mCachedXOffset == x_offset) {
            return getWavePoint(x_offset, width, height, false);
        } else {
            return getWavePoint(x_offset, width, height, true);
        }
    }

    public ArrayList<Point> getWavePoint(int x_offset, int width, int height, boolean isRedraw) {
        if(isRedraw) {
            this.mCachedWidth = width;
            this.mCachedHeight = height;
            this.mCachedXOffset = x_offset;
            // A new list is made on each redraw, so a list returned earlier keeps its old points.
            this.mWavePoint = new ArrayList<Point>();
            boolean isEightBits = mBits == 8;
            int prev_x  = -1;
            int index   = 0;
            // x steps by width/mLength from x_offset and stops at width or after mLength samples.
            // With width 100 and mLength 400 the step is 0.25, so four samples fall on each pixel;
            // with x_offset 10, width 100 and mLength 100, indices 0 to 89 land on x 10 to 99. A
            // zero mLength fails the index check at once and gives an empty list.
            for (
                    float x = x_offset;
                    x < width && index >= 0 && index < mLength ;
                    x += ((float)width / mLength), index++
            ) {
                int draw_x = (int)x;

                // Only the first sample on each pixel column becomes a point.
                if( draw_x != prev_x ) {
                    prev_x = draw_x;

                    int min = mDataList.get(index * 2);
                    // Negative maxima are clamped to 0, so points never fall below the vertical
                    // middle.
                    int max = Math.max(0, mDataList.get(index * 2 + 1));

                    if( isEightBits ) {
                        // Multiplying by 512 maps 8-bit values onto the 16-bit range: 64 becomes
                        // 32768.
                        min = min * 256 * 2;
                    }
                    min += 32768; // to unsigned equivalent

                    if( isEightBits ) {
                        max = max * 256 * 2;
                    }
                    max += 32768; // to unsigned equivalent

                    // The shifted value in 0..65536 is flipped so that larger values sit higher. A
                    // 16-bit max of 0 becomes 32768 and lands at height - height/2, and an 8-bit
                    // max of 64 becomes 65536 and lands at y 0.
                    int invert_min = height - (min * height / 65536);
                    int invert_max = height - (max * height / 65536);

                    Point point = new Point(draw_x, invert_max);

                    mWavePoint.add(point);
                }
            }
        }
        return mWavePoint;
    }

    @Override
    public String toString() {
        return "MusicWaveItem{" +
                "mVersion=" + mVersion +
                ", mChannels=" + mChannels +
                ", mSampleRate=" + mSampleRate +
                ", mSamplesPerPixel=" + mSamplesPerPixel +
                ", mBits=" + mBits +
                ", mLength=" + mLength +
                ", mDataList=" + mDataList +
                '}';
    }
}
