/*
 * Checks GlobalAnimator's contract under Robolectric, where animations run only as the main
 * looper's clock is advanced. animateView should add the holders from its callback, run to the
 * end, then report completion before running the completion runnable. animateViews should play
 * both view/holder pairs and added animators, report an unforced finish, and report a forced one
 * when its animator is cancelled. The ease curves should give the expected midpoints and fixed
 * ends, and a scrollX holder should end on a whole pixel.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Looper;
import android.view.View;
import android.view.animation.Interpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A plain application: these rules do not rest on the app's start.
@Config(application = android.app.Application.class)
public class GlobalAnimatorTest {

    /**
     * Advances the paused main looper's virtual clock, which is what moves animations forward
     * here.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void animateViewRunsToItsEndThenCallsBackInOrder() {
        final View view = new View(RuntimeEnvironment.getApplication());
        view.setAlpha(0f);
        final List<String> calls = new ArrayList<>();

        GlobalAnimator.animateView(view, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) {
                // The callback fills the list it is handed; those holders are what animateView
                // applies, so alpha should go from 0 to 1.
                holders.add(GlobalAnimator.getAlphaHolder(1f));
            }

            @Override
            public void animatorCompleted(boolean finished) {
                calls.add("completed " + finished + " alpha " + view.getAlpha());
            }
        }, () -> calls.add("completion"));

        // Nothing is reported before the main looper runs the animation.
        assertTrue(calls.isEmpty());
        idle(1000);
        // The order matters: animatorCompleted runs with finished true and alpha already at 1, and
        // only then does the completion runnable run.
        assertEquals(Arrays.asList("completed true alpha 1.0", "completion"), calls);
    }

    @Test
    public void animateViewsPlaysHoldersAndAddedAnimatorsAfterTheDelayAndReportsACancel() {
        final View first = new View(RuntimeEnvironment.getApplication());
        final View second = new View(RuntimeEnvironment.getApplication());
        final List<Boolean> forced = new ArrayList<>();
        GlobalAnimator.AnimatorsCallback callback = new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animators) {
                // One view is driven through a view/holder pair and a second through a ready-made
                // animator, so both paths are covered.
                holders.add(GlobalAnimator.getVVH(first, GlobalAnimator.getScaleXYHolder(2f, 3f)));
                animators.add(GlobalAnimator.getObjectAnimator(second, GlobalAnimator.Property.TRANSLATION_X, 40f));
            }

            @Override
            public void animatorsCompleted(boolean wasForced) {
                forced.add(wasForced);
            }
        };

        GlobalAnimator.animateViews(0.2f, 0.3f, callback, null);
        // Right after the call the scale is still 1, so nothing has been applied synchronously.
        assertEquals(1f, first.getScaleX(), 0f);
        idle(1000);
        assertEquals(2f, first.getScaleX(), 0f);
        assertEquals(3f, first.getScaleY(), 0f);
        assertEquals(40f, second.getTranslationX(), 0f);

        // The same callback is reused, so forced collects both runs: false from the run that
        // finished, then true from this cancel.
        Animator running = GlobalAnimator.animateViews(0.2f, callback, null);
        running.cancel();
        assertEquals(Arrays.asList(false, true), forced);
    }

    @Test
    public void interpolatorsFollowTheirEaseAndCurveAndScrollXLandsOnWholePixels() {
        Interpolator easeIn = GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseIn, GlobalAnimator.Interpolator.CurveType.Quad);
        Interpolator easeOut = GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseOut, GlobalAnimator.Interpolator.CurveType.Quad);
        Interpolator easeInOut = GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseInOut, GlobalAnimator.Interpolator.CurveType.Cubic);
        Interpolator none = GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.None, GlobalAnimator.Interpolator.CurveType.Cubic);

        // The expected values are the quad ease-in t² and ease-out 1 − (1 − t)²: at t = 0.5 they
        // give 0.25 and 0.75.
        assertEquals(0.25f, easeIn.getInterpolation(0.5f), 1e-6f);
        assertEquals(0.75f, easeOut.getInterpolation(0.5f), 1e-6f);
        // Cubic ease-in-out gives 4t³ in the first half and 1 − 4(1 − t)³ in the second: 0.25
        // gives 0.0625 and 0.75 gives 0.9375.
        assertEquals(0.0625f, easeInOut.getInterpolation(0.25f), 1e-6f);
        assertEquals(0.9375f, easeInOut.getInterpolation(0.75f), 1e-6f);
        // EaseType None must return the input unchanged, whatever the curve.
        assertEquals(0.3f, none.getInterpolation(0.3f), 1e-6f);
        for (Interpolator interpolator : Arrays.asList(easeIn, easeOut, easeInOut)) {
            assertEquals(0f, interpolator.getInterpolation(0f), 1e-6f);
            assertEquals(1f, interpolator.getInterpolation(1f), 1e-6f);
        }

        View view = new View(RuntimeEnvironment.getApplication());
        ObjectAnimator animator = GlobalAnimator.getObjectAnimator(view, GlobalAnimator.getScrollXHolder(0, 50.4f));
        animator.start();
        // end() jumps straight to the final value, so the 50.4 target must come out as scrollX 50.
        animator.end();
        assertEquals(50, view.getScrollX());
    }
}
