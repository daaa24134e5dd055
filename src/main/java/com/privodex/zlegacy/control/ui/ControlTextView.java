package com.privodex.zlegacy.control.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.privodex.zlegacy.GlobalInteraction;

/**
 * Label whose pressed look (darkened text) is driven by refreshTouchEvent. adjustTextSingleLine
 * puts the text on one line and shrinks it, from the size last set, until it fits the width.
 */
public class ControlTextView extends AppCompatTextView implements GlobalInteraction.TouchEventRefreshableAndManageable {

    protected GlobalInteraction.InteractionManager interactionManager = new GlobalInteraction.InteractionManager();

    /**
     * Size in px last set through setTextSize/setTextSizePx; adjustTextSingleLine shrinks from it.
     */
    protected float requestedTextSizePx;

    public ControlTextView(Context context) {
        this(context, true);
    }

    public ControlTextView(Context context, boolean interactionEnabled) {
        super(context);
        interactionManager.setInteractionEnabled(interactionEnabled);
        requestedTextSizePx = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        requestedTextSizePx = getTextSize();
    }

    public void setTextSizePx(float px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * Bounds of the whole text at the current size.
     */
    public Rect getTextBounds() {
        Rect bounds = new Rect();
        String text = (getText() != null) ? getText().toString() : "";
        getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Fits the text on one line in the measured (or laid-out) width less padding. For example,
     * text 300 px long at 30 px in a 200 px wide view is set to 20 px.
     */
    public void adjustTextSingleLine() {
        setSingleLine(true);
        setHorizontallyScrolling(false);

        int width = (getMeasuredWidth() > 0) ? getMeasuredWidth() : getWidth();
        width -= getPaddingLeft() + getPaddingRight();
        if (width <= 0 || requestedTextSizePx <= 0) return;

        String text = (getText() != null) ? getText().toString() : "";

        // Measured at the requested size so repeated calls do not shrink twice.
        float shownSizePx = getPaint().getTextSize();
        getPaint().setTextSize(requestedTextSizePx);
        float textWidth = getPaint().measureText(text);

        float size = requestedTextSizePx;
        if (textWidth > width) {
            size = requestedTextSizePx * width / textWidth;
            // Glyph widths do not scale exactly with the size, so the text can still measure wider
            // than the width and break onto a second line that is not drawn: step down until it
            // fits. The paint then goes back to the size it is drawn at, so setTextSize sees any change.
            getPaint().setTextSize(size);
            while (getPaint().measureText(text) > width) {
                size *= 0.99f;
                getPaint().setTextSize(size);
            }
        }
        getPaint().setTextSize(shownSizePx);

        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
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
        interactionManager.refreshTouchEventTextView(this, action);
    }
}
