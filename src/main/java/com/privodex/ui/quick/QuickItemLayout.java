/*
 * Quick entry that holds one item of type T, on top of the index, category and optional fixed size
 * of QuickBaseLayout, and can build a short jump animation. The destroy and added/removed hooks do
 * nothing here and are left for subclasses to fill in.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

public class QuickItemLayout<C, T> extends QuickBaseLayout<C> {

    protected T mItem;

    public QuickItemLayout(Context context) {
        super(context);
    }

    public QuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // region Content

    public void setItem(T item) {
        this.mItem = item;
    }

    public T getItem() {
        return mItem;
    }

    // endregion

    // region Animation

    public Animator getJumpAnimateWithCompletion(final Runnable completion) {
        // The view rises by GlobalResource.getPx(12.0f) over 150 ms, since a negative translationY
        // moves it up. It then returns to startY over 210 ms, the two played one after the other.
        // The set is returned unstarted, so the caller decides when to run it.
        float startY = 0;
        float topY = -GlobalResource.getPx(12.0f);

        Animator jumpAnimator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(startY, topY)});
        jumpAnimator.setDuration(150);

        Animator returnAnimator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(startY)});
        returnAnimator.setDuration(210);

        AnimatorSet sequenceAnimator = new AnimatorSet();
        sequenceAnimator.playSequentially(jumpAnimator, returnAnimator);
        sequenceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An AnimatorSet also calls onAnimationEnd when cancelled, so completion runs on
                // cancel as well as on a normal finish.
                if (completion != null) {
                    completion.run();
                }
            }
        });

        return sequenceAnimator;
    }

    // endregion

    // region Event

    public void destroy() {
    }

    public void onQuickItemLayoutAdded() {
    }

    public void onQuickItemLayoutRemoved() {
    }

    // endregion
}
