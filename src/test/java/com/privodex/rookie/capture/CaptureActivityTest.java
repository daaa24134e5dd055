package com.privodex.rookie.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.payment.view.PaymentView;
import com.privodex.rookie.AppKey;
import com.privodex.rookie.capture.service.CapturePremiumService;
import com.privodex.rookie.capture.ui.CaptureFilterButton;
import com.privodex.rookie.inapp.InAppBanner;
import com.privodex.rookie.payment.PaymentUpgradeView;
import com.privodex.rookie.setting.SettingLayout;
import com.privodex.rookie.shop.ShopView;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.app.AppApplication;
import com.privodex.ui.guide.GuideManager;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureThemeManager;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureViewManager;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.service.GLIOCapturePremiumService;
import com.privodex.zlegacy.glio.capture.service.GLIOCaptureSettingService;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureThemeLayout;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureThemeListLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private ActivityController<CaptureActivity> controller;
    private CaptureActivity activity;

    @Before
    public void setUp() throws Exception {
        // The tap-here hints blink until used, so they are passed here (tapHereHintsShowOnce
        // turns them back on).
        GuideManager.registerGuidePass(true);
        long end = System.currentTimeMillis() + 30000;
        while (!AppApplication.isSharedLoaded() && System.currentTimeMillis() < end) Thread.sleep(20);

        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private CaptureFilterButton findFilterButton(boolean premium, boolean withSliders) {
        for (GLIOCaptureThemeListLayout.GroupDetailInfo group : activity.getThemeLayout().themeListLayout.listLayout.groupDetailList) {
            for (View child : group.childList) {
                GLIOCaptureFilter filter = ((CaptureFilterButton) child).filter;
                if (filter.premium == premium && (!withSliders || filter.getSliderCount() > 0)) {
                    group.groupView.performClick();
                    return (CaptureFilterButton) child;
                }
            }
        }
        return null;
    }

    @Test
    public void themeListComesFromPresetsAndFilterMovesSliders() {

        GLIOCaptureThemeLayout themeLayout = activity.getThemeLayout();
        int themes = GLIOCaptureThemeManager.getManager().getThemes().size();
        assertTrue(themes > 0);
        assertEquals(themes, themeLayout.themeListLayout.listLayout.groupDetailList.size());

        CaptureFilterButton button = findFilterButton(false, true);
        assertNotNull(button);
        button.performClick();
        idle();

        GLIOCaptureFilter filter = button.filter;
        assertEquals(filter, GLIOCaptureThemeManager.getManager().getCurrentFilter());
        assertTrue(themeLayout.seekBarLayout.shown);
        assertEquals(filter.values.get(0), themeLayout.seekBarLayout.getSeekBarValueAtIndex(0), 0.01f);
        assertFalse(themeLayout.filterInAppBannerShown);
    }

    @Test
    public void premiumFilterUnpaidShowsBannerShopAndUpgradeThatStayUnpaid() {

        GLIOCaptureThemeLayout themeLayout = activity.getThemeLayout();
        CaptureFilterButton button = findFilterButton(true, false);
        assertNotNull("presets hold a premium filter", button);
        button.performClick();
        idle();

        assertTrue(themeLayout.filterInAppBannerShown);
        assertTrue(themeLayout.filterInAppBanner instanceof InAppBanner);
        assertEquals(View.VISIBLE, themeLayout.filterInAppBannerLayout.getVisibility());

        // Banner -> shop, filter product first.
        themeLayout.filterInAppBanner.performClick();
        idle();
        CapturePremiumService service = (CapturePremiumService) GLIOCapturePremiumService.getService();
        ShopView shopView = service.getShopView();
        assertNotNull(shopView);
        shopView.purchase(AppKey.FUNCTION_FILTER);
        idle();
        assertFalse(GlobalPayment.ownedFunctionKey(AppKey.FUNCTION_FILTER));

        // Shop -> upgrade view; its purchase ends unpaid too.
        shopView.upgradeControl.upgradeButton.performClick();
        idle();
        PaymentView paymentView = service.getPaymentView();
        assertTrue(paymentView instanceof PaymentUpgradeView);
        ((PaymentUpgradeView) paymentView).purchase(AppKey.PREMIUM_NORMAL);
        idle();
        assertFalse(GlobalPayment.ownedPremium());
        assertEquals(GlobalResource.getString("iap_error_message"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(themeLayout.nowFilterInAppBannerShownWithFilter(button.filter));

        // Back closes the views again, upgrade first.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        assertNull(service.getShopView());
    }

    @Test
    public void settingsSheetOpensAndCloses() {

        ViewGroup root = GLIOCaptureViewManager.getManager().getRootLayout();
        GLIOCaptureViewManager.getManager().getOptionLayout().getSettingView().performClick();
        idle();

        SettingLayout settingLayout = (SettingLayout) GLIOCaptureSettingService.getService().settingLayout;
        assertNotNull(settingLayout);
        assertEquals(root, settingLayout.getParent());

        settingLayout.closeButton.performClick();
        idle();
        assertNull(GLIOCaptureSettingService.getService().settingLayout);
        assertNull(settingLayout.getParent());
    }

    @Test
    public void tapHereHintsShowOnce() {

        controller.pause().stop().destroy();
        GuideManager.registerGuidePass(false);
        // The hints blink until used: frames only run as the test advances the clock.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        activity = controller.get();
        idle();

        assertNotNull(GuideManager.getManager().getTapHereView("cameraFilterButton"));

        GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView().performClick();
        idle();
        assertNotNull(GuideManager.getManager().getTapHereView("cameraLayoutButton"));
        activity.getLayoutButtons().get(1).performClick();
        controller.pause().stop().destroy();

        Robolectric.buildActivity(CaptureActivity.class).setup();
        idle();
        assertNull(GuideManager.getManager().getTapHereView("cameraFilterButton"));
        assertNull(GuideManager.getManager().getTapHereView("cameraLayoutButton"));
    }

    @Test
    public void galleryButtonOpensTheGalleryForTheCamera() {

        GLIOCaptureViewManager.getManager().getOptionLayout().getGalleryView().performClick();

        Intent galleryIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        assertEquals(AppKey.REQUEST_CODE_GALLERY_FRONT, galleryIntent.getIntExtra("requestCode", -1));
    }
}
