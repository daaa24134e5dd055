/*
 * Title text container. After inflation it finds its single-line title text and applies a
 * typeface, a 13 dip size and the localized string. It then sets the text view's layout width to
 * the value of getMeasureText. getTextWidth returns that same value, truncated to int, to the
 * banner views above it.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionPointBannerTextContents extends RefConstraintLayout {

    //region Instance variable

    private SingleLineTextView mTitleText;

    //endregion

    //region Constructor

    public SubscriptionPointBannerTextContents(Context context) {
        super(context);
    }

    public SubscriptionPointBannerTextContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPointBannerTextContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 자식 배치 및 설정
        UIUtil.enumerateChild(this, (view, viewTag, typeTag) -> {

            // Only a SingleLineTextView with this id is kept; if none exists, initTitleText does
            // nothing and mTitleText stays null.
            if (view instanceof SingleLineTextView && viewTag == R.id.subscription_point_banner_title_text) {
                mTitleText = (SingleLineTextView) view;
            }

        });

        // 타이틀 텍스트 초기화 한다.
        initTitleText();

    }

    //endregion

    //region UI

    private void initTitleText() {

        // Skips all setup when the title child was not found at inflation.
        if (mTitleText == null) {
            return;
        }

        mTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        mTitleText.setText(GlobalResource.getString("get_premium"));

        // 너비 셋팅
        ViewGroup.LayoutParams layoutParams = mTitleText.getLayoutParams();
        // The width is read after the typeface, size and text are applied, so it reflects the
        // final text settings. The cast truncates any fraction, e.g. 87.6 becomes 87.
        layoutParams.width = (int) mTitleText.getMeasureText();
        mTitleText.setLayoutParams(layoutParams);

    }

    //endregion

    //region Getter & Setter

    public int getTextWidth() {
        // Same truncated value as the layout width set in initTitleText; throws if the title child
        // was not found.
        return (int) mTitleText.getMeasureText();
    }

    //endregion

}
