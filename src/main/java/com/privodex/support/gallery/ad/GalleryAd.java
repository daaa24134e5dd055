/*
 * Holds one process-wide ad adapter in a static field; callers install it through setAdapter, and
 * useAd reports false until one is set. The Adapter interface supplies, loads, resets and releases
 * separate ad views for album and photo lists, with success and failure runnables on load.
 */
package com.privodex.support.gallery.ad;

import android.content.Context;
import android.view.View;

public class GalleryAd {

    private static Adapter adapter;

    public static void setAdapter(Adapter value) {
        adapter = value;
    }

    public static Adapter getAdapter() {
        return adapter;
    }

    public static boolean useAd() {
        if (adapter != null) {
            return adapter.useAd();
        }

        return false;
    }

    public interface Adapter {
        boolean useAd();
        int getAlbumListAdViewHeight();
        int getPhotoListAdViewHeight();
        View getAlbumListAdView(Context context);
        View getPhotoListAdView(Context context);
        void loadPhotoListAdView(View adView, Runnable success, Runnable fail, boolean isTablet);
        void loadAlbumListAdView(View adView, Runnable success, Runnable fail, boolean isTablet);
        void resetPhotoListAdView(View adView);
        void resetAlbumListAdView(View adView);
        void releasePhotoListAdView(View adView);
        void releaseAlbumListAdView(View adView);
    }
}
