/*
 * Constraint-layout button for the music detail screen that shows its state through alpha: fully
 * opaque when selected, half transparent when unselected or while pressed.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.ui.ref.RefConstraintLayout;

public class DetailFunctionButton extends RefConstraintLayout {

    public DetailFunctionButton(@NonNull Context context) {
        super(context);
        init();
    }

    /// Constructors
    public DetailFunctionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailFunctionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /// ===========================================
    /// Override Methods
    /// ===========================================

    protected void init() {
        // Generates an id only when none was set, so an id given through XML attributes is kept.
        if (getId() == NO_ID) setId(View.generateViewId());
    }

    /**
     * Selection maps straight to alpha, so toggling selection changes the look at once.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            setAlpha(1f);
        } else {
            setAlpha(0.5f);
        }
    }

    /**
     * Pressing always dims to 0.5, and release restores what setSelected would give; for example,
     * a selected button goes 1 → 0.5 → 1 across a tap.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            setAlpha(0.5f);
        } else {
            if (isSelected()) {
                setAlpha(1f);
            } else {
                setAlpha(0.5f);
            }
        }
    }
}
