/*
 * Sets up the two single-line banner texts, title and description, after inflation, giving each a
 * fixed font, left gravity, a string resource and a maximum width based on the content width. Each
 * text is measured with its paint and shrunk in steps of 0.5 until its bounds fit that width. The
 * wider of the two resulting bounds is kept in mTextSizeRect for getTextWidth. isBigger records
 * whether either text was wider than GlobalResource.getPxInt(127f) before any shrinking.
 */
package com.privodex.payment.subscription.banner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SubscriptionSquareBannerTextContents extends RefConstraintLayout {

    // MARK: - Instance Variable

    private TextView mTitleText;
    private TextView mDescriptionText;

    /**
     * Set when the title or the description, at its inflated size, measures wider than
     * GlobalResource.getPxInt(127f); nothing shown here resets it.
     */
    private boolean isBigger = false;

    // MARK: - Constructor

    public SubscriptionSquareBannerTextContents(Context context) {
        super(context, null);
    }

    public SubscriptionSquareBannerTextContents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerTextContents(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts as the title bounds and is swapped for the description bounds if those are wider, so
     * after inflation it holds the wider of the two after shrinking.
     */
    private Rect mTextSizeRect;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, viewId, tag) -> {

            if (view instanceof TextView &&
                    viewId == R.id.subscription_banner_title_text) {

                float textSize;

                mTitleText = (TextView)view;
                mTitleText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
                mTitleText.setMaxLines(1);
                mTitleText.setGravity(Gravity.LEFT);
                mTitleText.setText(GlobalResource.getString("get_premium"));

                mTextSizeRect = new Rect();
                // getTextBounds measures the string at the paint's current size, before any
                // shrinking.
                mTitleText.getPaint().getTextBounds(mTitleText.getText().toString(), 0, mTitleText.getText().length(), mTextSizeRect);
                if (mTextSizeRect.width() > GlobalResource.getPxInt(127f)) {
                    isBigger = true;
                }

                // Serves only as the base for the shrink steps: the first measurement uses the
                // inflated size, and the first loop pass sets 14.5.
                textSize = 15;

                // The maximum width is 90% of the content width minus GlobalResource.getPx(73f);
                // for example, a content width of 1000 with 180 returned gives 900 - 180 = 720.
                mTitleText.setMaxWidth((int)((float)GlobalFeature.getContentSize().width * 0.9f - GlobalResource.getPx(73f)));

                // Shrink the text until it fits the maximum width
                while (mTextSizeRect.width() > mTitleText.getMaxWidth()) {

                    // setTextSize(float) takes scaled pixels; each pass remeasures, so the loop
                    // stops at the first size whose bounds fit.
                    textSize -= 0.5f;
                    mTitleText.setTextSize(textSize);

                    mTitleText.getPaint().getTextBounds(mTitleText.getText().toString(), 0, mTitleText.getText().length(), mTextSizeRect);

                }

            } else if (view instanceof TextView &&
                    viewId == R.id.subscription_banner_description_text) {

                float textSize;

                mDescriptionText = (TextView)view;
                mDescriptionText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                mDescriptionText.setMaxLines(1);
                mDescriptionText.setGravity(Gravity.LEFT);
                mDescriptionText.setText(GlobalResource.getString("iap_features_accessallfeatures_1"));

                Rect rect = new Rect();
                mDescriptionText.getPaint().getTextBounds(mDescriptionText.getText().toString(), 0, mDescriptionText.getText().length(), rect);
                if (rect.width() > GlobalResource.getPxInt(127f)) {
                    isBigger = true;
                }

                // Same scheme as the title but with a base of 10, so the first shrink sets 9.5.
                textSize = 10;

                mDescriptionText.setMaxWidth((int)((float)GlobalFeature.getContentSize().width * 0.9f - GlobalResource.getPx(73f)));

                while (rect.width() > mDescriptionText.getMaxWidth()) {

                    textSize -= 0.5f;
                    mDescriptionText.setTextSize(textSize);

                    mDescriptionText.getPaint().getTextBounds(mDescriptionText.getText().toString(), 0, mDescriptionText.getText().length(), rect);

                }

                // Keep the widest text bounds
                if (rect.width() > mTextSizeRect.width()) {
                    // Needs the title branch to have run first, since that is where mTextSizeRect
                    // is created.
                    mTextSizeRect = rect;
                }

            }

        });

    }

    public int getTextWidth() {
        // Width, after shrinking, of the wider of the two texts; needs onFinishInflate to have
        // run.
        return mTextSizeRect.width();
    }

}
