/*
 * Shows one feature tile for the subscription carousel, with an image and a two-line caption.
 * onFinishInflate finds the image view and both text views among its children by class and
 * resource id, and styles the text. The owning scroll layout must call initDrawableMap before
 * setThumbnailType. setThumbnailType shows a still frame from the shared loader and, unless the
 * device is flagged low-performance, asks the loader for an animated sequence that replaces the
 * still when delivered. setTitleText fills the caption and shrinks both lines by one factor to fit
 * the tile. stopDrawable and clearDrawable let the owner halt and release the image.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionContentItemLayout extends RefConstraintLayout {

    /**
     * Shared loader set by initDrawableMap; setThumbnailType dereferences it with no null check,
     * so it must be assigned first.
     */
    private SubscriptionContentItemLoader mImageDrawableMap;

    private ImageView mImageView;

    private RefConstraintLayout mTitleWrapLayout;
    private SingleLineTextView mTopTextView;
    private SingleLineTextView mBottomTextView;

    /**
     * Last type passed to setThumbnailType; used as the lookup key for both the still frame and
     * the animated sequence.
     */
    private String mThumbnailType;

    public SubscriptionContentItemLayout(Context context) {
        super(context);
    }
    public SubscriptionContentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SubscriptionContentItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    public void initDrawableMap(SubscriptionContentItemLoader map) {
        mImageDrawableMap = map;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child must match both its class and the id resolved at runtime; any child that fails
        // either test leaves its field null.
        UIUtil.enumerateChild(this, (subView, subId) -> {
            if (subView instanceof ImageView && subId == GlobalResource.getId("id", "subscription_content_thumbnail_image")) {
                mImageView = (ImageView) subView;
            }
            else if (subView instanceof RefConstraintLayout && subId == GlobalResource.getId("id", "subscription_content_thumbnail_text_wrap")) {

                mTitleWrapLayout = (RefConstraintLayout) subView;
            }
            else if (subView instanceof SingleLineTextView && subId == GlobalResource.getId("id", "subscription_content_thumbnail_top_text")) {

                // Both lines are styled once, at inflation: white, 12 dip from getTextFontSize,
                // with a zero-offset black shadow of radius 6 behind the text.
                mTopTextView = (SingleLineTextView) subView;
                ((SingleLineTextView) subView).setTextColor(Color.WHITE);
                ((SingleLineTextView) subView).setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
                ((SingleLineTextView) subView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextFontSize());
                ((SingleLineTextView) subView).setShadowLayer(6.0f, 0.0f, 0.0f, Color.BLACK);

            }
            else if (subView instanceof SingleLineTextView && subId == GlobalResource.getId("id", "subscription_content_thumbnail_bottom_text")) {

                mBottomTextView = (SingleLineTextView) subView;
                ((SingleLineTextView) subView).setTextColor(Color.WHITE);
                ((SingleLineTextView) subView).setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
                ((SingleLineTextView) subView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextFontSize());
                ((SingleLineTextView) subView).setShadowLayer(6.0f, 0.0f, 0.0f, Color.BLACK);
            }
        });
    }

    public void setThumbnailType(String thumbnailType) {

        mThumbnailType = thumbnailType;
        // Low-performance devices get one fixed still frame and no loadAsync call, so no animation
        // is ever started for them.
        if (GlobalFeature.isLowPerformance()) {
            mImageView.setImageDrawable(mImageDrawableMap.getLowPerformanceThumbnailDrawable(mThumbnailType));
        } else {
            // The still frame is set at once so the tile is not empty while the loader builds the
            // sequence; the listener later swaps in the AnimationDrawable, and the loader starts
            // it after delivery.
            mImageView.setImageDrawable(mImageDrawableMap.getThumbnailDrawable(mThumbnailType));
            mImageDrawableMap.loadAsync(mThumbnailType, new SubscriptionContentItemLoader.OnLoadListener() {
                @Override
                public void onLoad(AnimationDrawable animationDrawable) {
                    mImageView.setImageDrawable(animationDrawable);
                }
            });
        }
    }

    public void setTitleText(String titleKey, int heightLength) {

        // Returns only when neither text view was found.
        if (mTopTextView == null && mBottomTextView == null) {
            return;
        }

        String title = getThumbnailTitleString(titleKey);

        // A caption with a newline is split, and only the first two pieces are used; a single-line
        // caption goes to the bottom view, and the top view keeps whatever text it already had.
        if (title.contains("\n")) {

            String[] split = title.split("\n");
            mTopTextView.setText(split[0]);
            mBottomTextView.setText(split[1]);

        } else {

            mBottomTextView.setText(title);
        }

        // Example: tile height 200 gives maxWidth 172; if the top line measures 150 and the bottom
        // 215, the wider is 215, scale = 172/215 = 0.8, and the widths become 120 and 172.
        int maxWidth = (int) ((float) heightLength * 0.86f);

        int topMeasureWidth = (int) mTopTextView.getMeasureText();
        int bottomMeasureWidth = (int) mBottomTextView.getMeasureText();
        // The wider of the two lines decides the scale, so one factor applies to both and their
        // relative widths are kept.
        int standardMeasureWidth = topMeasureWidth < bottomMeasureWidth ? bottomMeasureWidth : topMeasureWidth;

        // The scale stays 1 when the wider line already fits, so text is never stretched past its
        // measured width.
        float scale = 1.0f;
        if (maxWidth < standardMeasureWidth) {
            scale = ((float)maxWidth / (float)standardMeasureWidth);
        }

        int topWidth = (int)((float)topMeasureWidth * scale);
        int bottomWidth = (int)((float)bottomMeasureWidth * scale);

        setTopTextLayoutParams(topWidth);
        setBottomTextLayoutParams(bottomWidth);
    }

    /**
     * Writes a fixed pixel width into the view's existing layout params; passing them back through
     * setLayoutParams requests a new layout.
     */
    private void setTopTextLayoutParams(int width) {

        ViewGroup.LayoutParams layoutParams = mTopTextView.getLayoutParams();
        layoutParams.width = width;
        mTopTextView.setLayoutParams(layoutParams);
    }
    private void setBottomTextLayoutParams(int width) {

        ViewGroup.LayoutParams layoutParams = mBottomTextView.getLayoutParams();
        layoutParams.width = width;
        mBottomTextView.setLayoutParams(layoutParams);
    }


    /**
     * Matches the key case-insensitively against seven types; any other key, NO_ADS included,
     * falls through to the no-ads string.
     */
    private String getThumbnailTitleString(String key) {

        if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.FILTER.toString())) {
            return GlobalResource.getString("iap_features_filters");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TEXT.toString())) {
            return GlobalResource.getString("iap_features_textanimation");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TRANSITION.toString())) {
            return GlobalResource.getString("iap_features_transitions");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.STICKER.toString())) {
            return GlobalResource.getString("iap_features_stickers");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.DESIGN_ASSET.toString())) {
            return GlobalResource.getString("iap_features_designasset");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.BGM.toString())) {
            return GlobalResource.getString("iap_features_bgm");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.HD.toString())) {
            return GlobalResource.getString("iap_features_hdexport");

        }

        return GlobalResource.getString("iap_features_noads");
    }


    /**
     * Only halts the image when it currently holds an AnimationDrawable; a still frame is left
     * alone.
     */
    public void stopDrawable() {
        if (mImageView != null) {
            if (mImageView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable)mImageView.getDrawable()).stop();
            }
        }
    }

    /**
     * Detaches the drawable so the image view no longer references it.
     */
    public void clearDrawable() {

        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }
    }

    /**
     * Size in dip applied to both caption lines in onFinishInflate.
     */
    private int getTextFontSize() {

        return 12;
    }
}
