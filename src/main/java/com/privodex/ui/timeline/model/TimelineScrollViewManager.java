/*
 * Pairs one auto-scroll helper with the horizontal and vertical scroll views of a timeline under a
 * name, so callers can reach them through static lookups. Most instance methods forward to the
 * helper. Setting a view stores it and also hands it to the helper, so both work on the same view.
 * The helper is created in the constructor and dropped by destroy, which runs only through
 * destroyManager.
 */
package com.privodex.ui.timeline.model;

import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ui.ScrollView;
import com.privodex.ui.timeline.TimelineScrollView;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

import java.util.ArrayList;

/**
 * Keeps named managers in a static list in creation order. The list is null before the first
 * newManager and again after the last destroyManager; lookups then return null and destroyManager
 * does nothing.
 */
public class TimelineScrollViewManager {

    // singleton fields
    private static ArrayList<TimelineScrollViewManager> sharedInstanceArray;

    public static TimelineScrollViewManager manager(String key) {
        if (sharedInstanceArray == null) return null;
        // Searches linearly by name; with duplicate names the earliest-created manager wins, and
        // destroyManager removes that one first.
        for (TimelineScrollViewManager manager : sharedInstanceArray) {
            if (manager.getName().equals(key)) {
                return manager;
            }
        }

        return null;

    }

    // most recently created manager
    public static TimelineScrollViewManager manager() {
        return sharedInstanceArray != null && sharedInstanceArray.size() > 0 ? sharedInstanceArray.get(sharedInstanceArray.size() - 1) : null;
    }

    public static void newManager(String key) {
        if (sharedInstanceArray == null)
            sharedInstanceArray = new ArrayList<TimelineScrollViewManager>();

        // Nothing checks for an existing name, so a repeated key adds another manager.
        TimelineScrollViewManager manager = new TimelineScrollViewManager(key);
        sharedInstanceArray.add(manager);
    }

    public static void destroyManager(String key) {
        if (sharedInstanceArray == null) return;
        TimelineScrollViewManager manager = manager(key);

        if (manager != null) {
            // The instance is cleared before it leaves the list, and lookups stop returning it
            // after the removal.
            manager.destroy();
            sharedInstanceArray.remove(manager);
        }

        if (sharedInstanceArray.size() <= 0) {
            sharedInstanceArray = null;
        }
    }

    private TimelineAutoScrollHelper mAutoScrollHelper;
    private TimelineScrollView mHorizontalScrollView = null;
    private ScrollView mVerticalScrollView = null;
    private String mName;

    // constructor
    private TimelineScrollViewManager(String key) {
        mAutoScrollHelper = new TimelineAutoScrollHelper();
        mName = key;
    }

    private void destroy() {
        // Clears the views and the helper, leaving the instance without anything to forward to.
        mHorizontalScrollView = null;
        mVerticalScrollView = null;
        mAutoScrollHelper = null;
    }

    // public
    public void startAutoScroll(TimelineAutoScrollHelper.State state, TimelineAutoScrollHelperListener listener) {
        // The listener is set before starting, so the helper already holds it when startAutoScroll
        // runs.
        mAutoScrollHelper.setAutoScrollHelperListener(listener);
        mAutoScrollHelper.startAutoScroll(state);
    }

    public void stopAutoScroll() {
        // Stops first and clears the listener after, so the listener is still set while
        // stopAutoScroll runs.
        mAutoScrollHelper.stopAutoScroll();
        mAutoScrollHelper.setAutoScrollHelperListener(null);
    }

    public boolean isAutoScrolling() {
        return mAutoScrollHelper.isAutoScrolling();
    }

    public void autoScrolling(TrimmerTouchPoints touchPoints, AGPointF clip, AGRect sizeRect) {
        mAutoScrollHelper.autoScrolling(touchPoints, clip, sizeRect);
    }

    public TimelineAutoScrollHelper.State checkEdgeAutoScrolling(TrimmerTouchPoints touchPoints, AGRect sizeRect, int distanceLength, int startScrollX, TrimmerEdgeView.Position position) {
        return mAutoScrollHelper.checkEdgeAutoScrolling(touchPoints, sizeRect, distanceLength, startScrollX, position);
    }

    public TimelineAutoScrollHelper.State checkDragAutoScrolling(TrimmerTouchPoints touchPoints, AGPointF clip, AGRect sizeRect) {
        return mAutoScrollHelper.checkDragAutoScrolling(touchPoints, clip, sizeRect);
    }

    public void setAutoScrollMarginEnabled(boolean enabled, int scrollMargin) {
        mAutoScrollHelper.setAutoScrollMarginEnabled(enabled, scrollMargin);
    }

    public TimelineAutoScrollHelper.State autoScrollState() {
        return mAutoScrollHelper.getState();
    }

    public void setAutoScrollHelperListener(TimelineAutoScrollHelperListener listener) {
        mAutoScrollHelper.setAutoScrollHelperListener(listener);
    }

    public void setHorizontalScrollView(TimelineScrollView view) {
        // Stored here and also passed on, so the helper scrolls the same view that
        // getHorizontalScrollView returns.
        mHorizontalScrollView = view;
        mAutoScrollHelper.setHorizontalScrollView(mHorizontalScrollView);
    }

    public TimelineScrollView getHorizontalScrollView() {
        return mHorizontalScrollView;
    }

    public void setVerticalScrollView(ScrollView view) {
        mVerticalScrollView = view;
        mAutoScrollHelper.setVerticalScrollView(mVerticalScrollView);
    }

    public ScrollView getVerticalScrollView() {
        return mVerticalScrollView;
    }

    public void setOffsetX(int offsetX) {
        // Unlike the smooth variants there is no null check here or in setOffsetY, so the matching
        // view must be set first.
        mHorizontalScrollView.setScrollX(offsetX);
    }

    public void setOffsetY(int offsetY) {
        mVerticalScrollView.setScrollY(offsetY);
    }

    public void setSmoothScrollOffsetX(int offsetX) {
        if (mHorizontalScrollView != null) {
            // Keeps the current vertical position and animates only the horizontal offset;
            // setSmoothScrollOffsetY does the reverse.
            int y = mHorizontalScrollView.getScrollY();
            mHorizontalScrollView.smoothScrollTo(offsetX, y);
        }
    }

    public void setSmoothScrollOffsetY(int offsetY) {
        if (mVerticalScrollView != null) {
            int x = mVerticalScrollView.getScrollX();
            mVerticalScrollView.smoothScrollTo(x, offsetY);
        }
    }

    public AGPoint getAutoScrollDistance() {
        return mAutoScrollHelper.getDistance();
    }

    public String getName() {
        return mName;
    }

    public int getScrollViewWidth() {
        // Width comes from the vertical view and height from the horizontal one; each returns 0
        // when that view is not set.
        return mVerticalScrollView != null ? mVerticalScrollView.getWidth() : 0;
    }

    public int getScrollViewHeight() {
        return mHorizontalScrollView != null ? mHorizontalScrollView.getHeight() : 0;
    }

    public int getAutoScrollMargin() {
        return mAutoScrollHelper.getAutoScrollMargin();
    }

}
