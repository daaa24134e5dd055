package com.privodex.ui.timeline.autoscroll;

import com.privodex.ag.geometry.AGPoint;

/**
 * Each step of the timeline's auto scroll while a trimmer is dragged near an edge: the scroll
 * state, the drag point and the distance scrolled.
 */
public interface TimelineAutoScrollHelperListener {

    void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, AGPoint center, AGPoint distance);
}
