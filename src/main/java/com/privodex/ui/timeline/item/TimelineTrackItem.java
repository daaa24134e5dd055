/*
 * Holds the items on one timeline track and keeps their track indices equal to the track's own, so
 * re-indexing a track re-tags all its items. getItems filters the items by their overlap with a
 * time range.
 */
package com.privodex.ui.timeline.item;

import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;

public class TimelineTrackItem {

    private Integer mTrackIndex;

    private ArrayList<TimelineItem> mItems;

    public TimelineTrackItem(Integer index) {

        mTrackIndex = index;

        mItems = new ArrayList<TimelineItem>();
    }

    public void addItem(TimelineItem item) {

        // Overwrites whatever index the item had; addon items also get their layer tag updated
        // through their override.
        item.setTrackIndex(this.mTrackIndex);

        mItems.add(item);
    }

    public void removeItem(TimelineItem item) {

        mItems.remove(item);
    }

    public Integer getTrackIndex() {

        return mTrackIndex;
    }

    public void setTrackIndex(Integer trackIndex) {

        mTrackIndex = trackIndex;

        for (int i = 0 ; i < mItems.size() ; i++) {

            mItems.get(i).setTrackIndex(trackIndex);
        }
    }

    public ArrayList<TimelineItem> getItems(TimeRange timeRange) {

        // Uses -99999 as the excluded identifier, so only an item with exactly that identifier is
        // left out.
        return getItems(timeRange, -99999);
    }

    public ArrayList<TimelineItem> getItems(TimeRange timeRange, Integer excludedIdentifier) {

        ArrayList<TimelineItem> returnItems = new ArrayList<TimelineItem>();

        for (int i = 0 ; i < mItems.size() ; i++) {

            TimelineItem item = mItems.get(i);

            TimeRange intersectionTimeRange = TimeRange.intersectRanges(item.getTimeRange(), timeRange);

            // An item is kept only if the overlap is valid, its duration gives a positive
            // getSeconds() value, and its identifier differs from the excluded one. Items that
            // merely touch the range have zero overlap and are skipped.
            if (intersectionTimeRange.isValid() && intersectionTimeRange.getDuration().getSeconds() > 0 && !item.getIdentifier().equals(excludedIdentifier)) {

                returnItems.add(item);
            }
        }

        return returnItems;
    }
}
