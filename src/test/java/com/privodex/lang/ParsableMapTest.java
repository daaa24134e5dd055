/*
 * Checks ParsableMap.getMap. Maps nested in the source, including maps held inside lists, come
 * back as ParsableMaps. Other values and list order are kept, and the source OptionMap is left
 * unchanged. A map that is already a ParsableMap is returned as the same object, and null gives an
 * empty map.
 */
package com.privodex.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A plain application: these rules do not rest on the app's start.
@Config(application = android.app.Application.class)
public class ParsableMapTest {

    @Test
    public void getMapTurnsNestedMapsAndMapsInListsIntoParsableMaps() {
        // The list mixes a map with a plain string, to show that only the map is converted.
        List<Object> clips = new ArrayList<>();
        clips.add(new OptionMap("path", "a.mp4"));
        clips.add("plain");
        OptionMap option = new OptionMap(
                "transform", new OptionMap("translate", "0.5 0.5 0"),
                "clips", clips,
                "speed-rate", "2.0");

        ParsableMap map = ParsableMap.getMap(option);

        assertTrue(map.get("transform") instanceof ParsableMap);
        assertEquals("0.5 0.5 0", ((ParsableMap) map.get("transform")).getString("translate"));
        // The list keeps its order: the converted map stays at index 0 and the string at index 1.
        List<?> parsedClips = (List<?>) map.get("clips");
        assertTrue(parsedClips.get(0) instanceof ParsableMap);
        assertEquals("plain", parsedClips.get(1));
        // Inherited from ObjectMap: a key spelled with '_' finds the '-' one.
        assertEquals(2.0f, map.getFloat("speed_rate"), 0f);
        // The source map is left as it was.
        assertTrue(!(option.get("transform") instanceof ParsableMap));
    }

    @Test
    public void getMapKeepsAParsableMapAndTakesNullAsEmpty() {
        ParsableMap map = new ParsableMap();
        // assertSame shows no copy is made for an existing ParsableMap.
        assertSame(map, ParsableMap.getMap(map));
        // The cast picks the OptionMap overload, so null reaches getMap itself.
        assertTrue(ParsableMap.getMap((OptionMap) null).isEmpty());
    }
}
