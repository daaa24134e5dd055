package com.privodex.ui;

import com.privodex.ui.app.AppLtrActivity;

/**
 * Fragment-hosting activity of the ui package: the app's left-to-right AppCompat activity
 * (an androidx FragmentActivity), so support fragments, lifecycle and loaders are at hand.
 */
public class FragmentActivity extends AppLtrActivity {
}
