/*
 * Shows one medium native ad inside a custom view group by trying an ordered list of AdMob or
 * Facebook ad ids until one loads. loadAd requests the id at currentAdIdTypeIndex. A load failure
 * from either network calls reloadAd, which moves to the next id and loads again until the list
 * runs out. A loaded AdMob ad is inflated into a NativeAdView, has its assets bound and its title,
 * body and call-to-action fonts sized to fit, and is then added as the child that onMeasure and
 * onLayout size and place at adBounds. resetAd, destroy and release tear down the current child
 * and ad objects; release runs at most once, and its flag also silences later Facebook callbacks.
 */
package com.privodex.payment.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;
import com.privodex.ui.app.AppApplication;

import java.util.List;
import java.util.Locale;

/**
 * Holds at most one ad child at a time; viewBounds fixes this view's height, and adBounds fixes
 * the child's size and position inside it.
 */
public class AdNativeMediumBanner extends AdAbstractBanner {

    private static final String TAG = "JBCInAppAdMainView";

    /**
     * Only its height is read, as the exact measured height of this view.
     */
    private Rect viewBounds;
    /**
     * Size and position of the ad child in this view's coordinates; its width is also the starting
     * budget for the AdMob text widths.
     */
    private Rect adBounds;

    private NativeAd admobNativeAd;
    private NativeAdView admobNativeAdView;
    /**
     * Layout name from AdEngine; its "xmlType" substring is replaced by "unified" when the view is
     * inflated.
     */
    private String admobAdContentXmlName;

    private com.facebook.ads.NativeAd facebookNativeAd;
    private LinearLayout facebookAdMainLayout;
    private String facebookAdContentXmlName;

    /**
     * Index into adIdTypes of the id being tried; it starts at 0 and only grows through reloadAd.
     */
    private int currentAdIdTypeIndex;
    private List<AdId> adIdTypes;
    /**
     * Set once by release(); the Facebook listener callbacks check it and drop their results once
     * it is set.
     */
    private boolean release = false;

    /**
     * Set true by every loadAd; if it is false when an AdMob ad arrives, that ad is destroyed
     * instead of shown.
     */
    private boolean mIsAttachAdView;
    /**
     * Pixel width available to one line of title text, computed in loadAdmobNativeAdView.
     */
    private int adMobTitleViewWidth;
    /**
     * Title line width times the body view's max lines, which is the total width the body text may
     * fill.
     */
    private int adMobBodyViewWidth;
    /**
     * Minimum character counts passed to AdEngine's font-size helpers for the title, body and
     * call-to-action text.
     */
    private static final int ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT = 25;
    private static final int ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT = 30;
    private static final int ADMOB_MIN_BODY_CHAR_COUNT = 90;
    private static final int ADMOB_MIN_CTA_CHAR_COUNT = 15;

    /**
     * Lets a host react when an AdMob ad is shown or clicked; the Facebook path calls neither
     * method.
     */
    public interface OnMainAdCallback {
        void onMainAdLoaded();
        void onMainAdClicked();
    }

    private OnMainAdCallback onMainAdCallback;

    /**
     * adTypes must be non-empty, since the first load reads index 0 through getCurrentIdType.
     */
    public AdNativeMediumBanner(Context context, List<AdId> adTypes, Rect viewBounds, Rect adBounds) {
        super(context);
        init(adTypes, viewBounds, adBounds);
    }

    private void init(List<AdId> adTypes, Rect viewBounds, Rect adBounds) {

        adIdTypes = adTypes;
        this.viewBounds = viewBounds;
        this.adBounds = adBounds;
        currentAdIdTypeIndex = 0;

        // Every method is empty; the object exists so it can be registered on attach and
        // unregistered on detach.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };

    }

