/*
 * Base model for one element on a timeline track: an identifier, a track index, a time range and a
 * data map whose ITEM_KEY entry holds the payload. The default constructor starts with NO_ID,
 * NO_INDEX and a zero range. Subclasses override the accessors, refresh and getTrimmerClass to
 * bind a payload to these fields.
 */
package com.privodex.ui.timeline.item;

import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.HashMap;

public class TimelineItem implements Cloneable {

    public static final int NO_INDEX = -2;
    public static final int NO_ID = -1;

    public static final String ITEM_KEY = "timeline-item-key";

    protected Integer mIdentifier;
    protected Integer mTrackIndex;

    protected TimeRange mTimeRange;

    protected HashMap<String, Object> mData;

    @Override
    public TimelineItem clone() throws CloneNotSupportedException {

        // Object.clone copies the fields. The lines below then give the copy its own clone of the
        // time range and a new map with the same entries, so putting a new payload into one map
        // does not affect the other.
        TimelineItem item = (TimelineItem) super.clone();

        item.mIdentifier = this.mIdentifier;
        item.mTrackIndex = this.mTrackIndex;

        item.mTimeRange = this.mTimeRange.clone();

        item.mData = new HashMap<String, Object>();
        item.mData.putAll(this.mData);

        return item;
    }

    public Integer getTrackIndex() {

        return mTrackIndex;
    }

    public void setTrackIndex(Integer trackIndex) {

        mTrackIndex = trackIndex;
    }

    public Integer getIdentifier() {

        return mIdentifier;
    }

    public void setIdentifier(Integer identifier) {

        mIdentifier = identifier;
    }

    public TimeRange getTimeRange() {

        return mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {

        mTimeRange = timeRange;
    }

    public void setData(Object data) {

        // Replaces any previous payload under ITEM_KEY, and also stores null if data is null.
        if (mData != null) {

            mData.put(ITEM_KEY, data);
        }
    }

    public Object getData() {

        if (mData != null) {

            return mData.get(ITEM_KEY);
        }

        return null;
    }

    public TimelineItem() {

        mIdentifier = NO_ID;

        mTrackIndex = NO_INDEX;

        mTimeRange = TimeRange.zero();

        mData = new HashMap<String, Object>();
    }

    public TimelineItem(Integer identifier, Integer trackIndex, TimeRange timeRange) {

        mIdentifier = identifier;

        mTrackIndex = trackIndex;

        mTimeRange = timeRange;

        mData = new HashMap<String, Object>();
    }

    /**
     * Copies references, not values: the time range and data map are shared with the source, so
     * setData on either item changes both.
     */
    public TimelineItem(TimelineItem item) {

        mIdentifier = item.mIdentifier;

        mTrackIndex = item.mTrackIndex;

        mTimeRange = item.mTimeRange;

        mData = item.mData;
    }

    public Class<TrimmerLayout> getTrimmerClass() {

        return TrimmerLayout.class;
    }

    /**
     * Empty hook; subclasses reload their fields from the payload here.
     */
    public void refresh() { }
}
