/*
 * Shows the assets of the picker's selected type one per page, starting from the index passed in
 * the launching intent. It inflates the preview layout configured in PickerFeature and locates its
 * PickerPreviewRootLayout. It then pages through the cursor that PickerService returns for the
 * selected type, and keeps mCurrentAssetPosition and mCurrentAsset in step with the selected page.
 * For video assets the title bar shows play time, and preview fragments update it and fade it
 * through the listener callbacks. The add button finishes with RESULT_OK and the position, while
 * back finishes with RESULT_CANCELED.
 */
package com.privodex.support.picker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.support.picker.adapter.PickerPreviewItemAdapter;
import com.privodex.support.picker.fragment.PickerPreviewFragment;
import com.privodex.support.picker.ui.PickerPreviewRootLayout;
import com.privodex.support.picker.ui.PickerTitleLayout;
import com.privodex.ui.FragmentActivity;
import com.privodex.util.UIUtil;

public class PickerPreviewActivity extends FragmentActivity implements
        PickerTitleLayout.OnPickerTitleLayoutClickListener,
        PickerTitleLayout.OnPickerAddButtonClickListener,
        ViewPager.OnPageChangeListener,
        PickerPreviewFragment.OnPickerPreviewPlayerTimeUpdateListener {
    private static final String TAG = "PickerPreviewActivity";

    /**
     * Holds the first visible page index reported by the latest onPageScrolled call.
     */
    public ViewPager mViewPager;
    protected PickerPreviewItemAdapter mViewPagerAdapter;
    PickerPreviewRootLayout mRootLayout;
    protected int mPreviousPos = 0;
    /**
     * Row index into the selected-type cursor; this value is returned to the caller by the add
     * button.
     */
    private int mCurrentAssetPosition;
    /**
     * Built from the cursor row at mCurrentAssetPosition; stays null if that row could not be
     * reached.
     */
    private Asset mCurrentAsset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int feedActivityResId = PickerFeature.feature().getPreviewActivityId();
        View feedActivityRootView = getLayoutInflater().inflate(feedActivityResId, null);
        setContentView(feedActivityRootView);

        // Scans the inflated tree for the root layout. The layout must contain a
        // PickerPreviewRootLayout, because the following calls use mRootLayout without a null
        // check.
        UIUtil.enumerateChild(feedActivityRootView, (view, index) -> {
            if (view instanceof PickerPreviewRootLayout)  {
                mRootLayout = (PickerPreviewRootLayout) view;
            }
        });

        mRootLayout.getTitleLayout().setOnPickerTitleLayoutClickListener(this);
        mRootLayout.getTitleLayout().setOnPickerAddButtonClickListener(this);

        mViewPager = mRootLayout.getViewPager();

        // NOTE : view margin
        int marginPixel = (int) GlobalResource.getDimension("gallery_preview_viewpager_item_side_margin");
        // The dimension is converted to whole pixels by truncation, then used as the gap between
        // adjacent pages.
        mViewPager.setPageMargin(marginPixel);

        // NOTE : set listener
        mViewPager.addOnPageChangeListener(this);

        Intent intent = getIntent();
        // The intent must carry extras. A missing key yields 0, which opens the first item.
        mCurrentAssetPosition = intent.getExtras().getInt("selected_asset_position");

        PickerService pickerService = PickerService.service();
        // The same cursor is handed to the adapter, so moveToPosition here changes the position of
        // the cursor the adapter reads.
        Cursor feedCursor = pickerService.getCursor(pickerService.getSelectedType());

        // NOTE : init currentAsset
        if (feedCursor.moveToPosition(mCurrentAssetPosition)) {
            mCurrentAsset = Asset.valueOf(feedCursor, Asset.Type.UNKNOWN);
        }

        // NOTE : viewpager adapter
        mViewPagerAdapter = new PickerPreviewItemAdapter(
                getSupportFragmentManager(), feedCursor, null, this);
        // NOTE : check is playable. (title layout => video show)
        if (mCurrentAsset != null) {
            if (mCurrentAsset.type == Asset.Type.VIDEO) {
                mRootLayout.getTitleLayout().showHideCurrentVideoPreviewPlayTime(true);
            } else {
                mRootLayout.getTitleLayout().showHideCurrentVideoPreviewPlayTime(false);
            }
        }

        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);

        // The adapter must be attached before setCurrentItem, otherwise there are no pages to jump
        // to; false makes the jump without a scroll animation.
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(mCurrentAssetPosition, false);
    }

    /**
     * Fetches the cursor from the service again on every call. If the row cannot be reached, the
     * position still updates but mCurrentAsset keeps the previous asset.
     */
    public void setCurrentAssetPosition(int position) {
        mCurrentAssetPosition = position;

        PickerService pickerService = PickerService.service();
        Cursor feedCursor = pickerService.getCursor(pickerService.getSelectedType());
        // NOTE : init currentAsset
        if (feedCursor.moveToPosition(mCurrentAssetPosition)) {
            mCurrentAsset = Asset.valueOf(feedCursor, Asset.Type.UNKNOWN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter is released here and its reference cleared.
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.destroy();
            mViewPagerAdapter = null;
        }

        if (mCurrentAsset != null) {
            mCurrentAsset = null;
        }

        mViewPager = null;
    }



    // region ::::::::::::::::::::: ACTIVITY COMPLIANCE (interface) ::::::::::::::::::::::

    @Override
    public void onPickerTitleLayoutBackButtonClicked() {
        onBackPressed();
    }

    @Override
    public void onPickerTitleLayoutTitleClicked() {

    }

    @Override
    public void onPickerAddButtonClicked() {
        // "position" is the index within the selected-type cursor, not an asset id.
        Intent intent = new Intent();
        intent.putExtra("position", mCurrentAssetPosition);

        setResult(Activity.RESULT_OK, intent);

        finish();

        // Applied after finish so the preview fades out instead of using the default transition.
        overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "fragment_fade_out"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Cancelled results carry no data. The title bar's back button also comes through here, so
        // both exits share this path.
        setResult(Activity.RESULT_CANCELED);
        finish();

        overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "fragment_fade_out"));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        mPreviousPos = i;
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the position and asset before the title bar reads mCurrentAsset, which is
        // dereferenced without a null check, so the newly selected row must be readable.
        setCurrentAssetPosition(position);

        if (mCurrentAsset.type == Asset.Type.VIDEO) {
            mRootLayout.getTitleLayout().showHideCurrentVideoPreviewPlayTime(true);
            // Resets the counter to "00:00" against the new video's rounded total length.
            mRootLayout.getTitleLayout().setCurrentVideoPreviewPlaytime("00:00", getRoundedDurationString(mCurrentAsset.duration));
        } else {
            mRootLayout.getTitleLayout().showHideCurrentVideoPreviewPlayTime(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private String getRoundedDurationString(Time duration) {
        // Rounds the duration before formatting, then passes Time an hours pattern and a
        // minutes-only pattern.
        return duration.round().toTimeString("%d:%02d:%02d", "%02d:%02d");
    }

    @Override
    public void onPlayTimeUpdate(String playTime) {
        if (mCurrentAsset != null) {
            // Displays the fragment's play-time string as given, next to the current asset's
            // rounded duration.
            mRootLayout.getTitleLayout().setCurrentVideoPreviewPlaytime(playTime, getRoundedDurationString(mCurrentAsset.duration));
        } else {
            Log.ast("currentAsset is null");
        }
    }

    @Override
    public void onPlayTimeViewAlpha(float alpha, float animationTime) {
        if (mCurrentAsset != null) {
            refreshPlayTimeViewAlpha(alpha, animationTime);
        } else {
            Log.ast("currentAsset is null");
        }
    }

    protected void refreshPlayTimeViewAlpha(float alpha, float animationTime) {
        ObjectAnimator animator = GlobalAnimator.getObjectAnimator(mRootLayout.getTitleLayout().getTimeLayout(), new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        // animationTime is in seconds and is truncated to milliseconds: 0.3 gives 300 ms, and
        // anything below 0.001 gives 0.
        animatorSet.setDuration((long) (animationTime * 1000.0));

        animatorSet.start();
    }

    public int getCurrentPosition() {
        return mCurrentAssetPosition;
    }
}
