/*
 * Checks that GLProcessCreator turns option maps into configured GL processes. Each map's class
 * entry selects the process type, and the other entries set its name, opacity, strength, data,
 * mask path or time range. getProcesses keeps the order of the list it is given. The maps copy the
 * shapes that preset code passes in, covering filter presets, a frame mask whose image is missing
 * and transition presets.
 */
package com.privodex.gl.process.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianBlend;
import com.privodex.gl.filter.color.GLFilterLookup;
import com.privodex.gl.filter.color.GLFilterLookupOverlay;
import com.privodex.gl.filter.frame.mask.GLFilterBasicFrameBuffer;
import com.privodex.gl.filter.smoothing.GLFilterSmoothing;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionDissolve;
import com.privodex.gl.filter.transition.direction.GLFilterTransitionDirectionBlurLeftToRight;
import com.privodex.gl.filter.transition.spin.GLFilterTransitionSpinClockwise;
import com.privodex.gl.filter.transition.spin.GLFilterTransitionSpinCounterClockwise;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLProcessCreatorTest {

    @Test
    public void filterPresetProcessesBuildTheirChainInOrder() {
        // The maps FilterPresetProcess.getGLProcess hands over for LUT, OVERLAY_LUT, SMOOTHING and
        // BLUR_BLEND entries of one preset.
        List<OptionMap> maps = Arrays.asList(
                new OptionMap("name", "LUT", "opacity", 0.8, "class", "GLFilterLookup",
                        "lut_name", "lut/warm", "data", new OptionMap("lut", "warm"), "strength", 0.7),
                new OptionMap("name", "OverlayLUT", "opacity", 1.0, "class", "GLFilterLookupOverlay",
                        "lut_name", "lut/film", "strength", 0.5, "overlay", 0.4),
                new OptionMap("name", "Smoothing", "opacity", 0.6, "class", "GLFilterSmoothing"),
                new OptionMap("name", "BlurBlend", "opacity", 1.0, "class", "GLFilterBlurGaussianBlend",
                        "blur_ratio", 0.5, "blend_opacity", 0.3f, "blend", "Screen"));

        // An empty OptionMap is passed as the second argument; the transition test passes null
        // there instead.
        List<GLProcess> processes = GLProcessCreator.getProcesses(maps, new OptionMap(), GLContext.defaultContext());

        // Exact class equality is checked, not instanceof, so a subclass built in place of the
        // named class also fails.
        assertEquals(GLFilterLookup.class, processes.get(0).getClass());
        assertEquals(GLFilterLookupOverlay.class, processes.get(1).getClass());
        assertEquals(GLFilterSmoothing.class, processes.get(2).getClass());
        assertEquals(GLFilterBlurGaussianBlend.class, processes.get(3).getClass());

        GLFilterLookup lookup = (GLFilterLookup) processes.get(0);
        assertEquals("LUT", lookup.getName());
        // The map holds the double 0.8, and the getter returns a float, so the value goes through
        // a double to float narrowing and the tolerance allows for that.
        assertEquals(0.8f, lookup.getOpacity(), 1e-6f);
        assertEquals(0.7f, lookup.getStrength(), 1e-6f);
        // The nested data map comes through as an OptionMap and keeps its own entries.
        assertEquals("warm", ((OptionMap) lookup.getData()).getString("lut"));

        GLFilterLookupOverlay overlay = (GLFilterLookupOverlay) processes.get(1);
        // The overlay entry's strength of 0.5 is checked on its own; the overlay value is not read
        // here.
        assertEquals(0.5f, overlay.getStrength(), 1e-6f);

        // Opacity is read through the GLProcess getter, so this holds whatever the concrete
        // smoothing class is.
        assertEquals(0.6f, processes.get(2).getOpacity(), 1e-6f);
        assertEquals("BlurBlend", processes.get(3).getName());

        // An entry no creator knows stays as a null slot.
        assertNull(GLProcessCreator.getProcess(new OptionMap("class", "GLFilterUnknown"), new OptionMap(), GLContext.defaultContext()));
    }

    /**
     * NATIVE graphics mode gives Robolectric real bitmap handling, so any attempt to load the mask
     * image behaves as it would on a device instead of returning a stub bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frameMaskWhoseImageIsNotDownloadedBuildsWithoutMask() {
        // The map MultiTrackFrame.processOptions hands over while the mask image is not yet in the
        // web cache.
        String maskPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame/mask_01.png").getPath();
        // The path points into the app cache directory, and the test never writes a file there, so
        // the image is absent when the filter is built.
        OptionMap map = new OptionMap("category", "FrameMask", "class", "GLFilterBasicFrameBuffer",
                "mask_image_path", maskPath, "mask_invert", false);

        GLFilterBasicFrameBuffer filter = (GLFilterBasicFrameBuffer) GLProcessCreator.getProcess(map, new OptionMap(), GLContext.defaultContext());

        // The path is kept as given even though no image was found, so the filter still knows
        // where the mask should come from.
        assertEquals(maskPath, filter.getMaskImagePath());
        // A missing image leaves the mask buffer null; building the filter does not fail.
        assertNull(filter.getMaskBuffer());
    }

    @Test
    public void transitionPresetNamesBuildTheirFilters() {
        // Class names as TransitionPresetItem gives them for SPIN-RIGHT, SPIN-LEFT, a blurred
        // direction and DISSOLVE.
        String[] classNames = {
                "spin.GLFilterTransitionSpinClockwise",
                "spin.GLFilterTransitionSpinCounterClockwise",
                "direction.GLFilterTransitionDirectionBlurLeftToRight",
                "GLFilterTransitionDissolve"};
        // One TimeRange instance is shared by every map so that the identity check below can tell
        // whether each filter kept it or made a copy.
        TimeRange timeRange = TimeRange.valueOf(1.0, 0.5);

        List<OptionMap> maps = new ArrayList<>();
        for (String className : classNames) {
            // Class names carry a subpackage prefix like spin. or direction. relative to the
            // transition package, or none, and the creator must resolve each of these forms.
            maps.add(new OptionMap("category", "Transition", "class", className, "name", className, "time-range", timeRange));
        }

        // A null second map is accepted here.
        List<GLProcess> processes = GLProcessCreator.getProcesses(maps, null, GLContext.defaultContext());

        assertEquals(GLFilterTransitionSpinClockwise.class, processes.get(0).getClass());
        assertEquals(GLFilterTransitionSpinCounterClockwise.class, processes.get(1).getClass());
        assertEquals(GLFilterTransitionDirectionBlurLeftToRight.class, processes.get(2).getClass());
        assertEquals(GLFilterTransitionDissolve.class, processes.get(3).getClass());
        for (GLProcess process : processes) {
            // assertSame asks for the very instance from the map, not an equal copy.
            assertSame(timeRange, ((GLFilterTransitionBasic) process).getTimeRange());
        }
    }
}
