/*
 * Keeps one shared registry of the timeline's sub-track layouts and answers queries over them and
 * the trimmer views they hold: lookup by list position, by vertical offset, by item identifier,
 * and nearest trimmer by horizontal offset. Selection lives here as a single selected trimmer.
 * Selecting or unselecting walks every trimmer of every track to set dimming and selected flags,
 * then reports the item to the registered ItemListener. Trimmer drag and change events are only
 * relayed to that listener. After destroy() the next manager() call builds a fresh, empty
 * instance, so layouts, listener and ruler have to be set again.
 */
package com.privodex.ui.timeline.model;

import com.privodex.ag.geometry.AGRect;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.layout.SubTrackLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerAddonLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

import java.util.ArrayList;
import java.util.List;

public class SubTrackManager {

    /**
     * Created lazily by manager() and cleared by destroy(); both are synchronized on the class, so
     * creation and teardown do not interleave.
     */
    private static SubTrackManager sharedInstance;

    /**
     * Tracks are kept in the order they were added, and the Integer-index methods use positions in
     * this list. release() sets it to null, which is why almost every method checks it first.
     */
    private ArrayList<SubTrackLayout> mTrackLayouts = new ArrayList<>();

    private TimelineRuler mRuler = null;

    /**
     * Receives selection and trimmer gesture callbacks; each callback gets this manager as its
     * first argument.
     */
    public interface ItemListener {
        /**
         * Timeline Item 선택
         */
        void trackTimelineItemSelected(SubTrackManager manager, TimelineItem item, boolean userRequest);

        /**
         * Timeline Item selection 해제
         */
        void trackTimelineItemUnselected(SubTrackManager manager, TimelineItem item);

        /**
         * Timeline Item 드래깅 시작.
         */
        void trackTimelineItemDragBegan(SubTrackManager manager, TimelineItem item, Time time);

        /**
         * Timeline Item 드래깅 종료.
         */
        void trackTimelineItemDragCompleted(SubTrackManager manager, TimelineItem item, Time time);

        /**
         * Timeline Item 변경 시작.
         */
        void trackTimelineItemChangeBegan(SubTrackManager manager, TimelineItem item, Time time);

        /**
         * Timeline Item 변경 중.
         */
        void trackTimelineItemChangeMoved(SubTrackManager manager, TimelineItem item, Time time);

        /**
         * Timeline Item 변경 종료.
         */
        void trackTimelineItemChangeEnded(SubTrackManager manager, TimelineItem item, Time time);
    }

    /**
     * Only one listener is held, so setting a new one replaces the previous one. Each send method
     * drops its event while this is null.
     */
    public ItemListener mItemListener;

    // 현재 선택된 trimmer.
    private TrimmerLayout mSelectedTrimmer = null;

    private SubTrackManager() {}

    /**
     * The class-level lock prevents double creation. After destroy() this returns a new instance
     * with no layouts, listener, ruler or selection.
     */
    public static synchronized SubTrackManager manager() {
        if (sharedInstance == null) {
            sharedInstance = new SubTrackManager();
        }

        return sharedInstance;
    }

    /**
     * The shared reference is nulled after release(), so the next manager() call starts empty. A
     * reference obtained earlier still points to the released object: its adds are ignored and its
     * queries return null, 0, -1, false or empty lists.
     */
    public static synchronized void destroy() {
        if (sharedInstance != null) {
            sharedInstance.release();
            sharedInstance = null;
        }
    }

    private void release() {
        if (mTrackLayouts != null) {
            mTrackLayouts.clear();
            mTrackLayouts = null;
        }

        mItemListener = null;
        mSelectedTrimmer = null;
        mRuler = null;
    }

    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    // Track layout add
    public void addTrackLayout(SubTrackLayout trackLayout) {
        // Ignored after release(), when the list is null. Duplicates are not checked, so a layout
        // added twice appears twice.
        if (mTrackLayouts != null) {
            mTrackLayouts.add(trackLayout);
        }
    }

