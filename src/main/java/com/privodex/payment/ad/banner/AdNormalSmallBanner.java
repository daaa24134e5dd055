/*
 * Shows a fixed-size banner that starts with a rotating promotion image and, when an AdMob id is
 * loaded, stacks a black background view and an AdMob AdView on top of it, all centered at banner
 * size. The promotion image comes from a class-wide list of mode and asset pairs, and a class-wide
 * index advances each time a banner is built, so successive banners cycle through that list. A
 * failed AdMob load moves to the next id in the list and loads again until no ids are left.
 * Resume, pause and destroy follow the hosting activity through lifecycle callbacks that are
 * registered only while the view is attached to a window.
 */
package com.privodex.payment.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;
import com.privodex.ui.app.AppApplication;
import com.privodex.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

public class AdNormalSmallBanner extends AdAbstractBanner
{
    private static final String TAG = "InAppAdLayout";
    /**
     * Shared by every banner instance; points at the next promotion pair and is wrapped back to 0
     * by countPromotionIndex.
     */
    private static int bannerCacheIndex = 0;
    /**
     * Filled by registerPromotionResourcePair; each pair maps a package mode to the asset path of
     * its promotion image, and it must hold at least one pair before any banner is built, because
     * the index is taken modulo its size.
     */
    private static ArrayList<Pair<GlobalFeature.PackageMode, String>> promotionResourcePairs = new ArrayList<Pair<GlobalFeature.PackageMode, String>>();

    private AdView adBannerView;
    private View adBannerBackgroundView;
    public ImageView promotionImageView;

    /**
     * Mode of the promotion image shown now, set in getPromotionImageBitmap and read by the click
     * listener to choose which app to open; it stays null until set.
     */
    private GlobalFeature.PackageMode currentPromotionMode = null;

    /**
     * Position in adIdTypes of the id being loaded; it starts at 0 and only moves forward, in
     * reloadAd.
     */
    private int currentAdIdTypeIndex;
    private List<AdId> adIdTypes;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Appends without checking for duplicates, so a pair registered twice appears twice as often
     * in the rotation.
     */
    public static void registerPromotionResourcePair(Pair<GlobalFeature.PackageMode, String>[] promotionResourcePairs) {
        for (Pair<GlobalFeature.PackageMode, String> promotionResourcePair : promotionResourcePairs) {
            AdNormalSmallBanner.promotionResourcePairs.add(promotionResourcePair);
        }
    }

    public static AdSize getBannerAdSize() {
        return AdSize.BANNER;
    }

    /**
     * Width and height of AdSize.BANNER, each passed through GlobalResource.getPxInt; every child
     * view is measured to exactly this size.
     */
    public static AGSize getBannerSize() {
        return new AGSize(GlobalResource.getPxInt(getBannerAdSize().getWidth()), GlobalResource.getPxInt(getBannerAdSize().getHeight()));
    }

