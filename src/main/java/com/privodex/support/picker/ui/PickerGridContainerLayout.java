/*
 * Hosts the picker's tabs and paged grids and exposes a bottom guideline whose end offset sets
 * where the pages stop. After inflation it picks its ViewPager2, TabLayout and Guideline out of
 * its children, and setBottomGuidelineEnd then moves that guideline.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

/**
 * The tab bar and the pages of the picker's grids. The pages end at a bottom guideline that
 * moves up while the selection tray is open.
 */
public class PickerGridContainerLayout extends RefConstraintLayout {

    public ViewPager2 mViewPager;

    public TabLayout mTabLayout;

    protected Guideline mBottomGuideline;

    public PickerGridContainerLayout(Context context) {
        super(context, null);
    }

    public PickerGridContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomGuidelineEnd(int end) {
        if (mBottomGuideline != null) {
            // The guideline end is a distance from the bottom edge; before inflation or without a
            // guideline the call does nothing.
            mBottomGuideline.setGuidelineEnd(end);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, stub, id, name) -> {
            // Only the first match of each type is kept, and a type with no match leaves its field
            // null.
            if (mViewPager == null && child instanceof ViewPager2) {
                mViewPager = (ViewPager2) child;
            }
            if (mTabLayout == null && child instanceof TabLayout) {
                mTabLayout = (TabLayout) child;
            }
            if (mBottomGuideline == null && child instanceof Guideline) {
                mBottomGuideline = (Guideline) child;
            }
        });
    }
}
