/*
 * Filters touches like ControlImageButton: dispatchTouchEvent refuses them while the view's own
 * flag is off or GlobalInteraction ignores touch events, otherwise AppCompatImageView handles
 * them. Unlike the button, it keeps its default background.
 */
package com.privodex.zlegacy.control.ui;

import android.content.Context;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.privodex.zlegacy.GlobalInteraction;

/**
 * ImageView whose pressed look (darkened image and background) is driven by refreshTouchEvent.
 */
public class ControlImageView extends AppCompatImageView implements GlobalInteraction.TouchEventRefreshableAndManageable {

    /**
     * Per-view manager holding the interaction flag read by isInteractionEnabled.
     */
    protected GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

    public ControlImageView(Context context) {
        super(context);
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
        // MotionEvents are mapped to an Action so both overloads reach the manager through one
        // path.
        refreshTouchEvent(GlobalInteraction.Action.fromEvent(event));
    }

    @Override
    public void refreshTouchEvent(GlobalInteraction.Action action) {
        // Same call the button uses.
        interactionManager.refreshTouchEventImageView(this, action);
    }
}
