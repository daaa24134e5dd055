package com.privodex.rookie.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.privodex.rookie.capture.CaptureActivity;
import com.privodex.rookie.intro.manager.IntroViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void firstLaunchPagesThenStartFromLastPage() {

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        IntroViewManager manager = IntroViewManager.getManager();

        assertEquals(IntroViewManager.PAGE_COUNT, manager.getViewPager().getAdapter().getCount());
        ArrayList<View> shown = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(shown, "Filters made for every moment", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        // Before the last page the circle does nothing.
        assertFalse(manager.getCircleView().performClick());
        assertNull(shadowOf(activity).getNextStartedActivity());

        manager.getViewPager().setCurrentItem(4);
        assertEquals(1.f, manager.getCircleView().getAlpha(), 0.f);
        assertTrue(manager.getCircleView().performClick());

        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("IntroSkip", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToCamera() {

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("IntroSkip", 1).commit();

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).create().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
