/*
 * A SeekBar subclass whose three constructors pass straight to SeekBar. It implements its own
 * change listener with empty callbacks, and nothing here registers that listener, so it behaves as
 * a plain SeekBar.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Legacy SeekBar Expand
 */
public class JBTextureSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public JBTextureSeekBar(Context context) {
        super(context);
    }

    public JBTextureSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JBTextureSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
