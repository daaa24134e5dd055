/*
 * Shows one native ad, from AdMob or Facebook, inside a fixed banner area, trying an ordered list
 * of ad sources until one loads. loadAd clears any current ad and requests one from the entry at
 * currentAdIdTypeIndex. On success it inflates a layout named by JBCInAppAd.getContentXmlName,
 * fills in the title, body, icon and call-to-action, and adds it as a child. On failure, reloadAd
 * moves to the next entry and loads again. onMeasure and onLayout size the ad child from the
 * stored view and ad bounds, and the release flag stops ads that arrive late from being attached.
 */
package com.privodex.lib.control.inapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.rookie.util.old.OSVersionException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lays out at most one ad child, plus an optional background image, using the bounds given at
 * construction rather than the parent's offered positions.
 */
public class JBCInAppAdBannerView extends JBCInAppAdView {

    private static final String TAG = "JBCInAppAdBannerView";

    // 광고 최소 글자 수
    private static final int ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT = 25;
    /**
     * Minimum character counts passed as minCharacterCount to setTextSizeFitTo; AdMob install
     * titles use 25 and content titles 30.
     */
    private static final int ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT = 30;
    private static final int FACEBOOK_MIN_TITLE_CHAR_COUNT = 20;

    /**
     * Body minimums: AdMob bodies of both kinds use 90 and Facebook bodies use 72.
     */
    private static final int ADMOB_MIN_BODY_CHAR_COUNT = 90;
    private static final int FACEBOOK_MIN_BODY_CHAR_COUNT = 72;

    /**
     * Pairs an ad network with its unit id; a list of these is tried front to back by loadAd and
     * reloadAd.
     */
    public static class AdIdType {
        public Type type;
        public String id;
        public AdIdType(Type type, String id) {
            this.type = type;
            this.id = id;
        }
    }

    /**
     * Gives a one-entry list, so a failed load has nothing to fall back to and reloadAd returns
     * false.
     */
    public static List<AdIdType> getAdmobIdTypes(String admobId) {
        List<AdIdType> adIdTypes = new LinkedList<AdIdType>();
        adIdTypes.add(new AdIdType(Type.Admob, admobId));

        return adIdTypes;
    }

    /**
     * One-entry Facebook list; behaves like getAdmobIdTypes but for the Facebook branch of loadAd.
     */
    public static List<AdIdType> getFacebookIdTypes(String facebookId) {
        List<AdIdType> adIdTypes = new LinkedList<AdIdType>();
        adIdTypes.add(new AdIdType(Type.Facebook, facebookId));

        return adIdTypes;
    }

    /**
     * AdMob is tried first and Facebook second, and a null id leaves its entry out. With both ids
     * null the list is empty, and getCurrentIdType then throws IndexOutOfBoundsException on
     * get(0).
     */
    public static List<AdIdType> getAdmobFacebookIdTypes(String admobId, String facebookId) {
        List<AdIdType> adIdTypes = new LinkedList<AdIdType>();

        if (admobId != null) {
            adIdTypes.add(new AdIdType(Type.Admob, admobId));
        }

        if (facebookId != null) {
            adIdTypes.add(new AdIdType(Type.Facebook, facebookId));
        }

        return adIdTypes;
    }

    /**
     * Same as getAdmobFacebookIdTypes but with Facebook first. The parameters still come in the
     * order admobId, facebookId, so callers must not swap them.
     */
    public static List<AdIdType> getFacebookAdmobIdTypes(String admobId, String facebookId) {
        List<AdIdType> adIdTypes = new LinkedList<AdIdType>();

        if (facebookId != null) {
            adIdTypes.add(new AdIdType(Type.Facebook, facebookId));
        }

        if (admobId != null) {
            adIdTypes.add(new AdIdType(Type.Admob, admobId));
        }

        return adIdTypes;
    }

    // 광고 메뉴 타입
    private JBCInAppAd.MenuType menuType = JBCInAppAd.MenuType.BANNER;
    /**
     * Set this before loadAd. menuType picks the layout name there, and GALLERY_BANNER turns on
     * the side margins in the width and margin getters.
     */
    public void setAdMenuType(JBCInAppAd.MenuType adMenuType) {
        this.menuType = adMenuType;
    }

    // View Bounds.
    private Rect viewBounds;

    // 광고 구성 위치, 사이즈 등 정보.
    private Rect adBounds;

    // 광고 아이디 리스트.
    private List<AdIdType> adIdTypes;

    // 광고의 순서.
    private int currentAdIdTypeIndex;

    // 배경 이미지 뷰.
    private ImageView imageView;

    // 인스톨형 광고 본체.
    private NativeAppInstallAd admobInstallAd;

    // 인스톨형 광고 뷰.
    private NativeAppInstallAdView admobInstallAdView;

    /**
     * Layout name that still holds the token "xmlType". onAdmobInstallAdLoaded swaps in "install"
     * and onAdmobContentAdLoaded swaps in "content".
     */
    private String admobAdContentXmlName;

    // 콘텐츠형 광고 본체.
    private NativeContentAd admobContentAd;

