package com.privodex.support.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privodex.GlobalControl;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.support.setting.ui.SettingContentLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen as far as its code goes: it is the current activity while it lives, and its
 * rows bind the items the app read from data/setting_contents.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void screenIsCurrentWhileAliveAndRowsBindTheSettingItems() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertSame(activity, GlobalControl.getCurrentActivity());

        SettingPresetData data = SettingPresetData.data();
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < data.getTotalItemCount(); i++) {
            SettingContentLayout row = new SettingContentLayout(activity);
            row.setContentData((SettingPresetItem) data.getItem(i));
            names.add(row.getName());
            types.add(row.getType());
        }
        assertEquals(4, names.size());
        assertEquals("watermark", names.get(0));
        assertEquals("switch", types.get(0));
        assertEquals("privacy", names.get(3));
        assertEquals("link", types.get(3));

        controller.pause().stop().destroy();
        assertNull(GlobalControl.getCurrentActivity());
    }
}
