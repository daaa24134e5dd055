/*
 * Checks that GLFilter.processBuffer reads the quaternary buffer set on the option while drawing.
 * A GLBuffer subclass raises a flag whenever its texture id is read, which stands for that buffer
 * being bound.
 */
package com.privodex.gl.filter;

import static org.junit.Assert.assertTrue;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.process.GLProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GLFilterTest {

    @Test
    public void quaternaryBufferOfTheOptionIsBoundForTheDraw() {
        final AtomicBoolean bound = new AtomicBoolean();
        // Reading the texture id is taken as the sign of binding, so the override records the read
        // and then hands back the real id.
        GLBuffer quaternary = new GLBuffer(new AGSize(8, 8)) {
            @Override
            public int getTextureId() {
                bound.set(true);
                return super.getTextureId();
            }
        };
        GLProcess.Option option = GLProcess.Option.newOption();
        option.setQuaternaryBuffer(quaternary);
        // The flag is cleared after the option is set up so that only reads made during
        // processBuffer count.
        bound.set(false);

        new GLFilter(GLContext.defaultContext()).processBuffer(GLBufferPool.defaultPool().poolBuffer(new AGSize(8, 8)), option);

        assertTrue(bound.get());
    }
}
