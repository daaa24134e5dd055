package com.privodex.gl.filter.transform;

import static org.junit.Assert.assertEquals;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLFilterMeanResizeTest {

    @Test
    public void largeReductionsGoThroughPassesOfAtMostFifteen() {
        // One box pass averages at most 15 pixels: 4000 -> 100 goes by way of 267.
        assertEquals(267, GLFilterMeanResize.stepLength(4000, 100));
        assertEquals(100, GLFilterMeanResize.stepLength(267, 100));
        assertEquals(100, GLFilterMeanResize.stepLength(1500, 100));

        GLBuffer input = GLBufferPool.defaultPool().poolBuffer(new AGSize(4000, 2000));
        GLFilterMeanResize resize = new GLFilterMeanResize(GLContext.defaultContext());
        resize.setOutputSizeForced(new AGSize(100, 50));
        GLBuffer output = resize.processBuffer(input, null);

        assertEquals(100, output.getSize().width);
        assertEquals(50, output.getSize().height);
    }
}
