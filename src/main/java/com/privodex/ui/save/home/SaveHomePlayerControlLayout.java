/*
 * Wraps a player control overlay: once inflated, it finds the ExoPlayer PlayerView, the play and
 * pause ImageViews and the progress SeekBar among its children, and exposes the buttons and seek
 * bar through getters. Only the seek bar is styled here, with a thumb and a two-part progress
 * drawable loaded by name through GlobalResource.
 */
package com.privodex.ui.save.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SaveHomePlayerControlLayout extends RefConstraintLayout {

    private PlayerView mPlayerView;
    private ImageView mPlayButton;
    private ImageView mPauseButton;
    private SeekBar mSeekBar;

    public SaveHomePlayerControlLayout(Context context) {
        super(context);
    }

    public SaveHomePlayerControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveHomePlayerControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, id, tag) -> {
            if (view instanceof ImageView) {
                // Play and pause are told apart by the child's tag rather than its id; an
                // ImageView with any other tag is left unassigned.
                if (tag.equals("play")) mPlayButton = (ImageView) view;
                else if (tag.equals("pause")) mPauseButton = (ImageView) view;
            }
            if (view instanceof PlayerView) {
                // Each PlayerView child is assigned in turn, so if there were several, the last
                // one visited is kept.
                mPlayerView = (PlayerView) view;
            }
            if (view instanceof SeekBar) {
                if (id == GlobalResource.getId("id", "seek_bar_exo_progress")) {
                    mSeekBar = (SeekBar) view;

                    // The normal thumb is applied here, while the pressed variant is only offered
                    // through getSeekBarPressedThumbDrawable for callers to apply.
                    mSeekBar.setThumb(getSeekBarThumbDrawable());

                    // Progress Drawable
                    Drawable fillDrawable = GlobalResource.getDrawable("ui_save_preview_slider_bar_on");
                    Drawable backgroundDrawable = GlobalResource.getDrawable("av_picker_preview_slider_bar2_off");
                    mSeekBar.setProgressDrawable(fillDrawable, backgroundDrawable);
                }
            }
        });
    }

    /**
     * These getters return null until onFinishInflate has found the matching child.
     */
    public ImageView getPlayButton() {
        return mPlayButton;
    }

    public ImageView getPauseButton() {
        return mPauseButton;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("ui_save_preview_slider_bt");
    }

    public Drawable getSeekBarPressedThumbDrawable() {
        return GlobalResource.getDrawable("ui_save_preview_slider_bt_touch");
    }

}
