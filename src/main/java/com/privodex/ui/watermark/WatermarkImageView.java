package com.privodex.ui.watermark;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The watermark badge shown on the preview until the watermark is removed.
 */
public class WatermarkImageView extends AppCompatImageView {

    public WatermarkImageView(Context context) {
        super(context);
        init();
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        setScaleType(ScaleType.FIT_CENTER);
    }
}
