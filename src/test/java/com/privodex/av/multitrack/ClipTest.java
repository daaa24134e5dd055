package com.privodex.av.multitrack;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A clip that never had a pass range set reports none.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipTest {

    @Test
    public void clipWithoutPassRangeHasNone() {
        assertFalse(new Clip().hasPassRange());
    }
}
