package com.privodex.aimg.engine;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide for the app's image loads (picker thumbnails, previews, the saved-file view).
 * It hands out Glide's own request manager, so load(...).centerCrop().error(...).into(...) chain
 * as in Glide.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
