/*
 * Builds the camera screen and routes its events. onCreate creates the premium, settings and
 * tap-here services, takes the root, preview and option views from the view manager, fills in the
 * layout bar and the filter panel, and wires the option buttons. The camera follows the preview
 * texture: it is opened, after the camera permission flow, when the texture becomes available or
 * when onStart finds a kept texture and no open camera, and it is released on stop, on destroy and
 * when the texture is destroyed. Picking a filter in the panel calls selectFilter, which makes it
 * the theme manager's current filter; the panel's sliders then write their values into that
 * filter. Back presses go first to the premium service, then to an open settings layout, then to
 * an open filter panel, and only then to the activity.
 */
package com.privodex.rookie.capture;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalCheckUpdate;
import com.privodex.GlobalControl;
import com.privodex.ag.geometry.AGSize;
import com.privodex.function.layout.Layout;
import com.privodex.lang.Log;
import com.privodex.rookie.AppKey;
import com.privodex.rookie.capture.service.CapturePremiumService;
import com.privodex.rookie.capture.service.CaptureSettingService;
import com.privodex.rookie.capture.service.CaptureTapHereService;
import com.privodex.rookie.capture.ui.CaptureFilterButton;
import com.privodex.rookie.capture.ui.CaptureLayoutButton;
import com.privodex.rookie.capture.ui.CaptureThemeButton;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.SeekBar;
import com.privodex.ui.guide.GuideManager;
import com.privodex.zlegacy.control.ControlIntent;
import com.privodex.zlegacy.control.app.ControlActivity;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureThemeManager;
import com.privodex.zlegacy.glio.capture.manager.GLIOCaptureViewManager;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;
import com.privodex.zlegacy.glio.capture.service.GLIOCapturePremiumService;
import com.privodex.zlegacy.glio.capture.service.GLIOCaptureSettingService;
import com.privodex.zlegacy.glio.capture.ui.GLIOCaptureOptionLayout;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureThemeLayout;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureThemeListLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Camera screen: the preview, the option bar (gallery, filters, layouts, settings), the filter
 * panel (GLIOCaptureThemeLayout) and the premium, settings and tap-here services. Opened by
 * IntroActivity and by the gallery's "Main_Activity" return.
 */
