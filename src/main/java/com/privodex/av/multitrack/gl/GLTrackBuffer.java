/*
 * Holds one track frame's GL buffer together with its size, natural size, start and current times,
 * type, tag and option map, plus the extractor's MediaFormat, transform matrix and codec info.
 * Some constructors wrap a texture id in a new OES GLBuffer; one takes an existing GLBuffer and
 * reads its texture id. Crop and size getters read the video format and return null when required
 * keys are missing. getSize and getNaturalSize hand out clones. After destroy the buffer is
 * released and set to null.
 */
package com.privodex.av.multitrack.gl;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodec;
import com.privodex.gl.GLTexture;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLTrackBuffer {

    // Track group
    protected int mType;
    protected String mTag = "";

    // Size
    protected AGSize mSize;
    protected AGSize mNaturalSize;

    // Time
    protected Time mStart;
    protected Time mCurrent;

    // Texture
    protected int mTextureId;
    protected GLBuffer mBuffer;

    /**
     * Stored and returned by reference with no copy, so changes the caller makes to the array show
     * here.
     */
    protected float[] mVideoMatrix;
    protected MediaFormat mVideoFormat;
    protected MediaCodecInfo mCodecInfo;

    // Options
    protected OptionMap mOptionMap;

    /**
     * A null natural size falls back to a clone of size. start and current are kept as the given
     * objects, while setCurrent clones.
     */
    public GLTrackBuffer(AGSize size, AGSize naturalSize, int textureId, Time start, Time current, String tag) {

        mSize = size.clone();
        if (naturalSize != null) {
            mNaturalSize = naturalSize.clone();
        } else {
            mNaturalSize = mSize.clone();
        }

        mStart = start;
        mCurrent = current;

        mBuffer = new GLBuffer(size, GLTexture.Type.TEXTURE_OES, textureId);

        mTextureId = textureId;

        mOptionMap = new OptionMap();

        mTag = tag;
    }

    /**
     * mCurrent is set to the same Time object as mStart, not to a copy.
     */
    public GLTrackBuffer(AGSize size, AGSize naturalSize, GLBuffer glBuffer, Time start, String tag) {

        mSize = size.clone();
        if (naturalSize != null) {
            mNaturalSize = naturalSize.clone();
        } else {
            mNaturalSize = mSize.clone();
        }

        mStart = start;
        mCurrent = start;

        mBuffer = glBuffer;

        mTextureId = glBuffer.getTextureId();

        mOptionMap = new OptionMap();

        mTag = tag;
    }

    public GLTrackBuffer(AGSize size, AGSize naturalSize, int textureId, Time start, Time current) {
        this(size, naturalSize, textureId, start, current, "");
    }

    public GLTrackBuffer(AGSize size, AGSize naturalSize, int textureId, Time start) {
        this(size, naturalSize, textureId, start, start, "");
    }

    public GLTrackBuffer(AGSize size, AGSize naturalSize, int textureId, Time start, String tag) {
        this(size, naturalSize, textureId, start, start, tag);
    }

    /**
     * The previous buffer is not destroyed here, so the caller stays responsible for it;
     * mTextureId is updated to match the new buffer.
     */
    public void setGLBuffer(GLBuffer glBuffer) {
        mBuffer = glBuffer;
        mTextureId = glBuffer.getTextureId();
    }

    public GLBuffer getBuffer() {
        return mBuffer;
    }

    ////// Extractor
    public void setVideoFormat(MediaFormat videoFormat) {
        mVideoFormat = videoFormat;
    }

    public void setVideoMatrix(float[] matrix) {
        mVideoMatrix = matrix;
    }

    public float[] getVideoMatrix() {
        return mVideoMatrix;
    }

    public void setCodecInfo(MediaCodecInfo codecInfo) {
        mCodecInfo = codecInfo;
    }


    /**
     * All four crop keys plus width must be present; height is not checked.
     */
    public boolean hasVideoFormatCrop() {
        return mVideoFormat != null &&
                mVideoFormat.containsKey(MediaFormat.KEY_CROP_TOP) &&
                mVideoFormat.containsKey(MediaFormat.KEY_CROP_BOTTOM) &&
                mVideoFormat.containsKey(MediaFormat.KEY_CROP_LEFT) &&
                mVideoFormat.containsKey(MediaFormat.KEY_CROP_RIGHT) &&
                mVideoFormat.containsKey(MediaFormat.KEY_WIDTH);
    }

    /**
     * Falls back to OTHERS until setCodecInfo has been called.
     */
    public AVCodec.Type getCodecType() {

        if (mCodecInfo != null) {
            return AVCodec.Type.from(mCodecInfo.getName(), Build.MANUFACTURER, android.os.Build.MODEL);
        } else {
            return AVCodec.Type.OTHERS;
        }

    }

    /**
     * Example: crop left 0, right 1919, top 0, bottom 1079 with increase 1 gives width 1920 and
     * height 1080; the rect takes its arguments in the order top, left, width, height.
     */
    public AGRect getVideoFormatCrop(int increase) {

        if (hasVideoFormatCrop()) {
            int top = mVideoFormat.getInteger(MediaFormat.KEY_CROP_TOP);
            int left = mVideoFormat.getInteger(MediaFormat.KEY_CROP_LEFT);
            int bottom = mVideoFormat.getInteger(MediaFormat.KEY_CROP_BOTTOM);
            int right = mVideoFormat.getInteger(MediaFormat.KEY_CROP_RIGHT);

            int width = right - left;
            int height = bottom - top;

            width += increase;
            height += increase;

            return new AGRect(top, left, width, height);
        } else {
            return null;
        }

    }

    public boolean hasVideoFormatSize() {
        return mVideoFormat != null &&
                mVideoFormat.containsKey(MediaFormat.KEY_WIDTH) &&
                mVideoFormat.containsKey(MediaFormat.KEY_HEIGHT);
    }

    /**
     * Returns null unless both width and height keys exist.
     */
    public AGSize getVideoFormatSize() {
        if (hasVideoFormatSize()) {
            int width = mVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            return new AGSize(width, height);
        } else {
            return null;
        }
    }

    ////// Other
    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public AGSize getSize() {
        return mSize.clone();
    }

    public AGSize getNaturalSize() {
        return mNaturalSize.clone();
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public Time getStart() {
        return mStart;
    }

    public Time getCurrent() {
        return mCurrent;
    }

    public OptionMap getOptionMap() {
        return mOptionMap;
    }

    /**
     * Copies entries into the existing map, so a map obtained earlier from getOptionMap stays
     * current.
     */
    public void setOptionMap(OptionMap optionMap) {
        mOptionMap.clear();
        mOptionMap.putAll(optionMap);
    }

    public void setCurrent(Time time) {
        mCurrent = time.clone();
    }

    /**
     * mBuffer becomes null, so a second destroy or a later use of getBuffer's result throws
     * NullPointerException.
     */
    public void destroy() {
        mBuffer.destroy();
        mBuffer = null;
    }

}
