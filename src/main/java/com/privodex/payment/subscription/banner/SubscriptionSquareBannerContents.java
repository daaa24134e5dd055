/*
 * Square banner content view that, after inflation, finds its text container and icon image by
 * type and id, gives the icon its drawable, and passes width requests to the text container.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SubscriptionSquareBannerContents extends RefConstraintLayout {

    //region Instance variable

    private SubscriptionSquareBannerTextContents mTextContents;

    private ImageView mIconImage;

    //endregion

    //region Constructor

    public SubscriptionSquareBannerContents(Context context) {
        super(context, null);
    }

    public SubscriptionSquareBannerContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 자식 배치 및 설정
        UIUtil.enumerateChild(this, (view, viewTag, typeTag) -> {

            // Both class and id must match; otherwise mTextContents stays null.
            if (view instanceof SubscriptionSquareBannerTextContents && viewTag == R.id.subscription_banner_text_layout) {
                mTextContents = (SubscriptionSquareBannerTextContents) view;
            }

            if (view instanceof ImageView && viewTag == R.id.subscription_banner_icon_image) {
                mIconImage = (ImageView) view;
                // The icon drawable is set here, once, at inflation.
                mIconImage.setImageDrawable(GlobalResource.getDrawable("subscription_banner_arrow"));
            }

        });

    }

    //endregion

    //region Getter & Setter

    public int getTextWidth() {
        // Precondition: the text container was found at inflation; if not, this throws.
        return mTextContents.getTextWidth();
    }

    //endregion

}
