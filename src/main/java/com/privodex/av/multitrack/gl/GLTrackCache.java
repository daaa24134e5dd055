/*
 * Holds a keyed set of track buffers for one time, with a scale and a used flag. The map is a
 * ConcurrentHashMap held in an AtomicReference that this class never replaces, so every change
 * goes through the current map. The copy constructor and clone build a new map but share the same
 * GLTrackBuffer objects. getBitmap renders the first buffer found, running synchronously on the
 * given GL context.
 */
package com.privodex.av.multitrack.gl;

import android.graphics.Bitmap;

import com.privodex.gl.GLContext;
import com.privodex.lang.time.Time;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class GLTrackCache implements Cloneable {

    private static final String TAG = GLTrackCache.class.getSimpleName();

    private AtomicReference<ConcurrentHashMap<String, GLTrackBuffer>> mDataMap = new AtomicReference<>(new ConcurrentHashMap<String, GLTrackBuffer>());
    int mScale;
    Time mTime;
    boolean mUsed;

    public GLTrackCache(Map<String, GLTrackBuffer> dataMap, int scale) {
        mDataMap.get().putAll(dataMap);
        mScale = scale;
    }

    public GLTrackCache(int scale) {
        mScale = scale;
    }

    /**
     * A null time is copied as Time.zero, so a copy always has a time.
     */
    public GLTrackCache(GLTrackCache cache) {
        mDataMap.get().putAll(cache.mDataMap.get());
        mTime = (cache.mTime != null) ? cache.mTime.clone() : Time.zero();
        mUsed = cache.mUsed;
        mScale = cache.mScale;
    }

    public GLTrackCache clone() {
        return new GLTrackCache(this);
    }

    public void clear() {
        mDataMap.get().clear();

        mUsed = false;
    }

    /**
     * Going through clear also resets mUsed to false.
     */
    public void setDataMap(Map<String, GLTrackBuffer> dataMap) {
        clear();

        mDataMap.get().putAll(dataMap);
    }

    /**
     * Changing the returned copy leaves the cache unchanged, but the buffers inside are the same
     * objects.
     */
    public Map<String, GLTrackBuffer> getDataMap() {
        return new ConcurrentHashMap<>(mDataMap.get());
    }

    public void setScale(int scale) {
        mScale = scale;
    }

    public int getScale() {
        return mScale;
    }

    public Time getTime() {
        return mTime;
    }

    /**
     * Stores a clone, while getTime returns the stored object itself.
     */
    public void setTime(Time time) {
        mTime = time.clone();
    }

    public boolean isUsed() {
        return mUsed;
    }

    /**
     * Iteration is weakly consistent, so a key removed during the loop can be passed with a null
     * buffer.
     */
    public void enumerateTrackBuffer(GLTrackBufferRunnable.KeySingle runnable) {
        if (runnable != null) {
            Iterator<String> keys = mDataMap.get().keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                runnable.run(key, mDataMap.get().get(key));
            }
        }
    }

    /**
     * Takes the first key in the ConcurrentHashMap's iteration order, which is not insertion
     * order. runSync blocks until the lambda finishes, so the bitmap is set before it is read.
     * Returns null for an empty map or a destroyed buffer.
     */
    public Bitmap getBitmap(GLContext glContext) {

        GLTrackBuffer trackBuffer = null;

        Iterator<String> keys = mDataMap.get().keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (mDataMap.get().containsKey(key)) {
                trackBuffer = mDataMap.get().get(key);
                break;
            }
        }

        if (trackBuffer != null) {
            AtomicReference<Bitmap> atomicBitmap = new AtomicReference<>();

            GLTrackBuffer finalTrackBuffer = trackBuffer;
            glContext.runSync(() -> {
                if (finalTrackBuffer.mBuffer != null) {
                    // Type 0 buffers are rendered at the cache scale
                    if (finalTrackBuffer.getType() == 0) {
                        atomicBitmap.set(finalTrackBuffer.mBuffer.createBitmap(mScale));
                    } else {
                        atomicBitmap.set(finalTrackBuffer.mBuffer.createBitmap());

                    }
                }
            });

            return atomicBitmap.get();
        } else {
            return null;
        }


    }

    public String toString() {
        return "GLTrackCache{" + hashCode() + ")" + " map=" + mDataMap.get() +
                ", time=" + mTime +
                "}";
    }

}
