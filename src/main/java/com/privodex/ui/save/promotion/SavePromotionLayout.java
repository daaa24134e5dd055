/*
 * Hosts a swipeable set of promotion banners for other apps, with a row of page-indicator dots and
 * a title. After inflation it binds the pager and builds an adapter whose pages are the promotion
 * names that are neither the running app nor already installed. When more than one banner is
 * available it also adds one dot per banner. Scrolling refreshes the dots' alpha, and a single tap
 * on the pager logs the current name and opens the link that getIntent builds for it. onLayout
 * positions the dots by hand along the bottom edge.
 */
package com.privodex.ui.save.promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.R;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;
import com.privodex.zlegacy.GlobalInteraction;

import java.util.ArrayList;
import java.util.List;

public class SavePromotionLayout extends RefConstraintLayout {

    protected ViewPager mPromotionViewPager;
    protected PromotionViewPagerAdapter mViewPagerAdapter;
    /**
     * Holds one indicator per banner, in page order, and index i is lit when the pager's current
     * item is i. The list stays empty when one or no banner is available.
     */
    protected ArrayList<ImageView> mPromotionPagingViews;

    protected GestureDetector mViewPagerGestureDetector;

    protected RefTextView mCompanyTitleTextView;


    /** Initialize Method */
    public SavePromotionLayout(Context context) {
        this(context, null, 0);
    }

