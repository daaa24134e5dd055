/*
 * A trimmer variant with its own pair of handle drawables and a dim overlay that can cover the
 * area between the handles. The overlay is created hidden after the base initialization and
 * changes only through showHideDimmedView. Subclasses can also give the overlay layout a
 * background by overriding getBackgroundDrawable.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalResource;

/**
 * Add on Layout
 */
public class TrimmerAddonLayout extends TrimmerLayout {

    public TrimmerAddonLayout(Context context) {
        super(context);
    }

    public TrimmerAddonLayout(Context context, int handleWidth) {
        super(context, handleWidth);
    }

    public TrimmerAddonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerAddonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // ui

    protected View mDimmedLayout;


    // init

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
        // Adding the dim view after super.init places it later in mBaseLayout's child order than
        // anything super.init added, so it draws above those views.
        initDimmedView();
    }

    protected void initOverlayLayout() {
        super.initOverlayLayout();

        // getBackgroundDrawable returns null here, so the overlay keeps its background unless a
        // subclass returns a drawable.
        if (mOverlayLayout != null && getBackgroundDrawable() != null) {
            mOverlayLayout.setBackground(getBackgroundDrawable());
        }
    }

    protected void initDimmedView() {
        mDimmedLayout = new View(getContext());
        mDimmedLayout.setId(View.generateViewId());
        mDimmedLayout.setBackground(getDimmedViewBackgroundDrawable());
        mDimmedLayout.setVisibility(View.GONE);
        mBaseLayout.addView(mDimmedLayout);

        int handleWidth = getHandleWidth();
        // MATCH_CONSTRAINT with all four sides tied to mBaseLayout stretches the view over it. The
        // handle-width margins stop it at the inner edge of each handle.
        ConstraintLayout.LayoutParams lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp.leftToLeft = mBaseLayout.getId();
        lp.leftMargin = handleWidth;
        lp.rightToRight = mBaseLayout.getId();
        lp.rightMargin = handleWidth;
        lp.topToTop = mBaseLayout.getId();
        lp.bottomToBottom = mBaseLayout.getId();
        mDimmedLayout.setLayoutParams(lp);
    }


    // getter

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    protected Drawable getDimmedViewBackgroundDrawable() {
        return GlobalResource.getDrawable("av_trimmer_dimmed_drawable");
    }

    @Override
    public Drawable getHandleLeftDrawable() {
        return GlobalResource.getDrawable("trimmer_multi_1");
    }

    @Override
    public Drawable getHandleRightDrawable() {
        return GlobalResource.getDrawable("trimmer_multi_2");
    }


    //
    //
    // UI : TrimmerAddonLayout 전용

    public void showHideDimmedView(boolean isShow) {
        if (isShow) {
            mDimmedLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Hiding uses GONE rather than INVISIBLE, so the hidden view takes no layout space.
            mDimmedLayout.setVisibility(View.GONE);
        }
    }
}
