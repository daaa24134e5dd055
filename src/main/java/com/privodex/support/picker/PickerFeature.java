/*
 * Gives the picker module one shared configuration object, created lazily on the first call to
 * feature(). Creating it registers the picker's order-tray classes with OrderFeature under
 * "PICKER". After that it holds the layout resource ids that picker and preview screens inflate:
 * library defaults unless a setter replaces them. A static flag and a minutes:seconds formatter
 * sit beside it but do not depend on the instance.
 */
package com.privodex.support.picker;

import com.privodex.R;
import com.privodex.ui.order.OrderFeature;

import java.util.concurrent.TimeUnit;

public class PickerFeature {

    /**
     * Kept static rather than on the instance, so it can be set without calling feature() and
     * therefore without triggering the "PICKER" registration.
     */
    private static boolean staticIgnoringUnsupported = false;

    public static void registerIgnoringUnsupported(boolean ignoringUnsupported) {
        staticIgnoringUnsupported = ignoringUnsupported;
    }

    public static boolean isIgnoringUnsupported() {
        return staticIgnoringUnsupported;
    }

    /**
     * Seconds are total seconds minus whole minutes, and minutes are not wrapped at an hour:
     * 125000 ms gives 2 and 125 - 120 = 5, so "02:05", while 3723000 ms gives "62:03".
     */
    public static String stringFrom(long ms) {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(ms),
                TimeUnit.MILLISECONDS.toSeconds(ms) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));
    }

    /**
     * The JVM initialises Holder only on first access from feature(), and class initialisation
     * runs once under a lock, so the instance is created lazily and exactly once without explicit
     * synchronisation.
     */
    private static class Holder {
        public static final PickerFeature SINGLETON_INSTANCE = new PickerFeature();
    }

    /**
     * Runs once with the singleton, so the "PICKER" registration exists only after the first
     * feature() call.
     */
    private PickerFeature() {
        // The tray of PickerRootLayout is built from the classes registered under "PICKER".
        OrderFeature.feature().register("PICKER",
                "com.privodex.support.picker.ui.order.PickerOrderLayout",
                "com.privodex.support.picker.ui.order.ui.PickerOrderContentLayout",
                "com.privodex.support.picker.ui.order.ui.PickerOrderScrollView",
                null,
                "com.privodex.support.picker.ui.order.ui.PickerOrderItemLayout");
    }

    public static PickerFeature feature() {
        return PickerFeature.Holder.SINGLETON_INSTANCE;
    }

    /**
     * Defaults point at the library's own layouts. A replacement only takes effect for screens
     * whose creation reads the getter after the setter runs; PickerPreviewActivity reads its id in
     * onCreate.
     */
    private int mActivityId = R.layout.av_picker_activity;
    private int mGridFragmentId = R.layout.av_picker_grid_fragment;
    private int mGridItemId = R.layout.av_picker_grid_item;
    private int mAlbumFragmentId = R.layout.av_picker_album_fragment;
    private int mAlbumItemId = R.layout.av_picker_album_item;

    private int mPreviewActivityId = R.layout.av_preview_activity;
    private int mPreviewItemId = R.layout.av_preview_item;
    private int mPreviewTitleLayoutId = R.layout.av_preview_title;

    private int mTitleLayoutId = R.layout.av_picker_title;

    public int getActivityId() {
        return mActivityId;
    }

    public int getGridFragmentId() {
        return mGridFragmentId;
    }

    public int getGridItemId() {
        return mGridItemId;
    }

    public int getAlbumFragmentId() {
        return mAlbumFragmentId;
    }

    public int getAlbumItemId() {
        return mAlbumItemId;
    }

    public int getPreviewActivityId() {
        return mPreviewActivityId;
    }

    public int getPreviewItemId() {
        return mPreviewItemId;
    }

    public int getTitleLayoutId() {
        return mTitleLayoutId;
    }

    public int getPreviewTitleLayoutId() {
        return mPreviewTitleLayoutId;
    }

    /**
     * Setters store the id without checking it, so an id that is not a layout fails only when a
     * screen inflates it.
     */
    public void setActivityId(int activityId) {
        this.mActivityId = activityId;
    }

    public void setGridFragmentId(int gridFragmentId) {
        this.mGridFragmentId = gridFragmentId;
    }

    public void setGridItemId(int gridItemId) {
        this.mGridItemId = gridItemId;
    }

    public void setAlbumFragmentId(int albumFragmentId) {
        this.mAlbumFragmentId = albumFragmentId;
    }

    public void setAlbumItemId(int albumItemId) {
        this.mAlbumItemId = albumItemId;
    }

    public void setPreviewActivityId(int previewActivityId) {
        this.mPreviewActivityId = previewActivityId;
    }

    public void setPreviewItemId(int previewItemId) {
        this.mPreviewItemId = previewItemId;
    }

    public void setTitleLayoutId(int titleLayoutId) {
        this.mTitleLayoutId = titleLayoutId;
    }

    public void setPreviewTitleLayoutId(int previewTitleLayoutId) {
        this.mPreviewTitleLayoutId = previewTitleLayoutId;
    }
}
