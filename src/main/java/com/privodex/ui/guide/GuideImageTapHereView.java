/*
 * Fills the guide with one ImageView that scales its drawable to fit inside, keeping the aspect
 * ratio and centring it.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalResource;

import java.util.HashMap;

/**
 * A tap-here guide that shows one drawable, named by the "imageName" option.
 */
public class GuideImageTapHereView extends GuideTapHereView {

    protected ImageView mImageView;

    public GuideImageTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);
    }

    @Override
    protected void initSubviews() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Without the "imageName" key the view is still added, only empty. The value is cast to
        // String before the GlobalResource lookup.
        if (detailOptions.containsKey("imageName")) {
            mImageView.setImageDrawable(GlobalResource.getDrawable((String) detailOptions.get("imageName")));
        }
        addView(mImageView);
    }
}
