/*
 * Shows one subscription option as a selectable row: a title, a price with a per-period suffix,
 * and for some keys an extra yearly-total or original-price line. onFinishInflate caches the child
 * views by resource id, and setItemType(key) must come next; it derives the type, fills and styles
 * the text, and pins each text view's width to its measured text. setSelected stores the flag,
 * passes it to the icon and calls refresh, which restyles everything from that flag and the key.
 * refreshTotalTextViewWidth scales those widths down to fit the row, and the two center-X getters
 * compute positions from the resulting widths.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionItemButton extends RefConstraintLayout {

    //////////////////////////////////////////////////
    ////////// Variables
    //////////////////////////////////////////////////

    private String mKey;
    /**
     * Derived from mKey in setItemType; it chooses the selected background and which extra price
     * text refreshAdditionalPriceView shows.
     */
    private SubscriptionLayout.SubscriptionType mType;

    /**
     * Child views stay null until onFinishInflate finds them; a view the layout lacks stays null.
     */
    private SubscriptionSelectIcon mSelectButton;
    private SingleLineTextView mTitleText;
    private RefConstraintLayout mPriceWrapLayout;
    private SingleLineTextView mPriceText;
    private SingleLineTextView mPriceAdditionalText;
    private RefConstraintLayout mAllTextWrapLayout;
    private RefConstraintLayout mYearlyPriceWrapLayout;
    private SingleLineTextView mYearlyPriceText;
    private ImageView mYearlySlashView;
    private RefConstraintLayout mOriginPriceWrapLayout;
    private SingleLineTextView mOriginPriceText;
    private ImageView mOriginSlashView;

    /**
     * Mirrors the last setSelected value; the color, font and background getters all read it, so
     * refresh must run after it changes.
     */
    private boolean mIsSelected;


    //////////////////////////////////////////////////
    ////////// System Methods
    //////////////////////////////////////////////////

    public SubscriptionItemButton(Context context) {
        super(context);
    }

    public SubscriptionItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // ClipChildren is OFF!!
        setClipChildren(false);

        // Each child is matched by class and by an id looked up from a resource name, and only the
        // first matching branch runs. The wrap layouts also turn off clipping, so their content
        // can draw past their own bounds just like this row's.
        UIUtil.enumerateChild(this, (view, id) -> {
            if (view instanceof RefConstraintLayout && id == GlobalResource.getId("id", "subscription_select_all_text_wrap")) {
                mAllTextWrapLayout = (RefConstraintLayout) view;
                mAllTextWrapLayout.setClipChildren(false);
            }
            else if (view instanceof SingleLineTextView && id == GlobalResource.getId("id", "subscription_select_item_title")) {
                mTitleText = (SingleLineTextView) view;
            }
            else if (view instanceof RefConstraintLayout && id == GlobalResource.getId("id", "subscription_select_item_price_wrap")) {
                mPriceWrapLayout = (RefConstraintLayout) view;
                mPriceWrapLayout.setClipChildren(false);
            }
            else if (view instanceof SingleLineTextView && id == GlobalResource.getId("id", "subscription_select_item_price")) {
                mPriceText = (SingleLineTextView) view;
            }
            else if (view instanceof SingleLineTextView && id == GlobalResource.getId("id", "subscription_select_item_price_slash")) {
                mPriceAdditionalText = (SingleLineTextView) view;
            }
            else if (view instanceof RefConstraintLayout && id == GlobalResource.getId("id", "subscription_select_item_yearly_wrap")) {
                mYearlyPriceWrapLayout = (RefConstraintLayout) view;
                mYearlyPriceWrapLayout.setClipChildren(false);
            }
            else if (view instanceof SingleLineTextView && id == GlobalResource.getId("id", "subscription_select_item_yearly_price")) {
                mYearlyPriceText = (SingleLineTextView) view;
            }
            else if (view instanceof ImageView && id == GlobalResource.getId("id", "subscription_select_item_yearly_slash")) {
                mYearlySlashView = (ImageView) view;
            }
            else if (view instanceof RefConstraintLayout && id == GlobalResource.getId("id", "subscription_select_item_origin_wrap")) {
                mOriginPriceWrapLayout = (RefConstraintLayout) view;
                mOriginPriceWrapLayout.setClipChildren(false);
            }
            else if (view instanceof SingleLineTextView && id == GlobalResource.getId("id", "subscription_select_item_origin_price")) {
                mOriginPriceText = (SingleLineTextView) view;
            }
            else if (view instanceof ImageView && id == GlobalResource.getId("id", "subscription_select_item_origin_slash")) {
                mOriginSlashView = (ImageView) view;
            }
            else if (view instanceof SubscriptionSelectIcon) {
                mSelectButton = (SubscriptionSelectIcon) view;
            }

        });

    }


    //////////////////////////////////////////////////
    ////////// Initialize
    //////////////////////////////////////////////////

    // Inflation 후에 Subscription Key 셋팅
    public void setItemType(String key) {
        mKey = key;
        // The type and everything below depend on the key, so refresh and setSelected need this
        // call first, and mSelectButton must already have been found during inflation.
        mType = SubscriptionLayout.SubscriptionType.getSubscriptionType(mKey);
        mSelectButton.setType(mType);
        initTitleTextView(getTitleString());
        initPriceTextView(mKey);

        // The yearly total line is filled only for the yearly key and the original price only for
        // the discount key; other keys leave both views as the layout defines them.
        if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
            initYearlyTotalPriceTextView();
        }
        else if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
            initOriginPriceTextView();
        }
    }

    private void initTitleTextView(String titleString) {
        // Keeps the title from being styled when the layout has no title view.
        if (mTitleText == null) return;

        mTitleText.setTypeface(getTitleFont());
        mTitleText.setTextColor(getTextColor());
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleFontSize());
        mTitleText.setText(titleString);
        // The title width is pinned to its measured text width (the float is truncated), so
        // refreshTotalTextViewWidth later starts from the text's real size.
        setTitleLayoutParamsWidth((int)mTitleText.getMeasureText());
    }

    private void initPriceTextView(String key) {
        if (mPriceText == null && mPriceAdditionalText == null) return;

        mPriceText.setText(getPriceStringWithKey(key));
        mPriceText.setTypeface(getPriceTextFont());
        mPriceText.setTextColor(getTextColor());
        mPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPriceTextSize());

        mPriceAdditionalText.setText(getPriceSlashString(key));
        mPriceAdditionalText.setTypeface(getPriceSlashFont());
        mPriceAdditionalText.setTextColor(getTextColor());
        mPriceAdditionalText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPriceSlashTextSize());

        // The price wrap gets the sum of both widths, so a price measuring 60 px with a suffix of
        // 25 px yields an 85 px wrap.
        setPriceLayoutParamsWidth((int)mPriceText.getMeasureText(),
                (int)mPriceAdditionalText.getMeasureText(),
                (int) GlobalResource.getDimension("subscription_select_item_price_wrap_left_margin"));
    }

    private void initYearlyTotalPriceTextView() {
        if (mYearlyPriceText == null) return;

        mYearlyPriceText.setText(getYearlyTotalPriceString());
        mYearlyPriceText.setTextColor(getYearlyTotalPriceColor());
        mYearlyPriceText.setTypeface(getYearlyTotalPriceFont());
        mYearlyPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getYearlyTotalPriceFontSize());

        // The slash view takes the same color as the yearly text and, in
        // setYearlyPriceLayoutParamsWidth, the same width.
        mYearlySlashView.setBackgroundColor(getYearlyTotalPriceColor());

        setYearlyPriceLayoutParamsWidth((int)mYearlyPriceText.getMeasureText(),
                (int) GlobalResource.getDimension("subscription_select_item_other_price_wrap_left_margin"));
    }

    private void initOriginPriceTextView() {
        if (mOriginPriceText == null) return;

        mOriginPriceText.setText(getOriginPriceString());
        mOriginPriceText.setTextColor(getOriginPriceColor());
        mOriginPriceText.setTypeface(getOriginPriceFont());
        mOriginPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getOriginPriceFontSize());

        // Same pairing as the yearly line: the slash view matches the original price text in color
        // and width.
        mOriginSlashView.setBackgroundColor(getOriginPriceColor());

        setOriginPriceLayoutParamsWidth((int)mOriginPriceText.getMeasureText(),
                (int) GlobalResource.getDimension("subscription_select_item_other_price_wrap_left_margin"));
    }

    private void setTitleLayoutParamsWidth(int titleWidth) {
        // Title
        ViewGroup.LayoutParams titleLayoutParams = mTitleText.getLayoutParams();
        // Widths are written back through setLayoutParams so the new value triggers a new layout.
        titleLayoutParams.width = titleWidth;
        mTitleText.setLayoutParams(titleLayoutParams);
    }

    private void setPriceLayoutParamsWidth(int priceWidth, int priceSlashWidth, int priceWrapLeftMargin) {
        // Price
        ViewGroup.LayoutParams priceLayoutParams = mPriceText.getLayoutParams();
        priceLayoutParams.width = priceWidth;
        mPriceText.setLayoutParams(priceLayoutParams);

        // Price Slash
        ViewGroup.LayoutParams slashLayoutParams = mPriceAdditionalText.getLayoutParams();
        slashLayoutParams.width = priceSlashWidth;
        mPriceAdditionalText.setLayoutParams(slashLayoutParams);

        // Price Wrap Margin left
        ConstraintLayout.LayoutParams priceWrapLayoutParams = (ConstraintLayout.LayoutParams) mPriceWrapLayout.getLayoutParams();
        // The wrap width equals price plus suffix, and its left margin is set here rather than
        // taken from XML, so a scaled margin from refreshTotalTextViewWidth replaces the resource
        // value.
        priceWrapLayoutParams.width = priceWidth + priceSlashWidth;
        priceWrapLayoutParams.leftMargin = priceWrapLeftMargin;
        mPriceWrapLayout.setLayoutParams(priceWrapLayoutParams);
    }

    private void setYearlyPriceLayoutParamsWidth(int yearlyPriceWidth, int otherPriceWrapLeftMargin) {
        // Yearly Price Text View
        ViewGroup.LayoutParams yearlyPriceTextLayoutParams = mYearlyPriceText.getLayoutParams();
        yearlyPriceTextLayoutParams.width = yearlyPriceWidth;
        mYearlyPriceText.setLayoutParams(yearlyPriceTextLayoutParams);

        // Yearly Slash View
        ViewGroup.LayoutParams yearlySlashLayoutParams = mYearlySlashView.getLayoutParams();
        yearlySlashLayoutParams.width = yearlyPriceWidth;
        mYearlySlashView.setLayoutParams(yearlySlashLayoutParams);

        // Yearly Price Wrap
        ConstraintLayout.LayoutParams otherPriceLayoutParams = (ConstraintLayout.LayoutParams) mYearlyPriceWrapLayout.getLayoutParams();
        // The yearly wrap is exactly as wide as its text, and the slash view above was given that
        // same width.
        otherPriceLayoutParams.width = yearlyPriceWidth;
        otherPriceLayoutParams.leftMargin = otherPriceWrapLeftMargin;
        mYearlyPriceWrapLayout.setLayoutParams(otherPriceLayoutParams);
    }

    private void setOriginPriceLayoutParamsWidth(int originPriceWidth, int otherPriceWrapLeftMargin) {
        // Origin Price Text View
        ViewGroup.LayoutParams originPriceTextLayoutParams = mOriginPriceText.getLayoutParams();
        originPriceTextLayoutParams.width = originPriceWidth;
        mOriginPriceText.setLayoutParams(originPriceTextLayoutParams);

        // Origin Slash View
        ViewGroup.LayoutParams originSlashLayoutParams = mOriginSlashView.getLayoutParams();
        originSlashLayoutParams.width = originPriceWidth;
        mOriginSlashView.setLayoutParams(originSlashLayoutParams);

        // Origin Price Wrap
        ConstraintLayout.LayoutParams otherPriceLayoutParams = (ConstraintLayout.LayoutParams) mOriginPriceWrapLayout.getLayoutParams();
        // Same sizing rule as the yearly line: text, slash view and wrap all share one width.
        otherPriceLayoutParams.width = originPriceWidth;
        otherPriceLayoutParams.leftMargin = otherPriceWrapLeftMargin;
        mOriginPriceWrapLayout.setLayoutParams(otherPriceLayoutParams);
    }

    private void setAllTextWrapLayout(int allTextWrapLayoutWidth) {
        ViewGroup.LayoutParams allTextWrapLayoutParams = mAllTextWrapLayout.getLayoutParams();
        // Called only from refreshTotalTextViewWidth, always with the 84% maximum.
        allTextWrapLayoutParams.width = allTextWrapLayoutWidth;
        mAllTextWrapLayout.setLayoutParams(allTextWrapLayoutParams);
    }





    //////////////////////////////////////////////////
    ////////// Public Methods
    //////////////////////////////////////////////////

    @Override
    public void setSelected(boolean selected) {
        // The framework selected state is updated first, then the local flag, then the icon;
        // refresh runs last because every getter it calls reads mIsSelected.
        super.setSelected(selected);

        mIsSelected = selected;

        // Select Image
        mSelectButton.setSelected(selected);

        refresh();
    }

    /**
     * Reads mKey and mType, so setItemType must have run already.
     */
    public void refresh() {
        // Yearly, Origin
        refreshAdditionalPriceView();

        // Unselected rows get a null background, which clears any drawable set earlier.
        setBackground(getBackgroundDrawable());

        mTitleText.setTextColor(getTextColor());
        mTitleText.setTypeface(getTitleFont());

        mPriceText.setTextColor(getTextColor());
        mPriceText.setTypeface(getPriceTextFont());

        mPriceAdditionalText.setTextColor(getTextColor());
        mPriceAdditionalText.setTypeface(getPriceSlashFont());

        if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
            mYearlyPriceText.setTextColor(getYearlyTotalPriceColor());
            mYearlyPriceText.setTypeface(getYearlyTotalPriceFont());
            mYearlySlashView.setBackgroundColor(getYearlyTotalPriceColor());
        }

        if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
            mOriginPriceText.setTextColor(getOriginPriceColor());
            mOriginPriceText.setTypeface(getOriginPriceFont());
            mOriginSlashView.setBackgroundColor(getOriginPriceColor());
        }

        // The normal key hides both extra wraps with INVISIBLE, so they keep their space in the
        // layout instead of collapsing.
        if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumNormalKey())) {
            mYearlyPriceWrapLayout.setVisibility(INVISIBLE);
            mOriginPriceWrapLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Visibility follows mType: YEARLY shows only the yearly text, EVENT shows only the original
     * price, and any other type hides both with GONE. This toggles the text views, while refresh
     * toggles the wraps for the normal key.
     */
    private void refreshAdditionalPriceView() {
        if (mYearlyPriceText == null) return;

        if (mType == SubscriptionLayout.SubscriptionType.YEARLY) {
            mYearlyPriceText.setVisibility(VISIBLE);
            mOriginPriceText.setVisibility(GONE);
        }
        else if (mType == SubscriptionLayout.SubscriptionType.EVENT) {
            mOriginPriceText.setVisibility(VISIBLE);
            mYearlyPriceText.setVisibility(GONE);
        }
        else {
            mYearlyPriceText.setVisibility(GONE);
            mOriginPriceText.setVisibility(GONE);
        }
    }

    public void refreshTotalTextViewWidth() {
        // Uses the declared layout width, so the row needs an exact pixel width: MATCH_PARENT (-1)
        // gives 0 and WRAP_CONTENT (-2) gives -1.
        int maxWidth = (int) (getLayoutParams().width * 0.84f); // total text view max width
        // getWidth reports 0 until a layout pass has run, so this method gives meaningful results
        // only after layout.
        int currentTitleWidth = mTitleText.getWidth();

        int priceWrapLeftMargin = (int) GlobalResource.getDimension("subscription_select_item_price_wrap_left_margin");
        int currentPriceWidth = mPriceText.getWidth();
        int currentPriceSlashWidth = mPriceAdditionalText.getWidth();

        int otherPriceWrapLeftMargin = (int) GlobalResource.getDimension("subscription_select_item_other_price_wrap_left_margin");
        int currentYearlyPriceWidth = mYearlyPriceText.getWidth();

        // The original price width gets GlobalResource.getPxInt(1.0f) added before it joins the
        // total.
        int currentOriginPriceWidth = mOriginPriceText.getWidth() + GlobalResource.getPxInt(1.0f);

        // The total adds every text width and both left margins, including the yearly and original
        // texts whether or not they are visible.
        int totalTextViewWidth = currentTitleWidth + priceWrapLeftMargin + currentPriceWidth + currentPriceSlashWidth + otherPriceWrapLeftMargin + currentYearlyPriceWidth + currentOriginPriceWidth;

        // Scaling happens only on overflow. For example, a layout width of 1000 gives maxWidth
        // 840; with a total of 1050, the ratio is 0.8, so a 300 px title becomes 240 and a 20 px
        // margin becomes 16. Truncating each part keeps the sum at or under maxWidth.
        if (maxWidth < totalTextViewWidth) {
            float modifyRatio = (float) (maxWidth) / (float) totalTextViewWidth;

            int modifyTitleWidth = (int) (currentTitleWidth * modifyRatio);

            int modifyPriceWrapLeftMargin = (int) (priceWrapLeftMargin * modifyRatio);
            int modifyPriceWidth = (int) (currentPriceWidth * modifyRatio);
            int modifyPriceSlashWidth = (int) (currentPriceSlashWidth * modifyRatio);

            int modifyOtherPriceWrapLeftMargin = (int) (otherPriceWrapLeftMargin * modifyRatio);
            int modifyYearlyPriceWidth = (int) (currentYearlyPriceWidth * modifyRatio);

            int modifyOriginPriceWidth = (int) (currentOriginPriceWidth * modifyRatio);

            setTitleLayoutParamsWidth(modifyTitleWidth);
            setPriceLayoutParamsWidth(modifyPriceWidth, modifyPriceSlashWidth, modifyPriceWrapLeftMargin);
            setYearlyPriceLayoutParamsWidth(modifyYearlyPriceWidth, modifyOtherPriceWrapLeftMargin);
            // Both extra lines receive the scaled other-margin, since the yearly and original
            // wraps share one margin value.
            setOriginPriceLayoutParamsWidth(modifyOriginPriceWidth, modifyOtherPriceWrapLeftMargin);
        }
        // The outer text wrap is set to maxWidth on every call, even when nothing needed scaling.
        setAllTextWrapLayout(maxWidth);
    }


    //////////////////////////////////////////////////
    ////////// Get Methods
    //////////////////////////////////////////////////

    private Drawable getBackgroundDrawable() {
        // A selected row picks its background by type: EVENT, YEARLY, or any other type gets the
        // normal drawable.
        if (mIsSelected) {
            if (mType == SubscriptionLayout.SubscriptionType.EVENT) {
                return GlobalResource.getDrawable("subscription_item_selected_event_bg");
            }
            else if (mType == SubscriptionLayout.SubscriptionType.YEARLY) {
                return GlobalResource.getDrawable("subscription_item_selected_yearly_bg");
            }
            else {
                return GlobalResource.getDrawable("subscription_item_selected_normal_bg");
            }
        }
        else {
            return null;
        }
    }

    private String getTitleString() {
        // The monthly key maps to the one-month title and the yearly key to the twelve-month
        // title; every other key, including discount and normal, falls through to the one-time
        // purchase title.
        if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumMonthlyKey())) {
            return GlobalResource.getString("iap_1month");
        }
        else if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
            return GlobalResource.getString("iap_12months");
        }

        return GlobalResource.getString("iap_one_time_purchase");
    }

    private String getPriceStringWithKey(String key) {
        return GlobalPayment.getPrice(key).getCurrencyText();
    }

    private String getPriceSlashString(String key) {
        // Only the monthly and yearly keys get a "/unit" suffix; any other key gets an empty
        // string, so its suffix view shows nothing.
        if (key.equalsIgnoreCase(GlobalPayment.getPremiumMonthlyKey())) {
            return "/" + GlobalResource.getString("iap_month");
        }
        else if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
            return "/" + GlobalResource.getString("iap_yr");
        }

        return "";
    }

    public SubscriptionLayout.SubscriptionType getType() {
        return mType;
    }

    public String getKey() {
        return mKey;
    }

    private boolean isTextSelectable() {
        // True only for the yearly and discount keys; those rows use the 500 weight and the second
        // text color whether or not they are selected.
        return mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey()) || mKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey());
    }
    private Typeface getTitleFont() {
        if (isTextSelectable()) {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }
        else {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
        }
    }

    private int getTextColor() {
        // The first color applies only when the row is unselected and its key is neither yearly
        // nor discount; every other case gets the second color.
        if (!mIsSelected && !isTextSelectable()) {
            return Color.parseColor("#5D5D5E");
        }
        else {
            return Color.parseColor("#323234");
        }
    }

    private Typeface getPriceTextFont() {
        // The price and its suffix both delegate to getTotalTextFont, which follows the same rule
        // as the title font.
        return getTotalTextFont();
    }

    private Typeface getPriceSlashFont() {
        return getTotalTextFont();
    }

    private Typeface getTotalTextFont() {
        if (isTextSelectable()) {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }
        else {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
        }
    }

    private float getTitleFontSize() {
        // Sizes are in dip, since the setters apply them with COMPLEX_UNIT_DIP.
        return 15f;
    }

    private float getPriceTextSize() {
        return 15f;
    }

    private float getPriceSlashTextSize() {
        return 11.5f;
    }

    public int getCountDownCenterX() {
        // The result is icon wrap width + price margin + title width + half of (price wrap width +
        // other margin + original wrap width). For example, 40 + 8 + 120 + (100 + 6 + 60) / 2
        // gives 251. Widths come from layout params, so they reflect setItemType or a later
        // scaling, while both margins are unscaled resource values.
        int iconWrapWidth = (int) GlobalResource.getDimension("subscription_select_item_icon_wrap_width");
        int priceWrapLeftMargin = (int) GlobalResource.getDimension("subscription_select_item_price_wrap_left_margin");
        int titleTextWidth = mTitleText.getLayoutParams().width;
        int otherTextWidth = mPriceWrapLayout.getLayoutParams().width + (int) GlobalResource.getDimension("subscription_select_item_other_price_wrap_left_margin") + mOriginPriceWrapLayout.getLayoutParams().width;

        return iconWrapWidth + priceWrapLeftMargin + titleTextWidth + (int) ((double) otherTextWidth / 2d);
    }

    public int getDiscountCenterX() {
        // Returns where the price wrap starts: icon wrap width + price margin + title width, read
        // from the current layout params.
        int iconWrapWidth = (int) GlobalResource.getDimension("subscription_select_item_icon_wrap_width");
        int priceWrapLeftMargin = (int) GlobalResource.getDimension("subscription_select_item_price_wrap_left_margin");
        int titleTextWidth = mTitleText.getLayoutParams().width;
        int discountPriceWidth = mPriceWrapLayout.getLayoutParams().width;

        return iconWrapWidth + priceWrapLeftMargin + titleTextWidth;
    }

    private String getYearlyTotalPriceString() {
        // The total is the monthly price times 12, rounded up before formatting. For example, 4.99
        // × 12 = 59.88, which shows as 60 in the monthly price's currency format.
        final GlobalPayment.Price price = GlobalPayment.getPrice(GlobalPayment.getPremiumMonthlyKey());
        final double yearlyPrice = price.getValue() * 12.0;

        return price.getCurrencyText(Math.ceil(yearlyPrice));
    }

    private Typeface getYearlyTotalPriceFont() {
        // The yearly total and original price switch to the 500 weight only while selected; unlike
        // the title, the key plays no part here.
        if (mIsSelected) {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }
        else {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
        }
    }

    private int getYearlyTotalPriceColor() {
        // Selection alone decides the yearly total's color, and refresh applies this same value to
        // the slash view.
        if (mIsSelected) {
            return Color.parseColor("#FF4A4A");
        }
        else {
            return Color.parseColor("#323234");
        }
    }

    private float getYearlyTotalPriceFontSize() {
        return 13.5f;
    }

    private String getOriginPriceString() {
        return getPriceStringWithKey(getOriginPriceKey());
    }

    private String getOriginPriceKey() {
        // The discount key shows the normal key's price as its original price, the yearly key
        // shows its own price, and any other key shows the monthly price. setItemType reaches this
        // method only for the discount key.
        if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
            return GlobalPayment.getPremiumNormalKey();
        }
        else if (mKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
            return GlobalPayment.getPremiumYearlyKey();
        }
        else {
            return GlobalPayment.getPremiumMonthlyKey();
        }
    }

    private Typeface getOriginPriceFont() {
        if (mIsSelected) {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }
        else {
            return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
        }
    }

    private int getOriginPriceColor() {
        // When selected, the color comes from a resource; otherwise getTextColor is used, which
        // always gives the second color for the discount key because isTextSelectable is true for
        // it.
        if (mIsSelected) {
            return getOriginPriceSelectColor();
        }
        else {
            return getOriginPriceNormalColor();
        }
    }

    private int getOriginPriceSelectColor() {
        return GlobalResource.getColor("subscription_origin_selected");
    }

    private int getOriginPriceNormalColor() {
        return getTextColor();
    }

    private float getOriginPriceFontSize() {
        return 13.5f;
    }

}