    // Track layout remove
    public void removeTrackLayout(SubTrackLayout trackLayout) {
        // Only the first occurrence is removed, matched with equals(); a layout that is not in the
        // list is ignored.
        if (mTrackLayouts != null) {
            mTrackLayouts.remove(trackLayout);
        }
    }

    /**
     * On an empty list the index is -1, which getTrackLayout rejects, so the result is false
     * rather than an exception.
     */
    public boolean removeTrackLayoutLast() {
        if (mTrackLayouts != null) {
            return removeTrackLayout(mTrackLayouts.size() - 1);
        } else {
            return false;
        }
    }

    // Track layout remove with track index
    public boolean removeTrackLayout(Integer trackIndex) {
        // The index goes through getTrackLayout's range check first, so a negative or out-of-range
        // index returns false without touching the list.
        SubTrackLayout trackLayout = getTrackLayout(trackIndex);

        if (trackLayout != null) {
            if (mTrackLayouts != null) {
                mTrackLayouts.remove(trackLayout);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // Get track layout of track index.
    public SubTrackLayout getTrackLayout(Integer trackIndex) {
        // The valid range is 0 to size-1; any other index, or a released manager, gives null. The
        // Integer argument is unboxed here, so it must not be null.
        if (mTrackLayouts != null && trackIndex >= 0 && trackIndex < mTrackLayouts.size()) {
            return mTrackLayouts.get(trackIndex);
        } else {
            return null;
        }
    }

    // All of track layouts.
    public List<SubTrackLayout> getTrackLayouts() {
        // The live list is returned, not a copy, so a caller's changes alter this manager's
        // tracks. The result is null after release().
        return mTrackLayouts;
    }

    public SubTrackLayout getLastTrackLayout() {
        // An empty list gives index -1, which fails the range check, so the result is null.
        if (mTrackLayouts != null) {
            return getTrackLayout(mTrackLayouts.size() - 1);
        } else {
            return null;
        }
    }

    public SubTrackLayout getTrackLayoutFromOffsetY(int offsetY) {
        // 측정된 중간 값과 offset y 의 거리가 가장 가까운 track 을 반환.

        SubTrackLayout result = null;
        // Any finite distance replaces this starting value. The strict < keeps the earlier track
        // on a tie. Example: track centers 50 and 150 with offsetY 110 give distances 60 and 40,
        // so the second track wins.
        float shortLength = Float.MAX_VALUE;

        if (mTrackLayouts == null) return null;

        for (SubTrackLayout trackLayout : mTrackLayouts) {
            // A rectangle is built from each layout only to read its centerY; the absolute
            // difference from offsetY is the distance being compared.
            float currentLength = Math.abs(new AGRect(trackLayout).centerY() - offsetY);
            if (currentLength < shortLength) {
                shortLength = currentLength;
                result = trackLayout;
            }
        }

        // Null when there are no tracks, because the loop never assigns result.
        return result;
    }

    public int getTrackIndex(int offsetY) {
        SubTrackLayout trackLayout = this.getTrackLayoutFromOffsetY(offsetY);
        // Reports the index stored in the nearest layout itself, not its position in
        // mTrackLayouts. -1 means no track exists.
        return trackLayout != null ? trackLayout.getTrackIndex() : -1;
    }

    public int getTrackLayoutsSize() {
        return mTrackLayouts != null ? mTrackLayouts.size() : 0;
    }

    // 마지막 Track layout 의 bottom y, 없으면 -1.
    public float getLastTrackLayoutBottomY() {
        SubTrackLayout lastTrackLayout = this.getLastTrackLayout();
        // The bottom is top plus height. -1 signals that there is no track, so check for it before
        // using the value as a coordinate.
        return lastTrackLayout != null ? lastTrackLayout.getTop() + lastTrackLayout.getHeight() : -1;
    }

    public boolean hasTrack(int trackIndex) {
        return getTrackLayout(trackIndex) != null;
    }

    public int getTrackCount() {
        return mTrackLayouts != null ? mTrackLayouts.size() : 0;
    }

    // Getter trim layout
    public ArrayList<TrimmerLayout> getTrimmers() {
        // A new list is built on each call, so callers may change it. Trimmers appear grouped by
        // track, in list order.
        ArrayList<TrimmerLayout> trimmers = new ArrayList<>();

        if (mTrackLayouts != null) {
            for (SubTrackLayout trackLayout : mTrackLayouts) {
                trimmers.addAll(trackLayout.getTrimmers());
            }
        }

        return trimmers;
    }

    // Getter trimmer layout
    public TrimmerLayout getTrimmer(TimelineItem item) {
        // A null item gives null rather than failing. The search matches by identifier, not by
        // reference.
        return item != null ? getTrimmer(item.getIdentifier()) : null;
    }

    // Getter trimmer layout
    public TrimmerLayout getTrimmer(int identifier) {
        if (mTrackLayouts == null) return null;

        // Tracks are scanned in list order and the first match is returned, so if two tracks hold
        // the same identifier, the lower position wins.
        for (int trackIndex = 0; trackIndex < mTrackLayouts.size(); trackIndex++) {
            TrimmerLayout trimmerLayout = mTrackLayouts.get(trackIndex).getTrimmer(identifier);
            if (trimmerLayout != null) return trimmerLayout;
        }

        return null;
    }

    // Getter trimmer layout, 특정 트랙.
    public TrimmerLayout getTrimmer(TimelineItem item, int trackIndex) {
        // Unlike the single-argument overload, this one does not check item for null.
        return getTrimmer(item.getIdentifier(), trackIndex);
    }

    // Getter trimmer layout, 특정 트랙.
    public TrimmerLayout getTrimmer(int identifier, int trackIndex) {
        TrimmerLayout trimmer = null;

        SubTrackLayout trackLayout = getTrackLayout(trackIndex);
        if (trackLayout != null) {
            trimmer = trackLayout.getTrimmer(identifier);
        }

        return trimmer;
    }

    // Trimmers of track index
    public List<TrimmerLayout> getTrimmers(int trackIndex) {
        if (mTrackLayouts == null) return null;

        // An out-of-range index gives null, while getTrimmers() without an index gives an empty
        // list. Callers handle the two cases differently.
        if (trackIndex >= 0 && trackIndex <= mTrackLayouts.size() - 1) {
            return mTrackLayouts.get(trackIndex).getTrimmers();
        } else {
            return null;
        }
    }

    // Has trimmer layout
    public boolean hasTrimmer(TrimmerLayout trimmer) {
        // The lookup uses the trimmer's own identifier and track index. It answers whether that
        // track holds a trimmer with that identifier, not whether this exact object is registered.
        return this.hasTrimmer(trimmer.getIdentifier(), trimmer.getTrackIndex());
    }

    // Has trimmer layout
    public boolean hasTrimmer(int identifier, int trackIndex) {
        return this.getTrimmer(identifier, trackIndex) != null;
    }

    // Set trimmer layout selected
    public void selectedTrimmer(TrimmerLayout trimmer) {
        this.selectedTrimmer(trimmer, false);
    }

    // Set trimmer layout selected
    public void selectedTrimmer(TrimmerLayout trimmer, boolean needAction) {
        // Built from all tracks, so selection changes trimmers on every track, not only the one
        // that holds the selected trimmer.
        ArrayList<TrimmerLayout> trimmers = getTrimmers();

        // 모든 trimmer 의 alpha 값 조정..
        for (TrimmerLayout loopTrimmer : trimmers) {
            // Compared by reference. Passing null, or a trimmer in no track, dims every trimmer
            // and still records the argument as selected.
            if (loopTrimmer == trimmer) {
                // Addon trimmers are dimmed through their own overlay view. Other trimmers use
                // alpha 1.0 when selected and 0.5 otherwise.
                if (loopTrimmer instanceof TrimmerAddonLayout) {
                    ((TrimmerAddonLayout) loopTrimmer).showHideDimmedView(false);
                } else {
                    loopTrimmer.setAlpha(1.0f);
                }
                loopTrimmer.setSelected(true);
                // Draws the selected trimmer above its sibling views.
                loopTrimmer.bringToFront();
            } else {
                if (loopTrimmer instanceof TrimmerAddonLayout) {
                    ((TrimmerAddonLayout) loopTrimmer).showHideDimmedView(true);
                } else {
                    loopTrimmer.setAlpha(0.5f);
                }
                loopTrimmer.setSelected(false);
            }
        }

        // The field is set after the visual pass and before the callback, so the listener sees the
        // new selection through getSelectedTrimmer().
        mSelectedTrimmer = trimmer;

        TimelineItem item = mSelectedTrimmer != null ? mSelectedTrimmer.getItem() : null;
        // needAction is passed as the listener's userRequest flag. A null selection reaches the
        // listener as a null item.
        if (mItemListener != null) mItemListener.trackTimelineItemSelected(this, item, needAction);
    }

    // Set trimmer layout un-selected
    public void unselectedTrimmer(TrimmerLayout deSelectedTrimmer) {
        // The selection is cleared whichever trimmer is passed, even one that is not currently
        // selected.
        mSelectedTrimmer = null;

        // The item comes from the argument, not from the cleared selection, so the listener hears
        // about the passed trimmer's item, or null.
        TimelineItem item = deSelectedTrimmer != null ? deSelectedTrimmer.getItem() : null;

        ArrayList<TrimmerLayout> trimmers = getTrimmers();

        // 모든 trimmer 의 alpha 값 조정..
        for (TrimmerLayout loopTrimmer : trimmers) {
            // Every trimmer is restored to undimmed and unselected, not only the one passed in.
            if (loopTrimmer instanceof TrimmerAddonLayout) {
                ((TrimmerAddonLayout) loopTrimmer).showHideDimmedView(false);
            } else {
                loopTrimmer.setAlpha(1.0f);
            }
            loopTrimmer.setSelected(false);
        }

        if (mItemListener != null) mItemListener.trackTimelineItemUnselected(this, item);
    }


    public void setItemListener(ItemListener itemListener) {
        mItemListener = itemListener;
    }


    /**
     * Timeline Item 드래깅 시작.
     */
    public void sendTrimmerDragBeganEvent(TrimmerLayout trimmerLayout, TimelineItem item, Time time) {
        // Only the item and time reach the listener, together with this manager.
        if (mItemListener != null)
            mItemListener.trackTimelineItemDragBegan(this, item, time);
    }

    /**
     * Timeline Item 드래깅 종료.
     */
    public void sendTrimmerDragCompletedEvent(TrimmerLayout trimmerLayout, TimelineItem item, Time time) {
        if (mItemListener != null)
            mItemListener.trackTimelineItemDragCompleted(this, item, time);
    }

    /**
     * Timeline Item 변경 시작.
     */
    public void sendTrimmerChangeBeganEvent(TrimmerLayout trimmerLayout, TimelineItem item, Time time) {
        if (mItemListener != null)
            mItemListener.trackTimelineItemChangeBegan(this, item, time);
    }

    /**
     * Timeline Item 변경 중.
     */
    public void sendTrimmerChangeMovedEvent(TrimmerLayout trimmerLayout, TimelineItem item, Time time) {
        if (mItemListener != null)
            mItemListener.trackTimelineItemChangeMoved(this, item, time);
    }

    /**
     * Timeline Item 변경 종료.
     */
    public void sendTrimmerChangeEnded(TrimmerLayout trimmerLayout, TimelineItem item, Time time) {
        if (mItemListener != null)
            mItemListener.trackTimelineItemChangeEnded(this, item, time);
    }

    public TrimmerLayout getSelectedTrimmer() {
        return mSelectedTrimmer;
    }

    public void setSelectedTrimmer(TrimmerLayout selectedTrimmer) {
        // Only stores the reference. Unlike selectedTrimmer, no trimmer's look changes and the
        // listener is not called.
        mSelectedTrimmer = selectedTrimmer;
    }


    public TimelineItem getTimelineItem(int identifier) {
        TrimmerLayout trimmer = this.getTrimmer(identifier);
        // Takes the first trimmer found across tracks, following getTrimmer's track order.
        return trimmer != null ? trimmer.getItem() : null;
    }

    public List<TimelineItem> getTimelineItems() {
        List<TimelineItem> resultItems = new ArrayList<>();

        // One entry per trimmer, in track order, in a list that is new on each call.
        List<TrimmerLayout> trimmers = this.getTrimmers();
        for (TrimmerLayout trimmer : trimmers)
            resultItems.add(trimmer.getItem());

        return resultItems;
    }

    public boolean hasTimelineItem(int identifier) {
        return this.getTrimmer(identifier) != null;
    }


    // Find nearest trimmer
    public TrimmerLayout nearestTrimmer(double offsetX, TrimmerEdgeView.Position edgePosition, int identifier) {

        // -1 marks that nothing has been chosen yet. nearestLength set to -1 lets the first
        // candidate win without a maximum sentinel.
        int nearestTrimmerIndex = -1;
        double nearestLength = -1;

        List<TrimmerLayout> trimmers = getTrimmers();
        // loopIndex counts every trimmer, skipped ones included, so it stays aligned with
        // positions in trimmers.
        int loopIndex = 0;

        // Trimmer 동일한 거리.
        if (edgePosition == TrimmerEdgeView.Position.LEFT ||
                edgePosition == TrimmerEdgeView.Position.RIGHT) {
            for (TrimmerLayout trimmer : trimmers) {
                // The trimmer with the given identifier is excluded, so the search never returns
                // that item's own trimmer.
                if (trimmer.getIdentifier() == identifier) {
                    loopIndex++;
                    continue;
                }

                double leftEdgeX = trimmer.getX();
                // The right edge subtracts two handle widths. Example: x 100, width 300 and handle
                // 20 give 360. An offsetX of 340 is then 240 from the left edge and 20 from the
                // right, so this trimmer's distance is 20.
                double rightEdgeX = trimmer.getX() + trimmer.getWidth() - (trimmer.getHandleWidth() * 2);

                double distanceToLeft = Math.abs(offsetX - leftEdgeX);
                double distanceToRight = Math.abs(offsetX - rightEdgeX);

                double shortLength = distanceToLeft < distanceToRight ? distanceToLeft : distanceToRight;

                // The strict > keeps the earlier trimmer when two are equally near.
                if (nearestLength < 0 || nearestLength > shortLength) {
                    nearestTrimmerIndex = loopIndex;
                    nearestLength = shortLength;
                }

                // Index increase
                loopIndex++;
            }

        } else if (edgePosition == TrimmerEdgeView.Position.NONE) {
            // NONE uses the same distance rule as LEFT and RIGHT. Any other position skips both
            // loops and yields null.
            for (TrimmerLayout trimmer : trimmers) {
                if (trimmer.getIdentifier() == identifier) {
                    loopIndex++;
                    continue;
                }

                double leftEdgeX = trimmer.getX();
                double rightEdgeX = trimmer.getX() + trimmer.getWidth() - (trimmer.getHandleWidth() * 2);

                double distanceToLeft = Math.abs(offsetX - leftEdgeX);
                double distanceToRight = Math.abs(offsetX - rightEdgeX);

                double shortLength = distanceToLeft < distanceToRight ? distanceToLeft : distanceToRight;

                if (nearestLength < 0 || nearestLength > shortLength) {
                    nearestTrimmerIndex = loopIndex;
                    nearestLength = shortLength;
                }

                // Index increase
                loopIndex++;
            }
        }

        // Null when there are no trimmers, when every trimmer was skipped, or when the edge
        // position was not handled.
        return trimmers.size() > 0 && nearestTrimmerIndex >= 0 &&
                nearestTrimmerIndex < trimmers.size() ?
                trimmers.get(nearestTrimmerIndex) : null;
    }

}