    public SavePromotionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavePromotionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The null checks bind each target only once, so a later matching child is ignored. The
        // setup order works because the touch listener set in initPromotionViewPager reads
        // mViewPagerGestureDetector only when a touch arrives, and initViewPagerGesture has
        // created it by then.
        UIUtil.enumerateChild(this, (view, id) -> {

            if (view instanceof ViewPager && id == R.id.ui_save_promotion_banner_viewpager && mPromotionViewPager == null) {

                mPromotionViewPager = (ViewPager) view;

                initPromotionViewPager();
                initAddOnPageChangeListener();

                initViewPagerGesture();

                initPromotionPagingViews();
            }

            if (view instanceof RefTextView && id == R.id.ui_save_promotion_company_title_text_view && mCompanyTitleTextView == null) {

                mCompanyTitleTextView = (RefTextView) view;

                // Upper-cases whatever text the layout gave the title.
                String upperTextString = mCompanyTitleTextView.getText().toString().toUpperCase();
                mCompanyTitleTextView.setText(upperTextString);

                mCompanyTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
            }

        });
    }

    protected void initPromotionViewPager() {

        // The adapter computes its page list once, here, so later installs or removals do not
        // change the pages.
        mViewPagerAdapter = new PromotionViewPagerAdapter(getContext());
        mPromotionViewPager.setAdapter(mViewPagerAdapter);

        // Returning false lets the ViewPager still handle the touch for swiping. The detector only
        // observes the event stream to spot taps.
        mPromotionViewPager.setOnTouchListener((view, motionEvent) -> {
            mViewPagerGestureDetector.onTouchEvent(motionEvent);
            return false;
        });
    }

    protected void initAddOnPageChangeListener() {

        mPromotionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Runs on every scroll frame, so the lit dot follows getCurrentItem as it changes
                // during a swipe.
                refreshPageView();
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    protected void initViewPagerGesture() {

        mViewPagerGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {

                // The tapped page is taken to be the current item, since the detector sees events
                // for the whole pager.
                int currentPosition = mPromotionViewPager.getCurrentItem();

                promotionPlatformLog(mViewPagerAdapter.getItem(currentPosition));

                // This begin call is paired with the end call scheduled below, which runs after
                // the 0.5 delay passed to runAsync whether or not the launch succeeded.
                GlobalInteraction.beginIgnoringAllEvents();

                try {
                    // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start an activity from it.
                    GlobalContext.context().startActivity(
                            getIntent(mViewPagerAdapter.getItem(currentPosition)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    // No app can open the link; the tap is ignored.
                }

                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                }, 0.5f);

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    protected void initPromotionPagingViews() {

        mPromotionPagingViews = new ArrayList<>();

        // Indicators are created only for two or more banners. With one or none, the list stays
        // empty and onLayout places nothing.
        if (getAvailableBannerCount() > 1) {

            for (int i = 0; i < getAvailableBannerCount(); i++) {

                ImageView promotionPagingView = new ImageView(getContext());
                mPromotionPagingViews.add(promotionPagingView);

                promotionPagingView.setImageDrawable(GlobalResource.getDrawable("ui_temp_save_pagination"));
                // The first dot starts lit because the pager opens on item 0.
                if (i == 0) {
                    promotionPagingView.setAlpha(1.0f);
                } else {
                    promotionPagingView.setAlpha(0.4f);
                }

                // The dots are added with no constraints and positioned manually in onLayout.
                addView(promotionPagingView);
            }
        }
    }

    protected void refreshPageView() {

        // This relies on the list that onFinishInflate creates when it binds the pager.
        for (int i = 0; i < mPromotionPagingViews.size(); i++) {

            ImageView promotionPagingView = mPromotionPagingViews.get(i);

            if (i == mPromotionViewPager.getCurrentItem()) {
                promotionPagingView.setAlpha(1.0f);
            } else {
                promotionPagingView.setAlpha(0.4f);
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int pageViewLength = getPageViewLength();

        // Centers n dots of side L separated by gaps of L, a span of L*(2n-1). With width 300, L 6
        // and three dots, the span is 30 and startX is 135, so the dots start at 135, 147 and 159.
        int startX = (right - left - pageViewLength * (mPromotionPagingViews.size() * 2 - 1)) / 2;
        // The top of the dots sits getPagePaddingOffsetY() above the bottom edge, in this view's
        // own coordinates.
        int startY = bottom - top - getPagePaddingOffsetY();

        for (int i = 0; i < mPromotionPagingViews.size(); i++) {
            ImageView promotionPagingView = mPromotionPagingViews.get(i);
            promotionPagingView.layout(startX, startY, startX + pageViewLength, startY + pageViewLength);
            startX += pageViewLength * 2;
        }
    }




    public static boolean getAvailablePromotionView() {
        return getAvailableBannerCount() > 0;
    }

    /**
     * In external mode the count starts at 3 and drops by one per installed target, giving 0 to 3.
     * Outside external mode it is 0.
     */
    public static int getAvailableBannerCount() {

        int count = 0;

        if (GlobalFeature.isAppExternalMode()) {

            count = 3;

            if (GlobalFeature.getInstalledPackage(GlobalFeature.getPicsPlayPackageName())) {
                count--;
            }

            if (GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName())) {
                count--;
            }

            if (GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName())) {
                count--;
            }
        }

        return count;
    }

    public List<String> getAvailablePromotionNames(Context context) {

        List<String> promotionNames = new ArrayList<>();

        if (GlobalFeature.isAppExternalMode()) {

            // Each call increments the stored promotionNameCount value, and commit writes it
            // synchronously before the names are built.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int promotionNameCount = sharedPreferences.getInt("promotionNameCount", 0);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("promotionNameCount", promotionNameCount + 1);
            editor.commit();

            // A name is added only when it is neither the running app nor installed. The fixed
            // order moldiv, rookie, picsplay becomes the page order.
            if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getMoldivPackageName())) {
                if (!GlobalFeature.getInstalledPackage(GlobalFeature.getMoldivPackageName())) {
                    promotionNames.add("moldiv");
                }
            }

            if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getRookieCamPackageName())) {
                if (!GlobalFeature.getInstalledPackage(GlobalFeature.getRookieCamPackageName())) {
                    promotionNames.add("rookie");
                }
            }

            if (!GlobalFeature.getAppPackageName().equals(GlobalFeature.getPicsPlayPackageName())) {
                if (!GlobalFeature.getInstalledPackage(GlobalFeature.getPicsPlayPackageName())) {
                    promotionNames.add("picsplay");
                }
            }
        }

        return promotionNames;
    }

    public static Intent getIntent(String name) {

        Intent intent = null;

        GlobalFeature.ServiceMode serviceMode;

        // One service mode is remapped to another before the path lookup, and every other mode
        // passes through unchanged.
        if (GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.SAMSUNG) {
            serviceMode = GlobalFeature.ServiceMode.GOOGLE;
        } else {
            serviceMode = GlobalFeature.getAppServiceMode();
        }

        // Any name other than these three leaves the intent null.
        if (name.equals("picsplay")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(GlobalFeature.getPicsPlayPath(serviceMode)));
        } else if (name.equals("moldiv")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(GlobalFeature.getMoldivPath(serviceMode)));
        } else if (name.equals("rookie")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(GlobalFeature.getRookieCamPath(serviceMode)));
        }

        return intent;
    }

    /**
     * Sets the side length of each square dot, which also serves as the gap between dots.
     */
    protected int getPageViewLength() {
        return GlobalResource.getPxInt(3.0f);
    }

    protected int getPagePaddingOffsetY() {
        return GlobalResource.getPxInt(13.0f);
    }


    private void promotionPlatformLog(String promotionName) {
        // Maps the name to its logged label, and an unknown name logs an empty label.
        GlobalLog.logEvent("PromotionPlatform",
                GlobalLog.getParams("Route", "Save", "Save",
                        promotionName.equals("picsplay") ? "PICSPLAY" : promotionName.equals("moldiv") ? "MOLDIV" : promotionName.equals("rookie") ? "RookieCam" : ""));
    }


    /**
     * Pages are keyed by their name string. instantiateItem tags the inflated banner with the name
     * and returns that same object, and isViewFromObject and destroyItem match by reference.
     */
    public class PromotionViewPagerAdapter extends PagerAdapter {

        protected SavePromotionBannerItem mCurrentSavePromotionBannerItem;

        protected List<String> promotionNames;


        public PromotionViewPagerAdapter(Context context) {

            promotionNames = getAvailablePromotionNames(context);
        }

        @Override
        public int getCount() {
            return promotionNames.size();
        }

        public String getItem(int position) {
            return promotionNames.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            
            String name = promotionNames.get(position);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with a null parent, so layout params are set explicitly below before the
            // banner is added to the container.
            SavePromotionBannerItem savePromotionBannerLayout = (SavePromotionBannerItem) inflater
                                                                .inflate(getResource(name), null);

            savePromotionBannerLayout.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());

            savePromotionBannerLayout.setTag(name);

            // The banner is inserted at index 0, but destroyItem searches all children, so
            // insertion order does not affect removal.
            container.addView(savePromotionBannerLayout, 0);

            return name;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            for (int i = 0; i < container.getChildCount(); i++) {
                View savePromotionBannerLayout = container.getChildAt(i);

                // Reference comparison works because the tag and the key are the same String
                // instance from promotionNames. Each name appears once in that list, so at most
                // one child matches.
                if (savePromotionBannerLayout.getTag() == object) {
                    container.removeView(savePromotionBannerLayout);
                    break;
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.getTag() == object;
        }

        /**
         * Any name other than moldiv or rookie falls back to the picsplay layout.
         */
        private int getResource(String resourceName) {

            if (resourceName.equalsIgnoreCase("moldiv")) {
                return R.layout.ui_save_promotion_moldiv_banner_item;
            } else if (resourceName.equalsIgnoreCase("rookie")) {
                return R.layout.ui_save_promotion_rookie_banner_item;
            } else {
                return R.layout.ui_save_promotion_picsplay_banner_item;
            }
        }

        private String getDescription(String resourceName) {

            if (resourceName.equalsIgnoreCase("moldiv")) {
                return GlobalResource.getString("settings_moldiv");
            } else if (resourceName.equalsIgnoreCase("rookie")) {
                return GlobalResource.getString("settings_rookie_cam");
            } else {
                return GlobalResource.getString("settings_picsplay");
            }
        }
    }
}
