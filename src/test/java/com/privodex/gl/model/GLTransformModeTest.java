/*
 * Checks that asInt and valueOf(int) are inverses over every GLTransformMode, so a saved code
 * loads back as the same mode.
 */
package com.privodex.gl.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLTransformModeTest {

    @Test
    public void everyModeComesBackFromTheCodeItIsSavedAs() {
        // Transition saves asInt and loads it through valueOf(int).
        for (GLTransformMode mode : GLTransformMode.values()) {
            assertEquals(mode, GLTransformMode.valueOf(mode.asInt()));
        }
    }
}
