/*
 * Checks that scrolling a RelayHorizontalScrollView tells nested RelayHelper callbacks their
 * visible span. A Track inside the scrolled content reports its span and inner span, using fixed
 * current margins of 50 and child margins of 20. A Clip inside the track records only its span.
 * The test traces one scroll to 600 against the expected numbers.
 */
package com.privodex.ui.relay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A base class test: the plain Application, not the app start.
@Config(application = Application.class)
public class RelayHelperTest {

    /** A track: told its visible span, with a ruler margin of 50 on each side. */
    static class Track extends FrameLayout implements RelayHelper.Callback, RelayHelper.CurrentMarginAdapter, RelayHelper.ChildMarginAdapter {
        /**
         * The order of callbacks received, front first and then back.
         */
        final List<String> calls = new ArrayList<>();

        Track(Context context) {
            super(context);
        }

        @Override
        public void onRelayLayoutFront(int l, int t, int r, int b, int il, int it, int ir, int ib) {
            calls.add("front " + l + ".." + r + " in " + il + ".." + ir);
        }

        @Override
        public void onRelayLayoutBack(int l, int t, int r, int b, int il, int it, int ir, int ib) {
            calls.add("back");
        }

        /**
         * Current margins of 50 each side narrow the track's inner span: 500..900 becomes
         * 450..850.
         */
        @Override
        public int getRelayCurrentMarginLeft() {
            return 50;
        }

        @Override
        public int getRelayCurrentMarginRight() {
            return 50;
        }

        /**
         * Child margins of 20 each side widen the span passed to the track's children: 100..500
         * becomes 80..520.
         */
        @Override
        public int getRelayChildMarginLeft() {
            return 20;
        }

        @Override
        public int getRelayChildMarginRight() {
            return 20;
        }
    }

    /**
     * A leaf that records only the span it is told.
     */
    static class Clip extends View implements RelayHelper.Callback {
        String span;

        Clip(Context context) {
            super(context);
        }

        @Override
        public void onRelayLayoutFront(int l, int t, int r, int b, int il, int it, int ir, int ib) {
            span = l + ".." + r;
        }

        /**
         * The back pass is ignored by this leaf.
         */
        @Override
        public void onRelayLayoutBack(int l, int t, int r, int b, int il, int it, int ir, int ib) {
        }
    }

    @Test
    public void scrollingTellsEachTrackAndClipItsVisibleSpan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RelayHorizontalScrollView scrollView = new RelayHorizontalScrollView(activity);
        FrameLayout content = new FrameLayout(activity);
        Track track = new Track(activity);
        Clip clip = new Clip(activity);

        // Content 2000 wide; the track sits at 100 and is 1800 wide; the clip sits at 400 in the
        // track and is 300 wide.
        scrollView.addView(content, new FrameLayout.LayoutParams(2000, 100));
        content.addView(track, new FrameLayout.LayoutParams(1800, 100));
        ((FrameLayout.LayoutParams) track.getLayoutParams()).leftMargin = 100;
        track.addView(clip, new FrameLayout.LayoutParams(300, 100));
        ((FrameLayout.LayoutParams) clip.getLayoutParams()).leftMargin = 400;

        activity.setContentView(scrollView, new FrameLayout.LayoutParams(400, 100));
        // Measured and laid out by hand at 400 x 100 so the positions are set before scrolling.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 400, 100);
        // Clears the calls from the first layout so only those caused by the scroll remain.
        track.calls.clear();

        // The visible window becomes content 600..1000.
        scrollView.setScrollX(600);

        // Window 600..1000 of the content is 500..900 of the track, 450..850 after its margin.
        assertEquals(List.of("front 500..900 in 450..850", "back"), track.calls);
        // The clip at 400 in the track sees 100..500, widened by the track's child margins.
        assertEquals("80..520", clip.span);
    }
}
