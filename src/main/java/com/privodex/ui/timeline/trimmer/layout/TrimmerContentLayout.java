package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.item.TimelineItem;

/**
 * The inside of a trimmer between its two handles: it hosts the trimmer's content (and, for the
 * overlay copy, its overlay) and keeps the content at the visible left edge while the timeline
 * scrolls, unless a subclass lays it out itself (defaultAutoScrolling false).
 */
public class TrimmerContentLayout extends RefFrameLayout {

    protected ViewGroup mContentLayout;
    protected ViewGroup mOverlayLayout;

    public TrimmerContentLayout(Context context) {
        super(context);
        init(null);
    }

    public TrimmerContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TrimmerContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(AttributeSet attrSet) {
        setClipChildren(false);
    }

    public void addContentLayout(ViewGroup contentLayout) {
        mContentLayout = contentLayout;
        addView(contentLayout);
    }

    public void removeContentLayout() {
        if (mContentLayout != null) {
            removeView(mContentLayout);
            mContentLayout = null;
        }
    }

    public void addOverlayLayout(ViewGroup overlayLayout) {
        mOverlayLayout = overlayLayout;
        addView(overlayLayout);
    }

    public void removeOverlayLayout() {
        if (mOverlayLayout != null) {
            removeView(mOverlayLayout);
            mOverlayLayout = null;
        }
    }

    public void refresh(TimelineItem item) {
    }

    /**
     * With auto scrolling the content is moved to the left indicator, less the scroll offset.
     * For example, leftIndicatorX 150 with scrollX 12 moves it by 138.
     */
    public void refreshScroll(int leftIndicatorX, int rightIndicatorX, int scrollX) {
        if (defaultAutoScrolling() && mContentLayout != null) {
            mContentLayout.setTranslationX(leftIndicatorX - scrollX);
        }
    }

    public void showHideContentLayout(boolean isShow) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public boolean defaultAutoScrolling() {
        return true;
    }
}
