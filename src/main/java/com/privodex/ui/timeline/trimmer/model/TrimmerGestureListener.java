/*
 * Defines the callbacks for trimmer touches. Selection changes, body drags and edge drags each get
 * calls that receive the touched TrimmerLayout and its TrimmerTouchPoints. Drags have begin, move
 * and end calls, and the edge calls also name the edge. Because the interface extends
 * GestureDetector.OnGestureListener, all six base methods have defaults, so implementers only
 * write the trimmer calls.
 */
package com.privodex.ui.timeline.trimmer.model;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

/**
 * What a TrimmerGesture recognises on the trimmers: selection, dragging the body, dragging an
 * edge, and a tap on no trimmer. The plain gestures of its GestureDetector base are not used and
 * consume nothing.
 */
public interface TrimmerGestureListener extends GestureDetector.OnGestureListener {

    void onSelected(TrimmerLayout trimmer, TrimmerTouchPoints point);

    void onUnselected(TrimmerLayout trimmer, TrimmerTouchPoints point);

    void onDragBegan(TrimmerLayout trimmer, TrimmerTouchPoints point);

    void onDragMoved(TrimmerLayout trimmer, TrimmerTouchPoints point);

    void onDragEnded(TrimmerLayout trimmer, TrimmerTouchPoints point);

    /**
     * The edge arrives as a TrimmerEdgeView.Position, so a single set of edge calls serves both
     * handles.
     */
    void onEdgeBegan(TrimmerLayout trimmer, TrimmerTouchPoints point, TrimmerEdgeView.Position edge);

    void onEdgeMoved(TrimmerLayout trimmer, TrimmerTouchPoints point, TrimmerEdgeView.Position edge);

    void onEdgeEnded(TrimmerLayout trimmer, TrimmerTouchPoints point, TrimmerEdgeView.Position edge);

    /**
     * This is the only call without a trimmer argument, since no trimmer was hit.
     */
    void onBlankTapped(TrimmerTouchPoints point);

    @Override
    default boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    default void onShowPress(MotionEvent e) {
    }

    @Override
    default boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    default boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    default void onLongPress(MotionEvent e) {
    }

    @Override
    default boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
