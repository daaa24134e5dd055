/*
 * Sub-track area of the timeline: a vertical ScrollView holding a SubContentLayout, with the
 * scroll view registered in TimelineScrollViewManager. Trimmer and track-row operations are
 * forwarded to the content layout. After destroy they return false or do nothing, because the
 * content layout is null. setRuler goes to the content layout only. refreshScroll passes a scroll
 * refresh only to trimmers that overlap the visible part of the content.
 * showHideTrimmerLayoutContent toggles the content of every trimmer.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalResource;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.ui.ScrollView;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;

public class SubLayout extends TrackLayout {

    public static int defaultHandleWidth() {
        return GlobalResource.getPxInt(12.0f);
    }

    private SubContentLayout mContentLayout;
    private ScrollView mScrollView;

    // Constructor.

    public SubLayout(Context context) {
        super(context);
        init(null);

        // The scroll view must exist first, because initContentView adds the content layout into
        // it.
        initScrollView();
        initContentView();

        // The vertical scroll view is registered with the shared manager once, at construction.
        TimelineScrollViewManager.manager().setVerticalScrollView(mScrollView);
    }

    /**
     * After this, setRuler, getTimelineGestureListener, setTestBackgroundColor, refreshScroll and
     * showHideTrimmerLayoutContent use mContentLayout without a null check, so they need to be
     * called before destroy.
     */
    public void destroy() {
        if (mContentLayout != null) {
            mContentLayout.destroy();
            mContentLayout = null;
        }

    }

    // Initialize.

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
    }

    private void initScrollView() {
        mScrollView = new ScrollView(getContext());
        mScrollView.setId(View.generateViewId());
        // Stretches the content to the viewport height when it is shorter.
        mScrollView.setFillViewport(true);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(params);
        addView(mScrollView);
    }

    private void initContentView() {
        mContentLayout = new SubContentLayout(getContext());
        mContentLayout.setId(View.generateViewId());
        // The content matches the width and wraps its height, so it grows with its track rows and
        // scrolls vertically.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentLayout.setLayoutParams(params);
        mScrollView.addView(mContentLayout);
    }

    // Add / Remove view.

    public boolean addTrimmer(TimelineItem item) {
        if (mContentLayout != null) {
            // The item's track index picks the row that takes the trimmer.
            return mContentLayout.addTrimmer(item, item.getTrackIndex());
        }

        return false;
    }

    public boolean removeTrimmer(TimelineItem item) {
        if (mContentLayout != null) {
            return mContentLayout.removeTrimmer(item, item.getTrackIndex());
        }

        return false;
    }

    public void addTrackLayoutLast() {
        if (mContentLayout != null) {
            mContentLayout.addTrackLayoutLast();
        }
    }

    public boolean removeTrackLayoutLast() {
        if (mContentLayout != null) {
            return mContentLayout.removeTrackLayoutLast();
        }

        return false;
    }

    public boolean removeTrackLayout(Integer trackIndex) {
        if (mContentLayout != null) {
            return mContentLayout.removeTrackLayout(trackIndex);
        }

        return false;
    }

    public void measureContentLayout() {
    }

    // VirtualLayout & RulerInterface.

    @Override
    public void setTrack(MultiTrack track) {
        super.setTrack(track);
    }

    @Override
    public void setRuler(TimelineRuler ruler) {
        // super is not called, so this layout's own mRuler is left unchanged and only the content
        // layout gets the ruler.
        mContentLayout.setRuler(ruler);
    }

    public SubContentLayout getContentLayout() {
        return mContentLayout;
    }

    private boolean testBackgroundColor;

    public TimelineGestureListener getTimelineGestureListener() {
        return mContentLayout.getGestureListener();
    }

    public void setTestBackgroundColor(boolean testBackgroundColor) {
        this.testBackgroundColor = testBackgroundColor;
        if (this.testBackgroundColor) {
            // Opaque blue, also passed to the content layout. Passing false does not reset either
            // color.
            setBackgroundColor(0xFF0000FF);
            mContentLayout.setTestBackgroundColor(this.testBackgroundColor);
        }
    }

    public void refreshScroll() {
        Rect localVisibleRect = new Rect();
        // The visible rect is in the scrolled content layout's coordinates.
        mContentLayout.getLocalVisibleRect(localVisibleRect);

        SubTrackManager trackManager = mContentLayout.getTrackManager();
        if (trackManager != null) {
            ArrayList<TrimmerLayout> trimmers = trackManager.getTrimmers();
            for (int i=0; i<trimmers.size(); i++) {
                TrimmerLayout trimmer = trimmers.get(i);
                // The trimmer's rect is taken in content-layout coordinates to match the visible
                // rect. intersect overwrites trimmerRect and returns true only on overlap, so
                // off-screen trimmers are skipped.
                Rect trimmerRect = PositionUtil.getRawRectOnParent(trimmer, mContentLayout);
                boolean isIntersect = trimmerRect.intersect(localVisibleRect);
                if (isIntersect) trimmer.refreshScroll();
            }
        }
    }

    public void showHideTrimmerLayoutContent(boolean show) {
        Rect localVisibleRect = new Rect();
        getLocalVisibleRect(localVisibleRect);

        SubTrackManager trackManager = mContentLayout.getTrackManager();
        if (trackManager != null) {
            ArrayList<TrimmerLayout> trimmers = trackManager.getTrimmers();
            // Every trimmer is toggled, whether it is visible or not.
            for (int i=0; i<trimmers.size(); i++) {
                TrimmerLayout trimmer = trimmers.get(i);
                trimmer.showHideContentLayout(show);
            }
        }
    }
}
