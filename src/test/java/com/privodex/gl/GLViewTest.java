/*
 * Checks that two cache calls in a row on a GLView, once both have run out, leave the view shown
 * and its parent holding nothing but the view itself.
 */
package com.privodex.gl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLViewTest {

    @Test
    public void secondCacheRemovesItsSnapshotWhenItEnds() {
        Context context = RuntimeEnvironment.getApplication();
        // The view needs a parent so that any snapshot view a cache adds beside it would appear in
        // the child count.
        FrameLayout parent = new FrameLayout(context);
        GLView view = new GLView(context);
        parent.addView(view);

        view.performCache(0.1F);
        view.performCache(0.1F);
        // One second on the main looper lets both caches run their course and post their end work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, view.getVisibility());
        // A count of 1 means only the GLView is left, so no snapshot added by either call is still
        // in the parent.
        assertEquals(1, parent.getChildCount());
    }
}