public class CaptureActivity extends ControlActivity implements
        GLIOCaptureThemeListLayout.ThemeListLayoutCallback,
        GLIOCapturePremiumService.Callback,
        GLIOCaptureSettingService.Callback,
        TextureView.SurfaceTextureListener {

    private static final String TAG = "CaptureActivity";

    /**
     * One layout button is made per name, in this order. The first one starts selected.
     */
    private static final String[] LAYOUT_NAMES = { "Basic_01", "Square_01" };

    /**
     * The premium and settings services are registered with their GLIO service classes in onCreate
     * and report back through this activity's callbacks.
     */
    private CapturePremiumService premiumService;
    private CaptureSettingService settingService;
    private CaptureTapHereService tapHereService;

    private RelativeLayout rootLayout;
    private GLIOCaptureThemeLayout themeLayout;
    private final ArrayList<CaptureLayoutButton> layoutButtons = new ArrayList<>();
    /**
     * The shop view now shown, or null. presentShop opens no second shop while it is set, and
     * premiumServiceShopWillClose clears it.
     */
    private View shopView;
    /**
     * The open camera, or null. releaseCamera sets it back to null, which lets onStart tell
     * whether it has to reopen the camera.
     */
    private Camera camera;
    /**
     * The last available preview texture, or null once it is destroyed. onStart reuses it to
     * reopen the camera after onStop.
     */
    private SurfaceTexture previewTexture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matched by popManager in onDestroy.
        GuideManager.pushManager(this);

        // Services
        premiumService = new CapturePremiumService();
        // The callback is set before registering, so the registered service reports to this
        // activity.
        premiumService.setServiceCallback(this);
        GLIOCapturePremiumService.registerService(premiumService);

        settingService = new CaptureSettingService();
        settingService.setServiceCallback(this);
        GLIOCaptureSettingService.registerService(settingService);

        tapHereService = new CaptureTapHereService();

        // Views
        GLIOCaptureViewManager viewManager = GLIOCaptureViewManager.newManager(this);
        rootLayout = viewManager.getRootLayout();
        // The camera is opened from onSurfaceTextureAvailable, once the preview has a texture.
        viewManager.getPreviewView().setSurfaceTextureListener(this);

        GLIOCaptureOptionLayout optionLayout = viewManager.getOptionLayout();
        optionLayout.setLayoutView(newLayoutBar());
        // initThemeLayout adds the panel to rootLayout and places it above optionLayout by id, so
        // it needs rootLayout (set above) and the option layout to exist first.
        initThemeLayout(optionLayout);

        optionLayout.getGalleryView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        optionLayout.getThemeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThemeButtonClick();
            }
        });
        optionLayout.getSettingView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentSetting();
            }
        });

        // Set after the filter panel has been added, so the panel is part of the content from the
        // start.
        setContentView(rootLayout);

        // The store check started with the app; its dialog shows over the camera.
        GlobalCheckUpdate.showUpdateAlertDialog();

        // Hints wait for the first layout, they are placed over their buttons.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                tapHereService.showFilterTapHere();
                tapHereService.showLayoutTapHere();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Copied into a final local for the runnable, because previewTexture may change before the
        // permission flow runs it.
        final SurfaceTexture surfaceTexture = previewTexture;
        // On the first start the texture is not yet available, so onSurfaceTextureAvailable opens
        // the camera. Later starts reopen it here after onStop has released it.
        if (surfaceTexture != null && camera == null) {
            GlobalControl.performCheckPermissionFlow("android.permission.CAMERA", new Runnable() {
                @Override
                public void run() {
                    openCamera(surfaceTexture);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Frees the camera while the screen is not visible; onStart reopens it.
        releaseCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Does nothing if onStop has already released the camera, since releaseCamera checks for
        // null.
        releaseCamera();
        GuideManager.popManager(this);
        super.onDestroy();
    }

    //==============================================================================================
    // MARK: - Views
    //==============================================================================================

    private View newLayoutBar() {

        LinearLayout layoutBar = new LinearLayout(this);
        layoutBar.setOrientation(LinearLayout.HORIZONTAL);

        for (String name : LAYOUT_NAMES) {
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("name", name);

            final CaptureLayoutButton button = new CaptureLayoutButton(this);
            // Width 0 with weight 1 shares the bar equally, so with two names each button takes
            // half.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            button.setLayout(new Layout(attributes));
            button.setShown(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLayoutButtonClick(button);
                }
            });
            layoutButtons.add(button);
            layoutBar.addView(button);
        }

        // Matches the single-selection rule that onLayoutButtonClick keeps.
        layoutButtons.get(0).setSelected(true);

        return layoutBar;
    }

    /**
     * Filter panel above the option bar: a theme button per preset group, opening its filters.
     */
    private void initThemeLayout(GLIOCaptureOptionLayout optionLayout) {

        // Must run before getThemes below, which reads the themes loaded here.
        GLIOCaptureThemeManager.getManager().loadThemes();

        int width = getResources().getDisplayMetrics().widthPixels;
        AGSize thumbnailSize = CaptureFilterButton.thumbnailSize();
        // For example, a 60×60 thumbnail, a padding of 8, a label height of 14 and a label margin
        // of 2 give a 68×76 filter button. The padding is cast to int on its own, while the label
        // height and margin are added first and then cast, so their fractions are dropped only
        // once.
        AGSize filterSize = new AGSize(thumbnailSize.width + (int) CaptureFilterButton.filterButtonPadding(),
                thumbnailSize.height + (int) (CaptureFilterButton.nameLabelHeight() + CaptureFilterButton.nameLabelMarginBottom()));
        AGSize themeSize = CaptureThemeButton.getThemeButtonSize();

        // The panel is as tall as the taller of a filter button and a theme button.
        themeLayout = new GLIOCaptureThemeLayout(this, new AGSize(width, Math.max(filterSize.height, themeSize.height)));

        RelativeLayout.LayoutParams themeParams = new RelativeLayout.LayoutParams(width, 0);
        themeParams.addRule(RelativeLayout.ABOVE, optionLayout.getId());
        themeLayout.setLayoutParams(themeParams);
        // Starts hidden; onThemeButtonClick toggles it through its shown flag.
        themeLayout.setVisibility(View.GONE);

        GLIOCaptureThemeListLayout listLayout = themeLayout.themeListLayout.listLayout;

        for (GLIOCaptureTheme theme : GLIOCaptureThemeManager.getManager().getThemes()) {

            CaptureThemeButton themeButton = new CaptureThemeButton(this, themeSize);
            themeButton.setLayoutParams(new LinearLayout.LayoutParams(themeSize.width, themeSize.height));
            themeButton.setTheme(theme, this);

            ArrayList<View> filterButtons = new ArrayList<>();
            for (int i = 0; i < theme.filters.size(); i++) {
                CaptureFilterButton filterButton = new CaptureFilterButton(this, filterSize, thumbnailSize);
                filterButton.setFilter(theme.filters.get(i));
                // The tag is the filter's index within its theme.
                filterButton.setTag(i);
                filterButtons.add(filterButton);
            }

            // Each theme becomes one group: its theme button with the filter buttons below it.
            listLayout.addGroup(themeButton, filterButtons);
        }

        themeLayout.setOnListItemClickListener(this);

        themeLayout.seekBarLayout.setOnSeekBarEventListener(new SeekBar.OnEventListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean fromUser) {
                GLIOCaptureFilter filter = GLIOCaptureThemeManager.getManager().getCurrentFilter();
                // The seek bar's tag is taken as its slider index within the current filter's
                // values.
                int index = (int) seekBar.getTag();
                // Only changes made by the user are written. Nothing is written when no filter is
                // current or when the index is past the filter's values.
                if (fromUser && filter != null && index < filter.values.size()) {
                    filter.values.set(index, value);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean isDoubleTap) {
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {
                seekBar.resetSeekBarValue();
                // After resetting, the reset value is passed on as a user change, so the filter's
                // value follows the slider.
                onProgressChanged(seekBar, seekBar.getValue(), seekBar.getIntValue(), true);
            }
        });

        // The banner may be absent, so its listener is set only when it exists.
        if (themeLayout.filterInAppBanner != null) {
            themeLayout.filterInAppBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentShop(GLIOCapturePremiumService.InAppType.FILTER);
                }
            });
        }

        rootLayout.addView(themeLayout);
    }

    //==============================================================================================
    // MARK: - Actions
    //==============================================================================================

    private void onThemeButtonClick() {

        // The filter hint is done once the filters are opened; the layout hint follows it.
        GuideManager.getManager().setBoolValue(this, true, "cameraFilterButton");
        tapHereService.hideFilterTapHere();
        tapHereService.showLayoutTapHere();

        // Each click flips the panel between shown and hidden, and the visibility follows the
        // flag.
        themeLayout.shown = !themeLayout.shown;
        themeLayout.setVisibility(themeLayout.shown ? View.VISIBLE : View.GONE);

        if (themeLayout.shown) {
            // Only when opening is the current filter's button brought up to date.
            themeLayout.refreshThemeLayoutCurrentButton();
        }
    }

    private void onLayoutButtonClick(CaptureLayoutButton button) {

        // Stores that the layout hint has been seen, so it can be hidden.
        GuideManager.getManager().setBoolValue(this, true, "cameraLayoutButton");
        tapHereService.hideLayoutTapHere();

        // Exactly the clicked button ends up selected.
        for (CaptureLayoutButton layoutButton : layoutButtons) {
            layoutButton.setSelected(layoutButton == button);
        }
    }

    /**
     * Selects the filter: its sliders get its names and values, and the in-app banner shows while
     * it is premium and neither owned nor freed; then the share-to-unlock is offered.
     */
    public void selectFilter(GLIOCaptureFilter filter) {

        GLIOCaptureThemeManager.getManager().setCurrentFilter(filter);

        // At most two sliders are shown. A filter with three sliders shows its first two, and a
        // filter with none gets count 0, which hides the slider view in the call below.
        int count = Math.min(filter.getSliderCount(), 2);
        themeLayout.seekBarLayout.setSeekBarCount(count);
        for (int i = 0; i < count; i++) {
            themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(filter.sliderNames.get(i), i);
            themeLayout.seekBarLayout.setSeekBarValue(filter.values.get(i), i);
        }

        themeLayout.filterInAppBannerShown = themeLayout.nowFilterInAppBannerShownWithFilter(filter);
        themeLayout.showHideSeekBarViewWithAnimated(true, count > 0, null);

        if (themeLayout.filterInAppBannerShown) {
            // The share-to-unlock dialog is offered only while the banner shows, that is, for a
            // premium filter that is neither owned nor freed.
            premiumService.showFreeDialog(GLIOCapturePremiumService.FreeType.FILTER, "Camera");
        }

        Log.logInfo(TAG + " filter " + filter);
    }

    private void openGallery() {

        Intent intent = new Intent(this, GalleryActivity.class);
        // The request code is sent both as an extra and as the activity request code.
        intent.putExtra(ControlIntent.EXTRA_REQUEST_CODE, AppKey.REQUEST_CODE_GALLERY_FRONT);
        startActivityForResult(intent, AppKey.REQUEST_CODE_GALLERY_FRONT);
    }

    private void presentSetting() {
        // Opens no second settings layout while one is shown.
        if (settingService.settingLayout == null) {
            settingService.presentSettingLayout(rootLayout, null);
        }
    }

    private void dismissSetting() {
        final View settingLayout = settingService.settingLayout;
        if (settingLayout != null) {
            // The field is cleared before dismissing. If the dismissal calls back into
            // settingServiceViewWillClose, the second dismissSetting then finds null and does
            // nothing.
            settingService.settingLayout = null;
            settingService.dismissSettingLayout(settingLayout, false, null);
        }
    }

    private void presentShop(GLIOCapturePremiumService.InAppType inAppType) {
        if (shopView == null) {
            // Stored here as well as in premiumServiceShopWillAppear, so a second call finds the
            // shop already open.
            shopView = premiumService.presentShopView(rootLayout, inAppType, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Back from the gallery ("Main_Activity" return): the camera shows as it was left.
        Log.logInfo(TAG + " returned " + intent.getExtras());
    }

    @Override
    public void onBackPressed() {

        // The premium service gets the first chance to handle back, for example to close its shop
        // or dialog.
        if (premiumService.onBackPressed()) return;

        if (settingService.settingLayout != null) {
            dismissSetting();
            return;
        }

        if (themeLayout.shown) {
            themeLayout.closeTheme();
            return;
        }

        super.onBackPressed();
    }

    //==============================================================================================
    // MARK: - Theme list
    //==============================================================================================

    @Override
    public void themeListGroupClicked(GLIOCaptureThemeListLayout listLayout, View groupView) {
        // Clicking a group scrolls the theme list.
        themeLayout.setThemeListScrollContentOffset(true, null);
    }

    @Override
    public void themeListItemClicked(GLIOCaptureThemeListLayout listLayout, View itemView) {

        // Every item in the list is a CaptureFilterButton, built in initThemeLayout.
        CaptureFilterButton filterButton = (CaptureFilterButton) itemView;
        filterButton.animateWithCompletion(null).start();
        selectFilter(filterButton.filter);
    }

    @Override
    public void themeLayoutClosed(GLIOCaptureThemeLayout layout) {
        // Keeps the shown flag in step with the visibility that onThemeButtonClick toggles.
        layout.shown = false;
        layout.setVisibility(View.GONE);
    }

    //==============================================================================================
    // MARK: - Premium service
    //==============================================================================================

    @Override
    public void premiumServiceShopWillAppear(GLIOCapturePremiumService service, View shopView) {
        this.shopView = shopView;
    }

    @Override
    public void premiumServiceShopWillClose(GLIOCapturePremiumService service, View view) {
        // The view is released and the reference cleared so that presentShop can open a shop
        // again.
        service.releaseShopView(view, null);
        shopView = null;
    }

    @Override
    public void premiumServicePurchased(GLIOCapturePremiumService service, GLIOCapturePremiumService.InAppType inAppType) {
        // Both a purchase and a free unlock refresh the panel's premium marks and banner.
        themeLayout.refreshViewsForPurchased();
    }

    @Override
    public void premiumServiceFreed(GLIOCapturePremiumService service, GLIOCapturePremiumService.FreeType freeType) {
        themeLayout.refreshViewsForPurchased();
    }

    //==============================================================================================
    // MARK: - Setting service
    //==============================================================================================

    @Override
    public void settingServiceViewWillAppear(GLIOCaptureSettingService service, View settingView) {
        Log.logInfo(TAG + " settings shown");
    }

    @Override
    public void settingServiceShopOpened(GLIOCaptureSettingService service, View settingView) {
        // The settings shop uses the FULL in-app type, while the filter banner uses FILTER.
        presentShop(GLIOCapturePremiumService.InAppType.FULL);
    }

    @Override
    public void settingServiceViewWillClose(GLIOCaptureSettingService service, View settingView) {
        dismissSetting();
    }

    @Override
    public void settingServiceChanged(GLIOCaptureSettingService service, HashMap options) {
        Log.logInfo(TAG + " settings changed " + options);
    }

    //==============================================================================================
    // MARK: - Camera preview
    //==============================================================================================

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {

        // Kept so onStart can reopen the camera on this texture after a stop.
        previewTexture = surfaceTexture;
        GlobalControl.performCheckPermissionFlow("android.permission.CAMERA", new Runnable() {
            @Override
            public void run() {
                openCamera(surfaceTexture);
            }
        });
    }

    private void openCamera(SurfaceTexture surfaceTexture) {
        try {
            // Releasing first keeps a second open from leaving an earlier camera held.
            releaseCamera();
            // Opens the camera with id 0.
            camera = Camera.open(0);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            Log.logInfo(TAG + " camera not opened: " + e);
            // A camera that failed partway through setup is released and left null.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that onStart and the next openCamera see that no camera is held.
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Cleared so onStart does not reopen the camera on a dead texture. Returning true lets the
        // TextureView release the texture itself.
        previewTexture = null;
        releaseCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
