package com.privodex.support.setting;

import android.os.Bundle;

import com.privodex.GlobalControl;
import com.privodex.ui.FragmentActivity;

public class SettingActivity extends FragmentActivity{

    /**************************
     * Life Cycle
     **************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalControl.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passes the same instance registered in onCreate.
        GlobalControl.resetCurrentActivity(this);
    }

}
