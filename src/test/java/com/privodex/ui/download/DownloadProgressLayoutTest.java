/*
 * Tests DownloadProgressLayout's show and hide overlay. A show right after a hide must leave it
 * visible and fully opaque, and two hides in a row must remove it from its parent once.
 */
package com.privodex.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressLayoutTest {

    /**
     * Each test gets a fresh activity with the layout already added to a FrameLayout, since hiding
     * removes it from that parent.
     */
    private DownloadProgressLayout addedLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        DownloadProgressLayout layout = new DownloadProgressLayout(activity);
        parent.addView(layout);
        return layout;
    }

    @Test
    public void overlayShownRightAfterHideStaysShown() {
        DownloadProgressLayout layout = addedLayout();

        layout.showHideProgressLayout(false, true);
        layout.showHideProgressLayout(true, true);
        // 500 ms lets the fades and their end actions finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(View.VISIBLE, layout.getVisibility());
        // Fully opaque, so the earlier fade-out did not keep running.
        assertEquals(1f, layout.getAlpha(), 0f);
    }

    @Test
    public void overlayHiddenTwiceIsRemovedOnce() {
        DownloadProgressLayout layout = addedLayout();

        layout.showHideProgressLayout(false, true);
        layout.showHideProgressLayout(false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Removed from its parent; the second hide must not fail on a layout that is already gone.
        assertNull(layout.getParent());
    }
}
