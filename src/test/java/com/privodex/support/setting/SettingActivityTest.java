package com.privodex.support.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.R;
import com.privodex.ui.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen shows the rows the start loaded from data/setting_contents.xml; a tapped row
 * acts by its action and store key.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void rowsShowTheLoadedItemsAndTheWatermarkRowSetsWhatThePlayerReads() throws Exception {
        for (int i = 0; i < 200 && !AppApplication.isSharedLoaded(); i++) {
            Thread.sleep(50);
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        assertEquals("Settings", ((TextView) activity.findViewById(R.id.setting_title_text_view)).getText().toString());
        ViewGroup rows = activity.findViewById(R.id.setting_content_list);
        assertEquals(3, rows.getChildCount());
        assertEquals("Remove watermark", ((TextView) rows.getChildAt(0).findViewById(R.id.setting_content_text_view)).getText().toString());
        assertEquals("Privacy Policy", ((TextView) rows.getChildAt(2).findViewById(R.id.setting_content_text_view)).getText().toString());

        assertFalse(GlobalFeature.getSettingWatermarkDisabled());
        rows.getChildAt(0).performClick();
        assertTrue(GlobalFeature.getSettingWatermarkDisabled());
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.setting_content_switch)).isChecked());

        rows.getChildAt(2).performClick();
        assertEquals("http://www.vendor.example/policy/privacy.html",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.setting_title_back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
