package com.privodex.ui.timeline.layout;

import com.privodex.ui.timeline.TimelineContentParams;

/**
 * Layout params of one clip inside the main track: the track's content params plus the padding,
 * in points, measured on each side of the clip for its transitions.
 */
public class MainLayoutParams extends TimelineContentParams {

    public double measuringPaddingLeft;
    public double measuringPaddingRight;

    public MainLayoutParams(int width, int height, int handleWidth) {
        super(width, height, handleWidth);
    }
}
