/*
 * Extends the base content layout so that, once inflation finishes, child clipping is turned off
 * and the first MenuLayout among the children visited by UIUtil.enumerateChild is kept for
 * getMenuLayout to return.
 */
package com.privodex.av.edit.ui.editor;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.util.UIUtil;

public class ContentLayout extends com.privodex.av.edit.ui.ContentLayout {

    // Log
    private static String TAG = ContentLayout.class.getSimpleName();


    // Properties

    protected MenuLayout mMenuLayout;


    // Initialization

    public ContentLayout(Context context) {
        super(context, null);
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // Event

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Clip
        setClipChildren(false);

        // Menu layout
        UIUtil.enumerateChild(this, (view, index, state) -> {

            // Only the first match is kept, because the null check ignores any later MenuLayout
            // children.
            if (view instanceof MenuLayout && mMenuLayout == null) {
                mMenuLayout = (MenuLayout) view;
            }

        });

    }


    // UI

    public MenuLayout getMenuLayout() {
        // Returns null until onFinishInflate has run, or when no MenuLayout child was found.
        return mMenuLayout;
    }

}
