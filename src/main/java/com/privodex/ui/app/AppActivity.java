/*
 * Hosts the screen inside one full-size AppActivityLayout. onCreate hides the support action bar,
 * builds the layout, gives it the measured soft-button bar height, makes it the shared attaching
 * layout and then sets it as content. onDestroy releases that shared slot only if it still points
 * at this activity's layout, so a newer activity that already took the slot keeps it. It then
 * destroys and drops the layout.
 */
package com.privodex.ui.app;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

@SuppressWarnings({"deprecation", "unused", "unchecked"})
public class AppActivity extends AppLtrActivity {
    protected AppActivityLayout mAppActivityLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mAppActivityLayout = new AppActivityLayout(this);
        mAppActivityLayout.setLayoutParams(layoutParams);
        // The soft-key height becomes the threshold at or below which the layout treats a bottom
        // inset as the navigation bar rather than a keyboard.
        mAppActivityLayout.setSoftKeyHeight(getSoftButtonsBarHeight());

        AppActivityLayout.changeAttachingLayout(mAppActivityLayout);

        setContentView(mAppActivityLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAppActivityLayout != null) {

            if (AppActivityLayout.getAttachingLayout() == mAppActivityLayout) {
                AppActivityLayout.changeAttachingLayout(null);
            }

            mAppActivityLayout.destroy();
            mAppActivityLayout = null;
        }
    }

    // Subtracts the usable display height from the real one: for example, 2400 real minus 2280
    // usable gives 120. The result is 0 when the two are equal and on releases before API 17.
    private int getSoftButtonsBarHeight() {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                return realHeight - usableHeight;
            } else {
                return 0;
            }
        }

        return 0;
    }
}
