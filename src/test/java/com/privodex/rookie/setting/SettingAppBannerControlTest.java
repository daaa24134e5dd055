/*
 * Builds a settings banner row as wide as the display and with zero height, then gives it two
 * option maps in turn. After the second map, it counts the views showing the new title, subtitle
 * and "get" text. This checks that setOptions replaces the first map's texts instead of adding to
 * them. NATIVE graphics mode makes text measurement go through the real graphics stack, which the
 * title-fit check depends on.
 */
package com.privodex.rookie.setting;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;

import com.privodex.GlobalResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A sibling app's row shows the texts of the options it was last given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingAppBannerControlTest {

    /** The options SettingLayout gives a row. */
    private static HashMap<String, String> options(String app) {
        // The keys are the ones the row reads. The title texts are looked up by names built from
        // app, so each app name needs matching "setting_app_…" strings.
        HashMap<String, String> options = new HashMap<>();
        options.put("productId", app);
        options.put("packageName", "com.example." + app);
        options.put("iconImageName", "setting_app_" + app);
        options.put("title", GlobalResource.getString("setting_app_" + app + "_title"));
        options.put("shortTitle", GlobalResource.getString("setting_app_" + app + "_short_title"));
        options.put("subTitle", GlobalResource.getString("setting_app_" + app + "_sub_title"));
        return options;
    }

    /**
     * A count above 1 means the same text is shown twice, for example once as a title and again as
     * a button.
     */
    private static int shown(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    @Test
    public void aRowGivenNewOptionsShowsTheirTitleAndOneButtonText() {
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The row gets the display's full width and a zero height, so only the width limits how
        // the texts fit.
        SettingAppBannerControl banner = new SettingAppBannerControl(RuntimeEnvironment.getApplication(), new Rect(0, 0, width, 0));
        banner.setOptions(options("moldiv"));
        // the full title fits the row
        assertEquals(1, shown(banner, GlobalResource.getString("setting_app_moldiv_title")));

        // The second map goes into the same row, so any text left over from the first map would
        // show up as an extra match.
        banner.setOptions(options("picsplay"));
        assertEquals(1, shown(banner, GlobalResource.getString("setting_app_picsplay_title")));
        assertEquals(1, shown(banner, GlobalResource.getString("setting_app_picsplay_sub_title")));
        // Exactly one view may carry the "get" text: the row's single button label.
        assertEquals(1, shown(banner, GlobalResource.getString("get")));
    }
}
