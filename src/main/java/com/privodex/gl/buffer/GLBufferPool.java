/*
 * Shared pool of GLBuffer objects keyed by size. Each helper turns an AGSize into
 * GLBuffer.defaultOption and hands it to the matching Pool method, and newObject builds any
 * missing buffer through the GLBuffer option constructor.
 */
package com.privodex.gl.buffer;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.lang.Pool;
import com.privodex.lang.PoolObject;

public class GLBufferPool extends Pool {

    private static final String TAG = "GLBufferPool";

    // Singleton
    private static GLBufferPool staticSharedPool;
    private static final Object staticSharedLock = new Object();

    /**
     * Lazily creates the single shared pool, taking the lock only while it is still null and
     * checking again inside the lock so two threads cannot both create one.
     */
    public static GLBufferPool defaultPool() {
        if (staticSharedPool == null) {
            synchronized (staticSharedLock) {
                if (staticSharedPool == null) {
                    staticSharedPool = new GLBufferPool();
                }
            }
        }
        return staticSharedPool;
    }

    // 생성
    @Override
    protected PoolObject newObject(OptionMap option) {
        // The option carries only a size, so created buffers use the default context and get a
        // framebuffer.
        return new GLBuffer(option);
    }

    // extend
    public PoolObject newExtendedBuffer(AGSize bufferSize) {
        return super.newExtendedObject(GLBuffer.defaultOption(bufferSize));
    }

    // temp
    public PoolObject newTemporaryBuffer(AGSize bufferSize) {
        return super.newTemporaryObject(GLBuffer.defaultOption(bufferSize));
    }

    // buffers prepared.
    public void extendBuffers(AGSize bufferSize, int refCount) {
        super.extendObjects(GLBuffer.defaultOption(bufferSize), refCount);
    }

    public void unextendBuffers(AGSize bufferSize, int maxCount) {
        super.unextendObjects(GLBuffer.defaultOption(bufferSize), maxCount);
    }

    // buffer pool.
    public GLBuffer poolBuffer(AGSize bufferSize) {
        return (GLBuffer) poolObject(GLBuffer.defaultOption(bufferSize));
    }

    public GLBuffer poolBuffer(AGSize bufferSize, PoolObject inputBuffer) {
        return (GLBuffer) poolObject(GLBuffer.defaultOption(bufferSize), inputBuffer);
    }
}
