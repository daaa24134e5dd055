/*
 * Root of the preview screen: after inflation it keeps references to its title bar and the
 * ViewPager that pages through previewed items. The fields are protected so subclasses can read or
 * set them directly, and both getters return null before onFinishInflate.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerPreviewRootLayout extends RefConstraintLayout {

    private static final String TAG = "PickerPreviewRootLayout";

    protected PickerTitleLayout mTitleLayout;
    protected ViewPager mViewPager;

    public PickerPreviewRootLayout(Context context) {
        super(context, null);
    }

    public PickerPreviewRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerPreviewRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PickerTitleLayout getTitleLayout() {
        return mTitleLayout;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Uses the callback form that reports only the child and its id. When the same type
        // appears more than once, the last one seen wins.
        UIUtil.enumerateChild(this, (child, id) -> {
            if (child instanceof PickerTitleLayout) {
                mTitleLayout = (PickerTitleLayout) child;
            }

            if (child instanceof ViewPager) {
                mViewPager = (ViewPager) child;
            }
        });
    }

}
