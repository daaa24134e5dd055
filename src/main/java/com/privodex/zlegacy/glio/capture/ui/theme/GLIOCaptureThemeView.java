package com.privodex.zlegacy.glio.capture.ui.theme;

import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;

/**
 * Theme group view of the list that is not a button (a plain header); it only redraws.
 */
public class GLIOCaptureThemeView extends RelativeLayout {

    public GLIOCaptureTheme theme;

    public GLIOCaptureThemeView(Context context) {
        super(context);
    }

    public void refreshViews() {
        invalidate();
    }
}
