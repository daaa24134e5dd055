/*
 * Checks that GLRenderBuffer, given normalized frames and no coordinate sizes, prepares draw data
 * once for each frame. The draw data step is overridden to count calls, so no real vertex data is
 * built.
 */
package com.privodex.gl.render;

import static org.junit.Assert.assertEquals;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.lang.OptionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GLRenderBufferTest {

    @Test
    public void normalizedFramesWithoutCoordSizesDrawEachFrame() {
        final int[] draws = {0};
        // The override counts each call and skips the base work, so the count depends only on how
        // many times the render loop asks for data.
        GLRenderBuffer render = new GLRenderBuffer(GLContext.defaultContext(), false) {
            @Override
            public void updateDataForDraw(AtomicReference<FloatBuffer> positionReference, AtomicReference<FloatBuffer> textureReference) {
                draws[0]++;
            }
        };
        GLBuffer target = GLBufferPool.defaultPool().poolBuffer(new AGSize(64, 32));

        // The map has only id, size and two normalized frames, with no coordinate sizes, which is
        // the case this test covers.
        OptionMap optionMap = new OptionMap("id", 1, "size", new AGSize(64, 32),
                "normalized_frames", Arrays.asList(new AGRectF(0, 0, 0.5f, 0.5f), new AGRectF(0.5f, 0.5f, 0.5f, 0.5f)));
        // Called directly on the test thread, without going through a process queue.
        render.processInputOptionMapOnContext(optionMap, target);

        // Two frames, so two calls; a count of 1 would mean the frames were folded into one draw.
        assertEquals(2, draws[0]);
    }
}
