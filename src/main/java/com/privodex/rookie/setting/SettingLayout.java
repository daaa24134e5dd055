package com.privodex.rookie.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.util.UIUtil;
import com.privodex.zlegacy.GlobalStateList;

import java.util.HashMap;

/**
 * Settings sheet of the camera: save quality (medium, high, HD), the sibling app rows, the shop
 * row and a close button.
 * It slides up from the bottom of its controller and reports changes to its callback.
 */
public class SettingLayout extends RelativeLayout {

    public interface Completable {
        void complete(SettingLayout settingLayout);
    }

    public interface Callback {
        void settingLayoutShopOpened(SettingLayout settingView);
        void settingLayoutClosed(SettingLayout settingView);
        void settingLayoutChanged(SettingLayout settingLayout, HashMap key);
    }

    private static final GlobalFeature.Quality[] QUALITIES = {
            GlobalFeature.Quality.MEDIUM, GlobalFeature.Quality.HIGH, GlobalFeature.Quality.HD };
    private static final String[] QUALITY_NAMES = { "save_quality_medium", "save_quality_high", "save_quality_hd" };

    private Callback callback;
    private final HashMap<String, String> options;
    public LinearLayout sheetLayout;
    public Button shopButton;
    public Button closeButton;
    private final Button[] qualityButtons = new Button[QUALITIES.length];

    public static SettingLayout presentSettingLayout(RelativeLayout viewController, HashMap<String, String> options,
                                                     Completable willAppear, final Completable completion) {

        final SettingLayout settingLayout = new SettingLayout(viewController.getContext(), options);
        viewController.addView(settingLayout, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (willAppear != null) willAppear.complete(settingLayout);

        settingLayout.setAlpha(0.f);
        GlobalAnimator.animateView(settingLayout, 0.25f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, java.util.List<android.animation.PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0.f, 1.f));
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (completion != null) completion.complete(settingLayout);
            }
        });

        return settingLayout;
    }

    public static void dismissSettingLayout(final SettingLayout settingLayout, HashMap<String, String> options, final Runnable completion) {

        GlobalAnimator.animateView(settingLayout, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, java.util.List<android.animation.PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(view.getAlpha(), 0.f));
            }
        }, new Runnable() {
            @Override
            public void run() {
                UIUtil.removeFromParent(settingLayout);
                if (completion != null) completion.run();
            }
        });
    }

    public SettingLayout(Context context, HashMap<String, String> options) {
        super(context);

        this.options = (options != null) ? options : new HashMap<String, String>();

        setClickable(true);
        if (!"true".equals(this.options.get("ignoreBackground"))) {
            setBackgroundColor(GlobalResource.getColor("setting_dim_background"));
        }

        sheetLayout = new LinearLayout(context);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);
        sheetLayout.setBackgroundColor(GlobalResource.getColor("setting_sheet_background"));
        RelativeLayout.LayoutParams sheetParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sheetParams.addRule(ALIGN_PARENT_BOTTOM);
        sheetLayout.setLayoutParams(sheetParams);
        addView(sheetLayout);

        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(GlobalResource.getString("setting_title"));
        sheetLayout.addView(titleView);

        LinearLayout qualityRow = new LinearLayout(context);
        qualityRow.setOrientation(LinearLayout.HORIZONTAL);
        qualityRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < QUALITIES.length; i++) {
            final int index = i;
            qualityButtons[i] = new Button(context);
            qualityButtons[i].setText(GlobalResource.getString(QUALITY_NAMES[i]));
            qualityButtons[i].setTextColor(Color.WHITE);
            qualityButtons[i].setBackground(GlobalStateList.getColorStateList(-1, -1,
                    GlobalResource.getColor("setting_quality_selected"), GlobalResource.getColor("setting_quality_selected")));
            qualityButtons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectQuality(index);
                }
            });
            qualityRow.addView(qualityButtons[i]);
        }
        sheetLayout.addView(qualityRow);
        refreshQuality();

        initAppBanners(context);

        shopButton = new Button(context);
        shopButton.setText(GlobalResource.getString("setting_shop"));
        shopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.settingLayoutShopOpened(SettingLayout.this);
            }
        });
        sheetLayout.addView(shopButton);

        closeButton = new Button(context);
        closeButton.setText(GlobalResource.getString("setting_close"));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.settingLayoutClosed(SettingLayout.this);
            }
        });
        sheetLayout.addView(closeButton);
    }

    /**
     * Rows of the sibling apps under their title: GET opens the store page, OPEN the app.
     */
    private void initAppBanners(Context context) {

        Rect bounds = new Rect(0, 0, context.getResources().getDisplayMetrics().widthPixels, 0);

        SettingAppBannersTitleControl titleControl = new SettingAppBannersTitleControl(context, bounds);
        titleControl.setLayoutParams(new LinearLayout.LayoutParams(bounds.width(), SettingAppBannersTitleControl.appBannersTitleViewHeight()));
        sheetLayout.addView(titleControl);

        String[][] apps = {
                { "moldiv", GlobalFeature.getMoldivPackageName(), GlobalFeature.PackageMode.MOLDIV.name() },
                { "picsplay", GlobalFeature.getPicsPlayPackageName(), GlobalFeature.PackageMode.PICSPLAY.name() } };

        for (final String[] app : apps) {

            HashMap<String, String> bannerOptions = new HashMap<>();
            bannerOptions.put("productId", app[0]);
            bannerOptions.put("packageName", app[1]);
            bannerOptions.put("iconImageName", "setting_app_" + app[0]);
            bannerOptions.put("title", GlobalResource.getString("setting_app_" + app[0] + "_title"));
            bannerOptions.put("shortTitle", GlobalResource.getString("setting_app_" + app[0] + "_short_title"));
            bannerOptions.put("subTitle", GlobalResource.getString("setting_app_" + app[0] + "_sub_title"));

            final SettingAppBannerControl bannerControl = new SettingAppBannerControl(context, bounds);
            bannerControl.setLayoutParams(new LinearLayout.LayoutParams(bounds.width(), SettingAppBannerControl.appBannerControlHeight()));
            bannerControl.setOptions(bannerOptions);
            bannerControl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppBanner(bannerControl, GlobalFeature.PackageMode.valueOf(app[2]));
                }
            });
            sheetLayout.addView(bannerControl);
        }
    }

    private void openAppBanner(SettingAppBannerControl bannerControl, GlobalFeature.PackageMode packageMode) {

        if (bannerControl.getType() == SettingAppBannerControl.Type.OPEN) {
            Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(bannerControl.packageName);
            if (launchIntent != null) GlobalControl.startActivityExternal(launchIntent);
        } else {
            GlobalFeature.openExternalUrl(Uri.parse("market://details?id=" + bannerControl.packageName),
                    Uri.parse(GlobalFeature.getAppPath(packageMode)));
        }
    }

    private void selectQuality(int index) {

        GlobalFeature.putQuality(QUALITIES[index]);
        refreshQuality();

        if (callback != null) {
            HashMap<String, Object> changed = new HashMap<>();
            changed.put("quality", QUALITIES[index]);
            callback.settingLayoutChanged(this, changed);
        }
    }

    private void refreshQuality() {
        GlobalFeature.Quality quality = GlobalFeature.getQuality();
        for (int i = 0; i < QUALITIES.length; i++) {
            qualityButtons[i].setSelected(QUALITIES[i] == quality);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
