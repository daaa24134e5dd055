package com.privodex.rookie.zlegacy.ui.photoview;

import android.view.View;

/**
 * Runs an animation step on the view's next frame.
 */
public class Compat {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
