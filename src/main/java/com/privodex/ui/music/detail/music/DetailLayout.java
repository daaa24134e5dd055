/*
 * Plain constraint-layout container for the music detail screen that makes sure it has a view id
 * when created; destroy has an empty body.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.ui.ref.RefConstraintLayout;

public class DetailLayout extends RefConstraintLayout {

    public DetailLayout(@NonNull Context context) {
        super(context);
        init();
    }

    /// Constructors
    public DetailLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        // Keeps an id supplied from XML and generates a unique one only when the view has none,
        // since constraint placement refers to views by id.
        if (getId() == NO_ID) setId(View.generateViewId());
    }

    public void destroy() {

    }

}
