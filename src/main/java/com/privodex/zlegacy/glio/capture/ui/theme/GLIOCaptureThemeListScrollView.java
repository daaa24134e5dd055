/*
 * Hosts the theme list and scrolls it so that the selected filter, or else the opened theme, is
 * centred. The target's left is taken relative to the list: a child view's left counts from its
 * group's row, so the row's own left is added. With no target, the offset stays 0 and the list
 * scrolls back to the start.
 */
package com.privodex.zlegacy.glio.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller around the theme list that can bring the selected filter to the middle.
 */
public class GLIOCaptureThemeListScrollView extends HorizontalScrollView {

    public GLIOCaptureThemeListLayout listLayout;

    public GLIOCaptureThemeListScrollView(Context context, GLIOCaptureThemeListLayout listLayout) {
        super(context);

        this.listLayout = listLayout;
        setHorizontalScrollBarEnabled(false);
        addView(listLayout);
    }

    /**
     * Only forwards to the list layout; this view keeps no callback of its own.
     */
    public void setOnListItemClickListener(GLIOCaptureThemeListLayout.ThemeListLayoutCallback callback) {
        listLayout.setCallback(callback);
    }

    /**
     * Scrolls so the selected filter (else the opened theme) sits in the middle; the runnable runs
     * once the scroll is done.
     */
    public void scrollToSelectedChild(boolean animated, final Runnable overRunnable) {

        View target = listLayout.getSelectedChildView();
        if (target == null) target = listLayout.getOpenedGroupView();

        int offsetX = 0;
        if (target != null) {
            int left = target.getLeft();
            // A filter cell's left is relative to its group's row, so the row's left is added. For
            // example, row left 300, cell left 80, cell width 100 and view width 400 give 300 + 80
            // + 50 − 200 = 230.
            if (target.getParent() != listLayout && target.getParent() instanceof View) {
                left += ((View) target.getParent()).getLeft();
            }
            // A target near the start would give a negative offset, which is clamped to 0.
            offsetX = Math.max(0, left + target.getWidth() / 2 - getWidth() / 2);
        }

        if (animated) {
            // Animates the view's scrollX property from its current value to the target over 300
            // ms.
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), offsetX);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also runs after a cancel, so the runnable still runs if the
                    // scroll is interrupted.
                    if (overRunnable != null) overRunnable.run();
                }
            });
            animator.start();
        } else {
            // Without animation, the runnable runs at once, on the same call.
            scrollTo(offsetX, 0);
            if (overRunnable != null) overRunnable.run();
        }
    }
}
