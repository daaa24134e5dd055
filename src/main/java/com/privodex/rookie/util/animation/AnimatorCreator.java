package com.privodex.rookie.util.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.privodex.GlobalAnimator;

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
        return GlobalAnimator.createAlphaAnimator(view, from, to, listener);
    }

    /**
     * Scales X and Y together from the current scale to the given one.
     */
    public static Animator createScaleXYAnimator(View view, float scale) {
        return GlobalAnimator.createScaleXYAnimator(view, scale);
    }
}
