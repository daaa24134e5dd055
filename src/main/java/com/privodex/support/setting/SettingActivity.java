/*
 * Builds the settings screen. onCreate registers the activity with GlobalControl, inflates the
 * layout, and makes the title bar's back event finish the activity. It then adds one
 * SettingContentLayout row for each SettingPresetData item. onDestroy undoes the registration.
 */
package com.privodex.support.setting;

import android.os.Bundle;
import android.view.ViewGroup;

import com.privodex.GlobalControl;
import com.privodex.R;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.support.setting.ui.SettingContentLayout;
import com.privodex.support.setting.ui.SettingTitleLayout;
import com.privodex.ui.FragmentActivity;

public class SettingActivity extends FragmentActivity{

    /**************************
     * Life Cycle
     **************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalControl.setCurrentActivity(this);

        setContentView(R.layout.setting_activity);

        ((SettingTitleLayout) findViewById(R.id.setting_title_layout)).setEventListener(this::finish);

        // One row per item of data/setting_contents.xml, in the order loaded.
        ViewGroup contentList = findViewById(R.id.setting_content_list);
        SettingPresetData data = SettingPresetData.data();
        for (int i = 0; i < data.getTotalItemCount(); i++) {
            // attachToRoot is false because inflate would otherwise return contentList rather than
            // the row, and the cast would fail. The row is attached explicitly by addView below.
            SettingContentLayout contentLayout = (SettingContentLayout) getLayoutInflater().inflate(R.layout.setting_content_item, contentList, false);
            // This works right after inflate because onFinishInflate has already run during
            // inflation and found the row's title view that setContentData writes to.
            contentLayout.setContentData((SettingPresetItem) data.getItem(i));
            contentList.addView(contentLayout);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with setCurrentActivity in onCreate and passes this same instance.
        GlobalControl.resetCurrentActivity(this);
    }

}
