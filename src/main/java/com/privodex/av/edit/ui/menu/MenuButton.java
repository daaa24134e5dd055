/*
 * Builds a menu button as a constraint layout with an icon image at the top and a single-line
 * centred title at the bottom. Items whose tag name contains "Format" also get an inner icon laid
 * over the image, and a round badge can be added in the top-right corner. Setup comes either from
 * a MenuItem plus an OptionMap in code, or from the ref style after XML inflation in
 * onFinishInflate. Both paths create the children in init, lay them out in initConstraintSet and
 * fill in text, image and colour through refresh. The ConstraintSet kept in mSet is reused by
 * setBadgeEnabled, so layout must have been built before a badge is enabled.
 */
package com.privodex.av.edit.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

@SuppressWarnings("FieldCanBeLocal")
public class MenuButton extends RefConstraintLayout {

    /**
     * Item shown by this button; it stays null until the MenuItem constructor or onFinishInflate
     * sets it, and refresh skips the title, size and image while it is null.
     */
    protected MenuItem mItem;
    public MenuButton(Context context) {
        super(context, null);
        // These standard constructors leave mItem null, so init only creates the children; when
        // inflated from XML, content and constraints are supplied later by onFinishInflate.
        init(context, null, 0);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Built by initConstraintSet and kept so that setBadgeEnabled can add the badge's constraints
     * to the same set and apply it again.
     */
    protected ConstraintSet mSet;

    protected ImageView mImageView;
    protected SingleLineTextView mTitleView;
    protected ImageView mFormatIconView;
    protected ImageView mBadgeView;

    /**
     * Its height fixes the image and format-icon heights in initConstraintSet, so it must be set
     * before that method runs.
     */
    protected AGSize mResourceSize;
    protected int mTextColor;
    protected float mTextSize;
    protected GlobalFont.Style mTextStyle;
    protected int mTopMargin;
    protected int mBottomMargin;
    protected String mTagName;

    /**
     * Each option is read only when its key is present. "resource_size" is required because
     * initConstraintSet reads its height. Without "text_color" the colour stays 0, and without
     * "text_size" the default title size is used.
     */
    public MenuButton(Context context, MenuItem item, OptionMap map) {
        super(context, null);

        mItem = item;

        if (map.containsKey("resource_size")) {
            mResourceSize = (AGSize) map.get("resource_size");
        }

        if (map.containsKey("text_color")) {
            mTextColor = map.getInt("text_color");
        }

        if (map.containsKey("text_size")) {
            mTextSize = map.getFloat("text_size");
        } else {
            mTextSize = getDefaultTitleSize();
        }

        if (map.containsKey("text_font")) {
            mTextStyle = (GlobalFont.Style) map.get("text_font");
        }

        if (map.containsKey("top_margin")) {
            mTopMargin = map.getInt("top_margin");
        } else {
            mTopMargin = 0;
        }

        if (map.containsKey("bottom_margin")) {
            mBottomMargin = map.getInt("bottom_margin");
        } else {
            mBottomMargin = 0;
        }

        if (map.containsKey("tag_name")) {
            mTagName = map.getString("tag_name");
        }

        // Options are read before init because init applies mTextStyle to the title and its
        // refresh call uses mItem and mTextSize.
        init(context, null, 0);
        // The format icon has to be added before initConstraintSet, which looks it up by its fixed
        // id to place it over the image.
        if (mItem.getTagName() != null && mItem.getTagName().contains("Format")) {
            mFormatIconView = new ImageView(context);
            mFormatIconView.setId(R.id.av_editor_menu_format_inner_icon);
            mFormatIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mFormatIconView.setImageDrawable(GlobalResource.getDrawable("edit_main_format_i"));
            addView(mFormatIconView);
        }
        initConstraintSet();
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // Keeps an id given by XML and generates one only when none exists.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // Image view.
        mImageView = new ImageView(context);
        mImageView.setId(View.generateViewId());
        addView(mImageView);

        // Title view.
        if (mTextStyle == null) {
            mTextStyle = GlobalFont.Style.REGULAR_300;
        }
        mTitleView = new SingleLineTextView(context);
        mTitleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        mTitleView.setGravity(Gravity.BOTTOM);
        mTitleView.setTypeface(GlobalFont.getTypeface(mTextStyle));
        mTitleView.setId(View.generateViewId());
        addView(mTitleView);

        // In the standard constructors mItem is still null at this point, so this call only
        // applies mTextColor.
        refresh();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only a button with no item yet builds one from the ref style, passing the view's tag
        // along, and takes its top and bottom margins from that style; an item set earlier keeps
        // its margins.
        if (mItem == null) {
            mItem = new MenuItem(MenuItem.Type.from(refStyle.type), refStyle.name, refStyle.tag, refStyle.mode, (String) getTag(), refStyle.resource.id,
                    new AGSize((int) refStyle.resource.width, (int) refStyle.resource.height), refStyle.marginWidth);

            mTopMargin = refStyle.primary.top;
            mBottomMargin = refStyle.secondary.bottom;
        }

        // Resource size and text colour are always taken from the ref style here and replace any
        // earlier values.
        mResourceSize = new AGSize((int) refStyle.resource.width, (int) refStyle.resource.height);
        mTextColor = refStyle.color;

        // A positive style length caps the title size at the default: 14 gives min(14, 11) = 11,
        // while 9 gives 9. Zero or less leaves mTextSize unchanged.
        if (refStyle.length > 0) {
            mTextSize = Math.min(refStyle.length, getDefaultTitleSize());
        }

        if (mItem.getTagName() != null && mItem.getTagName().contains("Format")) {
            // Reuses a format icon that already exists instead of creating a second one.
            if(mFormatIconView == null)
                mFormatIconView = new ImageView(getContext());

            mFormatIconView.setId(R.id.av_editor_menu_format_inner_icon);
            mFormatIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mFormatIconView.setImageDrawable(GlobalResource.getDrawable("edit_main_format_i"));
            addView(mFormatIconView);
        }


        // Lays out once the children and format icon exist, then refresh fills in the text, size,
        // image and colour from the now-known item.
        initConstraintSet();
        refresh();
    }

    /**
     * Builds a fresh set on each call. The image spans the width below mTopMargin at the resource
     * height. The title spans the width inset by the side paddings and sits mBottomMargin above
     * the bottom at getTitleViewHeight. The format icon, if any, shares the image's start, end,
     * top and height, so it lies exactly over the image.
     */
    protected void initConstraintSet() {
        mSet = new ConstraintSet();

        // Image view.
        mSet.connect(mImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mImageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, mTopMargin);
        mSet.constrainHeight(mImageView.getId(), (int) mResourceSize.height);

        // Title view.
        mSet.connect(mTitleView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getTitleViewPaddingLeft());
        mSet.connect(mTitleView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getTitleViewPaddingRight());
        mSet.connect(mTitleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, mBottomMargin);
        mSet.constrainHeight(mTitleView.getId(), getTitleViewHeight());

        if (mItem.getTagName() != null && mItem.getTagName().contains("Format")) {
            ImageView formatIconView = findViewById(R.id.av_editor_menu_format_inner_icon);

            mSet.connect(formatIconView.getId(), ConstraintSet.START, mImageView.getId(), ConstraintSet.START);
            mSet.connect(formatIconView.getId(), ConstraintSet.END, mImageView.getId(), ConstraintSet.END);
            mSet.connect(formatIconView.getId(), ConstraintSet.TOP, mImageView.getId(), ConstraintSet.TOP);
            mSet.constrainHeight(formatIconView.getId(), (int) mResourceSize.height);
        }
        // applyTo writes these constraints into the children's layout params; the badge's
        // constraints are added to this same set later.
        mSet.applyTo(this);
    }

    protected void setItem(MenuItem item) {
        mItem = item;
    }

    /**
     * Enabling twice adds only one badge, and disabling when there is no badge does nothing. The
     * badge is a filled, anti-aliased circle getBadgeLength wide, pinned to the top-right corner
     * by extending mSet, which initConstraintSet must already have built.
     */
    public void setBadgeEnabled(boolean enabled) {
        if (mBadgeView == null && enabled) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.setIntrinsicWidth(getBadgeLength());
            oval.setIntrinsicHeight(getBadgeLength());
            oval.getPaint().setColor(getBadgeColor());
            oval.getPaint().setStyle(Paint.Style.FILL);
            oval.getPaint().setAntiAlias(true);

            mBadgeView = new ImageView(getContext());
            mBadgeView.setId(View.generateViewId());
            mBadgeView.setImageDrawable(oval);

            addView(mBadgeView);

            mSet.connect(mBadgeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mBadgeView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            mSet.constrainWidth(mBadgeView.getId(), getBadgeLength());
            mSet.constrainHeight(mBadgeView.getId(), getBadgeLength());
            mSet.applyTo(this);

        } else if (mBadgeView != null && enabled == false) {
            removeView(mBadgeView);
            mBadgeView = null;
        }
    }

    public MenuItem getItem() {
        return mItem;
    }

    /**
     * Also used as the badge view's constrained width and height, so the circle fills its view
     * exactly.
     */
    protected int getBadgeLength() {
        return (int) GlobalResource.getPxInt(4);
    }

    protected int getBadgeColor() {
        return Color.argb(255, 29, 188, 254);
    }

    /**
     * initConstraintSet reads these title metrics, so an override takes effect the next time the
     * set is built.
     */
    protected int getTitleViewHeight() {
        return  (int) GlobalResource.getPxInt(14);
    }

    protected int getTitleViewPaddingLeft() {
        return (int) GlobalResource.getPxInt(3);
    }

    protected int getTitleViewPaddingRight() {
        return (int) GlobalResource.getPxInt(3);
    }

    /**
     * Requires the format icon to exist, that is, an item whose tag name contains "Format";
     * otherwise findViewById finds no view to update.
     */
    public void changeInnerFormatIcon(int drawable) {
        ((ImageView) findViewById(R.id.av_editor_menu_format_inner_icon)).setImageDrawable(GR.drawable(drawable));
    }

    /**
     * The size is applied in dip units, so the default of 11 means 11 dp text; the colour is
     * applied even when there is no item.
     */
    protected void refresh() {
        if (mItem != null) {
            setTitleText(mItem.getName());
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
            setImageView(mItem.getImageId());
        }

        mTitleView.setTextColor(mTextColor);
    }

    /**
     * Called after every pressed-state change from setPressed; it dims the whole button to half
     * alpha while pressed.
     */
    protected void refreshButtonPressed() {
        if (isPressed()) {
            setAlpha(0.5f);
        } else {
            setAlpha(1.0f);
        }
    }

    protected float getDefaultTitleSize() {
        return 11;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        refreshButtonPressed();
    }

    public void setTitleText(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setImageView(int resourceId) {
        mImageView.setImageResource(resourceId);
    }

    /**
     * Dims only the children, not the button itself, so it combines with the pressed dimming: a
     * disabled, pressed button draws its children at 0.5 × 0.5 = 0.25. The format icon check
     * covers items that have no such icon.
     */
    public void setMenuEnabled(boolean enable) {
        float alpha;
        if (enable) {
            alpha = 1.0f;
        } else {
            alpha = 0.5f;
        }

        if (mTitleView != null) {
            mTitleView.setAlpha(alpha);
        }

        if (mImageView != null) {
            mImageView.setAlpha(alpha);
        }

        if (mFormatIconView != null) {
            mFormatIconView.setAlpha(alpha);
        }
    }

    /**
     * True only while the badge exists and it and all its ancestors are visible, as isShown
     * reports.
     */
    public boolean isBadgeEnabled() {
        return mBadgeView != null && mBadgeView.isShown();
    }
}
