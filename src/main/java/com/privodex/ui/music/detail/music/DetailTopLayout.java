/*
 * Constraint-layout header for the music detail screen that holds a state value, starting at
 * PAUSE, and reports its default height from a named dimension resource. The state is only stored
 * and returned here, and nothing in this class redraws when it changes.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;

public class DetailTopLayout extends RefConstraintLayout {

    /**
     * Set by init before any constructor returns, so getState yields null only after
     * setState(null).
     */
    protected DetailTopLayout.State mState;

    public static int getDefaultLayoutHeight() {
        return GlobalResource.getDimensionInt("music_detail_music_top_layout_height");
    }

    /// Constructors
    public DetailTopLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public DetailTopLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        if (getId() == NO_ID) setId(View.generateViewId());

        mState = DetailTopLayout.State.PAUSE;
    }

    /// ===========================================
    /// Setter / Getter
    /// ===========================================

    public void setState(DetailTopLayout.State state) {
        // Accepts any value, including null, and triggers no layout pass or redraw.
        this.mState = state;
    }

    public State getState() {
        return this.mState;
    }

    /// ===========================================
    /// Enum
    /// ===========================================

    public enum State {
        PLAY, PAUSE, CLOUD
    }

}
