/*
 * Binds the playback controls of the preview screen (play and pause buttons and a seek bar) and
 * styles the seek bar once after inflation. The seek bar's drawables come from GlobalResource by
 * name. The thumb getters let callers swap between the normal and pressed thumb during a drag.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerPreviewControlLayout extends RefConstraintLayout {

    private static final String TAG = "PickerPreviewControlLayout";

    private ImageView mPlayButton;
    private ImageView mPauseButton;
    private SeekBar mSeekBar;

    public PickerPreviewControlLayout(Context context) {
        super(context, null);
    }

    public PickerPreviewControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerPreviewControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Buttons are matched by reported name. The seek bar is matched by type and by an id
        // looked up at runtime by name, so other SeekBar children are skipped.
        UIUtil.enumerateChild(this, (child, id, name) -> {
            if (child instanceof ImageView) {
                if (name.equals("play")) {
                    mPlayButton = (ImageView) child;
                } else if (name.equals("pause")) {
                    mPauseButton = (ImageView) child;
                }
            }

            if (child instanceof SeekBar) {
                if (id == GlobalResource.getId("id", "seek_bar_exo_progress")) {
                    mSeekBar = (SeekBar) child;
                    // Starts with the normal thumb; getSeekBarPressedThumbDrawable supplies the
                    // pressed variant.
                    mSeekBar.setThumb(getSeekBarThumbDrawable());

                    Drawable progressDrawable = GlobalResource.getDrawable("av_picker_preview_slider_bar_on");
                    Drawable backgroundDrawable = GlobalResource.getDrawable("av_picker_preview_slider_bar2_off");
                    // The filled part and the unfilled track come from two separate drawables,
                    // passed to the project's SeekBar as progress first, then background.
                    mSeekBar.setProgressDrawable(progressDrawable, backgroundDrawable);

                }
            }
        });

    }

    public ImageView getPlayButton() {
        return mPlayButton;
    }

    public ImageView getPauseButton() {
        return mPauseButton;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    /**
     * Looks the drawable up through GlobalResource each time it is called.
     */
    public Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("av_picker_preview_slider_bt");
    }

    public Drawable getSeekBarPressedThumbDrawable() {
        return GlobalResource.getDrawable("av_picker_preview_slider_bt_touch");
    }

}