    /**
     * idTypes must be non-empty for getCurrentIdType to work, and building the banner already
     * advances the shared promotion index through initPromotionImage.
     */
    public AdNormalSmallBanner(Context context, List<AdId> idTypes) {
        super(context);

        this.adIdTypes = idTypes;
        currentAdIdTypeIndex = 0;

        this.setBackgroundColor(Color.BLACK);

        initPromotionImage();

        // The cast requires the view's context to be an Activity; the callbacks compare against it
        // so that only this banner's own activity drives resume, pause and destroy.
        final Activity finalActivity = (Activity) getContext();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override
            public void onActivityStarted(Activity activity) { }
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == finalActivity) {
                    resume();
                }
            }
            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == finalActivity) {
                    pause();
                }
            }
            @Override
            public void onActivityStopped(Activity activity) { }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == finalActivity) {
                    destroy();
                }
            }
        };
    }

    public AdId getCurrentIdType() {
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    /**
     * Example: with three pairs and bannerCacheIndex 4, the slot is 4 % 3 = 1, pair 1's mode
     * becomes current, and when isCountIndex is true the shared index goes to 5 and then wraps to
     * 0; the bitmap returned is still pair 1's, because the slot is read before counting.
     */
    public Bitmap getPromotionImageBitmap(boolean isCountIndex) {
        Bitmap bitmap = null;

        int aBannerCacheIndex = AdNormalSmallBanner.bannerCacheIndex % AdNormalSmallBanner.promotionResourcePairs.size();

        if (aBannerCacheIndex < AdNormalSmallBanner.promotionResourcePairs.size()) {
            if (AdNormalSmallBanner.promotionResourcePairs != null) {
                currentPromotionMode = promotionResourcePairs.get(aBannerCacheIndex).first;
            }

            if (isCountIndex) {
                countPromotionIndex();
            }

            bitmap = AssetUtil.getBitmap(AdNormalSmallBanner.promotionResourcePairs.get(aBannerCacheIndex).second);
        }

        return bitmap;
    }

    /**
     * Sized to the banner and added first, so any ad views added later are drawn over it.
     */
    private void initPromotionImage() {
        AGSize size = getBannerSize();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size.width, size.height);

        promotionImageView = new ImageView(getContext());
        promotionImageView.setLayoutParams(layoutParams);
        promotionImageView.setImageBitmap(getPromotionImageBitmap(true));
        promotionImageView.setOnClickListener(promotionImageViewClicked);

        this.addView(promotionImageView);
    }

    @Override
    public void release() {
        super.release();

        try {
            if (promotionImageView != null) {
                // The reference is cleared only when the image has a ViewGroup parent; a detached
                // image keeps its field.
                if (promotionImageView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) promotionImageView.getParent()).removeView(promotionImageView);
                    promotionImageView = null;
                }
            }

            // Pauses and then destroys the AdView, and destroy also removes the ad views through
            // resetAd; any exception is printed and swallowed.
            pause();
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the current mode to a package name, and any mode other than the three checked leaves
     * appId null so the click does nothing.
     */
    private View.OnClickListener promotionImageViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentPromotionMode != null) {
                String appId = null;

                if (currentPromotionMode == GlobalFeature.PackageMode.ROOKIE_CAM) {
                    appId = GlobalFeature.getRookieCamPackageName();
                }

                else if (currentPromotionMode == GlobalFeature.PackageMode.PICSPLAY) {
                    appId = GlobalFeature.getPicsPlayPackageName();
                }

                else if (currentPromotionMode == GlobalFeature.PackageMode.MOLDIV) {
                    appId = GlobalFeature.getMoldivPackageName();
                }

                if (appId != null) {
                    Uri appPath = Uri.parse(GlobalFeature.getAppPath(appId));

                    if (appPath != null) {
                        // If the app is not installed, the app path URI is opened with
                        // ACTION_VIEW; otherwise the package's own launch intent is started.
                        if (! GlobalFeature.getInstalledPackage(appId)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, appPath);
                            GlobalControl.startActivityExternal(intent);
                        }
                        else {
                            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(appId);
                            GlobalControl.startActivityExternal(intent);
                        }
                    }
                }
            }
        }
    };

    /**
     * Each child is measured at exactly the banner size, whatever spec this view itself receives.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (promotionImageView != null) {
            AGSize size = getBannerSize();
            promotionImageView.measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
        }

        if (adBannerView != null) {
            AGSize size = getBannerSize();
            adBannerView.measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
        }

        if (adBannerBackgroundView != null) {
            AGSize size = getBannerSize();
            adBannerBackgroundView.measure(MeasureSpec.makeMeasureSpec(size.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size.height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (promotionImageView != null) {
            int imageWidth = promotionImageView.getMeasuredWidth();
            int imageHeight = promotionImageView.getMeasuredHeight();

            // Centers the child; for example, a 400 px wide view with a 320 px child gives left =
            // (400 - 320) / 2 = 40.
            int left = (width - imageWidth) / 2;
            int top = (height - imageHeight) / 2;

            promotionImageView.layout(left, top, left + imageWidth, top + imageHeight);
        }

        if (adBannerView != null) {
            int imageWidth = adBannerView.getMeasuredWidth();
            int imageHeight = adBannerView.getMeasuredHeight();

            int left = (width - imageWidth) / 2;
            int top = (height - imageHeight) / 2;

            adBannerView.layout(left, top, left + imageWidth, top + imageHeight);
        }

        if (adBannerBackgroundView != null) {
            int imageWidth = adBannerBackgroundView.getMeasuredWidth();
            int imageHeight = adBannerBackgroundView.getMeasuredHeight();

            int left = (width - imageWidth) / 2;
            int top = (height - imageHeight) / 2;

            adBannerBackgroundView.layout(left, top, left + imageWidth, top + imageHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registered on attach and unregistered on detach, so the activity callbacks reach this
        // banner only while it is on screen.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onDetachedFromWindow();
    }

    /**
     * The boolean result of reloadAd is ignored; once the last id has failed, no further load is
     * attempted.
     */
    protected void onAdmobAdFailedToLoad(int errorCode) {
        this.reloadAd();
    }

    @Override
    public void loadAd(boolean isCachingOnly) {
        // Removing the previous ad views first lets the adBannerView == null check below pass, so
        // a fresh AdView can be built for the next id.
        resetAd();

        AdId adId = getCurrentIdType();

        if (AdEngine.isTestLogKeyEnabled()) {
            Log.logInfo("!AD LOAD NORMAL #" + adId.id);
        }

        // For an id that is not an AdMob type, the call only clears the old ad views.
        if (adId.type == AdType.ADMOB) {
            if (AdEngine.isAdEnabled() && adBannerView == null) {
                AGSize size = getBannerSize();

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size.width, size.height);

                adBannerBackgroundView = new View(getContext());
                adBannerBackgroundView.setBackgroundColor(Color.BLACK);
                // The background stays invisible until onAdLoaded, so a failed request leaves the
                // promotion image showing.
                adBannerBackgroundView.setVisibility(INVISIBLE);

                adBannerView = AdEngine.getAdmobAdView(getContext(), adId);
                adBannerView.setAdSize(getBannerAdSize());
                adBannerView.setLayoutParams(layoutParams);
                adBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adBannerBackgroundView.setVisibility(VISIBLE);
                    }

                    public void onAdFailedToLoad(final int errorCode) {
                        // Failure handling is posted to the main thread because it removes and
                        // adds views; exceptions raised there are printed and swallowed.
                        GlobalThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                            try {
                                    onAdmobAdFailedToLoad(errorCode);
                                }
                                catch (Exception e) { e.printStackTrace(); }
                            }
                        });
                    }
                });

                // Adding the background before the AdView keeps the ad drawn over the black
                // background, with both above the promotion image.
                addView(adBannerBackgroundView);
                addView(adBannerView);

                adBannerView.loadAd(AdEngine.getAdmobRequestBuilder().build());
            }
        }
    }

    /**
     * Example: with three ids, a failure at index 0 moves to 1, a failure there moves to 2, and a
     * failure at 2 returns false without wrapping back to the start.
     */
    public boolean reloadAd() {
        if (currentAdIdTypeIndex < adIdTypes.size() - 1) {
            currentAdIdTypeIndex++;
            loadAd(true);
            return true;
        }
        return false;
    }

    /**
     * Each field is nulled only when its view was attached to a ViewGroup, so a view without a
     * parent keeps its reference.
     */
    @Override
    void resetAd() {
        if (adBannerBackgroundView != null) {
            if (adBannerBackgroundView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adBannerBackgroundView.getParent()).removeView(adBannerBackgroundView);
                adBannerBackgroundView = null;
            }
        }

        if (adBannerView != null) {
            if (adBannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adBannerView.getParent()).removeView(adBannerView);
                adBannerView = null;
            }
        }
    }

    @Override
    public void resume() { try { if (adBannerView != null) adBannerView.resume(); } catch (Exception e) { e.printStackTrace(); } }
    /**
     * After destroying the AdView, resetAd removes it and its background from this layout.
     */
    @Override
    public void destroy() { try { if (adBannerView != null) adBannerView.destroy(); resetAd(); } catch (Exception e) { e.printStackTrace(); } }
    @Override
    public void pause() { try { if (adBannerView != null) adBannerView.pause(); } catch (Exception e) { e.printStackTrace(); } }

    /**
     * Wraps to 0 once the index reaches the list size; for example, with two pairs the index steps
     * 0, 1, 0.
     */
    private void countPromotionIndex() {
        AdNormalSmallBanner.bannerCacheIndex++;

        if (AdNormalSmallBanner.bannerCacheIndex >= promotionResourcePairs.size()) {
            AdNormalSmallBanner.bannerCacheIndex = 0;
        }
    }
}
