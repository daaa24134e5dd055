/*
 * Builds a horizontally centred icon-plus-label tab that switches its icon drawable and title
 * colour between a normal look and a selected look. The OptionMap constructor copies icon names,
 * text, font and colours into fields. init then builds a wrapper FrameLayout that holds an
 * ImageView and a TextView. The icon must be created and measured first, because the title's left
 * margin comes from its width. setSelected stores the flag, and refresh reads the icon and colour
 * again through the overridable getters, so a subclass can change the look by overriding them.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;

public class ContentCategoryButton extends FrameLayout {

    protected String mNormalResourceName;
    protected String mSelectedResourceName;
    protected String mTitleText;

    protected GlobalFont.Style mFontStyle;
    protected int mFontSize;

    protected FrameLayout mContentWrapView;
    protected ImageView mIconIamgeView;
    protected TextView mTitleView;

    protected int mSelectedTitleColor;
    protected int mNormalTitleColor;

    protected boolean mSelected;

    /**
     * Every option is optional. A missing key keeps the default set just before it, or null for
     * the icon names and title. A value of the wrong type fails its cast with ClassCastException,
     * and a stored null colour fails when it is unboxed. All fields must be filled before init
     * runs, because init reads them to build the children.
     */
    public ContentCategoryButton(Context context, OptionMap optionMap) {
        super(context);

        // resource name
        if (optionMap.containsKey("normal_icon_name")) {
            mNormalResourceName = (String) optionMap.get("normal_icon_name");
        }
        if (optionMap.containsKey("selected_icon_name")) {
            mSelectedResourceName = (String) optionMap.get("selected_icon_name");
        }

        // title text
        if (optionMap.containsKey("title_text")) {
            mTitleText = (String) optionMap.get("title_text");
        }

        // font
        mFontStyle = GlobalFont.Style.REGULAR_500;
        if (optionMap.containsKey("font_style")) {
            mFontStyle = (GlobalFont.Style) optionMap.get("font_style");
        }
        // The default comes from the overridable getTitleSize, which is 14 dp here, so a subclass
        // can change it; an explicit font_size still wins.
        mFontSize = getTitleSize();
        if (optionMap.containsKey("font_size")) {
            mFontSize = optionMap.getInt("font_size");
        }
        // color
        mSelectedTitleColor = Color.WHITE;
        if (optionMap.containsKey("selected_title_color")) {
            mSelectedTitleColor = (Integer) optionMap.get("selected_title_color");
        }
        mNormalTitleColor = Color.GRAY;
        if (optionMap.containsKey("normal_title_color")) {
            mNormalTitleColor = (Integer) optionMap.get("normal_title_color");
        }

        init(context, null);
    }

    /**
     * The XML constructors skip option parsing, so font style, size, colours and names keep their
     * Java defaults (null or 0) when init builds the children.
     */
    public ContentCategoryButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ContentCategoryButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * The builders must run in this order: the wrapper has to exist before children are added to
     * it, and the title's margin needs the icon to be measured already.
     */
    protected void init(Context context, AttributeSet attrs) {

        mSelected = false;

        // View id
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        initContentWrapView(context);
        initIconImageView(context);
        initTitleView(context);

    }

    protected void initContentWrapView(Context context) {

        mContentWrapView = new FrameLayout(context);

        // Wrapping width with horizontal centring keeps the icon and title centred as one group
        // inside the button, while the height fills the button.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mContentWrapView.setLayoutParams(params);

        addView(mContentWrapView);

    }

    protected void initIconImageView(Context context) {

        mIconIamgeView = new ImageView(context);
        mIconIamgeView.setId(generateViewId());

        mIconIamgeView.setImageDrawable(getIconDrawable(mSelected));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        mIconIamgeView.setLayoutParams(params);
        // measure(0, 0) passes UNSPECIFIED specs, which give the drawable's natural size;
        // getTitleLeftMargin reads that size before any layout pass.
        mIconIamgeView.measure(0, 0);

        mContentWrapView.addView(mIconIamgeView);

    }

    protected void initTitleView(Context context) {
        mTitleView = new TextView(context);
        mTitleView.setId(generateViewId());
        mTitleView.setTextColor(getTitleColor(false));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
        mTitleView.setTypeface(GlobalFont.getTypeface(mFontStyle));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Icon and title share one FrameLayout, so this margin pushes the title past the icon. For
        // example, a 48 px wide icon places the title at 48 px plus getPxInt(8).
        params.setMargins(getTitleLeftMargin(), 0, 0, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        mTitleView.setLayoutParams(params);

        mTitleView.setText(getTitleString());

        mTitleView.measure(0, 0);

        mContentWrapView.addView(mTitleView);
    }

    protected void refresh() {
        int titleColor = getTitleColor(mSelected);
        mTitleView.setTextColor(titleColor);

        mIconIamgeView.setImageDrawable(getIconDrawable(mSelected));
    }

    /**
     * The superclass is not called, so View's own selected state stays unchanged and only
     * mSelected drives how the button looks.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        refresh();
    }

    protected Drawable getIconDrawable(boolean selected) {
        if (selected) {
            return getSelectedDrawable();
        } else {
            return getNormalDrawable();
        }
    }

    protected Drawable getNormalDrawable() {
        return GlobalResource.getDrawable(mNormalResourceName);
    }

    protected Drawable getSelectedDrawable() {
        return GlobalResource.getDrawable(mSelectedResourceName);
    }

    protected int getTitleSize() {
        return 14;
    }

    protected String getTitleString() {
        return mTitleText;
    }

    protected int getTitleColor(boolean selected) {
        if (selected) {
            return getSelectedTitleColor();
        } else {
            return getNormalTitleColor();
        }
    }

    protected int getSelectedTitleColor() {
        return mSelectedTitleColor;
    }

    protected int getNormalTitleColor() {
        return mNormalTitleColor;
    }

    /**
     * Returns the size from the latest measure pass, which is the natural text size set in
     * initTitleView until the view is measured again.
     */
    protected Size getTitleTextSize() {
        int width = mTitleView.getMeasuredWidth();
        int height = mTitleView.getMeasuredHeight();
        return new Size(width, height);
    }

    protected int getTitleLeftMargin() {
        return mIconIamgeView.getMeasuredWidth() + GlobalResource.getPxInt(8);
    }

    /**
     * This setter, like setNormalTitleColor, only stores the colour; the title shows it after the
     * next setSelected call runs refresh.
     */
    public void setSelectedTitleColor(int selectedTitleColor) {
        mSelectedTitleColor = selectedTitleColor;
    }

    public void setNormalTitleColor(int normalTitleColor) {
        mNormalTitleColor = normalTitleColor;
    }
}
