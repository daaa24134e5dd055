/*
 * Builds one rounded tag chip for a preset tag item: a centred title TextView, plus an image drawn
 * over it when the item names both a normal and a selected drawable. The title is measured during
 * construction, so a container can call getMeasureSize before any layout pass and size the chip
 * from it. Selection lives in mSelected, and refresh applies it to the background, the title
 * weight (300 or 700) and the image. Pressing dims the whole chip to half alpha.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.preset.PresetTagItem;
import com.privodex.ui.SelectedImageView;

public class ContentTagButton extends FrameLayout {

    protected ImageView mImageView;
    protected TextView mTitleTextView;

    protected PresetTagItem mTagItem;
    protected boolean mSelected;

    public ContentTagButton(@NonNull Context context, @NonNull PresetTagItem tagItem) {
        super(context);
        init(null, tagItem);
    }

    protected void init(AttributeSet set, PresetTagItem tagItem) {

        if (getId() == NO_ID) {
            setId(View.generateViewId());
        }

        mTagItem = tagItem;

        Context context = getContext();

        // The title is added before the image, so the FrameLayout draws the image above the text.
        initTitleTextView(context, tagItem);
        initImageView(context);

        setBackground(getBackgroundDrawable(false));

    }

    protected void initTitleTextView(Context context, PresetTagItem tagItem) {

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitleTextView.setTextColor(defaultTitleColor());
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize());
        mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mTitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        mTitleTextView.setText(GlobalResource.getString(tagItem.getLanguageKey()));
        mTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

        // Measuring with unspecified specs gives the text's natural size at once, which
        // getTitleTextSize reads. Without this call the measured width stays 0 until the first
        // layout, and a text chip would be sized to its margins alone.
        mTitleTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        addView(mTitleTextView);

    }

    protected void initImageView(Context context) {

        // An image is used only when both drawable names are set. With either one missing,
        // mImageView stays null and the chip is sized from its text.
        if (mTagItem.getNormalResourceName() != null && mTagItem.getSelectedResourceName() != null) {

            SelectedImageView imageView = new SelectedImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            imageView.setImageResource(GlobalResource.getId("drawable", mTagItem.getNormalResourceName()), GlobalResource.getId("drawable", mTagItem.getSelectedResourceName()));

            addView(imageView);

            mImageView = imageView;

        }

    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        if (isPressed) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }

    }

    public void setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * Rebuilds all three visuals from mSelected, allocating a new GradientDrawable on each call.
     */
    public void refresh() {

        setBackground(getBackgroundDrawable(mSelected));

        mTitleTextView.setTypeface(GlobalFont.getTypeface(getStyle(mSelected)));

        if (mImageView != null) {
            mImageView.setSelected(mSelected);
        }

    }

    /**
     * The state is kept in mSelected and applied through refresh; the call does not go up to
     * View.setSelected.
     */
    @Override
    public void setSelected(boolean selected) {

        mSelected = selected;

        refresh();

    }

    protected GlobalFont.Style getStyle(boolean selected) {
        return (selected ? GlobalFont.Style.REGULAR_700 : GlobalFont.Style.REGULAR_300);
    }

    protected GradientDrawable getBackgroundDrawable(boolean selected) {

        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(getBackgroundColor(selected));
        buttonDrawable.setCornerRadius(GlobalResource.getPxInt(6));

        return buttonDrawable;

    }

    protected int getBackgroundColor(boolean selected) {
        // Selected chips get an opaque amber fill, and unselected ones get white at alpha 13 of
        // 255.
        return (selected ? Color.argb(255, 255, 181, 35) : Color.argb(13, 255, 255, 255));
    }

    /**
     * Image chips have a fixed 31 by 27 size. Text chips are 27 high and as wide as the measured
     * title plus both margins, so a title measuring 50 with margins of 16 each gives 82.
     */
    public Size getMeasureSize() {

        // 이미지인 경우
        if (mImageView != null) {
            return new Size(GlobalResource.getPxInt(31), GlobalResource.getPxInt(27));
        }

        // 이미지가 아닌경우 계산
        else {
            int width = getTitleTextSize().getWidth() + getMarginLeft() + getMarginRight();
            return new Size(width, GlobalResource.getPxInt(27));
        }

    }

    protected int getMarginLeft() {
        return GlobalResource.getPxInt(8);
    }

    protected int getMarginRight() {
        return GlobalResource.getPxInt(8);
    }

    /**
     * Returns the size from the construction-time measure, so a title changed later through
     * setTitle is not reflected here.
     */
    protected Size getTitleTextSize() {
        return new Size(mTitleTextView.getMeasuredWidth(), mTitleTextView.getMeasuredHeight());
    }

    public PresetTagItem getTagItem() {
        return mTagItem;
    }

    /**
     * Default values
     *
     * @return Default values
     */

    protected int defaultFontSize() {
        // Read from the constructor through init as a dip size, so an override must not rely on
        // subclass fields, which are not yet set then.
        return 12;
    }

    protected int defaultTitleColor() {
        return 0xFFFFFFFF;
    }

}
