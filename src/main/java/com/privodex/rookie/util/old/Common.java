package com.privodex.rookie.util.old;

import android.content.Context;

import com.privodex.GlobalFeature;

/**
 * Device facts the legacy editor reads as plain fields. register(Context) fills them once the
 * editor screen starts.
 */
public class Common {

    public static boolean isTablet = false;

    public static void register(Context context) {
        isTablet = GlobalFeature.getScreenType().isTablet();
    }
}
