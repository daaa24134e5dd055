package com.privodex.rookie.util.old;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device facts the legacy editor reads as plain fields. register(Context) fills them once the
 * editor screen starts.
 */
public class Common {

    public static boolean isTablet = false;

    public static void register(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Same rule as the layouts: sw600dp and wider is a tablet.
        isTablet = configuration.smallestScreenWidthDp >= 600;
    }
}
