/*
 * Stacks two full-size layers inside the trimmer content: a thumbnail layer below and a
 * ConstraintLayout above that holds the added content views. refreshScroll keeps the upper layer
 * between the two indicator positions, minus the current scroll.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ui.timeline.trimmer.layout.TrimmerContentLayout;

public class TrimmerClipContentLayout extends TrimmerContentLayout {

    private TrimmerThumbnailLayout mThumbnailLayout;
    private ConstraintLayout mResizableLayout;

    public TrimmerClipContentLayout(Context context) {
        super(context);
    }

    public TrimmerClipContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerClipContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Added first, so the thumbnails draw beneath the resizable layer.
        mThumbnailLayout = new TrimmerThumbnailLayout(getContext());
        FrameLayout.LayoutParams sublayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mThumbnailLayout.setLayoutParams(sublayoutParams);

        addView(mThumbnailLayout);

        mResizableLayout = new ConstraintLayout(getContext());
        FrameLayout.LayoutParams resizableLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mResizableLayout.setLayoutParams(resizableLayoutParams);

        addView(mResizableLayout);
    }

    @Override
    public void addContentLayout(ViewGroup contentLayout) {

        // Content goes into the resizable layer, so its margins bound the content.
        mResizableLayout.addView(contentLayout);
    }

    @Override
    public void removeContentLayout() {

        // Clears every child of the resizable layer; the thumbnail layer is untouched.
        mResizableLayout.removeAllViews();
    }

    public TrimmerThumbnailLayout getThumbnailLayout() {

        return mThumbnailLayout;
    }

    @Override
    public void refreshScroll(int leftIndicatorX, int rightIndicatorX, int scrollX) {
        super.refreshScroll(leftIndicatorX, rightIndicatorX, scrollX);

        FrameLayout.LayoutParams resizableLayoutParams = (FrameLayout.LayoutParams) mResizableLayout.getLayoutParams();
        // Both margins are the indicator x minus scroll. For example, a left indicator at 300 with
        // scrollX 120 gives a left margin of 180.
        resizableLayoutParams.leftMargin = leftIndicatorX - scrollX;
        resizableLayoutParams.rightMargin = rightIndicatorX - scrollX;
        mResizableLayout.setLayoutParams(resizableLayoutParams);
    }

    @Override
    public boolean defaultAutoScrolling() {

        // Auto-scrolling is off by default for clip content.
        return false;
    }

}
