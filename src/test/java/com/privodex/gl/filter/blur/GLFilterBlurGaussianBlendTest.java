/*
 * Checks that GLFilterBlurGaussianBlend keeps its blurred buffer held by the pool while the blend
 * pass reads it. The test swaps the filter's blend stage for a subclass that records the pool
 * status of the primary buffer at the moment it is processed, then runs the whole filter once.
 */
package com.privodex.gl.filter.blur;

import static org.junit.Assert.assertEquals;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.blend.GLFilterBlendBuffer;
import com.privodex.lang.PoolObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GLFilterBlurGaussianBlendTest {

    @Test
    public void blurredBufferStaysHeldWhileTheBlendReadsIt() {
        GLContext context = GLContext.defaultContext();
        GLFilterBlurGaussianBlend filter = new GLFilterBlurGaussianBlend(context);
        // The blend pass notes the pool status of the blurred buffer it reads.
        final AtomicReference<PoolObject.Status> status = new AtomicReference<>();
        // The blend stage field is replaced before processing, so the filter calls this subclass
        // in place of its own blend filter.
        filter.mBufferBlendFilter = new GLFilterBlendBuffer(context) {
            @Override
            public GLBuffer processBufferOnContext(GLBuffer input, Option option) {
                // The status is read before delegating, which is the point where the blend is
                // about to sample the blurred buffer.
                status.set(getPrimaryBuffer().getStatus());
                return super.processBufferOnContext(input, option);
            }
        };

        // A null option is passed, so the filter must build its blend inputs itself.
        filter.processBuffer(GLBufferPool.defaultPool().poolBuffer(new AGSize(64, 64)), null);

        // HOLDING means the blurred buffer had not gone back to the pool before the blend used it.
        assertEquals(PoolObject.Status.HOLDING, status.get());
    }
}
