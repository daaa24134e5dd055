/*
 * Touches reach the button only through dispatchTouchEvent, which refuses them while this button's
 * interaction flag is off or GlobalInteraction ignores touch events. Both refreshTouchEvent
 * overloads end in the interaction manager, which applies the pressed image look.
 */
package com.privodex.zlegacy.control.ui;

import android.content.Context;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.privodex.zlegacy.GlobalInteraction;

/**
 * Image button with no platform button background; its pressed look (darkened image) is driven
 * by refreshTouchEvent.
 */
public class ControlImageButton extends AppCompatImageButton implements GlobalInteraction.TouchEventRefreshableAndManageable {

    /**
     * Each button owns its manager, which keeps its interaction flag.
     */
    protected GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

    public ControlImageButton(Context context) {
        super(context);
        // The image is the whole button.
        setBackground(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super skips the ImageButton's own handling, so the
        // gesture is not claimed and no press or click is seen.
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
        interactionManager.refreshTouchEventImageView(this, action);
    }
}
