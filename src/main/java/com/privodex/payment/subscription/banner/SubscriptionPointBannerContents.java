/*
 * Banner content view that, after inflation, finds its title text container and icon image by type
 * and id, gives the icon its drawable, and passes width requests to the text container.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SubscriptionPointBannerContents extends RefConstraintLayout {

    //region Instance variable

    private SubscriptionPointBannerTextContents mTextContents;

    private ImageView mIconImage;

    //endregion

    //region Constructor

    public SubscriptionPointBannerContents(Context context) {
        super(context);
    }

    public SubscriptionPointBannerContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPointBannerContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 자식 배치 및 설정
        UIUtil.enumerateChild(this, (view, viewTag, typeTag) -> {

            // Both class and id must match; a child with the right id but another class is ignored
            // and the field stays null.
            if (view instanceof SubscriptionPointBannerTextContents && viewTag
                    == R.id.subscription_point_banner_text_layout) {
                mTextContents = (SubscriptionPointBannerTextContents) view;
            }

            if (view instanceof ImageView && viewTag == R.id.subscription_point_banner_icon_image) {
                mIconImage = (ImageView) view;
                // The icon drawable is assigned here, once, at inflation.
                mIconImage.setImageDrawable(GlobalResource.getDrawable("iap_get_premium"));
            }

        });

    }

    //endregion

    public int getTextWidth() {
        // Precondition: the text container was found during inflation; otherwise mTextContents is
        // null and this throws.
        return mTextContents.getTextWidth();
    }

}
