/*
 * Sets up the application process when it starts. onCreatePerform first registers the context, the
 * app identity and payment, then runs a fixed chain of init steps: web cache, permission messages,
 * store, OpenGL, legacy parsers and gallery routing, notifications, background preset loading, ads
 * and event logging. Most steps store values in static registries of the shared library, so later
 * steps and every screen read the state set here. Order matters: initStoreService samples premium
 * ownership at once, and several messages are formatted with the app name from initAppName. The
 * activity lifecycle callbacks keep GlobalControl's current activity in step with the activities
 * that are created, started, resumed and destroyed.
 */
package com.privodex.rookie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.android.billingclient.api.SkuDetails;
import com.privodex.GR;
import com.privodex.GlobalCheckUpdate;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalNotification;
import com.privodex.GlobalNotificationReceiver;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.av.edit.ui.editor.MenuLayout;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.function.clipping.ClippingActivity;
import com.privodex.lang.CompleteRunnable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.banner.AdNormalSmallBanner;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.payment.view.PaymentView;
import com.privodex.preset.PresetStore;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetJsonParser;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetParser;
import com.privodex.preset.filter.FilterUpdateData;
import com.privodex.preset.filter.FilterUpdateParser;
import com.privodex.preset.font.FontPresetLoader;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetParser;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetParser;
import com.privodex.preset.music.tag.MusicTagParser;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetParser;
import com.privodex.preset.sticker.parser.StickerPresetParser;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetParser;
import com.privodex.rookie.capture.CaptureActivity;
import com.privodex.rookie.payment.PaymentUpgradeView;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.service.PermissionService;
import com.privodex.rookie.util.old.XmlParser;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.store.StoreService;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.app.AppActivity;
import com.privodex.ui.app.AppApplication;
import com.privodex.util.AssetUtil;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.control.app.ControlActivity;
import com.privodex.zlegacy.glio.GLIOManager;
import com.privodex.zlegacy.glio.util.GLIOConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Application extends AppApplication {

    @Override
    protected void onCreateFront() {
        super.onCreateFront();
    }

    /**
     * Runs each init step once, in a fixed order. initAppName must come before any step that calls
     * GlobalFeature.getAppName. initPayment must come before initTestFront and initStoreService,
     * because both use the payment registry.
     */
    @Override
    protected void onCreatePerform() {
        super.onCreatePerform();

        // Static register application context
        GlobalContext.register(this);
        
        // App name
        initAppName();

        // Registers product keys, offline prices and the billing listeners before payment is
        // started in initTestFront, so the first connection and the product loads reach these
        // listeners.
        initPayment();

        // Test Front
        initTestFront();

        initWebCache();
        initLanguageKeyMap();
        initMessage();
        initStoreService();
        initGL();
        initDetails();
        initNotification();
        initRegisterXmls();
        initAd();
        initLog();
    }

    // Test Front
    private void initTestFront() {
        // Starts the payment service configured in initPayment. In the current order it runs right
        // after that registration.
        GlobalPayment.start();
    }

    private void initAppName() {

        // Sets ServiceMode.GOOGLE. Because of this, the update-check branch in initDetails runs
        // for this app.
        GlobalFeature.registerApp("Rookie Cam", "RookieCam", GlobalFeature.PackageMode.ROOKIE_CAM,
                GlobalFeature.ServiceMode.GOOGLE, -1);

        // Control
        GlobalControl.registerApp(GlobalFeature.getAppName());
    }

    /**
     * Registers one bottom-banner promotion image for each package mode, then initializes the ad
     * engine. It runs last in initAd, after every test and log flag is set.
     */
    private void initAdLegacy() {

        // 광고 하단 배너 프로모션
        AdNormalSmallBanner.registerPromotionResourcePair(new Pair[] {
                new Pair<>(GlobalFeature.PackageMode.ROOKIE_CAM, "ad/edit_banner_rookie.jpg"),
                new Pair<>(GlobalFeature.PackageMode.PICSPLAY, "ad/edit_banner_picsplay.jpg") });
        // 광고 초기화
        AdEngine.registerInitialize(this);
    }

    /**
     * All test and log flags come from AppDefine and are registered before initAdLegacy
     * initializes the engine.
     */
    private void initAd() {

        // 테스트 기기 유효 여부
        AdEngine.registerTestDeviceEnabled(AppDefine.AD_TEST_DEVICE_ENABLED);
        // 테스트 값 유효 여부
        AdEngine.registerTestKeyEnabled(AppDefine.AD_TEST_KEY_ENABLED);
        // 테스트 위치
        AdEngine.registerTestLocation(AppDefine.AD_TEST_LOCATION);
        // 테스트 값 등록 (기본)
        AdEngine.registerTestIdsDefault();
        // 로그 키 유효 여부
        AdEngine.registerLogKeyEnabled(AppDefine.AD_LOG_KEY_ENABLED);
        // 광고 유효 여부 위임자
        AdEngine.registerAdEnabledDelegator(new AdEngine.AdEnabledDelegator() {

            @Override
            public boolean isAdEnabled() {
                // Ads are shown only while premium is not owned. The check runs each time the
                // engine asks, so a purchase made later turns ads off without registering again.
                return ! GlobalPayment.ownedPremium();
            }
        });

        initAdLegacy();
    }

    private void initLog() {

        GlobalLog.register("YOUR_FLURRY_API_KEY", true, false, false, true);

        /**
         * RookieCam 필터(카테고리) 서브 이벤트
         */

        GlobalLog.registerSubEvent("FiltersCategory_Edit", "FiltersCategory_Edit_01", "BASIC", "PORTRAIT", "FOOD",
                "PASTEL", "VINTAGE", "PROFESSIONAL", "ANALOG", "ART", "MONOTONE");
        // Adds a second group of filter-category names under the same FiltersCategory_Edit event,
        // with its own sub-event key.
        GlobalLog.registerSubEvent("FiltersCategory_Edit", "FiltersCategory_Edit_02", "NATURAL", "ELEGANCE", "SEXY",
                "CUTE");

    }

    private void initRegisterXmls() {
        // Registers the preset loading as one shared loading runnable instead of parsing on the
        // spot. Each preset section has its own try block, so a failure in one section is printed
        // and the sections after it still run.
        registerSharedLoadingRunnable(() -> {
        // filter
        try {
            // The stream goes into an OptionMap under "input_stream", and every parser in this
            // runnable reads its input from that key.
            InputStream inputStream = AssetUtil.open("data/filter-presets.xml");
            FilterPresetParser presetParser = new FilterPresetParser(
                    new OptionMap("input_stream", inputStream));

            FilterPresetData data = presetParser.parseData();
            PresetStore.store().putData(FilterPresetData.KEY, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // filter update
        try {
            // Relies on the FilterPresetData that the block above stored. If that block failed,
            // any exception from the cast or from updateFilters is caught here, so the unpatched
            // or missing filter data stays in place.
            final InputStream inputStream = AssetUtil.open("data/filter-presets-update.xml");
            FilterUpdateParser updateParser = new FilterUpdateParser(
                    new OptionMap("input_stream", inputStream));

            FilterUpdateData updateData = updateParser.parseData();
            FilterPresetData data = (FilterPresetData) PresetStore.store().getData(FilterPresetData.KEY);

            // Merges the update file's groups into the stored filter object in place, so nothing
            // is put back into the store.
            data.updateFilters(updateData.getGroupMap());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // transition
        try {
            InputStream inputStream = AssetUtil.open("data/transition-presets.xml");

            TransitionPresetParser transitionPresetParser = new TransitionPresetParser(
                    new OptionMap("input_stream", inputStream));
            TransitionPresetData data = transitionPresetParser.parseData();
            PresetStore.store().putData(TransitionPresetData.KEY, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // new sticker
        try {
            InputStream stickerInputStream = AssetUtil.open("data/motion_sticker/motion-sticker-presets.json");

            InputStream tagJsonList = AssetUtil.open("data/motion_sticker/motion-sticker-tags.json");
            InputStream tagJsonItems = AssetUtil.open("data/motion_sticker/motion-sticker-tag-list.json");

            InputStream animStream = AssetUtil.open("data/motion_sticker/motion-sticker-animation-preset.json");
            InputStream colorStream = AssetUtil.open("data/motion_sticker/motion-sticker-color-preset.json");

            // The tag option pairs the tag file ("input_stream") with the per-tag item list
            // ("list_input_stream"). The animation and color options are nested under "tag",
            // "animation" and "color" in the main sticker option.
            OptionMap tagsOption = new OptionMap("input_stream", tagJsonList, "list_input_stream",
                    tagJsonItems);

            OptionMap animaitonPresetOption = new OptionMap("input_stream", animStream);
            OptionMap colorPresetOption = new OptionMap("input_stream", colorStream);

            OptionMap option = new OptionMap("input_stream", stickerInputStream);

            option.put("tag", tagsOption);
            option.put("animation", animaitonPresetOption);
            option.put("color", colorPresetOption);

            StickerPresetParser parser = new StickerPresetParser(option);

            parser.parseData();

            // parseData fills the parser, and storePresetData then writes the result to the store
            // itself, unlike the other sections, which call putData here.
            parser.storePresetData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside any try block. An exception thrown here leaves the runnable, so the setting,
        // music, font, color and text-animation sections after it would not run.
        XmlParser xmlParser = new XmlParser();
        xmlParser.parseStickerXML(this);


        // setting preset
        try {
            InputStream settingStream = AssetUtil.open("data/setting_contents.xml");
            SettingPresetParser parser = new SettingPresetParser(new OptionMap("input_stream", settingStream));

            SettingPresetData data = parser.parseData();
            PresetStore.store().putData(SettingPresetData.KEY, data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // music preset
        try {
            InputStream musicPresetStream = AssetUtil.open("data/music/music_presets.xml");
            InputStream musicTagList = AssetUtil.open("data/music/music_tags.json");
            InputStream musicTagItemList = AssetUtil.open("data/music/music_tag_list.json");

            OptionMap musicPresetOption = new OptionMap("input_stream", musicPresetStream);
            MusicPresetParser musicParser = new MusicPresetParser(musicPresetOption);
            // Music presets are parsed and stored first because the tag parser below receives
            // musicData and builds its tags from those presets.
            MusicPresetData musicData = musicParser.parseData();
            PresetStore.store().putData(MusicPresetData.KEY, musicData);

            // Reuses the two-stream layout of the sticker tags: tag definitions under
            // "input_stream", tag-to-item lists under "list_input_stream".
            OptionMap musicTagOption = new OptionMap("input_stream", musicTagList, "list_input_stream", musicTagItemList);
            MusicTagParser musicTagParser = new MusicTagParser(musicTagOption);
            MusicTagData musicTagData = musicTagParser.parseData(musicData);
            PresetStore.store().putData(MusicTagData.KEY, musicTagData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // font
        try {
            // Passes three system font directories to scan, four language-specific asset font
            // folders, and three JSON assets with the cache list, name map and recommended list.
            // The load itself is asynchronous, so this try only catches failures raised while it
            // is being started.
            FontPresetLoader.loadSystemFontAsync(getBaseContext(), new String[]{
                            "/system/fonts", "/system/font", "/data/fonts"},
                    new String[]{"font/en", "font/ja", "font/ko", "font/zhs"},
                    "font/text_cache_font_list.json",
                    "font/text_font_name_map.json",
                    "font/text_recommended_font_list.json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // color
        try {
            InputStream colorPresetStream = AssetUtil.open("data/color-presets.json");
            ColorPresetJsonParser presetParser = new ColorPresetJsonParser(new OptionMap("input_stream", colorPresetStream));

            ColorPresetData data = presetParser.parseData();
            PresetStore.store().putData(ColorPresetData.KEY, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // text animation
        try {
            InputStream textAnimationPresetStream = AssetUtil.open("data/text-animation-presets.xml");
            LetterTextAnimationPresetParser presetParser = new LetterTextAnimationPresetParser(
                    new OptionMap("input_stream", textAnimationPresetStream));

            LetterTextAnimationPresetData data = presetParser.parseData();
            PresetStore.store().putData(LetterTextAnimationPresetData.KEY, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

            // Logged once the sections above have run, even if some of them failed and only
            // printed their stack trace.
            Log.logInfo("PARSE COMPLETED");
        });
    }

    private void initDetailsLegacy() {

        // XML Parsing
        XmlParser xmlParser = new XmlParser();
        // The legacy parser reads filters, engine data, textures, stickers and shapes from the
        // application context. It runs before ImageLegacyEngine registers its default values.
        xmlParser.parseFilterXML(getApplicationContext());
        xmlParser.parseEngineDataXML(getApplicationContext());
        xmlParser.parseTextureXML(getApplicationContext());
        xmlParser.parseStickerXML(getApplicationContext());
        xmlParser.parseShapeXML(getApplicationContext());

        // Default values
        ImageLegacyEngine.registerDefaultValues();

        // Service setting static values
        ImageService.setSharedInstance();
        com.privodex.rookie.service.StoreService.setSharedInstance();
        ActionService.setSharedInstance();
        PermissionService.setSharedInstance();

        // Gallery options
        HashMap options = new HashMap();
        // Maps gallery navigation roles to activity classes: capture is the main screen,
        // MainActivity is the editor, and ClippingActivity handles clipping.
        options.put("Main_Activity", CaptureActivity.class);
        options.put("Edit_Activity", MainActivity.class);
        options.put("Clipping_Activity", ClippingActivity.class);

        Log.logInfo("GALLERY OPTIONS >> " + options);

        GalleryActivity.register(this, options);

        HashMap<String, Integer> intentMap = new HashMap<String, Integer>();
        // Gallery request codes come from AppKey: 1001 for the home gallery, 1002 for the social
        // gallery and 1003 for double exposure. REQUEST_CODE_GALLERY_DEFAULT is not mapped here.
        intentMap.put(
                "REQ_HOME_GALLERY_INTENT",
                AppKey.REQUEST_CODE_GALLERY_FRONT);
        intentMap.put(
                "REQ_SOCIAL_GALLERY_INTENT",
                AppKey.REQUEST_CODE_GALLERY_ADDITIONAL);
        intentMap.put(
                "REQ_DOUBLE_EXPOSURE_GALLERY_INTENT",
                AppKey.REQUEST_CODE_GALLERY_DOUBLE_EXPOSURE);

        GalleryActivity.registerRequestCodes(intentMap);

        HashMap<String, Integer> clippingMap = new HashMap<String, Integer>();

        // The clipping activity is registered with an empty request-code map.
        ClippingActivity.registerRequestCodes(clippingMap);

        // Rate & review free unlocking
        InAppFree.register(this);
        // The second argument joins two message strings with a blank line between them. The other
        // strings fill the dialog title, the later, thank-you, confirm and cancel buttons, and the
        // review prompt.
        InAppFree.registerDialogString(
                GlobalResource.getString("rate_unlock"),
                GlobalResource.getString("rate_unlock_message1")
                        + "\n\n" + GlobalResource.getString("rate_unlock_message2"),
                GlobalResource.getString("later"), GlobalResource.getString("thank_you"),
                GlobalResource.getString("rate_review_ok"),
                GlobalResource.getString("cancel"),
                GlobalResource.getString("rate_review_message"));

        // The opener receives a completion runnable and must eventually pass it to
        // InAppFree.showSuccessDialog.
        InAppFree.registerCompletedOpener(new CompleteRunnable() {

            @Override
            public void run(final Runnable completion) {

                // Send message
                Activity activity = getCurrentActivity();
                // Builds a share-message intent whose text is the tell-a-friend message, a blank
                // line, then the invite path.
                Intent sendIntent = GlobalControl.getSendMessageIntent(
                        activity,
                        GlobalResource.getString("tell_a_friend_message")
                                + "\n\n"
                                + RookieInfo.getInvitePath());

                // Listening activity result
                if (activity instanceof ControlActivity) {

                    ControlActivity controlActivity = (ControlActivity) activity;

                    controlActivity
                            .setOnActivityResultListener(new ControlActivity.OnActivityResultListener() {

                                @Override
                                public void onActivityResult(int requestCode,
                                                             int resultCode, Intent data) {

                                    // Show success dialog after delay
                                    GlobalInteraction.beginIgnoringAllEvents();
                                    GlobalThread.runAsync(new Runnable() {

                                        @Override
                                        public void run() {

                                            GlobalInteraction.endIgnoringAllEvents();
                                            InAppFree.showSuccessDialog(completion);
                                        }

                                    }, 0.5f);

                                    // Clears the listener after the first result so later activity
                                    // results on this screen do not show the dialog again.
                                    controlActivity
                                            .setOnActivityResultListener(null);
                                }

                            });
                } else {

                    // For any other activity there is no result to wait for, so the dialog is
                    // shown at once, before the share activity starts.
                    InAppFree.showSuccessDialog(completion);
                }

                activity.startActivityForResult(sendIntent, 0);
            }
        });
    }

    private void initStoreService() {
        HashMap options = new HashMap();
        // Records premium ownership at the moment of registration. It is a boxed Boolean copy, so
        // it does not follow purchases made later.
        options.put("premium", GlobalPayment.ownedPremium());
        StoreService.registerOptions(options);
        StoreService.service();
    }

    private void initWebCache() {

        // Web feature host path
        if (Locale.getDefault().equals(Locale.CHINA)) {
            WebFeature.registerHostPath("https://cn.cdn.example");
        } else {
            WebFeature.registerHostPath("https://cdn.example");
        }

        // Web cache
        WebCacheString.initialize(this);
        WebCache.initialize();
        // Initialized before clearing, so the cache is ready when its expired entries are removed.
        WebCache.clearExpiredCachces();
    }

    private void initLanguageKeyMap() {
    }

    private void initMessage() {

        // Arguments come in groups of four: permission name, state ("deny"), dialog title and
        // dialog message. The location message gets the app name through %s-style formatting, so
        // initAppName must already have run.
        GlobalControl.registerTitleAndMessage(
                "android.permission.CAMERA",
                "deny",
                GlobalResource.getString("camera_privacy_title"),
                GlobalResource.getString("permission_setting_camera"),

                "android.permission.ACCESS_FINE_LOCATION",
                "deny",
                GlobalResource.getString("geo_location_privacy_title"),
                String.format(GlobalResource.getString("geo_location_privacy_message"), GlobalFeature.getAppName()),

                "android.permission.READ_EXTERNAL_STORAGE",
                "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("permission_setting_storage"),

                "android.permission.READ_MEDIA_IMAGES",
                "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("permission_setting_storage"),

                "android.permission.WRITE_EXTERNAL_STORAGE",
                "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("permission_setting_storage"));
    }

    /**
     * Registers the notification icon resource, the app name as label and the receiver class used
     * for notifications.
     */
    private void initNotification() {
        // Alarms of xml/notifications.xml and the draft reminder fire into this receiver.
        GlobalNotification.register(GlobalResource.getId("drawable", "notification_icon"),
                GlobalFeature.getAppName(), GlobalNotificationReceiver.class);
    }

    private void initDetails() {

        GlobalMetadata.register(this);

        // Google service
        if (GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.GOOGLE) {
            // Both callbacks are empty, so completing or cancelling the update check has no
            // further effect here.
            GlobalCheckUpdate.register(new GlobalCheckUpdate.OnCheckUpdateListener() {

                @Override
                public void onCheckUpdateComplete() {

                }

                @Override
                public void onCheckUpdateCancel() {
                }
            });

            GlobalCheckUpdate.registerDialogString(
                    GlobalResource.getString("update_alert_title"),
                    String.format(GlobalResource.getString("update_alert_message"), GlobalFeature.getAppName()),
                    GlobalResource.getString("update_alert_ok"),
                    null);

            // Starts the update check with the title, message and OK button above. The null fourth
            // argument is passed to the dialog registration.
            GlobalCheckUpdate.checkUpdateAndShowUpdateAlertDialog();
        }

        // Layer sorting
        ArrayList<String> keys = new ArrayList<String>();
        // Registers, in this order, the layer keys to sort at the INPUT location: sharpen, color,
        // light, filter preset, then vignetting.
        keys.add("sharpen");
        keys.add("color");
        keys.add("light");
        keys.add("filter-preset");
        keys.add("vignetting");

        Layer.registerSortingLayerKeys(keys, Layer.Location.INPUT);

        // Badge check
        ArrayList<String> badgeNames = new ArrayList<>();

        // RookieCam 배지
        MenuLayout.registerBadgeTargetNames(badgeNames);

        // Detail legacy
        initDetailsLegacy();
    }

    private void initGL() {
        GLIOManager.register(this, GLIOConfig.GLESVersion.OpenGLES20);
    }




    private void initPaymentLegacy() {


    }

    private void initPayment() {

        // 결제 (Payment)
        GlobalPayment.register(AppDefine.PAYMENT_DEBUG_PURCHASE);
        // 결제 상품 키 (할인, 기본)
        GlobalPayment.changePremiumDiscountKey(AppKey.PREMIUM_DISCOUNT);
        GlobalPayment.changePremiumNormalKey(AppKey.PREMIUM_NORMAL);
        // 결제 상품 가격의 오프라인 표시 (할인, 기본)
        GlobalPayment.productChangePriceOffline(AppKey.PREMIUM_DISCOUNT, GR.string("iap_tier_07"));
        GlobalPayment.productChangePriceOffline(AppKey.PREMIUM_NORMAL, GR.string("iap_tier_12"));

        // 결제 상품 기능 키 (필터, 매거진, 쉐입, 스티커)
        GlobalPayment.appendFunctionKey(AppKey.FUNCTION_FILTER);
        GlobalPayment.appendFunctionKey(AppKey.FUNCTION_LAYOUT);
        GlobalPayment.appendFunctionKey(AppKey.FUNCTION_BACKGROUND);
        GlobalPayment.appendFunctionKey(AppKey.FUNCTION_STICKER);
        // 결제 상품 가격의 오프라인 표시 (필터, 매거진, 쉐입, 스티커)
        GlobalPayment.productChangePriceOffline(AppKey.FUNCTION_FILTER, GR.string("iap_tier_03"));
        GlobalPayment.productChangePriceOffline(AppKey.FUNCTION_LAYOUT, GR.string("iap_tier_02"));
        GlobalPayment.productChangePriceOffline(AppKey.FUNCTION_BACKGROUND, GR.string("iap_tier_02"));
        GlobalPayment.productChangePriceOffline(AppKey.FUNCTION_STICKER, GR.string("iap_tier_05"));

        // 결제 성공 타이틀 메시지
        GlobalPayment.registerDefaultPurchaseSuccessTitle(GlobalResource.getString("iap_done"));
        // 결제 성공 기본 메시지
        GlobalPayment.registerDefaultPurchaseSuccessMessage(GlobalResource.getString("iap_done_message"));
        // 결제 에러 기본 메시지
        GlobalPayment.registerDefaultPurchaseErrorMessage(GlobalResource.getString("iap_error_message"));

        // Product details are requested only after the billing connection finishes. Failure and
        // disconnect do nothing here, so the offline prices stay.
        GlobalPayment.registerOnConnectionListener(new BillingClient.OnConnectionListener() {

            @Override
            public void onConnectionFinished() {

                // 상품 로드
                GlobalPayment.productLoadAsyncAll();
            }

            @Override
            public void onConnectionFailed() {

            }

            @Override
            public void onConnectionDisconnected() {

            }
        });

        GlobalPayment.registerOnLoadProductListener(new BillingClient.OnLoadProductListener() {

            @Override
            public void onLoadProduct(Object object) {

                // Only SkuDetails objects change prices. Each one replaces the offline price of
                // the product whose key equals getSku, and any other object is ignored.
                if (object instanceof SkuDetails) {

                    SkuDetails skuDetails = (SkuDetails)object;
                    Log.logInfo("LoadProduct => " + skuDetails);
                    GlobalPayment.productChangePriceOnline(skuDetails.getSku(), new GlobalPayment.Price(skuDetails));
                }
            }

        });

        GlobalPayment.registerOnPurchaseListener(new BillingClient.OnPurchaseListener() {

            @Override
            public void onPurchaseCompletion(ArrayList<String> keys,
                                             boolean success, boolean updated) {

                // If premium is not owned, the watermark stays on. If premium is owned and success
                // is false (for example a restore that reports no new purchase), the watermark is
                // turned off. If premium is owned and success is true, the watermark setting is
                // left as it is.
                if (! GlobalPayment.ownedPremium()) {
                    // 프리미엄 미보유 -> 워터마크 사용
                    GlobalFeature.setSettingWatermarkDisabled(false);
                } else {
                    if (!success) {
                        // 프리미엄 보유 -> 워터마크 해제
                        GlobalFeature.setSettingWatermarkDisabled(true);
                    }
                }
            }

            @Override
            public void onPurchaseFailure(String key, int failedType, OptionMap options) {
            }
        });

        // Payment
        PaymentView.registerPaymentViewClass("upgrade", PaymentUpgradeView.class);

        initPaymentLegacy();
    }

    /*
     *
     * Detail Activity
     *
     */

    public void initActivity(final Activity activity) {

        // Called from onActivityCreated for every activity, including activities that are not
        // ControlActivity or AppActivity.
        GlobalFeature.registerActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        super.onActivityCreated(activity, savedInstanceState);

        // Only ControlActivity and AppActivity instances become the current activity. Created,
        // started and resumed all set it, so the foreground screen ends up current after each of
        // these steps.
        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            GlobalControl.setCurrentActivity(activity);
        }

        // Init activity
        initActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

        super.onActivityStarted(activity);

        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            GlobalControl.setCurrentActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        super.onActivityResumed(activity);

        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            GlobalControl.setCurrentActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Pausing leaves the current activity unchanged, so it stays set until another activity
        // starts or resumes, or this one is destroyed.
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        // The reset is done for the destroyed activity before super runs, so the registry does not
        // keep holding an activity that has been destroyed.
        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            GlobalControl.resetCurrentActivity(activity);
        }

        super.onActivityDestroyed(activity);
    }

    // Arabic
    @Override
    public boolean defaultArabicSupportEnabled() {
        // Tells the base application that Arabic support is on by default.
        return true;
    }
}
