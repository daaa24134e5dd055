/*
 * Row of CategoryButton children that acts as a selector: clicking a button selects it, deselects
 * the previously selected one, and reports the button's tag to the listener. After inflation it
 * collects the buttons. When their combined text widths plus margins exceed the screen width, it
 * scales every title down by the same ratio so the row fits.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFeature;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class CategoryLayout extends RefConstraintLayout {

    public interface OnEventListener {
        public void onCategoryLayoutEvented(String tag, CategoryButton categoryButton);
    }

    protected OnEventListener mEventListener;

    protected CategoryButton mSelectedButton;
    protected ArrayList<CategoryButton> mButtonList;

    public CategoryLayout(@NonNull Context context) {
        super(context);
    }

    public CategoryLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The list survives repeated calls, and the contains check keeps a button or its listener
        // from being added twice.
        if (mButtonList == null) {
            mButtonList = new ArrayList<>();
        }

        UIUtil.enumerateChild(this, (child, index) -> {

            if (child instanceof CategoryButton && !mButtonList.contains(child)) {
                mButtonList.add((CategoryButton) child);
                child.setOnClickListener(categoryClickListener);
            }
        });

        refreshCategoryLayout();
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mEventListener = onEventListener;
    }

    /**
     * The view must be a non-null CategoryButton, since both the cast and setSelected(true) rely
     * on it.
     */
    public void setSelectedButton(View categoryButton) {
        if (mSelectedButton != null) {
            mSelectedButton.setSelected(false);
        }

        mSelectedButton = (CategoryButton) categoryButton;
        mSelectedButton.setSelected(true);
    }

    public CategoryButton getSelectedButton() {
        return mSelectedButton;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Layout
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void refreshCategoryLayout() {
        int margins = 0;
        int totalWidth = 0;

        for (CategoryButton categoryButton : mButtonList) {

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) categoryButton.getLayoutParams();

            // Each button adds its layout margins plus the title margin on both sides.
            margins += params.leftMargin + params.rightMargin + 2 * categoryButton.getTitleHorizontalMargin();

            totalWidth += categoryButton.getMeasureTextWidth();
        }

        // The layout's own margins are counted only once it has layout params.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            margins += params.leftMargin + params.rightMargin;
        }

        // restrictOffset is the screen width left over for title text alone.
        int restrictOffset = GlobalFeature.getScreenSize().width - margins;

        // Shrink buttons proportionally when they don't fit the screen width
        if (totalWidth > restrictOffset) {
            // For example, a 1080 px screen with 120 px of margins and 1200 px of text gives a
            // ratio of 0.8, so a 300 px title becomes 240.
            float ratio = (float) restrictOffset / totalWidth;

            ConstraintSet layoutSet = new ConstraintSet();
            layoutSet.clone(this);

            for (CategoryButton categoryButton : mButtonList) {
                // Each width is truncated, so the shrunk titles together never exceed
                // restrictOffset.
                int restrictWidth = (int) (categoryButton.getMeasureTextWidth() * ratio);
                // The button gets its shrunk text width plus its title margins, which matches the
                // width refreshButton gives the title inside it.
                layoutSet.constrainWidth(categoryButton.getId(), restrictWidth + 2 * categoryButton.getTitleHorizontalMargin());
                categoryButton.refreshButton(restrictWidth);
            }

            layoutSet.applyTo(this);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void performButton(View view) {
        setSelectedButton(view);
    }

    public View.OnClickListener categoryClickListener = view -> {
        performButton(view);

        if (mEventListener != null) {
            // The tag must be a String or null, because any other type makes the cast throw.
            String tag = (String) view.getTag();
            mEventListener.onCategoryLayoutEvented(tag, (CategoryButton) view);
        }
    };
}
