/*
 * Holds one indeterminate spinner, small or large per the style, centred in the frame. The frame
 * starts gone, and startProgress and stopProgress only switch its visibility between visible and
 * gone.
 */
package com.privodex.rookie.util.old;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Spinner shown over a list cell while its thumbnail is rendered.
 */
public class ProgressLayout extends FrameLayout {

    public enum ProgressStyle {
        SMALL, LARGE
    }

    private final ProgressBar progressBar;

    public ProgressLayout(Context context, ProgressStyle style) {
        super(context);

        progressBar = new ProgressBar(context, null, style == ProgressStyle.SMALL
                ? android.R.attr.progressBarStyleSmall : android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Gone rather than invisible, so a cell that is not rendering shows no spinner and the
        // frame takes no layout space until startProgress runs.
        setVisibility(View.GONE);
    }

    public void startProgress() {
        setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        setVisibility(View.GONE);
    }
}
