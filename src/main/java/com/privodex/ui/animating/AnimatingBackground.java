/*
 * Image view that stretches its image to fill its bounds exactly and carries a fixed transition
 * name, so a view with the same name elsewhere can pair with it in a shared-element transition.
 */
package com.privodex.ui.animating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.ui.ref.RefImageView;

public class AnimatingBackground extends RefImageView {

    public AnimatingBackground(Context context) {
        super(context, null);
    }

    public AnimatingBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Init.
        init();
    }

    protected void init() {

        // Transition name.
        setTransitionName(AnimatingBackground.defaultTransitionName());
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Every instance shares this name, so only one per view hierarchy can be matched
     * unambiguously.
     */
    public static String defaultTransitionName() {
        return "animating-background";
    }

}
