/*
 * Checks that TrackControlMenuLayout, when built through its attribute-set constructor with no
 * items, still creates its two rows as children.
 */
package com.privodex.av.edit.ui.menu.track;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackControlMenuLayoutTest {

    @Test
    public void inflatingFromAttributesBuildsBothEmptyRows() {
        // The attribute-set constructor is the one layout inflation calls; it has no items.
        TrackControlMenuLayout layout = new TrackControlMenuLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());

        // Exactly two children, one per row, even though both rows are empty.
        assertEquals(2, layout.getChildCount());
    }
}
