/*
 * Robolectric tests that drive the camera screen through its real view tree and check what the
 * user would see and start. setUp builds and resumes a CaptureActivity and runs its pending work.
 * Helpers then find the views on screen by walking the decor view, advance the main looper in 16
 * ms steps while drawing the window, and send touch events to a view's centre. The tests read
 * state from the static managers and services reached through getManager() and getService(), such
 * as the current filter, the setting layout and the tap-here views, so they read them only after
 * the activity is set up.
 */
package com.privodex.rookie.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.payment.view.PaymentView;
import com.privodex.rookie.AppKey;
import com.privodex.rookie.capture.service.CapturePremiumService;
import com.privodex.rookie.capture.ui.CaptureFilterButton;
import com.privodex.rookie.capture.ui.CaptureLayoutButton;
import com.privodex.rookie.capture.ui.CaptureThemeButton;
import com.privodex.rookie.inapp.InAppBanner;
import com.privodex.rookie.payment.PaymentUpgradeView;
import com.privodex.rookie.setting.SettingLayout;
import com.privodex.rookie.shop.ShopView;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureThemeManager;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureViewManager;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.service.GLIOCapturePremiumService;
import com.privodex.zlegacy.glio.capture.service.GLIOCaptureSettingService;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureSeekBarView;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureThemeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Both fields are replaced in tapHereHintsShowOnce, which tears down the setUp activity and
     * builds a new one.
     */
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity activity;

    @Before
    public void setUp() {
        // The tap-here hints blink until used, so they are passed here (tapHereHintsShowOnce
        // turns them back on). The camera opens right after the app's start, as a later launch
        // with the intro skipped does, before the start's loading has ended.
        GuideManager.registerGuidePass(true);

        // setup() takes the activity through create, start and resume, so its views exist and are
        // attached before the test reads the managers.
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Moves the paused main looper's clock on by two seconds and runs every task due by then, so
     * delayed posts and short animations have finished.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The views of a type on screen, in order. */
    private <T extends View> ArrayList<T> shown(Class<T> type) {
        ArrayList<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, ArrayList<T> found) {
        // isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole and its children are never added.
        if (!view.isShown()) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        // The instanceof check is part of the loop condition, so a leaf view runs no iterations;
        // children are visited in order after their parent, so results come out depth first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static void openFilters() {
        // performClick calls the click listener directly, with no hit testing and no frames drawn,
        // unlike touch().
        GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView().performClick();
        idle();
    }

    /** Opens the theme at index and taps its first filter. */
    private CaptureFilterButton tapFirstFilterOfTheme(int index) {
        // The index counts only theme buttons currently on screen; after the click, the first
        // shown filter button belongs to the opened theme.
        shown(CaptureThemeButton.class).get(index).performClick();
        idle();
        CaptureFilterButton button = shown(CaptureFilterButton.class).get(0);
        button.performClick();
        idle();
        return button;
    }

    /** 16 ms steps, the window drawn once in each; the last drawing. */
    private Bitmap frames(int count) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's current size, so the window must already be laid out;
        // Bitmap.createBitmap throws for a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The same bitmap is drawn over on each step, so the returned one holds only the last
            // frame, and a count of 0 returns it blank.
            decor.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** A finger on the window at the centre of view, moved dx pixels before it lifts (0: a tap). */
    private void touch(View view, float dx) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        // Fails the test at once if the view has no visible part on screen, since there would be
        // no point to touch.
        assertTrue(view.getGlobalVisibleRect(rect));
        long down = SystemClock.uptimeMillis();
        // Events go to the decor view rather than to the view itself, so the normal hit testing
        // and any view drawn on top decide who gets the touch.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
        for (int i = 1; i <= 8; i++) {
            frames(1);
            // The finger moves in eight equal steps, one frame apart; with dx of -100 the x
            // offsets are -12.5, -25 and so on down to -100. With dx of 0 this is a tap held for
            // about 128 ms.
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, rect.exactCenterX() + dx * i / 8, rect.exactCenterY(), 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rect.exactCenterX() + dx, rect.exactCenterY(), 0));
        // Forty frames, about 640 ms, let the animations started by the touch run before the
        // caller checks the result.
        frames(40);
    }

    /** Two short taps on the window at the centre of view. */
    private void doubleTap(View view) {
        View decor = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        assertTrue(view.getGlobalVisibleRect(rect));
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.exactCenterX(), rect.exactCenterY(), 0));
            // Each tap is held two frames, about 32 ms, and the next one starts two frames after
            // the lift, so the pair stays short enough to count as a double tap.
            frames(2);
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rect.exactCenterX(), rect.exactCenterY(), 0));
            frames(2);
        }
        frames(40);
    }

    /** The drawn pixel just inside the top left corner of view. */
    private static int cornerPixel(Bitmap window, View view) {
        Rect rect = new Rect();
        assertTrue(view.getGlobalVisibleRect(rect));
        // Two pixels in from the corner keeps clear of the view's outer edge; getPixel throws if
        // that point falls outside the window bitmap.
        return window.getPixel(rect.left + 2, rect.top + 2);
    }

    @Test
    public void aFilterWithTexturesShowsItsSlidersADragSetsItsValueAndAPlainFilterShowsNone() {

        // Two drawn frames first, so the window is laid out and touch() can find each view's
        // visible rectangle.
        frames(2);
        touch(GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView(), 0);
        // Index 3 is HAZE in the theme order listed in the next test.
        touch(shown(CaptureThemeButton.class).get(3), 0);
        touch(shown(CaptureFilterButton.class).get(0), 0);

        // HAZE01: its texture and light leak, at the filter's opacities
        GLIOCaptureFilter filter = GLIOCaptureThemeManager.getManager().getCurrentFilter();
        assertEquals("HAZE01", filter.name);
        GLIOCaptureSeekBarView seekBarView = shown(GLIOCaptureSeekBarView.class).get(0);
        ArrayList<com.privodex.ui.SeekBar> bars = new ArrayList<>();
        collect(seekBarView, com.privodex.ui.SeekBar.class, bars);
        assertEquals(2, bars.size());
        // The second bar starts at 0.7, the light leak opacity this filter sets.
        assertEquals(0.7f, bars.get(1).getValue(), 0.001f);

        // Dragging from the bar's centre leftwards by half its width ends at its low end, so the
        // value set must fall below the 0.5 at the centre.
        touch(bars.get(1), -bars.get(1).getWidth() / 2f);
        assertTrue(filter.values.get(1) < 0.5f);
        // The first value keeps its 0.4, so the drag wrote only to the value of the bar it
        // touched.
        assertEquals(0.4f, filter.values.get(0), 0.001f);
        // a double tap resets the bar, and the filter's value with it
        doubleTap(bars.get(0));
        assertEquals(0f, filter.values.get(0), 0.001f);

        // NOBLE has no function rows
        touch(shown(CaptureThemeButton.class).get(1), 0);
        touch(shown(CaptureFilterButton.class).get(0), 0);
        assertEquals("NOBLE01", GLIOCaptureThemeManager.getManager().getCurrentFilter().name);
        assertTrue(shown(GLIOCaptureSeekBarView.class).isEmpty());
    }

    @Test
    public void themeButtonsShowTheirImageAndPremiumThemesALock() {

        openFilters();

        // xml/legacy/filter.xml: BASIC, NOBLE, VIVID, HAZE, then URBAN and VINTAGE (premium)
        ArrayList<CaptureThemeButton> themeButtons = shown(CaptureThemeButton.class);
        assertEquals(6, themeButtons.size());
        for (int i = 0; i < themeButtons.size(); i++) {
            ArrayList<ImageView> images = new ArrayList<>();
            collect(themeButtons.get(i), ImageView.class, images);
            // the theme image and its name, and over a premium one the lock and its text
            assertEquals(i < 4 ? 2 : 4, images.size());
            for (ImageView image : images) assertNotNull(image.getDrawable());
        }

        CaptureFilterButton normal = tapFirstFilterOfTheme(0);
        // Theme 0 is BASIC, whose first filter is NORMAL; the tap makes it the current filter.
        assertEquals("NORMAL", normal.nameLabel.textView.getText().toString());
        assertEquals(normal.filter, GLIOCaptureThemeManager.getManager().getCurrentFilter());
        // A free filter brings up no in-app banner.
        assertTrue(shown(InAppBanner.class).isEmpty());
    }

    @Test
    public void premiumFilterUnpaidShowsBannerShopAndUpgradeThatStayUnpaid() {

        openFilters();
        // Theme 4, URBAN, is premium, so tapping its filter shows the banner fetched next.
        tapFirstFilterOfTheme(4);
        GLIOCaptureThemeLayout themeLayout = shown(GLIOCaptureThemeLayout.class).get(0);
        InAppBanner banner = shown(InAppBanner.class).get(0);

        // Banner -> shop, filter product first.
        banner.performClick();
        idle();
        CapturePremiumService service = (CapturePremiumService) GLIOCapturePremiumService.getService();
        ShopView shopView = service.getShopView();
        assertNotNull(shopView);
        shopView.purchase(AppKey.FUNCTION_FILTER);
        idle();
        // In this test the purchase ends without the filter key being owned.
        assertFalse(GlobalPayment.ownedFunctionKey(AppKey.FUNCTION_FILTER));

        // Shop -> upgrade view; its purchase ends unpaid too.
        shopView.upgradeControl.upgradeButton.performClick();
        idle();
        PaymentView paymentView = service.getPaymentView();
        assertTrue(paymentView instanceof PaymentUpgradeView);
        ((PaymentUpgradeView) paymentView).purchase(AppKey.PREMIUM_NORMAL);
        idle();
        assertFalse(GlobalPayment.ownedPremium());
        // The failed upgrade purchase leaves an alert dialog whose message is the in-app error
        // string.
        assertEquals(GlobalResource.getString("iap_error_message"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The banner flag stays set, since nothing was bought.
        assertTrue(themeLayout.filterInAppBannerShown);

        // Back closes the views again, upgrade first.
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        // After two backs, first closing the upgrade view and then the shop, the service no longer
        // holds a shop view.
        assertNull(service.getShopView());
    }

    @Test
    public void premiumFilterOffersShareToUnlock() {

        openFilters();
        // Theme 5, VINTAGE, is premium; tapping its filter shows both the banner and the unlock
        // offer dialog.
        tapFirstFilterOfTheme(5);
        assertEquals(1, shown(InAppBanner.class).size());

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GlobalResource.getString("rate_unlock"), shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The share screen opens; back from it the thanks dialog, then the filters are free.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        // receiveResult hands RESULT_OK with no data back to the activity for the request that
        // started this intent, as a return from the share screen would.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(InAppBanner.class).isEmpty());
        ArrayList<ImageView> images = new ArrayList<>();
        collect(shown(CaptureThemeButton.class).get(5), ImageView.class, images);
        assertEquals("the lock is gone", 2, images.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsSheetOpensAndCloses() {

        ViewGroup root = GLIOCaptureViewManager.getManager().getRootLayout();
        frames(2);
        touch(GLIOCaptureViewManager.getManager().getOptionLayout().getSettingView(), 0);

        SettingLayout settingLayout = (SettingLayout) GLIOCaptureSettingService.getService().settingLayout;
        assertNotNull(settingLayout);
        // The sheet is added straight to the capture root layout.
        assertEquals(root, settingLayout.getParent());

        // medium, high, HD: the chosen one draws apart from the others
        ArrayList<Button> qualities = new ArrayList<>();
        collect(settingLayout.sheetLayout, Button.class, qualities);
        // Index 2 is HD; after choosing it, the two unchosen buttons draw the same and the chosen
        // one draws differently.
        touch(qualities.get(2), 0);
        Bitmap window = frames(1);
        assertEquals(cornerPixel(window, qualities.get(0)), cornerPixel(window, qualities.get(1)));
        assertNotEquals(cornerPixel(window, qualities.get(0)), cornerPixel(window, qualities.get(2)));
        // Choosing medium then moves the difference to index 0, so the look follows the choice.
        touch(qualities.get(0), 0);
        window = frames(1);
        assertEquals(cornerPixel(window, qualities.get(1)), cornerPixel(window, qualities.get(2)));
        assertNotEquals(cornerPixel(window, qualities.get(1)), cornerPixel(window, qualities.get(0)));

        touch(settingLayout.closeButton, 0);
        idle();
        // Closing clears the service's reference and removes the sheet from its parent.
        assertNull(GLIOCaptureSettingService.getService().settingLayout);
        assertNull(settingLayout.getParent());
    }

    @Test
    public void tapHereHintsShowOnce() {

        // The activity from setUp was built with the guides passed; it is torn down so the new one
        // starts with them not passed.
        controller.pause().stop().destroy();
        GuideManager.registerGuidePass(false);
        // The hints blink until used: frames only run as the test advances the clock.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        activity = controller.get();
        idle();

        // On a first run the filter button hint exists as soon as the screen is set up.
        assertNotNull(GuideManager.getManager().getTapHereView("cameraFilterButton"));

        GLIOCaptureViewManager.getManager().getOptionLayout().getThemeView().performClick();
        idle();
        // Opening the filters brings up the layout button hint.
        GuideTapHereView hint = GuideManager.getManager().getTapHereView("cameraLayoutButton");
        assertTrue(hint.isShown());
        // Its label on screen, over the layout bar
        ArrayList<TextView> labels = new ArrayList<>();
        collect(hint, TextView.class, labels);
        Rect labelRect = new Rect();
        assertTrue(labels.get(0).getGlobalVisibleRect(labelRect));
        Rect barRect = new Rect();
        GLIOCaptureViewManager.getManager().getOptionLayout().getLayoutView().getGlobalVisibleRect(barRect);
        // The label lies within the window and ends above the layout bar's top, so the bar stays
        // uncovered.
        assertTrue(labelRect.top >= 0 && labelRect.bottom <= barRect.top);
        // The label is at least as wide as its full text as measured by its paint, so the text is
        // not cut.
        assertTrue(labelRect.width() >= labels.get(0).getPaint().measureText(labels.get(0).getText().toString()));
        // Choosing a layout uses the hint, and destroying the activity then ends this run.
        shown(CaptureLayoutButton.class).get(1).performClick();
        controller.pause().stop().destroy();

        // A third activity is built only to check that neither hint comes back once both were
        // used.
        Robolectric.buildActivity(CaptureActivity.class).setup();
        idle();
        assertNull(GuideManager.getManager().getTapHereView("cameraFilterButton"));
        assertNull(GuideManager.getManager().getTapHereView("cameraLayoutButton"));
    }

    @Test
    public void galleryButtonOpensTheGalleryForTheCamera() {

        // The click starts the gallery; the shadow records the intent in place of a launch.
        GLIOCaptureViewManager.getManager().getOptionLayout().getGalleryView().performClick();

        Intent galleryIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        // -1 is returned if the extra is missing, so the assertion also checks that the request
        // code was sent.
        assertEquals(AppKey.REQUEST_CODE_GALLERY_FRONT, galleryIntent.getIntExtra("requestCode", -1));
    }

    /** The host's camera, remembering the last one opened. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Static, so it holds the camera from the most recent open() in the test that installs
         * this shadow.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera for the camera itself and only keeps a reference to it.
            opened = ShadowCamera.open(cameraId);
            return opened;
        }
    }

    @Test
    @Config(shadows = ShadowOpenedCamera.class)
    public void cameraIsLetGoWhileTheScreenIsAwayAndPreviewsAgainOnReturn() {

        // Permission is granted first, so the surface callback below can open the camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Calling the surface callback directly with a 100 by 100 surface is what opens and
        // previews the camera here.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(false), 100, 100);
        Camera first = ShadowOpenedCamera.opened;
        assertTrue(shadowOf(first).isPreviewing());

        // the gallery covers the camera screen, then goes back
        controller.pause().stop();
        // Stopping the screen releases the camera it had open.
        assertTrue(shadowOf(first).isReleased());
        controller.restart().start().resume();
        idle();
        // Returning opens a new Camera object rather than reusing the released one, and that new
        // camera previews.
        assertNotEquals(first, ShadowOpenedCamera.opened);
        assertTrue(shadowOf(ShadowOpenedCamera.opened).isPreviewing());
    }
}
