package com.privodex.ui.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * A tap-here guide around a view the caller builds, given as the "view" option.
 */
public class GuideCustomTapHereView extends GuideTapHereView {

    public GuideCustomTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);
    }

    @Override
    protected void initSubviews() {
        if (detailOptions.get("view") instanceof View) {
            View view = (View) detailOptions.get("view");
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }
    }
}
