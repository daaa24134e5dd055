/*
 * Constructs a shadow and a stroke from flat OptionMaps of string values, and checks that each
 * getter returns the parsed number, enum, color or tag.
 */
package com.privodex.av.multitrack.frame;

import static org.junit.Assert.assertEquals;

import com.privodex.lang.OptionMap;
import com.privodex.preset.color.ColorPresetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A shadow or stroke built from a data option map keeps the values it parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiTrackFrameTransformItemTest {

    @Test
    public void shadowAndStrokeKeepParsedValues() {
        MultiTrackFrameTransformShadow shadow = new MultiTrackFrameTransformShadow(new OptionMap(
                "distance", "0.5", "color", "#FF0000", "color_item_type", "solid", "tag", "3"));
        // The string "0.5" comes back as a float.
        assertEquals(0.5f, shadow.getDistance(), 0f);
        assertEquals(ColorPresetItem.Type.SOLID, shadow.getColorItemType());
        assertEquals("3", shadow.getTag());
        // The red channel of #FF0000 reads as 1, so color components are on a 0 to 1 scale.
        assertEquals(1f, shadow.getColor().getRed(), 0f);

        MultiTrackFrameTransformStroke stroke = new MultiTrackFrameTransformStroke(new OptionMap(
                "line_width", "2.0", "pattern_name", "dots", "degree", "90.0", "tag", "7"));
        // Line width is compared as a double, unlike the float distance and degree.
        assertEquals(2.0, stroke.getLineWidth(), 0.0);
        assertEquals("dots", stroke.getPatternName());
        assertEquals(90f, stroke.getDegree(), 0f);
        assertEquals("7", stroke.getTag());
        // The stroke's map has no color_item_type, yet the stroke still reports SOLID.
        assertEquals(ColorPresetItem.Type.SOLID, stroke.getColorItemType());
    }
}
