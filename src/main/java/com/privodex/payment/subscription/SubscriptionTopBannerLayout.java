/*
 * Sets up the subscription screen's top banner after inflation. It binds the banner image, title
 * image and description text by id, then fills them from resources with a fixed scale type,
 * colour, font and size.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

/**
 * 구독 menu > 상단 배너 레이아웃.
 */
public class SubscriptionTopBannerLayout extends RefConstraintLayout {

    private ImageView mTitleView;
    private ImageView mBannerView;
    private SingleLineTextView mDescriptionView;

    public SubscriptionTopBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionTopBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionTopBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (View view, int id) -> {
            if (view instanceof ImageView && id == GlobalResource.getId("id", "subscription_top_banner_image")) {
                mBannerView = (ImageView) view;
                // Centre crop fills the banner area and trims whatever overflows.
                mBannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (view instanceof ImageView && id == GlobalResource.getId("id", "subscription_top_banner_title_view")) {
                mTitleView = (ImageView) view;
                // The title graphic is set as the background drawable rather than as the image
                // content.
                mTitleView.setBackground(GlobalResource.getDrawable("iap_title"));
            } else if (view instanceof SingleLineTextView && id == GlobalResource.getId("id", "subscription_top_banner_description_view")) {
                mDescriptionView = (SingleLineTextView) view;
            }
        });

        initBannerView();
        initDescriptionView();
    }

    /**
     * 배너 뷰 초기화.
     */
    private void initBannerView() {
        // 배너 이미지
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // The drawable id is looked up by name and applied inside a GlobalThread.runAsync
                // call of type BACK.
                mBannerView.setImageResource(GlobalResource.getId("drawable", "iap_banner"));
            }
        }, GlobalThread.Type.BACK);
    }

    /**
     * 설명 텍스트 뷰 초기화.
     */
    private void initDescriptionView() {
        // Returns early when no description view with the expected id was found.
        if (mDescriptionView == null) return;

        mDescriptionView.setText(GlobalResource.getString("iap_features_accessallfeatures_2"));
        mDescriptionView.setTextColor(Color.WHITE);
        mDescriptionView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        // Size is in dp, matching the other text set up in this package.
        mDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
    }
}
