/*
 * Checks that GLLayout reports a refresh only on the first surface texture update after a size
 * change. The listener records only the refresh flag passed to onRenderSurfaceUpdated, and the
 * GLLayout callbacks are driven by hand with a null texture.
 */
package com.privodex.gl;

import static org.junit.Assert.assertEquals;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GLLayoutTest {

    @Test
    public void firstUpdateAfterSizeChangeReportsRefresh() {
        GLLayout layout = new GLLayout(RuntimeEnvironment.getApplication());
        List<Boolean> reported = new ArrayList<>();
        // Only the updated callback records anything; the other three are empty so they cannot
        // change the recorded list.
        layout.setRenderSurfaceListener(new GLView.RenderSurfaceListener() {
            public void onRenderSurfaceAvailable(GLContext c, EGLSurfaceWindow w, Surface s, int width, int height) {}
            public void onRenderSurfaceDestroyed(GLContext c, EGLSurfaceWindow w, Surface s) {}
            public void onRenderSurfaceSizeChanged(GLContext c, EGLSurfaceWindow w, Surface s, int width, int height) {}
            public void onRenderSurfaceUpdated(GLContext c, EGLSurfaceWindow w, Surface s, boolean refresh) {
                reported.add(refresh);
            }
        });

        // The size change sets up the refresh that the next update must report; the sizes
        // themselves are not checked.
        layout.onSurfaceTextureSizeChanged(null, 64, 32);
        layout.onSurfaceTextureUpdated(null);
        layout.onSurfaceTextureUpdated(null);

        // [true, false] shows the flag is used up by one update: the first update reports it and
        // the second, with no size change in between, does not.
        assertEquals(List.of(true, false), reported);
    }
}
