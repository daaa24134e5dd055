/*
 * A TimelineWrapLayout that implements SubTrackManager's item callbacks. It only logs selection
 * and unselection, and ignores the change and drag events. Its constructors leave all setup to
 * TimelineWrapLayout.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.model.SubTrackManager;

/**
 * Timeline focus control
 */
public class TimelineFocusControl extends TimelineWrapLayout implements SubTrackManager.ItemListener {

    protected ClipLayout mFocusClipLayout;


    // MARK: - Constructor

    public TimelineFocusControl(Context context) {
        super(context);
    }

    public TimelineFocusControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineFocusControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // MARK: - SubTrackManager Item listener

    @Override
    public void trackTimelineItemSelected(SubTrackManager sender, TimelineItem timelineItem, boolean isSeekChanged) {
        // Only logs the event; the item and the seek flag are not used here.
        Log.a("TRACK TIMELINE ITEM SELECTED");

    }

    @Override
    public void trackTimelineItemUnselected(SubTrackManager sender, TimelineItem timelineItem) {
        Log.a("TRACK TIMELINE ITEM UNSELECTED");
    }

    /**
     * The change and drag callbacks have empty bodies, so those events have no effect on this
     * control.
     */
    @Override
    public void trackTimelineItemChangeBegan(SubTrackManager sender, TimelineItem timelineItem, Time time) {

    }
    @Override
    public void trackTimelineItemChangeEnded(SubTrackManager sender, TimelineItem timelineItem, Time time) {

    }
    @Override
    public void trackTimelineItemChangeMoved(SubTrackManager sender, TimelineItem timelineItem, Time time) {

    }

    @Override
    public void trackTimelineItemDragBegan(SubTrackManager sender, TimelineItem timelineItem, Time time) {

    }

    @Override
    public void trackTimelineItemDragCompleted(SubTrackManager sender, TimelineItem timelineItem, Time time) {

    }
}
