package com.privodex.ui.zoom.control;

import android.content.Context;

import android.widget.OverScroller;

/**
 * Fling and spring-back of the zoomed content after a pan ends.
 */
public class Scroller extends OverScroller {

    public Scroller(Context context) {
        super(context);
    }
}
