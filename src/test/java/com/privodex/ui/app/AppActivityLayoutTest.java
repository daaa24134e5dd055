package com.privodex.ui.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A base class test: the plain Application, not the app start.
@Config(application = Application.class)
public class AppActivityLayoutTest {

    @Test
    public void endBeforeAPostedBeginLeavesTouchesOpen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppActivityLayout layout = new AppActivityLayout(activity);
        activity.setContentView(layout);

        // Begun on a worker thread, ended on the main thread before the posted overlay is added.
        Thread worker = new Thread(AppActivityLayout::beginIgnoringTouch);
        worker.start();
        worker.join();
        AppActivityLayout.endIgnoringTouch();
        shadowOf(Looper.getMainLooper()).idle();

        // No overlay is left over the screen.
        assertEquals(0, layout.getChildCount());
        layout.destroy();
    }
}
