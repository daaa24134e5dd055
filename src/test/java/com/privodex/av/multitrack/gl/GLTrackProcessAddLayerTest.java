/*
 * Checks that a FILTER_PRESET layer carrying the "Soft" preset yields a GL process group holding a
 * single GLFilterSmoothing, and that similarProcess accepts that group for the same layer. The
 * preset comes from FilterPresetData, which the application loads at start, so the test first
 * waits until AppApplication reports the shared data as loaded.
 */
package com.privodex.av.multitrack.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.smoothing.GLFilterSmoothing;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.lang.OptionMap;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.ui.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A clip's filter-preset layer builds the GL process of the preset the start loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class GLTrackProcessAddLayerTest {

    @Test
    public void smoothingPresetLayerBuildsItsSmoothingFilter() throws Exception {
        // Polls up to 200 times at 50 ms each, about 10 s, then carries on whether or not loading
        // has finished.
        for (int i = 0; i < 200 && !AppApplication.isSharedLoaded(); i++) {
            Thread.sleep(50);
        }
        Layer layer = Layer.getLayer(Layer.Type.FILTER_PRESET, "Soft", null);
        // The option map holds the preset item itself, looked up under the same name as the layer.
        layer.setOptionMap(new OptionMap(Layer.Key.Option.FILTER_PRESET, FilterPresetData.data().getItem("Soft")));
        AGSizeF size = new AGSizeF(640, 360);
        GLTrackProcess trackProcess = new GLTrackProcess(size, size, size, 640, GLContext.defaultContext());

        // The cast throws if createProcess returns anything other than a group.
        GLProcessGroup process = (GLProcessGroup) GLTrackProcessAddLayer.createProcess(trackProcess, layer);

        assertEquals(1, process.getProcessesCount());
        assertTrue(process.getProcess(0) instanceof GLFilterSmoothing);
        // The process just built from this layer must count as similar to it.
        assertTrue(GLTrackProcessAddLayer.similarProcess(trackProcess, process, layer));
    }
}
