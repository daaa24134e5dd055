package com.privodex.ui.timeline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimelineLayoutTest {

    @Test
    public void destroyStopsTheLoopingTapHereHint() {
        // The hint loops for ever: frames run only as far as the clock is moved.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimelineLayout timeline = new TimelineLayout(activity);
        activity.setContentView(timeline);

        // The main-ruler timeline starts its hint when built; it is destroyed while still attached.
        timeline.destroy();

        // One cycle of the hint is 2000 ms; its end must not restart it.
        for (int ms = 0; ms < 2500; ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }
}
