/*
 * Wraps a ThumbnailListLayout in a horizontal scroll view. It forwards the list listener, sets the
 * selection by group and item IDs, and scrolls so a chosen group sits at the centre of the content
 * width. A scroll can be immediate or animated; an animated scroll ends with the group's bounce.
 * The scroll helpers read Integer IDs from the tags of the selected group and child views.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.privodex.GlobalFeature;
import com.privodex.GlobalThread;
import com.privodex.ui.HorizontalExpandableListLayout;
import com.privodex.ui.HorizontalExpandableScrollView;

public class ThumbnailListScrollView extends HorizontalExpandableScrollView implements
        HorizontalExpandableListLayout.OnListItemClickListener {

    protected final String TAG = "ThemeListScrollView";

    public ThumbnailListScrollView(Context context, ThumbnailListLayout listLayout) {
        super(context, listLayout);
    }

    /**
     * Returns to the start of the list and clears all selection.
     */
    public void release() {
        this.scrollTo(0, 0);
        this.getListLayout().resetSelectedItem();
    }

    public void setOnListListener(ThumbnailListLayout.OnListListener listListener) {
        this.getListLayout().setOnListListener(listListener);
    }

    public void setSelectedItemInfo(int selectedGroupID, int selectedItemID) {

        ThumbnailListLayout listLayout = this.getListLayout();
        // The group is selected before the child, which then uses the same group ID.
        listLayout.setSelectedGroupView(selectedGroupID);
        listLayout.setSelectedChildView(selectedGroupID, selectedItemID);
    }

    public ThumbnailListLayout getListLayout() {
        return (ThumbnailListLayout) listLayout;
    }

    public void scrollToSelectedInfo(Runnable completionRunnable) {
        // Both tags must hold Integers. A null tag fails when unboxed.
        int selectedGroupID = (int) listLayout.getSelectedGroupView().getTag();
        int selectedItemID = (int) listLayout.getSelectedChildView().getTag();

        // Only the first item of the first group scrolls by group. Every other selection scrolls
        // to the child.
        if (selectedGroupID == 0 && selectedItemID == 0) {
            this.scrollToSelectedTheme(false, completionRunnable);
        }
        else {
            this.scrollToSelectedChild(false, completionRunnable);
        }
    }

    public void scrollToSelectedTheme(final boolean animated, final Runnable completionRunnable) {

        int selectedGroupID = (int) listLayout.getSelectedGroupView().getTag();

        this.scrollToGroup(selectedGroupID, animated, completionRunnable);
    }

    public void scrollToGroup(final int selectedGroupID, final boolean animated, final Runnable completionRunnable) {

        final ThumbnailListLayout listLayout = this.getListLayout();

        // Lets the bouncing group view draw outside the list layout's bounds.
        listLayout.setClipChildren(false);

        // Runs after the scroll: it plays the bounce only for animated scrolls, then the
        // completion.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (animated) {
                    View groupView = listLayout.getGroupView(selectedGroupID);

                    Animator animator = listLayout.getSelectChildAnimator(groupView);

                    animator.start();
                }

                if (completionRunnable != null) {
                    completionRunnable.run();
                }
            }
        };

        int targetOffsetX = listLayout.getSelectedGroupOffsetCenterXInScrollLayout(selectedGroupID, true);

        // Shifts the group's centre left by half the content width so the group lands mid-screen.
        // A centre of 533 with width 400 scrolls to 333.
        final int offsetX = targetOffsetX - GlobalFeature.getContentSize().width/2;

        if (animated) {

            Animator objectAnimator = scrollToOffsetXWithAnimation(this.getScrollX(), offsetX, runnable);
            // The animated scroll lasts 350 ms, and the runnable fires when it completes.
            objectAnimator.setDuration(350);
            objectAnimator.start();

        } else {

            // The immediate scroll is deferred through GlobalThread.runAsync with 0.1f instead of
            // running inline.
            GlobalThread.runAsync(new Runnable() {

                @Override
                public void run() {

                    ThumbnailListScrollView.this.scrollTo(offsetX, 0);

                    if (runnable != null) {
                        runnable.run();
                    }
                }

            }, 0.1f);
        }
    }
}
