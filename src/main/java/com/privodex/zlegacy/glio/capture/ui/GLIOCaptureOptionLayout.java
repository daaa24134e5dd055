package com.privodex.zlegacy.glio.capture.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;

/**
 * Bottom bar of the camera: gallery, theme (filters), layout, settings. The app puts its own
 * layout view in with setLayoutView.
 */
public class GLIOCaptureOptionLayout extends LinearLayout {

    private final Button galleryView;
    private final Button themeView;
    private final Button settingView;
    private View layoutView;

    public GLIOCaptureOptionLayout(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);

        galleryView = newButton(context, "camera_gallery");
        themeView = newButton(context, "camera_filter");
        settingView = newButton(context, "camera_setting");

        addView(galleryView);
        addView(themeView);
        addView(settingView);
    }

    private Button newButton(Context context, String stringName) {
        Button button = new Button(context);
        button.setText(GlobalResource.getString(stringName));
        // No side padding: at 320 dp a button is 80 dp wide, and "SETTINGS" needs all of it.
        button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    /**
     * Places the layout button between the theme and settings buttons.
     */
    public void setLayoutView(View view) {
        if (layoutView != null) removeView(layoutView);
        layoutView = view;
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(view, indexOfChild(settingView));
    }

    public View getGalleryView() {
        return galleryView;
    }

    public View getThemeView() {
        return themeView;
    }

    public View getLayoutView() {
        return layoutView;
    }

    public View getSettingView() {
        return settingView;
    }
}
