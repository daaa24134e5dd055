package com.privodex.zlegacy.glio.capture.ui.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privodex.function.layout.Layout;

/**
 * Button of the camera layout (frame) bar holding one Layout. shown tells whether the button is
 * on screen; refreshViews applies it.
 */
public class GLIOCaptureLayoutButton extends RelativeLayout {

    protected Layout layout;
    public boolean shown = true;

    public GLIOCaptureLayoutButton(Context context) {
        super(context);
        setClickable(true);
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        refreshViews();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshHighlightedSelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        refreshHighlightedSelected();
        return handled;
    }

    /**
     * Subclasses show the pressed / selected state here.
     */
    public void refreshHighlightedSelected() {
        invalidate();
    }

    public void refreshViews() {
        setVisibility(shown ? VISIBLE : INVISIBLE);
        refreshHighlightedSelected();
    }
}
