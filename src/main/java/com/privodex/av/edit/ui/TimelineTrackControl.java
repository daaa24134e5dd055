/*
 * Connects a timeline's sub-track content layout with the SubTrackManager. It adds, moves and
 * removes trimmers by track index, selects items through the manager, and passes each manager item
 * callback to its own ItemListener with itself as sender. init registers this control with the
 * manager and destroy undoes that; after destroy, the methods that use mTrackManager without a
 * null check throw. Each call reaches the content layout through timeline layout, timeline content
 * and sub layout in turn. The scroll helpers work out offsets from trimmer and track geometry and
 * give them to TimelineScrollViewManager.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.SubContentLayout;
import com.privodex.ui.timeline.layout.SubLayout;
import com.privodex.ui.timeline.layout.SubTrackLayout;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.List;

/**
 * Timeline track control
 */
public class TimelineTrackControl extends TimelineWrapLayout implements SubTrackManager.ItemListener {

    /**
     * Taken from the static SubTrackManager.manager() in init and set to null in destroy.
     */
    private SubTrackManager mTrackManager;


    // MARK: - Constructor

    public TimelineTrackControl(Context context) {
        super(context);
    }

    public TimelineTrackControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineTrackControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // MARK: - Life cycle

    @Override
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);

        mTrackManager = SubTrackManager.manager();
        // Makes this control the manager's item listener, so the manager's item events reach the
        // relay methods below.
        mTrackManager.setItemListener(this);
    }

    @Override
    public void destroy() {

        // Clears the trimmers and resets the track layouts first, while the manager is still
        // attached.
        removeAllTrackItem();

        mItemListener = null;

        if (mTrackManager != null) {
            // Unregisters before dropping the reference so the manager stops calling back into
            // this control. Don't call selection, count or item getters after this.
            mTrackManager.setItemListener(null);
            mTrackManager = null;
        }

    }


    // MARK: - Item

    public void addTrackItem(TimelineItem timelineItem) {

        // Null items are ignored. The trimmer goes on the track named by the item's own track
        // index.
        if (timelineItem == null) {
            return;
        }

        getSubContentLayout().addTrimmer(timelineItem, timelineItem.getTrackIndex());

    }

    public void removeTrackItem(TimelineItem timelineItem) {

        if (timelineItem == null) {
            return;
        }

        getSubContentLayout().removeTrimmer(timelineItem, timelineItem.getTrackIndex());

    }

    public void removeTrackItem(int trackIndex) {
        getSubContentLayout();
        // Finds the item on that track through the manager. If there is none, the null is ignored
        // by the overload above.
        removeTrackItem(getTimelineItem(trackIndex));
    }

    public void removeAllTrackItem() {
        SubContentLayout contentLayout = getSubContentLayout();
        // Removes every trimmer first, then resets the track layouts.
        contentLayout.removeAllTrimmer();
        contentLayout.resetTrackLayouts();
    }

    public void removeLastTrack() {
        getSubContentLayout().removeTrackLayoutLast();
    }

    public void changeTrackItem(TimelineItem timelineItem, int fromTrackIndex, int toTrackIndex) {
        // Order matters: removal uses the old index, then addTrackItem reads the new one. Example:
        // moving from 1 to 3 removes the trimmer from track 1, sets the index to 3, and adds it to
        // track 3. The item must be non-null.
        getSubContentLayout().removeTrimmer(timelineItem, fromTrackIndex);
        timelineItem.setTrackIndex(toTrackIndex);
        addTrackItem(timelineItem);
    }

    public void selectedItem(TimelineItem timelineItem) {
        selectedItem(timelineItem, false);
    }
    public void selectedItem(TimelineItem timelineItem, boolean isSeekChanged) {

        // If the manager has no trimmer for the item, nothing is selected. The seek flag is passed
        // through unchanged.
        TrimmerLayout selectedTrimmer = mTrackManager.getTrimmer(timelineItem);
        if (selectedTrimmer != null) {
            mTrackManager.selectedTrimmer(selectedTrimmer, isSeekChanged);
        }

    }

    public void unselectedItem(TimelineItem timelineItem) {
        TrimmerLayout selectedTrimmer = mTrackManager.getTrimmer(timelineItem);
        if (selectedTrimmer != null) {
            mTrackManager.unselectedTrimmer(selectedTrimmer);
        }
    }


    // MARK: - Has

    public boolean hasLastTrackTrimmer() {

        // The last index is the manager's count minus one; for example, 4 tracks give index 3.
        // False is returned whenever the content layout gives no track layout for that index.
        int index = mTrackManager.getTrackCount() - 1;
        SubTrackLayout subTrackLayout = getSubContentLayout().getTrackLayout(index);
        if (subTrackLayout != null) {
            return subTrackLayout.hasTrimmer();
        }

        return false;
    }

    public boolean canRemoveTrack() {
        // True only above three tracks: 3 gives false, 4 gives true.
        return getTrackCount() > 3;
    }


    public void setAddTrackEnabled(boolean addTrackEnabled) {

        SubContentLayout subContentLayout = getSubContentLayout();
        if (subContentLayout != null) {
            subContentLayout.setAddTrackEnabled(addTrackEnabled);
        }
    }

    public void setTrackMaxCount(int maxTrackCount) {

        SubContentLayout subContentLayout = getSubContentLayout();
        if (subContentLayout != null) {
            subContentLayout.setMaxTrackCount(maxTrackCount);
        }
    }


    public int getTrackCount() {
        return mTrackManager.getTrackCount();
    }


    // MARK: - Listener

    public interface ItemListener {
        /**
         * Each method mirrors one SubTrackManager.ItemListener callback. It has this control as
         * sender and gets the Time value just as the manager sent it.
         */
        public void trackControlItemSelected(TimelineTrackControl control, TimelineItem timelineItem, boolean isSeekChanged);
        public void trackControlItemUnselected(TimelineTrackControl control, TimelineItem timelineItem);

        public void trackControlItemChangeBegan(TimelineTrackControl control, TimelineItem timelineItem, Time triggeredTime);
        public void trackControlItemChangeEnded(TimelineTrackControl control, TimelineItem timelineItem, Time afterDuration);
        public void trackControlItemChangeMoved(TimelineTrackControl control, TimelineItem timelineItem, Time triggeredTime);

        public void trackControlItemDragBegan(TimelineTrackControl control, TimelineItem timelineItem, Time triggeredTime);
        public void trackControlItemDragCompleted(TimelineTrackControl control, TimelineItem timelineItem, Time afterStart);
    }

    /**
     * At most one listener. It is null until set and again after destroy.
     */
    private ItemListener mItemListener;

    public void setItemListener(ItemListener listener) {
        mItemListener = listener;
    }


    // MARK: - Getter

    public TimelineItem getTimelineItem(int trackIndex) {
        return mTrackManager.getTimelineItem(trackIndex);
    }

    public List<TimelineItem> getTimelineItems() {
        return mTrackManager.getTimelineItems();
    }

    public boolean hasTimelineItem(int trackIndex) {
        return mTrackManager.hasTimelineItem(trackIndex);
    }

    // MARK: - Sub track manager item listener

    @Override
    public void trackTimelineItemSelected(SubTrackManager sender, TimelineItem timelineItem, boolean isSeekChanged) {
        // Every relay checks for null, so events with no listener are dropped.
        if (mItemListener != null) {
            mItemListener.trackControlItemSelected(this, timelineItem, isSeekChanged);
        }
    }

    @Override
    public void trackTimelineItemUnselected(SubTrackManager sender, TimelineItem timelineItem) {
        if (mItemListener != null) {
            mItemListener.trackControlItemUnselected(this, timelineItem);
        }
    }

    @Override
    public void trackTimelineItemChangeBegan(SubTrackManager sender, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeBegan(this, timelineItem, time);
        }
    }

    @Override
    public void trackTimelineItemChangeMoved(SubTrackManager sender, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeMoved(this, timelineItem, time);
        }
    }

    @Override
    public void trackTimelineItemChangeEnded(SubTrackManager sender, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemChangeEnded(this, timelineItem, time);
        }
    }

    @Override
    public void trackTimelineItemDragBegan(SubTrackManager sender, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemDragBegan(this, timelineItem, time);
        }
    }

    @Override
    public void trackTimelineItemDragCompleted(SubTrackManager sender, TimelineItem timelineItem, Time time) {
        if (mItemListener != null) {
            mItemListener.trackControlItemDragCompleted(this, timelineItem, time);
        }
    }


    // MARK: - Layout

    public void refreshSelectedTrimmer() {
        SubContentLayout contentLayout = getSubContentLayout();
        TrimmerLayout selectedTrimmerLayout = getSelectedTrimmer();

        // Does nothing when no trimmer is selected, including after destroy, since
        // getSelectedTrimmer checks the manager for null.
        if (selectedTrimmerLayout != null) {
            int trackIndex = selectedTrimmerLayout.getTrackIndex();
            selectedTrimmerLayout.refreshItem();
            // Lays out only the selected trimmer's own track again, after the trimmer refreshes
            // its item.
            contentLayout.requestTrackLayout(trackIndex);
        }

    }

    public void refreshAllTrimmerLayout() {

        SubContentLayout contentLayoutView = getSubContentLayout();

        if (contentLayoutView != null) {
            contentLayoutView.requestAllTrackLayout();
        }

    }


    public void scrollToCenter() {
        scrollToCenter(getSelectedTrimmer());
    }
    public void scrollToCenter(TrimmerLayout trimmerLayout) {

        if (trimmerLayout == null) {
            return;
        }

        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
        // The trimmer's track must have a track layout, because getLayoutParams is called on it
        // before any null check.
        SubTrackLayout trackLayout = getTrackLayout(trimmerLayout.getTrackIndex());
        FrameLayout.LayoutParams trackLayoutParams = (FrameLayout.LayoutParams) trackLayout.getLayoutParams();

        if (scrollViewManager != null && trackLayoutParams != null) {
            // Aims at the trimmer's centre. Example: x 200 and natural width 100 give offsetX 250.
            // Track top margin 300 and height 60 give offsetY 330. Both are truncated to int.
            float offsetX = (trimmerLayout.getX() + (trimmerLayout.getNaturalWidth() / 2.0f));
            float offsetY = (trackLayoutParams.topMargin + (trackLayout.getHeight() / 2.0f));

            scrollViewManager.setOffsetX((int) offsetX);
            scrollViewManager.setOffsetY((int) offsetY);
        }

    }


    public void scrollToVerticalCenter() {
        scrollToVerticalCenter(getSelectedTrimmer());
    }

    public void scrollToVerticalCenter(TrimmerLayout trimmerLayout) {
        scrollToVerticalCenter(trimmerLayout, false);
    }

    public void scrollToVerticalCenter(TrimmerLayout trimmerLayout, boolean isAnimation) {

        if (trimmerLayout == null) {
            return;
        }

        TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
        FrameLayout.LayoutParams trackLayoutParams = (FrameLayout.LayoutParams) getTrackLayout(trimmerLayout.getTrackIndex()).getLayoutParams();

        float offsetY = 0;
        float startTopMargin;
        // Track 2's top margin is the base. The offset is the target track's top margin minus it,
        // floored at zero. Example: base 120 and target 300 give 180; a target at 80 gives 0.
        SubTrackLayout startSubTrackLayout = getTrackLayout(2);
        if (startSubTrackLayout != null) {
            startTopMargin = ((FrameLayout.LayoutParams) startSubTrackLayout.getLayoutParams()).topMargin;
        } else {
            startTopMargin = 0;
        }

        if (scrollViewManager != null && trackLayoutParams != null) {
            float trackTopMargin = trackLayoutParams.topMargin;
            if (trackTopMargin > startTopMargin) {
                offsetY = (trackTopMargin - startTopMargin);
            }

            // Smooth scroll when animating, otherwise the offset is set at once.
            if (isAnimation) {
                scrollViewManager.setSmoothScrollOffsetY((int)offsetY);
            } else {
                scrollViewManager.setOffsetY((int)offsetY);
            }
        }

    }

    // MARK: - Sub layout

    private SubLayout getSubLayout() {
        // Walks the chain on every call. A null link throws, so callers' null checks only cover
        // getContentLayout returning null.
        return getTimelineLayout().getTimelineContent().getSubLayout();
    }

    private SubContentLayout getSubContentLayout() {
        return getSubLayout().getContentLayout();
    }


    // MARK: - Trimmer

    public TrimmerLayout getSelectedTrimmer() {
        return (mTrackManager != null) ? mTrackManager.getSelectedTrimmer() : null;
    }

    public void setSelectedTrimmer(TrimmerLayout trimmer) {

        if (mTrackManager != null) {
            if (trimmer == null) {
                // Clears the selection by passing null to unselectedTrimmer. Nothing happens after
                // destroy.
                mTrackManager.unselectedTrimmer(null);
            } else {
                mTrackManager.setSelectedTrimmer(trimmer);
            }
        }
    }

    public TrimmerLayout getTrimmer(int trackIndex) {
        return (mTrackManager != null) ? mTrackManager.getTrimmer(trackIndex) : null;
    }
    public TrimmerLayout getTrimmer(TimelineItem timelineItem) {
        return (mTrackManager != null) ? mTrackManager.getTrimmer(timelineItem) : null;
    }


    // MARK: - Time

    public Time getCurrentTime() {
        TimelineLayout timelineLayout = getTimelineLayout();
        // Returns null when there is no timeline layout.
        return (timelineLayout != null) ? timelineLayout.getTime() : null;
    }


    // MARK: - Request

    public void requestTrackLayouts() {

        SubContentLayout subContentLayout = getSubContentLayout();

        if (subContentLayout != null) {
            // Asks for a layout pass on the whole content layout, not each track through
            // requestAllTrackLayout.
            subContentLayout.requestLayout();
        }

    }


    // MARK: - Getter

    protected SubTrackLayout getTrackLayout(int trackIndex) {

        SubContentLayout subContentLayout = getSubContentLayout();

        if (subContentLayout != null) {
            return subContentLayout.getTrackLayout(trackIndex);
        } else {
            return null;
        }

    }

}
