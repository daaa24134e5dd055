package com.privodex.rookie.util.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Property animators of the legacy editor panels; the caller sets the duration and starts them.
 */
public class AnimatorCreator {

    public static Animator createTranslateYAnimator(View view, float from, float to, Animator.AnimatorListener listener) {
        Animator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    public static Animator createAlphaAnimator(View view, float from, float to, Animator.AnimatorListener listener) {
        Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Scales X and Y together from the current scale to the given one.
     */
    public static Animator createScaleXYAnimator(View view, float scale) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        return set;
    }
}
