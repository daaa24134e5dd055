/*
 * Checks TimelineGesture's pinch handling when its own handler thread and the main thread
 * interleave. A move that arrives before the begin callback must not consume the pinch, and a lift
 * before the begin is handled must still end it. Events go in through onTouchEvent. The tests wait
 * on the private mScaleHandler by posting a latch to it, then idle the main looper so callbacks
 * posted there reach the listener.
 */
package com.privodex.ui.timeline.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimelineGestureTest {

    /** Two fingers on a line, distance px apart. */
    private static MotionEvent pinch(int action, float distance) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = 100;
        // The two fingers sit on one horizontal line, so their span is exactly distance.
        coords[1].x = 100 + distance;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Waits until the gesture's own thread has handled every event sent so far. */
    private static void awaitScaleThread(TimelineGesture gesture) throws Exception {
        Field field = TimelineGesture.class.getDeclaredField("mScaleHandler");
        field.setAccessible(true);
        CountDownLatch latch = new CountDownLatch(1);
        ((Handler) field.get(gesture)).post(latch::countDown);
        // The latch counts down only after the handler has run every message posted before it;
        // five seconds bound the wait.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aPinchKeepsScalingWhenItsFirstMoveComesBeforeTheBeginCallback() throws Exception {
        TimelineGesture gesture = new TimelineGesture(RuntimeEnvironment.getApplication());
        List<Double> scales = new ArrayList<>();
        gesture.setListener(new TimelineGesture.OnListener() {
            @Override public void onScale(double scaleFactor, boolean startScroll) { scales.add(scaleFactor); }
            @Override public void onScaleBegin() { }
            @Override public void onScaleEnd(double scaleFactor) { }
        });

        // Fingers 200 px apart, then 250: the main thread hears of the begin only after that move.
        gesture.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        gesture.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 250));
        awaitScaleThread(gesture);
        // Runs what the scale thread posted back to the main thread, such as the begin callback.
        shadowOf(Looper.getMainLooper()).idle();

        // The next move, 300 px apart, scales by 1.5.
        gesture.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300));
        awaitScaleThread(gesture);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the 300 px move reports a scale, and 300 / 200 = 1.5 measures it from the span
        // where the pinch began, not from the 250 px move.
        assertEquals(1, scales.size());
        assertEquals(1.5, scales.get(0), 1e-9);
        gesture.destroy();
    }

    @Test
    public void aPinchEndsWhenTheFingerLiftsBeforeTheBeginIsHandled() throws Exception {
        TimelineGesture gesture = new TimelineGesture(RuntimeEnvironment.getApplication());
        List<Double> ends = new ArrayList<>();
        gesture.setListener(new TimelineGesture.OnListener() {
            @Override public void onScale(double scaleFactor, boolean startScroll) { }
            @Override public void onScaleBegin() { }
            @Override public void onScaleEnd(double scaleFactor) { ends.add(scaleFactor); }
        });
        Field field = TimelineGesture.class.getDeclaredField("mScaleHandler");
        field.setAccessible(true);
        // A task that parks the handler thread on this latch, so the down and the lift below are
        // both queued before either is handled.
        CountDownLatch hold = new CountDownLatch(1);
        ((Handler) field.get(gesture)).post(() -> { try { hold.await(); } catch (InterruptedException ignored) { } });

        // The second finger lifts (one pointer comes as null) while the handler thread is still busy.
        gesture.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        gesture.onTouchEvent(null);
        hold.countDown();
        awaitScaleThread(gesture);
        shadowOf(Looper.getMainLooper()).idle();

        // One end, even though the lift was sent before the begin could run.
        assertEquals(1, ends.size());
        gesture.destroy();
    }
}
