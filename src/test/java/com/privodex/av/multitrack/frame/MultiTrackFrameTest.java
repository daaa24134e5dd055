/*
 * Builds a MultiTrackFrame from a nested OptionMap of the kind read back from written attributes.
 * It checks that sub_type "alphaColor" becomes ALPHA_COLOR and that the frame then names the
 * alpha-color frame-buffer process class.
 */
package com.privodex.av.multitrack.frame;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.OptionMap;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A frame read back from its written attributes keeps the sub type it was written with.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiTrackFrameTest {

    @Test
    public void alphaColorFrameKeepsItsSubTypeWhenReloaded() {
        // A color_data child naming a color image, passed in the frame's child list.
        OptionMap colorData = new OptionMap("name", "color_data", "attr", new OptionMap("color_name", "color.png"));
        MultiTrackFrame frame = new MultiTrackFrame(new OptionMap(
                "attr", new OptionMap("id", "1", "type", "frame", "sub_type", "alphaColor", "cache_key", "key"),
                "child", Collections.singletonList(colorData)));

        assertEquals(MultiTrackFrameSubType.ALPHA_COLOR, frame.getSubType());
        // The process class name is compared as a plain string.
        assertEquals("GLFilterAlphaColorFrameBuffer", frame.processClassName());
    }
}
