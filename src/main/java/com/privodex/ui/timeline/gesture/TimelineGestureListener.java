package com.privodex.ui.timeline.gesture;

import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

/**
 * Trimmer gestures the TimelineGestureManager hands on to each timeline layout that registered.
 */
public interface TimelineGestureListener {

    void onTrimmerSelected(TrimmerLayout trimmerLayout);

    void onTrimmerUnselected(TrimmerLayout trimmerLayout);

    void onTrimmerDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points);

    void onTrimmerDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points);

    void onTrimmerDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points);

    void onTrimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position);

    void onTrimmerEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position);

    void onTrimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position);

    /**
     * A tap on no trimmer; only layouts that deselect on it override this.
     */
    default void onBlankTapped(TrimmerTouchPoints points) {
    }
}