    @Override
    public void release() {
        // The flag makes any second call a no-op, and an exception during teardown is printed
        // rather than thrown.
        if(!release) {
            release = true;
            try {
                if(facebookAdMainLayout != null) {
                    facebookAdMainLayout.removeAllViewsInLayout();
                }
                // pause() is empty in this class, so destroy() does the actual teardown.
                pause();
                destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;



    @Override
    protected void onAttachedToWindow() {
        // Registration is paired with the unregister in onDetachedFromWindow, so each attach is
        // matched by a detach.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void setOnMainAdCallback(OnMainAdCallback callback) {
        onMainAdCallback = callback;
    }

    /**
     * Sets the text with a pixel font size chosen to fit totalWidth. For a multi-line view,
     * AdEngine breaks the text into lines of lineWidth; if that yields more lines than the view
     * allows, the width of the last line is taken off the budget before AdEngine picks a size for
     * minCountPerLine characters. With maxLines 1, or text that fits, the full totalWidth is used.
     * A null textView does nothing.
     */
    private void setTextSizeFitTo(TextView textView, int lineWidth, int totalWidth, String text, int minCountPerLine) {

        if(textView != null) {

            Paint textViewPaint = textView.getPaint();
            int maxLines = TextViewCompat.getMaxLines(textView);

            int lastViewWidth = 0;

            if (maxLines > 1) {
                String lineBreakString = AdEngine.getLineBreakString(text, lineWidth, textViewPaint);
                String maxCountString = AdEngine.getMinCharacterCountString(lineBreakString, minCountPerLine);

                // Splits on CRLF, CR or LF so that each break style counts as one line boundary.
                String[] splitStrings = maxCountString.split("\r\n|\r|\n"); // 1자 이상 라인 구분하기.

                if (splitStrings.length > maxLines) {
                    lastViewWidth = (int) Math.ceil(textViewPaint.measureText(splitStrings[splitStrings.length - 1]));
                    Log.e(TAG, "resize total text width : " + lastViewWidth);
                }
            }

            // Example: a totalWidth of 1395 with an overflow last line measuring 200 px leaves
            // 1195 px for the size calculation.
            float minFontSize = AdEngine.getMinCharacterCountStringFontSize(text, minCountPerLine, totalWidth - lastViewWidth, textViewPaint);
            // The size is in raw pixels, so it is not scaled again by density or by the user's
            // font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minFontSize);
            textView.setText(text);
            textView.invalidate();
        }
    }

    /**
     * Throws IndexOutOfBoundsException if adIdTypes is empty.
     */
    public AdId getCurrentIdType() {
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    @Override
    public void loadAd(boolean clearOldAd) {

        setAttachAdView(true);

        resetAd();

        final AdId adId = getCurrentIdType();

        if (AdEngine.isTestLogKeyEnabled()) Log.logInfo("!AD LOAD NATIVE #" + adId.id);

        if (adId.type == AdType.ADMOB) {

            admobAdContentXmlName = AdEngine.getContentXmlName(adId.id, AdEngine.MenuType.MAIN, AdType.ADMOB);

            // Check if Android device is set to RTL.
            boolean isRtl = GlobalFeature.isRTL();

            // Ad choices placement: 0 when RTL, 1 otherwise.
            int adChoicesPosition = isRtl ? 1 : 0;
            // Trace: RTL gives 1 ^ 1 = 0, otherwise 0 ^ 1 = 1; in the AdMob options 0 is the
            // top-left corner and 1 is the top-right, so the AdChoices icon sits in the trailing
            // top corner.
            adChoicesPosition = adChoicesPosition ^ 1;


            // Each AdMob callback is reposted to the main thread, since it adds views and calls
            // the host callback.
            AdEngine.getAdmobLoaderBuilder(getContext(), adId.id, adId.testId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(final NativeAd nativeAd) {
                            GlobalThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An ad that arrives after setAttachAdView(false) is
                                        // destroyed rather than shown.
                                        if(isAttachAdView()) {
                                            onAdmobNativeAdLoaded(nativeAd);
                                        } else {
                                            dismissAdmobNativeAd(nativeAd);
                                        }
                                    } catch (Exception ex) {

                                        ex.printStackTrace();

                                    }
                                }
                            });
                        }
                    }).withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                        @Override
                        public void onAdClicked() {
                            GlobalThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onAdmobAdClick();
                                    } catch (Exception ex) {

                                        ex.printStackTrace();

                                    }
                                }
                            });
                        }

                // A failure falls through to the next id through onAdmobAdFailedToLoad and
                // reloadAd.
                @Override
                public void onAdFailedToLoad(final LoadAdError loadAdError) {
                    Log.i(TAG, "AdMob adLoader onAdFailedToLoad:" + loadAdError);
                    GlobalThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onAdmobAdFailedToLoad(loadAdError);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(adChoicesPosition)
                            .build())
                    .build().loadAd(AdEngine.getAdmobRequestBuilder().build());

        } else if (adId.type == AdType.FACEBOOK) {

            facebookAdContentXmlName = AdEngine.getContentXmlName(adId.id, AdEngine.MenuType.MAIN, AdType.FACEBOOK);

            facebookNativeAd = new com.facebook.ads.NativeAd(getContext(), adId.id);

            // Unlike the AdMob path, these listener methods are not reposted to the main thread,
            // and they check release instead of the attach flag.
            facebookNativeAd.setAdListener(new NativeAdListener() {

                @Override
                public void onError(Ad ad, final com.facebook.ads.AdError adError) {
                    Log.i(TAG, "onAdError release : " + release);
                    if(!release) {
                        try {
                            onFacebookAdError(adError);
                        } catch (Exception ex) {

                            ex.printStackTrace();

                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.i(TAG, "onAdLoaded release : " + release);
                    if(!release) {
                        try {
                            onFacebookAdLoaded();
                        } catch (Exception ex) {

                            ex.printStackTrace();

                        }
                    }
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.i(TAG, "onMediaDownloaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.i(TAG, "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.i(TAG, "onLoggingImpression");
                }

            });

            if (!facebookNativeAd.isAdLoaded()) {
                // MediaCacheFlag.ALL asks the SDK to cache the ad's media as part of the load.
                facebookNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            }

        }

    }

    /**
     * With three ids, failures move the index 0 → 1 → 2. A failure at index 2 returns false and
     * leaves the index at 2, so no further load is made.
     */
    public boolean reloadAd() {
        if (currentAdIdTypeIndex < adIdTypes.size() - 1) {
            currentAdIdTypeIndex++;
            loadAd(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void resetAd() {

        if (admobNativeAdView != null) {

            // have to remove view from ParentView
            if (admobNativeAdView.getParent() != null && admobNativeAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup)admobNativeAdView.getParent()).removeView(admobNativeAdView);
            }
            admobNativeAdView.destroy();
            admobNativeAdView = null;
        }
        if (facebookAdMainLayout != null) {

            // have to remove view from ParentView
            if (facebookAdMainLayout.getParent() != null && facebookAdMainLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup)facebookAdMainLayout.getParent()).removeView(facebookAdMainLayout);
            }
            facebookAdMainLayout = null;
            facebookNativeAd = null;
        }

    }

    /**
     * Width follows the parent's spec, and height is forced to viewBounds' height. Whichever ad
     * child exists is measured to exactly adBounds' size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int adMainSpecH = MeasureSpec.makeMeasureSpec(viewBounds.height(), MeasureSpec.EXACTLY);

        int adBannerSpecW = MeasureSpec.makeMeasureSpec(adBounds.width(), MeasureSpec.EXACTLY);
        int adBannerSpecH = MeasureSpec.makeMeasureSpec(adBounds.height(), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, adMainSpecH);
        if (admobNativeAdView != null) admobNativeAdView.measure(adBannerSpecW, adBannerSpecH);
        if (facebookAdMainLayout != null) facebookAdMainLayout.measure(adBannerSpecW, adBannerSpecH);

    }

    /**
     * Places whichever ad child exists at adBounds, in this view's coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (admobNativeAdView != null) admobNativeAdView.layout(adBounds.left,adBounds.top,adBounds.right,adBounds.bottom);
        if (facebookAdMainLayout != null) facebookAdMainLayout.layout(adBounds.left,adBounds.top,adBounds.right,adBounds.bottom);

    }

    public void setAttachAdView(boolean attach) {
        mIsAttachAdView = attach;
    }

    public boolean isAttachAdView() {

        return mIsAttachAdView;
    }

    /**
     * Create Google Native Ad View
     *
     * @param nativeAd
     */
    protected void onAdmobNativeAdLoaded(final NativeAd nativeAd) {
        admobNativeAd = nativeAd;

        // Create Native ADView from SDK provided ADView.
        Context context = getContext();
        // Inflated with a null parent, so its layout params come from addView; GlobalResource
        // resolves the rewritten layout name to an id.
        admobNativeAdView = (NativeAdView) LayoutInflater.from(context).inflate(GlobalResource.getId("layout", admobAdContentXmlName.replace("xmlType","unified")), null);

        loadAdmobNativeAdView(admobNativeAd, admobNativeAdView);

        // Add ADView to Parent View.
        addView(admobNativeAdView);

        // Runs only after the assets are bound and the child is added, so the superclass step and
        // the host callback see the ad in place.
        performAdLoaded();

        if(onMainAdCallback != null) onMainAdCallback.onMainAdLoaded();

    }

    /**
     * Destroys an ad that arrived while the view is not attached.
     *
     * @param nativeAd
     */
    protected void dismissAdmobNativeAd(NativeAd nativeAd) {

        // The ad is destroyed before resetAd so that it is freed even though admobNativeAd was
        // never set to it.
        nativeAd.destroy();
        resetAd();

    }

    protected void onAdmobAdFailedToLoad(LoadAdError loadAdError) {
        Log.i(TAG, "onAdmobAdFailedToLoad : " + loadAdError);
        // The boolean from reloadAd is ignored; once the list is exhausted, nothing more happens.
        reloadAd();
    }

    protected void onAdmobAdClick() {
        if(onMainAdCallback != null) onMainAdCallback.onMainAdClicked();

    }

    /**
     * Empty here; because it is protected, a subclass can override it to show the Facebook ad.
     */
    protected void onFacebookAdLoaded() {

    }

    protected void onFacebookAdError(com.facebook.ads.AdError adError) {
        Log.i(TAG, "FACEBOOK AD : onFacebookAdError() = " + adError.getErrorMessage());
        reloadAd();
    }

    @Override
    public void destroy() {

        Log.e("test","native ad destroy");

        try {
            if (admobNativeAdView != null) {

                if (admobNativeAdView.getParent() != null && admobNativeAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup)admobNativeAdView.getParent()).removeView(admobNativeAdView);
                }

                admobNativeAd.destroy();
                admobNativeAdView = null;
            }
            if (facebookNativeAd != null) {
                facebookNativeAd.destroy();
            }
            facebookNativeAd = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Binds the ad's assets into the inflated view. The asset view ids are looked up by name at
     * run time, so the layout must contain these views, and the headline view is used without a
     * null check.
     */
    private void loadAdmobNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {

        // Set Each View (Assign by ID).
        int adIconRes = GlobalResource.getId("id", "native_ad_icon");
        int adTitleRes = GlobalResource.getId("id", "native_ad_title");
        int adBodyRes = GlobalResource.getId("id", "native_ad_body");
        int adMediaRes = GlobalResource.getId("id", "native_ad_media");
        int adCallToActionRes = GlobalResource.getId("id", "native_ad_call_to_action");
        int sponsoredText = GlobalResource.getId("id", "native_ad_sponsored_text");

        nativeAdView.setIconView(nativeAdView.findViewById(adIconRes));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(adTitleRes));
        nativeAdView.setBodyView(nativeAdView.findViewById(adBodyRes));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(adCallToActionRes));

        com.google.android.gms.ads.nativead.MediaView mediaView = nativeAdView.findViewById(adMediaRes);
        // Phones crop media to fill the view; other screen types keep the MediaView's default
        // scale type.
        if(GlobalFeature.getScreenType().isPhone()) {
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        nativeAdView.setMediaView(mediaView);

        TextView titleView = (TextView) nativeAdView.getHeadlineView();
        titleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));

        TextView bodyView = (TextView) nativeAdView.getBodyView();
        if(bodyView != null) {
            // A missing body hides the view with INVISIBLE, which keeps its space, whereas a
            // missing icon below uses GONE and frees its space.
            if (nativeAd.getBody() == null) {
                bodyView.setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                bodyView.setText(nativeAd.getBody());
                bodyView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }
        }


        TextView sponsoredView = null;
        // The sponsored label is optional: UNKNOWN_ID means the resource name was not found, and
        // the view then stays null.
        if(sponsoredText != GlobalResource.UNKNOWN_ID) {
            sponsoredView = nativeAdView.findViewById(sponsoredText);
        }

        Button callToActionView = (Button) nativeAdView.getCallToActionView();
        if(callToActionView != null) {
            if (nativeAd.getCallToAction() == null) {
                callToActionView.setVisibility(View.INVISIBLE);
            } else {
                callToActionView.setVisibility(View.VISIBLE);
                callToActionView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                callToActionView.setText(nativeAd.getCallToAction());
            }
        }

        ImageView iconView = (ImageView) nativeAdView.getIconView();
        if(iconView != null) {
            if (nativeAd.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }

        // Price, store, rating and advertiser are filled only when a view has been registered for
        // them on the NativeAdView; this method registers none of them.
        if (nativeAdView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                nativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (nativeAdView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (nativeAdView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (nativeAdView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                nativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // Example: "INSTALL NOW" becomes "Install now", and a null or empty call to action becomes
        // an empty string. The first letter uses the default locale, and the rest uses English
        // rules.
        String ctaStringOrigin = nativeAd.getCallToAction() == null ? "" : nativeAd.getCallToAction();

        String firstCapital = ctaStringOrigin.isEmpty() ? "" : ctaStringOrigin.substring(0, 1).toUpperCase();
        String remained = ctaStringOrigin.isEmpty() ? "" : ctaStringOrigin.substring(1, ctaStringOrigin.length()).toLowerCase(Locale.ENGLISH);

        // The icon and call-to-action views must carry LinearLayout params, and their widths are
        // read from those params as fixed sizes.
        LinearLayout.LayoutParams iconViewLp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        LinearLayout.LayoutParams ctaViewLp = (LinearLayout.LayoutParams) callToActionView.getLayoutParams();


        // Example: adBounds width 1000, an icon 150 wide with 10+10 margins, a button 300 wide
        // with 10+10 margins, and 15 dp as 45 px give 1000 − 170 − 320 − 45 = 465 px per title
        // line.
        adMobTitleViewWidth = adBounds.width();
        adMobTitleViewWidth -= (iconViewLp.width + iconViewLp.leftMargin + iconViewLp.rightMargin);
        adMobTitleViewWidth -= (ctaViewLp.width + ctaViewLp.leftMargin + ctaViewLp.rightMargin);
        adMobTitleViewWidth -= GlobalResource.getPxInt(15f);

        // With a body max of 3 lines, the body budget is 465 × 3 = 1395 px.
        adMobBodyViewWidth = adMobTitleViewWidth;
        adMobBodyViewWidth *= TextViewCompat.getMaxLines(bodyView);


        // Uses the install-ad title minimum for every AdMob ad.
        onAdmobAdView(titleView, nativeAd.getHeadline(), ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT,
                bodyView, nativeAd.getBody(), ADMOB_MIN_BODY_CHAR_COUNT,
                callToActionView, firstCapital + remained,
                sponsoredView);

        // The ad is registered last, after every asset view has been set and filled, so the SDK
        // sees the final asset views.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Fits the title and body fonts with setTextSizeFitTo, shrinks the call to action only when
     * its text is wider than the button's inner width, and realigns the sponsored label in RTL.
     * The title uses its own width for both the line and the total budget; the body breaks lines
     * at the title width but may fill the larger body budget.
     */
    private void onAdmobAdView(TextView titleView, String titleText, int titleMinCount,
                               TextView bodyView, String bodyText, int bodyMinCount,
                               Button ctaView, String ctaText, TextView sponsoredView) {

        if(titleView != null) {
            setTextSizeFitTo(titleView, adMobTitleViewWidth, adMobTitleViewWidth, titleText, titleMinCount);
        }

        if(bodyView != null) {
            setTextSizeFitTo(bodyView, adMobTitleViewWidth, adMobBodyViewWidth, bodyText, bodyMinCount);
        }

        if(ctaView != null) {

            Rect fontBounds = new Rect();
            // Example: a params width of 300 with 20 px padding on each side gives 260 px; text
            // measuring 300 px is shrunk, while text measuring 240 px keeps its size.
            int ctaViewWidth = ctaView.getLayoutParams().width - ctaView.getPaddingLeft() - ctaView.getPaddingRight();

            ctaView.getPaint().getTextBounds(ctaText, 0, ctaText.length(), fontBounds);
            // Single line, so the check against one line's width matches what is drawn.
            ctaView.setSingleLine(true);

            if(fontBounds.width() > ctaViewWidth) {
                ctaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdEngine.getMinCharacterCountStringFontSize(ctaText, ADMOB_MIN_CTA_CHAR_COUNT, ctaViewWidth, ctaView.getPaint()));
            }

            ctaView.setText(ctaText);
            ctaView.setVisibility(View.VISIBLE);
        }

        if(sponsoredView != null) {
            if(GlobalFeature.isRTL()) {

                // Wrap width makes the measured width follow the text, so the offset below works
                // from the text's own size.
                sponsoredView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Align the sponsored text with the right edge of the call-to-action button once laid out.
                sponsoredView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removed on the first call, so the offset is applied once, after the
                        // first layout has measured both views.
                        sponsoredView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Rect fontBounds = new Rect();
                        String string = sponsoredView.getText().toString();
                        sponsoredView.getPaint().getTextBounds(string, 0, string.length(), fontBounds);

                        Rect ctaButtonBounds = new Rect();
                        ctaView.getGlobalVisibleRect(ctaButtonBounds);

                        int spaceWidth = 0;

                        // Example: a measured width of 200 and text of 160 leave 40 px free;
                        // spaceWidth then becomes 200 − 20 = 180, and with the button's right edge
                        // at 900 the view moves to x = 720, which puts the text's right end at 900
                        // when the free space is split evenly on both sides.
                        spaceWidth = sponsoredView.getMeasuredWidth() - fontBounds.width();
                        spaceWidth = sponsoredView.getMeasuredWidth() - spaceWidth / 2;

                        float xOffset = ctaButtonBounds.right - spaceWidth;

                        sponsoredView.setX(xOffset);
                    }
                });
            }
        }
    }


}
