package com.privodex.gl.filter.transform;

import static org.junit.Assert.assertEquals;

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
    }
}