    // 콘텐츠형 광고 뷰.
    private NativeContentAdView admobContentAdView;

    /**
     * Set by loadAdmobContentAdView and loadAdmobInstallAdView before they call onAdmobAdView,
     * which reads them as the per-line and total text widths.
     */
    private int adMobTitleViewWidth;
    private int adMobBodyViewWidth;

    // ---------------------------------------------------------- //
    // 페이스북 광고 선언.
    // ---------------------------------------------------------- //

    private NativeAd facebookNativeAd;
    /**
     * Non-null only while a Facebook ad layout is attached; onMeasure, onLayout and resetAd all
     * key off it.
     */
    private RelativeLayout facebookAdMainLayout;
    private String facebookAdContentXmlName;

    /**
     * All constructors go through initWithBounds; this one has no background image and a
     * transparent background.
     */
    public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds) {
        super(context);
        initWithBounds(adIdTypes, viewBounds, adBounds, Color.TRANSPARENT, null, null);
    }


    public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds, int backgroundColor) {
        super(context);
        initWithBounds(adIdTypes, viewBounds, adBounds, backgroundColor, null, null);
    }

    public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds, int backgroundColor, Drawable backgroundImageDrawable) {
        super(context);
        initWithBounds(adIdTypes, viewBounds, adBounds, backgroundColor, null, backgroundImageDrawable);
    }

    /**
     * The bitmap parameter is null from every constructor shown, so only the drawable path is
     * used. When both are given, the drawable wins. The lifecycle callbacks are only built here
     * and are not registered until onAttachedToWindow.
     */
    private void initWithBounds(List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds, int backgroundColor, final Bitmap backgroundImageBitmap, Drawable backgroundImageDrawable) {
        // 광고 아이디 타입.
        this.adIdTypes = adIdTypes;

        // Bounds.
        this.viewBounds = viewBounds;
        this.adBounds = adBounds;

        // 광고 아이디 타입 인덱스.
        currentAdIdTypeIndex = 0;

        // 배경 이미지.
        if (backgroundImageDrawable != null || backgroundImageBitmap != null) {
            imageView = new ImageView(getContext());

            if (backgroundImageDrawable != null) {
                imageView.setImageDrawable(backgroundImageDrawable);
            }

            else {
                imageView.setImageBitmap(backgroundImageBitmap);
            }

            // Added before any ad view, so it is child 0 and draws beneath the ad that loadAd adds
            // later.
            addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // 배경 색 설정.
        setBackgroundColor(backgroundColor );

        // Forwards activity resume, pause and destroy to this view's resume, pause and destroy.
        // The other events are ignored. pause and resume are empty in this class, so only the
        // destroy event has an effect here.
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed");

                resume();

            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "onActivityPaused");

                pause();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "onActivityDestroyed");

                destroy();
            }
        };
    }

    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    public AdIdType getCurrentIdType() {
        // The index only moves forward in reloadAd, and only while it is below size - 1, so it
        // stays in range for any non-empty list.
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    @Override
    protected void onAttachedToWindow() {
        // Paired with the removal in onDetachedFromWindow, so the callbacks are registered only
        // while the view is in a window.
        JBCApplication.getSharedApplication().addActivityLifeCycleCallbacksCurrentActivity(lifecycleCallbacks);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregister to the Activity stop event notifications.
        JBCApplication.getSharedApplication().removeActivityLifeCycleCallbacks(lifecycleCallbacks);

        super.onDetachedFromWindow();
    }

    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Public methods.

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Tears down both kinds of AdMob view and the Facebook NativeAd, and logs and swallows any
     * exception. Unlike resetAd, it leaves facebookAdMainLayout attached.
     */
    @Override
    public void destroy() {
        try {
            if (admobInstallAdView != null) {
                if (admobInstallAdView.getParent() != null && admobInstallAdView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) admobInstallAdView.getParent();
                    parent.removeView(admobInstallAdView);
                }

                // admobInstallAd is assigned in the same step that creates admobInstallAdView, so
                // it is non-null whenever the view is. A video ad has its media view cleared and
                // is re-bound before it is destroyed.
                if (admobInstallAd.getVideoController().hasVideoContent()) {
                    admobInstallAdView.setMediaView(null);
                    admobInstallAdView.setNativeAd(admobInstallAd);
                }

                admobInstallAd.destroy();

                admobInstallAdView = null;
            }

            if (admobContentAdView != null) {
                if (admobContentAdView.getParent() != null && admobContentAdView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) admobContentAdView.getParent();
                    parent.removeView(admobContentAdView);
                }

                if (admobContentAd.getVideoController().hasVideoContent()) {
                    admobContentAdView.setMediaView(null);
                    admobContentAdView.setNativeAd(admobContentAd);
                }

                admobContentAd.destroy();

                admobContentAdView = null;
            }

            if (facebookNativeAd != null) {
                facebookNativeAd.destroy();
            }

            // Cleared even when no Facebook ad existed, so a second destroy call does nothing on
            // this path.
            facebookNativeAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at the start of every loadAd so at most one ad child exists at a time. It detaches and
     * destroys AdMob ads as destroy does, but without a catch. For Facebook it only detaches the
     * layout and drops the NativeAd reference, without calling its destroy.
     */
    @Override
    public void resetAd() {
        if (admobInstallAdView != null) {
            if (admobInstallAdView.getParent() != null && admobInstallAdView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) admobInstallAdView.getParent();
                parent.removeView(admobInstallAdView);
            }

            if (admobInstallAd.getVideoController().hasVideoContent()) {
                admobInstallAdView.setMediaView(null);
                admobInstallAdView.setNativeAd(admobInstallAd);
            }

            admobInstallAd.destroy();

            admobInstallAdView = null;
        }

        if (admobContentAdView != null) {
            if (admobContentAdView.getParent() != null && admobContentAdView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) admobContentAdView.getParent();
                parent.removeView(admobContentAdView);
            }

            if (admobContentAd.getVideoController().hasVideoContent()) {
                admobContentAdView.setMediaView(null);
                admobContentAdView.setNativeAd(admobContentAd);
            }

            admobContentAd.destroy();

            admobContentAdView = null;
        }

        if (facebookAdMainLayout != null) {
            if (facebookAdMainLayout.getParent() != null && facebookAdMainLayout.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) facebookAdMainLayout.getParent();
                parent.removeView(facebookAdMainLayout);
            }

            facebookAdMainLayout = null;
            facebookNativeAd = null;
        }
    }

    /**
     * Advances to the next source and loads it. For a two-entry list at index 0 the index becomes
     * 1 and a load starts, returning true. At index 1 the check 1 < 1 fails, nothing is loaded,
     * and it returns false. The reload argument is not read by loadAd.
     */
    public boolean reloadAd() {
        boolean isNextLoadable = true;

        if (currentAdIdTypeIndex < adIdTypes.size() - 1) {
            currentAdIdTypeIndex++;
            loadAd(true);
        }

        else {
            isNextLoadable = false;
        }

        return isNextLoadable;
    }

    /**
     * Set once by release() and checked by every load callback, so an ad that arrives later is
     * destroyed (AdMob) or ignored (Facebook) instead of attached.
     */
    private boolean release = false;

    @Override
    public void release() {
        // The flag makes release idempotent; a second call does nothing.
        if (!release) {
            release = true;

            try {
                if (facebookAdMainLayout != null) {
                    facebookAdMainLayout.removeAllViewsInLayout();
                }


                pause();
                destroy();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always clears the previous ad first. The current entry's type then picks the branch; a type
     * other than Admob or Facebook would request nothing.
     */
    @Override
    public void loadAd(boolean reload) {
        Log.i(TAG, "loadAd");
        resetAd();

        final AdIdType adIdType = getCurrentIdType();

        if (adIdType.type == Type.Admob) {
            admobAdContentXmlName = JBCInAppAd.getContentXmlName(adIdType.id, menuType, JBCInAppAd.Type.Admob);
            // Puts the AdChoices icon in the top-left corner for right-to-left layouts and
            // top-right otherwise.
            int adchoicesPlacement = JBDevice.isRTL() ? NativeAdOptions.ADCHOICES_TOP_LEFT : NativeAdOptions.ADCHOICES_TOP_RIGHT;

            AdLoader adLoader = new AdLoader.Builder(getContext(), adIdType.id)
            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(final NativeAppInstallAd appInstallAd) {
                    Log.i(TAG, "AdMob adLoader onAppInstallAdLoaded");

                    // Posts to the main thread before touching views. Because release is read
                    // inside the posted runnable, a release() call between the ad's arrival and
                    // the runnable's run still destroys the ad.
                    JBThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (release) {
                                    appInstallAd.destroy();
                                } else {
                                    onAdmobInstallAdLoaded(appInstallAd);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            })
            .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(final NativeContentAd contentAd) {
                    Log.i(TAG, "AdMob adLoader onContentAdLoaded");

                    JBThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (release) {
                                    contentAd.destroy();
                                } else {
                                    onAdmobContentAdLoaded(contentAd);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            })
            .withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    Log.i(TAG, "AdMob adLoader onAdFailedToLoad");

                    JBThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failure reaches reloadAd through onAdmobAdFailedToLoad, so
                                // each failed source moves the list on by one.
                                onAdmobAdFailedToLoad(errorCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            })
            .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(adchoicesPlacement).build()).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }

        else if (adIdType.type == Type.Facebook) {
            // Resolved now and inflated later in onFacebookAdLoaded, so menuType changes after
            // this point do not affect this ad.
            facebookAdContentXmlName = JBCInAppAd.getContentXmlName(adIdType.id, menuType, JBCInAppAd.Type.Facebook);

            // Instantiate a NativeAd object.
            facebookNativeAd = new NativeAd(getContext(), adIdType.id);

            // Unlike the AdMob branch, these callbacks are not posted through JBThread; they check
            // release directly before calling the handlers.
            facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    Log.i(TAG, "onAdError release : " + release);

                    if (!release) {
                        try {
                            onFacebookAdError(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.i(TAG, "onAdLoaded release : " + release);

                    // 이미 해제된 뷰에는 광고를 붙이지 않음.
                    if (!release) {
                        try {
                            onFacebookAdLoaded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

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

            // Request an ad.
            if (!facebookNativeAd.isAdLoaded()) {
                // A NativeAd was created just above, so this normally always requests, with all
                // media cached.
                facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Protected methods.

    protected void onAdmobAdFailedToLoad(int errorCode) {
        Log.i(TAG, "onAdmobAdFailedToLoad : " + errorCode);

        // Falls back to the next source; the boolean result is ignored, so an exhausted list
        // leaves the view without an ad.
        reloadAd();
    }

    /**
     * Stores the ad so resetAd and destroy can release it later. It then inflates the layout,
     * fills it and attaches it, and only then signals through performAdLoaded.
     */
    protected void onAdmobInstallAdLoaded(NativeAppInstallAd appInstallAd) {
        this.admobInstallAd = appInstallAd;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // For example, a template containing "xmlType" resolves here to the same name with
        // "install" in its place.
        String xmlName = admobAdContentXmlName.replace("xmlType", "install");

        Log.i(TAG, "1 xmlName : " + xmlName);

        // Inflated with a null root, so the XML root's layout params are not applied; its size
        // comes from onMeasure and onLayout instead.
        admobInstallAdView = (NativeAppInstallAdView) inflater.inflate(JBResource.getId("layout", xmlName), null);

        loadAdmobInstallAdView(appInstallAd, admobInstallAdView);

        // Added after the optional background image, so it draws above it.
        addView(admobInstallAdView);

        performAdLoaded();
    }

    protected void onAdmobContentAdLoaded(NativeContentAd contentAd) {
        this.admobContentAd = contentAd;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        String xmlName = admobAdContentXmlName.replace("xmlType", "content");

        Log.i(TAG, "2 xmlName : " + xmlName);

        // The inflated root must be a NativeContentAdView, or this cast throws.
        admobContentAdView = (NativeContentAdView) inflater.inflate(JBResource.getId("layout", xmlName), null);

        loadAdmobContentAdView(contentAd, admobContentAdView);

        addView(admobContentAdView);

        performAdLoaded();
    }

    /**
     * Same fallback as the AdMob failure path: the next source in the list is tried.
     */
    protected void onFacebookAdError(AdError error) {
        Log.i(TAG, "FACEBOOK AD : onFacebookAdError() = " + error.getErrorMessage());
        reloadAd();
    }

    /**
     * Inflates the Facebook layout and fills each part whose resource id resolves; any part whose
     * id is JBResource.UNKNOWN_ID is skipped. Views that get content are collected into
     * clickableViews for registerViewForInteraction.
     */
    protected void onFacebookAdLoaded() {
        // Inflate Native Ad into Container
        facebookAdMainLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(JBResource.getId("layout", facebookAdContentXmlName), null);

        int idNativeAdIcon = JBResource.getId("id", "native_ad_icon");
        int idNativeAdTitle = JBResource.getId("id", "native_ad_title");
        int idNativeAdBody = JBResource.getId("id", "native_ad_body");
        int idNativeAdSponsoredText = JBResource.getId("id", "native_ad_sponsored_text");
        int idNativeAdCallToAction = JBResource.getId("id", "native_ad_call_to_action");
        int idNativeAdChoicesContainer = JBResource.getId("id", "native_ad_choices_container");

        List<View> clickableViews = new ArrayList<View>();

        // These feed adContentWidth below, so the layout must define both the icon and the
        // call-to-action ids. When an id resolves but its view is missing or of another type,
        // zero-sized params are used and that part subtracts nothing.
        LinearLayout.LayoutParams iconLayoutParams = null;
        LinearLayout.LayoutParams callActionLayoutParams = null;

        if (idNativeAdIcon != JBResource.UNKNOWN_ID) {
            View view = facebookAdMainLayout.findViewById(idNativeAdIcon);
            if (view != null && view instanceof ImageView) {
                ImageView imageView = (ImageView) view;

                // The cast requires the icon's parent to be a LinearLayout.
                iconLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

                NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), imageView);

                clickableViews.add(imageView);
            } else {
                iconLayoutParams = new LinearLayout.LayoutParams(0, 0);
            }
        }

        if (idNativeAdSponsoredText != JBResource.UNKNOWN_ID) {
            View view = facebookAdMainLayout.findViewById(idNativeAdSponsoredText);
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;
            }
        }

        if (idNativeAdCallToAction != JBResource.UNKNOWN_ID) {
            View view = facebookAdMainLayout.findViewById(idNativeAdCallToAction);
            if (view != null && view instanceof Button) {
                Button callToActionButton = (Button) view;

                String callToAction = facebookNativeAd.getAdCallToAction();

                Rect textBoundRect = new Rect();
                // Uses the button's declared layout width, so the XML needs a fixed width.
                // MATCH_PARENT or WRAP_CONTENT give a negative area, and any text then counts as
                // too wide. For example, width 200 with padding 10 and 10 gives 180; text
                // measuring 210 is then split with getLineBreakString.
                int actionAreaWidth = (int) view.getLayoutParams().width - view.getPaddingLeft() - view.getPaddingRight();
                callToActionButton.getPaint().getTextBounds(callToAction, 0, callToAction.length(), textBoundRect);

                // 버튼에 컨텐츠 할당.
                if (textBoundRect.width() > actionAreaWidth) {
                    // 광고 액션 버튼 내 여유 공간이 없다면 2줄로 표시 되도록 재구성.
                    String reCallToAction = JBCInAppAd.getLineBreakString(callToAction);
                    callToActionButton.setText(reCallToAction);

                } else {
                    // 여유 공간이 있다면 그대로 표시.
                    callToActionButton.setText(callToAction);
                }

                callToActionButton.setVisibility(View.VISIBLE);

                clickableViews.add(callToActionButton);

                callActionLayoutParams = (LinearLayout.LayoutParams) callToActionButton.getLayoutParams();

            } else {
                callActionLayoutParams = new LinearLayout.LayoutParams(0, 0);
            }
        }

        if (idNativeAdChoicesContainer != JBResource.UNKNOWN_ID) {
            View view = facebookAdMainLayout.findViewById(idNativeAdChoicesContainer);

            if (view != null) {
                if (view instanceof ViewGroup) {
                    ViewGroup adChoicesContainer = (ViewGroup) view;
                    // The AdChoices view is added inside whatever ViewGroup the layout names as
                    // its container.
                    AdChoicesView adChoicesView = new AdChoicesView(getContext(), facebookNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

            }
        }

        // Space left for the text column. For example, with an ad width of 720, an icon of 100
        // with margins 10 and 10 (120), a button of 200 with margins 0 and 20 (220), and no
        // gallery margins, the result is 720 - 120 - 220 = 380.
        int adContentWidth = adBounds.width() - (iconLayoutParams.width + iconLayoutParams.leftMargin + iconLayoutParams.rightMargin) - (callActionLayoutParams.width + callActionLayoutParams.leftMargin + callActionLayoutParams.rightMargin) - getAdViewMarginLeft(Type.Facebook) - getAdViewMarginRight(Type.Facebook);
        int splitWidth = JBResource.getPxInt(15);

        if (idNativeAdTitle != JBResource.UNKNOWN_ID) {
            View view = facebookAdMainLayout.findViewById(idNativeAdTitle);
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;

                int titleWidth = adContentWidth - splitWidth;
                // A title passes the same width as line width and total width, as it is treated as
                // a single run of text.
                setTextSizeFitTo(textView, titleWidth, titleWidth, facebookNativeAd.getAdTitle(), FACEBOOK_MIN_TITLE_CHAR_COUNT);

                clickableViews.add(textView);
            }
        }

        if (idNativeAdBody != JBResource.UNKNOWN_ID) {
            View view = facebookAdMainLayout.findViewById(idNativeAdBody);
            if (view != null && view instanceof TextView) {
                TextView bodyTextView = (TextView) view;

                // Initialize body size.
                setTextSizeFitTo(bodyTextView, adContentWidth - splitWidth, (adContentWidth - splitWidth) * TextViewCompat.getMaxLines(bodyTextView), facebookNativeAd.getAdBody(), FACEBOOK_MIN_BODY_CHAR_COUNT);

                clickableViews.add(bodyTextView);

            }
        }

        // The layout is attached before it is registered for interaction, and performAdLoaded
        // fires last.
        addView(facebookAdMainLayout);

        // Registering a touch listener to the native ad view
        facebookNativeAd.registerViewForInteraction(facebookAdMainLayout, clickableViews);

        performAdLoaded();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int height) {
        // super를 호출하여 뷰를 반듯이 셋팅, 그렇지 않을 경우 Crash.
        int specHeight = MeasureSpec.makeMeasureSpec(viewBounds.height(), MeasureSpec.EXACTLY);
        // Both specs are read from the current entry on every measure, so they follow the source
        // that loadAd last used.
        int specWidth = MeasureSpec.makeMeasureSpec(getAdViewWidth(getCurrentIdType().type), MeasureSpec.EXACTLY);
        int specAdHeight = MeasureSpec.makeMeasureSpec(getAdViewHeight(getCurrentIdType().type), MeasureSpec.EXACTLY);

        // super.onMeasure must run to record this view's measured size before the children are
        // measured.
        super.onMeasure(widthMeasureSpec, specHeight);

        if (admobInstallAdView != null) {
            // Only one ad child is non-null at a time (resetAd runs before each load), but each is
            // checked separately.
            admobInstallAdView.measure(specWidth, specAdHeight);
        }

        if (admobContentAdView != null) {
            admobContentAdView.measure(specWidth, specAdHeight);
        }

        if (facebookAdMainLayout != null) {
            facebookAdMainLayout.measure(specWidth, specAdHeight);
        }
    }

    /**
     * Ignores the positions the parent offers and places children only from viewBounds and
     * adBounds. In gallery mode the ad's width, adBounds width minus both margins, matches
     * getAdViewWidth; otherwise both margins are 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imageView != null) {
            imageView.layout(0, 0, viewBounds.width(), viewBounds.height());
        }

        if (admobInstallAdView != null) {
            admobInstallAdView.layout(adBounds.left + getAdViewMarginLeft(Type.Admob), adBounds.top, adBounds.right - getAdViewMarginRight(Type.Admob), adBounds.bottom);
        }

        if (admobContentAdView != null) {
            admobContentAdView.layout(adBounds.left + getAdViewMarginLeft(Type.Admob), adBounds.top, adBounds.right - getAdViewMarginRight(Type.Admob), adBounds.bottom);
        }

        if (facebookAdMainLayout != null) {
            facebookAdMainLayout.layout(adBounds.left + getAdViewMarginLeft(Type.Facebook), adBounds.top, adBounds.right - getAdViewMarginRight(Type.Facebook), adBounds.bottom);
        }
    }

    public int getAdViewHeight(Type adType) {
        // The type is not used; both networks get the full ad-bounds height.
        return adBounds.height();
    }

    public int getAdViewWidth(Type adType) {
        // Only GALLERY_BANNER subtracts margins. For example, a width of 720 with margins of 16
        // and 16 gives 688; every other menu type returns the full 720.
        if (menuType == JBCInAppAd.MenuType.GALLERY_BANNER) {
            int multiAdLeftMargin = getAdViewMarginLeft(adType);
            int multiAdRightMargin = getAdViewMarginRight(adType);
            return adBounds.width() - multiAdLeftMargin - multiAdRightMargin;
        }

        else {
            return adBounds.width();
        }
    }

    /**
     * Returns 0 unless the menu type is GALLERY_BANNER. Gallery margins come from dimension
     * resources, which depend on the network and, for AdMob, on tablet versus phone; the int cast
     * drops any fractional pixels.
     */
    public int getAdViewMarginLeft(Type adType) {
        int adYMargin = 0;

        if (menuType == JBCInAppAd.MenuType.GALLERY_BANNER) {
            if (adType == Type.Admob) {
                if (JBDevice.getScreenType().isTablet()) {
                    adYMargin = (int) JBResource.getDimension("gallery_photo_ad_space_tablet_width_admob_left");
                }

                else {
                    adYMargin = (int) JBResource.getDimension("gallery_photo_ad_space_width_admob_right");
                }

            } else {
                adYMargin = (int) JBResource.getDimension("gallery_photo_ad_space_width_facebook_left");
            }
        }

        return adYMargin;
    }

    public int getAdViewMarginRight(Type adType) {
        int adYMargin = 0;

        if (menuType == JBCInAppAd.MenuType.GALLERY_BANNER) {
            if (adType == Type.Admob) {

                if (JBDevice.getScreenType().isTablet()) {
                    adYMargin = (int) JBResource.getDimension("gallery_photo_ad_space_tablet_width_admob_right");
                }

                else {
                    adYMargin = (int) JBResource.getDimension("gallery_photo_ad_space_width_admob_right");
                }

            } else {
                adYMargin = (int) JBResource.getDimension("gallery_photo_ad_space_width_facebook_right");
            }
        }

        return adYMargin;
    }

    /**
     * Binds the content ad's icon, headline, body and button views by resource name. It fills them
     * through onAdmobAdView and assigns the ad to the view last, once everything is populated.
     */
    private void loadAdmobContentAdView(NativeContentAd nativeAd, NativeContentAdView adView) {
        int idNativeAdIcon = JBResource.getId("id", "native_ad_icon");
        int idNativeAdTitle = JBResource.getId("id", "native_ad_title");
        int idNativeAdBody = JBResource.getId("id", "native_ad_body");
        int idNativeAdSponsoredText = JBResource.getId("id", "native_ad_sponsored_text");
        int idNativeAdCallToAction = JBResource.getId("id", "native_ad_call_to_action");

        adView.setImageView(adView.findViewById(idNativeAdIcon));
        adView.setHeadlineView(adView.findViewById(idNativeAdTitle));
        adView.setBodyView(adView.findViewById(idNativeAdBody));
        adView.setCallToActionView(adView.findViewById(idNativeAdCallToAction));

        // 로고가 없으면 첫 번째 이미지를 사용.
        com.google.android.gms.ads.formats.NativeAd.Image image = nativeAd.getLogo();
        ImageView imageView = (ImageView) adView.getImageView();

        if (image != null) {
            imageView.setImageDrawable(image.getDrawable());
        }

        else {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        TextView headlineView = (TextView) adView.getHeadlineView();
        TextView bodyView = (TextView) adView.getBodyView();
        Button callToActionButton = (Button) adView.getCallToActionView();
        TextView sponsorInfoTextView = idNativeAdSponsoredText != JBResource.UNKNOWN_ID ? (TextView) adView.findViewById(idNativeAdSponsoredText) : null;

        // get Layout params.
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) adView.getImageView().getLayoutParams();
        LinearLayout.LayoutParams callActionLayoutParams = (LinearLayout.LayoutParams) callToActionButton.getLayoutParams();

        // Same column-width formula as in onFacebookAdLoaded, but with AdMob gallery margins; the
        // image view and the button must both sit in a LinearLayout.
        int bodyWidth = adBounds.width() - (imageLayoutParams.width + imageLayoutParams.leftMargin + imageLayoutParams.rightMargin) - (callActionLayoutParams.width + callActionLayoutParams.leftMargin + callActionLayoutParams.rightMargin) - getAdViewMarginLeft(Type.Admob) - getAdViewMarginRight(Type.Admob);
        int titleWidth = bodyWidth - JBResource.getPxInt(15);

        adMobTitleViewWidth = titleWidth;
        // The body's total width is the title width times the body's maxLines, to match how
        // setTextSizeFitTo treats multi-line views.
        adMobBodyViewWidth = titleWidth * TextViewCompat.getMaxLines(bodyView);

        // The headline, body and call-to-action are read with toString, so the ad must supply all
        // three.
        onAdmobAdView(headlineView, nativeAd.getHeadline().toString(), ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT, bodyView, nativeAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT, callToActionButton, nativeAd.getCallToAction().toString(), sponsorInfoTextView);

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    // 구글 애드몹 인스톨형 광고 컨텐츠를 뷰에 구성.
    private void loadAdmobInstallAdView(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        int idNativeAdIcon = JBResource.getId("id", "native_ad_icon");
        int idNativeAdTitle = JBResource.getId("id", "native_ad_title");
        int idNativeAdBody = JBResource.getId("id", "native_ad_body");
        int idNativeAdSponsoredText = JBResource.getId("id", "native_ad_sponsored_text");
        int idNativeAdCallToAction = JBResource.getId("id", "native_ad_call_to_action");

        adView.setIconView(adView.findViewById(idNativeAdIcon));
        adView.setHeadlineView(adView.findViewById(idNativeAdTitle));
        adView.setBodyView(adView.findViewById(idNativeAdBody));
        adView.setCallToActionView(adView.findViewById(idNativeAdCallToAction));

        // The install ad's icon is used as it is, with no fallback to other images.
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
        ImageView imageView = (ImageView) adView.getIconView();
        imageView.setImageDrawable(icon.getDrawable());

        TextView headlineView = (TextView) adView.getHeadlineView();
        TextView bodyView = (TextView) adView.getBodyView();
        Button callToActionButton = (Button) adView.getCallToActionView();
        TextView sponsorInfoTextView = idNativeAdSponsoredText != JBResource.UNKNOWN_ID ? (TextView) adView.findViewById(idNativeAdSponsoredText) : null;

        // 첫 글자만 대문자로.
        String callToAction = nativeAd.getCallToAction().toString();
        // Keeps only the first letter upper case; for example "INSTALL NOW" becomes "Install now".
        // An empty call-to-action throws StringIndexOutOfBoundsException at substring(0, 1).
        String reCallToAction = callToAction.substring(0, 1).toUpperCase() + callToAction.substring(1, callToAction.length()).toLowerCase();

        // get Layout params.
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        LinearLayout.LayoutParams callActionLayoutParams = (LinearLayout.LayoutParams) callToActionButton.getLayoutParams();

        int bodyWidth = adBounds.width() - (imageLayoutParams.width + imageLayoutParams.leftMargin + imageLayoutParams.rightMargin) - (callActionLayoutParams.width + callActionLayoutParams.leftMargin + callActionLayoutParams.rightMargin) - getAdViewMarginLeft(Type.Admob) - getAdViewMarginRight(Type.Admob);
        int titleWidth = bodyWidth - JBResource.getPxInt(15);

        adMobTitleViewWidth = titleWidth;
        adMobBodyViewWidth = titleWidth * TextViewCompat.getMaxLines(bodyView);

        // Unlike the content ad, the install ad passes the recased text and the shorter title
        // minimum of 25.
        onAdmobAdView(headlineView, nativeAd.getHeadline().toString(), ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT, bodyView, nativeAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT, callToActionButton, reCallToAction, sponsorInfoTextView);

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Needs adMobTitleViewWidth and adMobBodyViewWidth to be set first by the calling load method.
     * Any view passed as null is skipped.
     */
    private void onAdmobAdView(TextView headlineView, String headlineText, int headlineMinCharacterCount, TextView bodyView, String bodyText, int bodyMinCharacterCount, Button callToActionButton, String callToActionText, TextView sponsorInfoTextView) {
        if (headlineView != null) {
            setTextSizeFitTo(headlineView, adMobTitleViewWidth, adMobTitleViewWidth, headlineText, headlineMinCharacterCount);
        }

        if (bodyView != null) {
            setTextSizeFitTo(bodyView, adMobTitleViewWidth, adMobBodyViewWidth, bodyText, bodyMinCharacterCount);
        }

        if (callToActionButton != null) {
            Rect textBoundRect = new Rect();
            // Same fit test as the Facebook button: text wider than the declared width minus
            // padding is broken onto two lines.
            int actionAreaWidth = callToActionButton.getLayoutParams().width - callToActionButton.getPaddingLeft() - callToActionButton.getPaddingRight();
            callToActionButton.getPaint().getTextBounds(callToActionText, 0, callToActionText.length(), textBoundRect);

            // 버튼에 컨텐츠 할당.
            if (textBoundRect.width() > actionAreaWidth) {
                // 광고 액션 버튼 내 여유 공간이 없다면 2줄로 표시 되도록 재구성.
                String reCallToAction = JBCInAppAd.getLineBreakString(callToActionText);
                callToActionButton.setText(reCallToAction);

            } else {
                // 여유 공간이 있다면 그대로 표시.
                callToActionButton.setText(callToActionText);
            }

            callToActionButton.setVisibility(VISIBLE);
        }

        if (sponsorInfoTextView != null) {
            // RTL 문자열의 경우 Padding 값을 사용하지 않아도 좌우가 제대로 맞춰지지 않아 아래와 같은 예외 처리가 필요 함.
            if (JBDevice.isRTL()) {
                // In right-to-left layouts the sponsor label is placed after the first layout
                // pass, once measured widths exist. The listener removes itself, so this runs only
                // once.
                sponsorInfoTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        OSVersionException.removeOnGlobalLayoutListener(sponsorInfoTextView, this);

                        if (menuType == JBCInAppAd.MenuType.GALLERY_BANNER) {
                            // In gallery mode the label is right-aligned to the ad view width.
                            sponsorInfoTextView.setX(getAdViewWidth(Type.Admob) - sponsorInfoTextView.getMeasuredWidth());
                        }

                        else {
                            Rect textBound = new Rect();
                            String xmlName = sponsorInfoTextView.getText().toString();
                            sponsorInfoTextView.getPaint().getTextBounds(xmlName, 0, sponsorInfoTextView.getText().length(), textBound);

                            Rect buttonRect = new Rect();
                            callToActionButton.getGlobalVisibleRect(buttonRect);

                            // Centres the text inside the label against the button's right edge.
                            // For example, a measured width of 120 with text of 80 gives
                            // adjustValue 20, through integer division before the float, so x =
                            // buttonRect.right - 100.
                            float adjustValue = (sponsorInfoTextView.getMeasuredWidth() - textBound.width()) / 2;
                            sponsorInfoTextView.setX(buttonRect.right - (sponsorInfoTextView.getMeasuredWidth() - adjustValue));
                        }
                    }
                });
            }
        }
    }

    /**
     *
     * @param text1 리사이즈 해야 하는 뷰.
     * @param text1ContentWidth 줄바꿈 계산에 사용할 한 줄의 width.
     * @param text2ContentWidth 글자 크기 계산에 사용할 전체 width.
     * @param contentText 컨텐츠 문자.
     * @param minCharacterCount 확보해야 할 최소 글자 수.
     */
    private void setTextSizeFitTo(TextView text1, int text1ContentWidth, int text2ContentWidth, String contentText, int minCharacterCount) {
        // For multi-line views it breaks the text at the line width, keeps the minimum character
        // count, and, if the result has more lines than allowed, takes the last line's width off
        // the total. That total sets the font size. Single-line views use the full total.
        if (text1 != null) {
            int maxWidth = 0;
            Paint textPaint = text1.getPaint();
            int maxLines = TextViewCompat.getMaxLines(text1);

            if (maxLines > 1) {
                // 기입된 문자열 최대 라인이 항시 지켜야 할 공간이 되었을 때.
                // 개행 문자를 넣어 수정해 본다.
                String reString = JBCInAppAd.getLineBreakString(contentText, text1ContentWidth, textPaint);

                // 최소 글자가 확보되었는지 확인.
                String minString = JBCInAppAd.getMinCharacterCountString(reString, minCharacterCount);

                // re contentsText Line number.
                String[] lineStrings = minString.split("\r\n|\r|\n");

                // For example, with maxLines 2 a result of three lines whose last line measures
                // 40.3 gives ceil 41, so a total of 730 becomes 689 at the font-size step.
                if (lineStrings.length > maxLines) {
                    String lastLineString = lineStrings[lineStrings.length - 1];
                    maxWidth = (int) Math.ceil(textPaint.measureText(lastLineString));

                    Log.e(TAG, "resize total text width : " + maxWidth);
                }
            }

            int maxLineWidth = text2ContentWidth - maxWidth;
            float positionFontSize = JBCInAppAd.getMinCharacterCountStringFontSize(contentText, minCharacterCount, maxLineWidth, textPaint);

            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, positionFontSize);
            // The original contentText is set, not reString; the line-broken text is used only to
            // work out the width.
            text1.setText(contentText);
            text1.invalidate();
        }
    }

    /**
     * Chooses between the AdMob and Facebook code paths in loadAd, the margin getters and the
     * layout.
     */
    public enum Type {
        Admob,
        Facebook
    }

}
