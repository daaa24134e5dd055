package com.privodex.ui.timeline;

import android.widget.FrameLayout;

/**
 * Layout params of the tracks inside a TimelineContent: frame params plus the trimmer handle
 * width the track reserves on each side of its clips.
 */
public class TimelineContentParams extends FrameLayout.LayoutParams {

    public int handleWidth;

    public TimelineContentParams(int width, int height, int handleWidth) {
        super(width, height);
        this.handleWidth = handleWidth;
    }
}
