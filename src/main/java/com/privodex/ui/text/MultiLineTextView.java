package com.privodex.ui.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.widget.TextViewCompat;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.lang.Log;
import com.privodex.ui.ref.RefTextView;

/**
 * Multi-line text that, when auto-resize is on, TextViewCompat shrinks uniformly from the current
 * text size down to the minimum dimen in 1 px steps.
 */
public class MultiLineTextView extends RefTextView {

    protected boolean mAutoResizeEnabled;

    public float defaultMinTextSize() {
        return GR.dimen(R.dimen.ui_text_auto_resize_minimum_size);
    }

    public MultiLineTextView(Context context) {
        super(context, null);
    }

    public MultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        setAutoResizeEnabled(refStyle.enabled);
    }

    /**
     * Each size change re-runs refreshAutoSize so the upper auto-size bound follows the new size.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        refreshAutoSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // TextView ignores a new size while auto-size is on, so it is switched off first.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        super.setTextSize(unit, size);
        refreshAutoSize();
    }

    /**
     * Left empty so callers cannot switch this view to a single line.
     */
    @Override
    public void setSingleLine() {
        // Not use
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // Not use
    }

    protected void setAutoResizeEnabled(boolean enabled) {
        mAutoResizeEnabled = enabled;
        refreshAutoSize();
    }

    public boolean isAutoResizeEnabled() {
        return mAutoResizeEnabled;
    }

    protected void refreshAutoSize() {

        Log.logInfo("REFRESH AUTO RESIZE");

        // While auto-size is on the text size is the shrunk one, so the size last set is its maximum.
        // Read before the defaults below, which resize laid-out text and reset the maximum.
        int maxTextSize = TextViewCompat.getAutoSizeTextType(this) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM ? TextViewCompat.getAutoSizeMaxTextSize(this) : (int) getTextSize();
        if (mAutoResizeEnabled && maxTextSize > (int) defaultMinTextSize()) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            // Both bounds are truncated to whole pixels. TextViewCompat rejects a maximum that is
            // not above the minimum, so text at or below the minimum dimen is left unresized.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, (int) defaultMinTextSize(), maxTextSize, 1, TypedValue.COMPLEX_UNIT_PX);
        } else {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        }
    }
}
