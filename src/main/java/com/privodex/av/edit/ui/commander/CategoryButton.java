/*
 * Tab-like button built in code: a single-line title near the top, centred by start and end
 * constraints, and a thin line along the bottom that is visible only while selected. init creates
 * both views and then applies a ConstraintSet, which needs the ids generated in initView. The set
 * is kept so refreshButton can later narrow the title. Sizes, colours and typeface come from
 * protected getters, and the initial selection from refStyle.enabled is applied after inflation.
 */
package com.privodex.av.edit.ui.commander;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

public class CategoryButton extends RefConstraintLayout {
    protected ConstraintSet mSet;

    protected SingleLineTextView mTitle;
    protected View mSelectedLine;

    public CategoryButton(@NonNull Context context) {
        super(context);
        init();
    }

    public CategoryButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {

        // initView must run first, because initConstraintSet reads the generated ids and the
        // title's measured text width.
        initView();

        initConstraintSet();
    }

    protected void initView() {

        // Initial title view
        mTitle = new SingleLineTextView(getContext());
        // Generated ids let the ConstraintSet refer to views that were added in code.
        mTitle.setId(View.generateViewId());
        mTitle.setText(refStyle.title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
        mTitle.setTypeface(getTitleTypeface());
        addView(mTitle);

        // Initial selected line
        mSelectedLine = new View(getContext());
        mSelectedLine.setId(View.generateViewId());
        mSelectedLine.setBackgroundColor(getSelectedLineColor());
        addView(mSelectedLine);
    }

    protected void initConstraintSet() {
        mSet = new ConstraintSet();

        mSet.connect(mTitle.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, getTitleHorizontalMargin());
        mSet.connect(mTitle.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, getTitleHorizontalMargin());
        mSet.connect(mTitle.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getTitleTopMargin());

        // The title is fixed to its text width, so the equal start and end margins centre it. For
        // example, 60 px of text with 12 px margins needs an 84 px button.
        mSet.constrainWidth(mTitle.getId(), getMeasureTextWidth());
        mSet.constrainHeight(mTitle.getId(), getTitleViewHeight());

        mSet.connect(mSelectedLine.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mSelectedLine.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mSelectedLine.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        // Width 0 is match-constraints, so the line stretches across the whole button between its
        // start and end anchors.
        mSet.constrainWidth(mSelectedLine.getId(), 0);
        mSet.constrainHeight(mSelectedLine.getId(), getSelectedLineHeight());

        mSet.applyTo(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The state from refStyle is applied only after inflation; until then the line stays
        // visible as created.
        setSelected(refStyle.enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // Overridden so every selection change, including those made by CategoryLayout, updates
        // the text colour and the line together.
        super.setSelected(selected);

        mTitle.setTextColor(getTextColor(selected));

        if (selected) {
            mSelectedLine.setVisibility(VISIBLE);
        } else {
            mSelectedLine.setVisibility(INVISIBLE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected int getTextSize() {
        return 13;
    }

    protected Typeface getTitleTypeface() {
        return Typeface.create("Roboto", Typeface.NORMAL);
    }

    protected int getTextColor(boolean selected) {
        if (selected) {
            return Color.argb(255, 255, 255, 255);
        } else {
            // Unselected text uses alpha 153 of 255, which is 60 percent opacity.
            return Color.argb(153, 255, 255, 255);
        }
    }

    protected int getSelectedLineColor() {
        return Color.argb(153, 255, 255, 255);
    }

    protected int getTitleHorizontalMargin() {
        return GlobalResource.getDimensionInt(R.dimen.av_content_category_button_title_horizontal_margin, getContext());
    }

    protected int getTitleTopMargin() {
        return GlobalResource.getDimensionInt(R.dimen.av_content_category_button_title_top_margin, getContext());
    }

    protected int getTitleViewHeight() {
        return GlobalResource.getPxInt(18.0F);
    }

    protected int getSelectedLineHeight() {
        return GlobalResource.getPxInt(1.0F);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public int getMeasureTextWidth() {
        // Returns 0 if the title has not been created yet.
        if (mTitle != null) {
            return (int) mTitle.getMeasureText();
        } else {
            return 0;
        }
    }

    /**
     * Only the title width changes; the button's own width is left to the parent, as
     * CategoryLayout sets it when shrinking the row.
     */
    public void refreshButton(int width) {
        mSet.constrainWidth(mTitle.getId(), width);

        mSet.applyTo(this);
    }
}
