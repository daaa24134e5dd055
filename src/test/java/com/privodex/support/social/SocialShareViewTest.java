/*
 * Builds a SocialSaveView in SHARE_MENU mode at 1080 by 1920 and records every event it reports.
 * The first test finds the save view's SocialShareView child, checks that setSaveCompleted(true)
 * turns it from INVISIBLE to VISIBLE, and taps each of its buttons by sending touches straight to
 * the share view. Every tag is passed on to saveView.onShareClicked, so one event follows each tap
 * after the SAVED event. The second test checks the static getShareIntent and Event.fromString.
 */
package com.privodex.support.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.util.PositionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The share sheet inside the save overlay: each button reports its tag, and a share event builds
 * the intent for its app.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SocialSaveView newSaveView(List<SocialViewable.Event> events) {
        FrameLayout parent = new FrameLayout(context);
        // The parent is measured at 1080 by 1920 before the save view is built from it.
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        SocialSaveView saveView = new SocialSaveView(context, parent, SocialSaveView.EditButtonMode.SHARE_MENU);
        saveView.setOnEventListener(new SocialViewable.OnEventListener() {
            @Override
            public void onSocialViewEvented(SocialViewable socialView, SocialViewable.Event event, HashMap<String, Object> info) {
                events.add(event);
            }
        });
        saveView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measure and layout give the buttons their frames, which the tap coordinates are computed
        // from.
        saveView.layout(0, 0, 1080, 1920);
        return saveView;
    }

    private static void tap(SocialShareView shareView, View button) {
        // The touch lands at the button's centre, in the coordinates getRectFOnParent gives, and
        // onTouchEvent receives them unchanged.
        RectF frame = PositionUtil.getRectFOnParent(button);
        long now = SystemClock.uptimeMillis();
        shareView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY(), 0));
        shareView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, frame.centerX(), frame.centerY(), 0));
    }

    @Test
    public void eachButtonReportsItsTagAfterTheSaveCompletes() {
        List<SocialViewable.Event> events = new ArrayList<>();
        SocialSaveView saveView = newSaveView(events);
        SocialShareView shareView = null;
        // The last SocialShareView child found is kept; with none, shareView stays null and the
        // visibility check below throws.
        for (int i = 0; i < saveView.getChildCount(); i++) {
            if (saveView.getChildAt(i) instanceof SocialShareView) shareView = (SocialShareView) saveView.getChildAt(i);
        }
        assertEquals(View.INVISIBLE, shareView.getVisibility());

        // Completing the save shows the share sheet and produces the SAVED event, which is
        // events[0].
        saveView.setSaveCompleted(true);
        assertEquals(View.VISIBLE, shareView.getVisibility());

        final List<String> tags = new ArrayList<>();
        shareView.setOnShareClickedListener(new SocialShareView.OnShareClickedListener() {
            @Override
            public void onShareClicked(String tag) {
                tags.add(tag);
                // Forwarding to the save view turns each tag into one event, so the events run one
                // place ahead of the tags.
                saveView.onShareClicked(tag);
            }

            @Override
            public void onSharePromotionClicked(String appName) {
            }
        });
        // Every button is tapped in buttonViewList order, which the expected tag order below must
        // match.
        for (int i = 0; i < shareView.buttonViewList.size(); i++) {
            tap(shareView, shareView.buttonViewList.get(i));
        }

        List<String> expected = new ArrayList<>();
        for (String tag : new String[] {"edit", "instagram", "facebook", "twitter", "tumblr", "flickr", "more"}) expected.add(tag);
        assertEquals(expected, tags);
        assertEquals(SocialViewable.Event.SAVED, events.get(0));
        assertEquals(SocialViewable.Event.EDIT, events.get(1));
        assertEquals(SocialViewable.Event.INSTAGRAM, events.get(2));
        // MORE belongs to the seventh tag, tag index 6, so after SAVED it sits at event index 7.
        assertEquals(SocialViewable.Event.MORE, events.get(7));
    }

    @Test
    public void shareBuildsTheIntentForTheAppPackage() {
        Uri saved = Uri.parse("content://com.privodex.file/saved/photo.jpg");

        // fromString maps the tag to its event; the intent is an ACTION_SEND bound to that app's
        // package and carries the saved uri as EXTRA_STREAM.
        Intent instagram = SocialSaveView.getShareIntent(SocialViewable.Event.fromString("instagram"), saved, "image/jpeg");
        assertEquals(Intent.ACTION_SEND, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("image/jpeg", instagram.getType());
        assertEquals(saved, instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        // "More" lets the user choose; "edit" shares nothing
        assertEquals(Intent.ACTION_CHOOSER, SocialSaveView.getShareIntent(SocialViewable.Event.MORE, saved, "image/jpeg").getAction());
        // EDIT yields no intent, and an unknown tag maps to NONE.
        assertNull(SocialSaveView.getShareIntent(SocialViewable.Event.EDIT, saved, "image/jpeg"));
        assertEquals(SocialViewable.Event.NONE, SocialViewable.Event.fromString("unknown"));
    }
}
