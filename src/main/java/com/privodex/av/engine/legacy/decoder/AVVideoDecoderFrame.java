/*
 * Hands decoder output buffers back to a MediaCodec at most once each, either rendered to the
 * output surface or dropped without display. Item pairs one output buffer index with its
 * BufferInfo and a released flag. Info keeps a single current Item and drops the previous one
 * without rendering whenever a new one is set. It also records flags for each decode pass between
 * begin and end. The AVCodec overloads unwrap the MediaCodec through getCodec and call the
 * MediaCodec versions.
 */
package com.privodex.av.engine.legacy.decoder;

import android.media.MediaCodec;

import com.privodex.av.AVCodec;

public class AVVideoDecoderFrame {

    /**
     * Source of Item ids: each new Item takes the current value and then increments it, so ids
     * follow creation order (0, 1, 2, ...).
     */
    private static int staticId = 0;

    public static class Item {

        private int mId;

        private int mOutputIndex;
        private MediaCodec.BufferInfo mInfo;

        /**
         * Set by the first call to render or release; after that both calls do nothing, so
         * releaseOutputBuffer is never called twice for the same index.
         */
        private boolean mReleased;

        public Item(int outputIndex, MediaCodec.BufferInfo info) {
            mId = staticId++;
            mOutputIndex = outputIndex;
            mInfo = info;

            mReleased = false;
        }

        protected void render(AVCodec codec) {
            render(codec.getCodec());
        }

        /**
         * Passing true to releaseOutputBuffer sends the frame to the codec's output surface. The
         * flag is set before the call, so if the codec throws IllegalStateException the item still
         * counts as released and is not retried.
         */
        protected void render(MediaCodec decoder) {
            if (!mReleased) {
                mReleased = true;

                try {
                    decoder.releaseOutputBuffer(mOutputIndex, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        protected void release(AVCodec codec) {
            release(codec.getCodec());
        }

        /**
         * Same as render, but passes false, which returns the buffer to the codec without
         * displaying it.
         */
        protected void release(MediaCodec decoder) {
            if (!mReleased) {
                mReleased = true;

                try {
                    decoder.releaseOutputBuffer(mOutputIndex, false);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }


        public int getId() {
            return mId;
        }

        public int getOutputIndex() {
            return mOutputIndex;
        }

        public MediaCodec.BufferInfo getInfo() {
            return mInfo;
        }

        public long getPresentationTimeUs() {
            return mInfo.presentationTimeUs;
        }


        public boolean isReleased() {
            return mReleased;
        }


    }

    /**
     * Holds the most recent output frame and the state of the current decode pass; both time
     * fields start at -1, meaning not yet set.
     */
    public static class Info {

        private Item mLastItem = null;
        private long mKeyFrameTimeUs = -1;
        private long mLastInputTimeUs = -1;

        private boolean mRendered;
        private boolean mEnded;


        /**
         * True while the last item has been neither rendered nor released; this reads the item
         * directly, so a last item must be set.
         */
        public boolean hasRenderingItem() {
            return !getLastItem().isReleased();
        }


        public void setKeyFrameTimeUs(long keyFrameTimeUs) {
            mKeyFrameTimeUs = keyFrameTimeUs;
        }

        public long getKeyFrameTimeUs() {
            return mKeyFrameTimeUs;
        }

        public Item getLastItem() {
            return mLastItem;
        }

        /**
         * With no item this returns Long.MAX_VALUE, so any real time compares as earlier than it.
         */
        public long getLastItemTimeUs() {
            Item item = getLastItem();

            if (item != null) {
                return item.getPresentationTimeUs();
            }

            return Long.MAX_VALUE;
        }


        public long getLastInputTimeUs() {
            return mLastInputTimeUs;
        }


        public void setLastItem(int outputIndex, MediaCodec.BufferInfo info, AVCodec codec) {
            setLastItem(outputIndex, info, codec.getCodec());
        }

        public void setLastItem(int outputIndex, MediaCodec.BufferInfo info, MediaCodec decoder) {
            setLastItem(new Item(outputIndex, info), decoder);
        }

        /**
         * Drops the previous buffer before replacing it, so an unrendered buffer is never kept
         * back from the codec; if it was already rendered, the release does nothing. A null item,
         * as clear passes, only drops the current one.
         */
        public void setLastItem(Item item, MediaCodec decoder) {

            if (mLastItem != null) {
                mLastItem.release(decoder);
            }
            mLastItem = item;
        }

        public boolean setLastItemAndRender(int outputIndex, MediaCodec.BufferInfo info, AVCodec codec) {
            return setLastItemAndRender(outputIndex, info, codec.getCodec());
        }

        public boolean setLastItemAndRender(int outputIndex, MediaCodec.BufferInfo info, MediaCodec decoder) {
            return setLastItemAndRender(new Item(outputIndex, info), decoder);
        }

        public boolean setLastItemAndRender(Item item, AVCodec codec) {
            return setLastItemAndRender(item, codec.getCodec());
        }

        /**
         * The old item is dropped first and the new one rendered second; returns false only when
         * the item is null.
         */
        public boolean setLastItemAndRender(Item item, MediaCodec decoder) {
            setLastItem(item, decoder);
            return render(decoder);
        }


        /**
         * Starts a pass by resetting the rendered and ended flags and storing the last input time;
         * isRendered becomes true only after a render in this pass.
         */
        public void begin(long lastInputTimeUs) {
            mRendered = false;
            mEnded = false;

            mLastInputTimeUs = lastInputTimeUs;
        }

        public void end() {
            mEnded = true;
        }


        public boolean isRendered() {
            return mRendered;
        }

        public boolean isEnded() {
            return mEnded;
        }


        public void clear(AVCodec codec) {
            clear(codec.getCodec());
        }

        public void clear(MediaCodec decoder) {
            setLastItem(null, decoder);
        }


        public void release(AVCodec codec) {
            release(codec.getCodec());
        }

        public void release(MediaCodec decoder) {
            getLastItem().release(decoder);
        }


        public boolean render(AVCodec codec) {
            return render(codec.getCodec());
        }

        /**
         * mRendered is set even when the item was already released, because Item.render then skips
         * the codec call without reporting it.
         */
        public boolean render(MediaCodec decoder) {
            Item item = getLastItem();

            if (item != null) {
                item.render(decoder);
                mRendered = true;
                return true;
            }
            return false;
        }


    }

}
