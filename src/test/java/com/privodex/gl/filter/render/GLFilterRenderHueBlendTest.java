/*
 * Checks that GLFilterRenderHueBlend binds its tertiary buffer when it draws. A GLBuffer subclass
 * records any read of its texture id, and the filter is run with a primary buffer on the option.
 */
package com.privodex.gl.filter.render;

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
public class GLFilterRenderHueBlendTest {

    @Test
    public void tertiaryBufferIsBoundAsTheBlendAlpha() {
        final AtomicBoolean bound = new AtomicBoolean();
        // Any read of the texture id raises the flag, then the real id is returned so drawing goes
        // on as usual.
        GLBuffer alpha = new GLBuffer(new AGSize(8, 8)) {
            @Override
            public int getTextureId() {
                bound.set(true);
                return super.getTextureId();
            }
        };
        GLFilterRenderHueBlend filter = new GLFilterRenderHueBlend(GLContext.defaultContext());
        // The buffer is set on the filter itself, not on the option, so this checks the filter's
        // own tertiary slot.
        filter.setTertiaryBuffer(alpha);
        // The blend colour comes from the option, as GLFilterBlendBufferAlpha hands it over.
        GLProcess.Option option = new GLProcess.Option();
        option.setPrimaryBuffer(GLBufferPool.defaultPool().poolBuffer(new AGSize(8, 8)));
        // The flag is cleared after setup so only reads made during processBuffer count.
        bound.set(false);

        filter.processBuffer(GLBufferPool.defaultPool().poolBuffer(new AGSize(8, 8)), option);

        assertTrue(bound.get());
    }
}
