/*
 * Shows a discount text beside an arrow icon, both colored by a color type that is PURPLE by
 * default or RED. After inflation it finds the title by id and takes the icon from the ImageView
 * children. It then styles the title and loads the icon for the current type. setColorType swaps
 * the text color and the arrow drawable together through refresh, and setTitle sizes the title to
 * its text.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionDiscountTextLayout extends RefConstraintLayout {

// MARK: - Inner Properties

    private SingleLineTextView mTitle;

    private ImageView mIcon;

    /**
     * Starts as PURPLE, so the init methods draw purple before any setColorType call.
     */
    private SubscriptionDiscountColorType mColorType = SubscriptionDiscountColorType.PURPLE;


// MARK: - Constructor

    public SubscriptionDiscountTextLayout(Context context) {
        super(context);
    }

    public SubscriptionDiscountTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionDiscountTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


// MARK: - Override Methods

    // 1. onFinishInflate

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 1. enumerate child
        UIUtil.enumerateChild(this, (view, id) -> {

            if (view instanceof SingleLineTextView
                    && id == GlobalResource.getId("id", "subscription_timer_discount_text")) {

                mTitle = (SingleLineTextView) view;

            } else if (view instanceof ImageView) {

                mIcon = (ImageView) view;
            }

        });

        initTitle();
        initIconView();
    }

// MARK: Initialize Methods

    private void initTitle() {

        if (mTitle == null) return;

        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mTitle.setTypeface(getDefaultTypeface());
        mTitle.setTextColor(getDefaultTextColor());
    }

    private void initIconView() {

        if (mIcon == null) return;

        mIcon.setImageDrawable(getIconImageDrawable());
    }


// MARK: - Protected / Private Methods

    public void setTitle(String title) {

        if (mTitle == null) return;

        mTitle.setText(title);
        ViewGroup.LayoutParams param = mTitle.getLayoutParams();
        // The title's width is set to its measured text width, so the view is exactly as wide as
        // its text.
        param.width = (int) mTitle.getMeasureText();
        mTitle.setLayoutParams(param);
    }

    public void setColorType(SubscriptionDiscountColorType colorType) {

        // Only a change refreshes; setting PURPLE on a fresh layout does nothing, since purple is
        // already drawn.
        if (mColorType != colorType) {
            mColorType = colorType;

            refresh();
        }
    }

    private void refresh() {

        if (mTitle != null) {
            mTitle.setTextColor(getDefaultTextColor());
        }

        if (mIcon != null) {
            mIcon.setImageDrawable(getIconImageDrawable());
        }
    }

    private int getDefaultTextColor() {

        // Any type other than PURPLE falls to the red branch, which here means only RED.
        if (mColorType == SubscriptionDiscountColorType.PURPLE) {
            // (218, 1, 255), the same #DA01FF used by SubscriptionDiscountLayout.
            return Color.rgb(218, 1, 255);

        } else {
            return Color.rgb(255, 74, 74);
        }
    }

    private Typeface getDefaultTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_900);
    }

    private Drawable getIconImageDrawable() {
        return GlobalResource.getDrawable(getIconName());
    }

    private String getIconName() {

        // The icon name follows the same rule as the text color, so refresh keeps the arrow and
        // the text in the same color family.
        if (mColorType == SubscriptionDiscountColorType.PURPLE) {
            return "iap_arrow_purple";

        } else {
            return "iap_arrow_red";
        }
    }

    public enum SubscriptionDiscountColorType {
        RED,
        PURPLE,
    }
}
