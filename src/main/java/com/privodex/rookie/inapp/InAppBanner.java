package com.privodex.rookie.inapp;

import android.content.Context;
import android.graphics.Color;
import android.animation.PropertyValuesHolder;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.List;

/**
 * Strip over the camera panels that tells a premium filter or layout is not owned yet; a tap on
 * it opens the shop (the host sets the click listener).
 */
public class InAppBanner extends RelativeLayout {

    public enum Type {
        FILTER,
        LAYOUT
    }

    public TextView titleView;

    public static InAppBanner getBanner(Context context, Type type) {
        return new InAppBanner(context, type);
    }

    public static int getBannerHeight(Type type) {
        return GlobalResource.getPxInt(type == Type.LAYOUT ? 48 : 40);
    }

    public InAppBanner(Context context, Type type) {
        super(context);

        setBackgroundColor(GlobalResource.getColor("inapp_banner_background"));
        setClickable(true);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(GlobalResource.getString(type == Type.LAYOUT ? "inapp_banner_layout" : "inapp_banner_filter"));
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(titleView);
    }

    /**
     * Pulses the title once to draw the eye; completion runs after.
     */
    public void animate(final Runnable completion) {

        GlobalAnimator.animateView(titleView, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0.3f, 1.f));
            }
        }, completion);
    }
}
