/*
 * Round-trips a group key: a key built for a DESIGN AddonTrackGroup parses back to tag -1 and
 * priority 100.
 */
package com.privodex.av.multitrack.gl;

import static org.junit.Assert.assertEquals;

import com.privodex.av.multitrack.addon.AddonTrackGroup;

import org.junit.Test;

public class GLTrackProcessAddAddonTest {

    @Test
    public void groupKeyReadsBackItsPriorityAndNoTag() {
        String key = GLTrackProcessAddAddon.getAddonTrackGroupKey(new AddonTrackGroup(AddonTrackGroup.Type.DESIGN));

        // -1 means the key carries no tag.
        assertEquals(-1, GLTrackProcessAddAddon.getTrackGroupTag(key));
        assertEquals(100, GLTrackProcessAddAddon.getTrackGroupPriority(key));
    }
}
