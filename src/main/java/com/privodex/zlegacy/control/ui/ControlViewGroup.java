package com.privodex.zlegacy.control.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.zlegacy.GlobalInteraction;

/**
 * Absolute-layout container: children are placed by explicit layout() calls and keep those
 * frames; a layout pass only re-applies them. Touches are dropped while interaction is disabled
 * or while GlobalInteraction ignores touch events.
 */
public class ControlViewGroup extends ViewGroup implements GlobalInteraction.TouchEventRefreshableAndManageable {

    protected GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

    public ControlViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Re-applies each child's own frame, so a child that asked for a layout gets it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isInteractionEnabled() || GlobalInteraction.isIgnoringTouchEvents()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean isInteractionEnabled() {
        return interactionManager.isInteractionEnabled();
    }

    @Override
    public void setInteractionEnabled(boolean enabled) {
        interactionManager.setInteractionEnabled(enabled);
    }

    @Override
    public void refreshTouchEvent(MotionEvent event) {
        refreshTouchEvent(GlobalInteraction.Action.fromEvent(event));
    }

    @Override
    public void refreshTouchEvent(GlobalInteraction.Action action) {
        interactionManager.refreshTouchEventView(this, action);
    }
}
