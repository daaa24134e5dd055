/*
 * Checks that a GLProcessGroup runs its processes in the order they were added, each on the
 * previous one's output.
 */
package com.privodex.gl.process;

import static org.junit.Assert.assertEquals;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLProcessChainTest {

    @Test
    public void groupsRunTheirProcessesInTurn() {
        GLContext context = GLContext.defaultContext();
        // The 64x32 input is then sized down by each filter in turn: 64 to 32 wide by the first,
        // then to 16 by the second.
        GLBuffer input = GLBufferPool.defaultPool().poolBuffer(new AGSize(64, 32));

        GLFilter first = new GLFilter(context);
        first.setOutputSizeForced(new AGSize(32, 16));
        GLFilter last = new GLFilter(context);
        last.setOutputSizeForced(new AGSize(16, 8));

        GLProcessGroup group = new GLProcessGroup(context);
        group.addProcess(first);
        group.addProcess(last);

        assertEquals(2, group.getProcessesCount());

        // A width of 16 shows the second filter ran last; if only the first ran, or the two ran in
        // reverse, the width would be 32.
        GLBuffer output = group.processBuffer(input, null);
        assertEquals(16, output.getSize().width);
    }
}
