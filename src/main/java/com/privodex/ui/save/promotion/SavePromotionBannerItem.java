/*
 * A promotion banner row that shows an icon, a description line and a download line. The
 * three-argument constructor reads the icon resource and both strings from the view's XML
 * attributes. onFinishInflate then finds the child views by id and applies the stored values with
 * a regular-weight font. The setters update both the stored field and the bound view, so they
 * depend on onFinishInflate having run first.
 */
package com.privodex.ui.save.promotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SavePromotionBannerItem extends RefConstraintLayout {

    private int mIconResourceId;
    private String mDescriptionString;
    private String mDownloadString;

    private ImageView mIconView;
    private SingleLineTextView mDescriptionTextView;
    private SingleLineTextView mDownloadTextView;

    public SavePromotionBannerItem(Context context) {
        this(context, null, 0);
    }

    public SavePromotionBannerItem(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public SavePromotionBannerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mIconResourceId = -1;
        mDescriptionString = "사진 편집, 콜라주, 뷰티 카메라";
        mDownloadString = "지금 다운로드 하기";

        // Values come from the attributes set on this view in the inflating XML. The TypedArray
        // must be recycled after use, which the finally block does even when a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SavePromotionBannerItem);

        try {

            // When the attribute is not set, getResourceId returns the given fallback drawable
            // instead of the -1 assigned above.
            mIconResourceId = a.getResourceId(R.styleable.SavePromotionBannerItem_ui_savePromotionBannerIcon, R.drawable.ui_temp_save_moldiv_i);
            mDescriptionString = a.getString(R.styleable.SavePromotionBannerItem_ui_savePromotionBannerDescriptionString);
            mDownloadString = a.getString(R.styleable.SavePromotionBannerItem_ui_savePromotionBannerDownloadString);

        } finally {
            a.recycle();
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Walks the inflated children and binds each view whose class and id both match. A child
        // with the right id but another class is skipped, leaving its field null.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {

                if (view instanceof ImageView && id == R.id.ui_save_promotion_icon_view) {
                    mIconView = (ImageView) view;
                    mIconView.setImageResource(mIconResourceId);
                }

                if (view instanceof SingleLineTextView && id == R.id.ui_save_promotion_description_text_view) {
                    mDescriptionTextView = (SingleLineTextView) view;
                    mDescriptionTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                    mDescriptionTextView.setText(mDescriptionString);
                }

                if (view instanceof SingleLineTextView && id == R.id.ui_save_promotion_download_text_view) {
                    mDownloadTextView = (SingleLineTextView) view;
                    mDownloadTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                    mDownloadTextView.setText(mDownloadString);
                }
            }
        });
    }


    public int getIconResourceId() {
        return mIconResourceId;
    }

    /**
     * The setters write through to the bound child view. For a view built in code without the
     * expected children, that view is never bound, so calling a setter fails.
     */
    public void setIconResourceId(int iconResourceId) {

        this.mIconResourceId = iconResourceId;
        mIconView.setImageResource(iconResourceId);
    }


    public String getDescriptionString() {
        return mDescriptionString;
    }

    public void setDescriptionString(String descriptionString) {

        this.mDescriptionString = descriptionString;
        mDescriptionTextView.setText(descriptionString);
    }


    public String getDownloadString() {
        return mDownloadString;
    }

    public void setDownloadString(String downloadString) {

        this.mDownloadString = downloadString;
        mDownloadTextView.setText(downloadString);
    }
}
