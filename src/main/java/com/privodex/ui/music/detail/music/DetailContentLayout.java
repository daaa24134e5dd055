/*
 * Constraint-layout container for the music detail content area that makes sure it has a view id
 * when created and reports its default height from a named dimension resource; destroy has an
 * empty body.
 */
package com.privodex.ui.music.detail.music;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;

public class DetailContentLayout extends RefConstraintLayout {

    /**
     * Reads the same dimension resource twice, once for the log line tagged "test" and once for
     * the value returned.
     */
    public static int getDefaultLayoutHeight() {
        Log.i("test", "getDefaultLayoutHeight : " + GlobalResource.getDimensionInt("music_detail_music_content_layout_height"));
        return GlobalResource.getDimensionInt("music_detail_music_content_layout_height");
    }

    /// Constructors
    public DetailContentLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public DetailContentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailContentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        if (getId() == NO_ID) setId(View.generateViewId());
    }

    public void destroy() {

    }

}
