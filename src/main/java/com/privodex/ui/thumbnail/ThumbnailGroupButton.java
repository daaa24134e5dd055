/*
 * A group button that stacks a normal and a selected content view and cross-fades between them
 * whenever its selected state actually changes. Static helpers give the fixed pixel sizes for the
 * button and its text label, plus a content scale derived from a button scale that is currently
 * the constant 1.0. setContentView adds both views and runs refreshViews, which sizes them to the
 * button and fades their alpha while all input is ignored until the fade ends.
 * getAnimateWithCompletion builds, but does not start, a short lift-and-drop animation on any
 * given view.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

import java.util.List;

/**
 * ThumbnailGroupButton
 */


public class ThumbnailGroupButton extends ControlViewGroup {


    ///////////////////////////////////////////////////////////////////////
    //region Class Values

    private static String TAG = "FilterGroupButton";
    public static float groupButtonScale;

    /**
     * Halves the scale's distance from 1, for example a scale of 2.0 gives 1.5; with the constant
     * 1.0 below it returns 1.0.
     */
    public static float groupButtonContentScale() {
        return (getGroupButtonScale() - 1.0f) / 2.0f + 1.0f;
    }

    /**
     * Both label sizes share the button's 62 width; the height grows from 12 to 20 when a
     * description is shown.
     */
    public static AGSize getTextLabelSize(boolean showDescription) {

        if (!showDescription) {
            return new AGSize(GlobalResource.getPxInt(62.0f), GlobalResource.getPxInt(12.0f));
        } else {
            return new AGSize(GlobalResource.getPxInt(62.0f), GlobalResource.getPxInt(20.0f));
        }
    }

    public static AGSize getGroupButtonSize() {
        return new AGSize(GlobalResource.getPxInt(62.0f), GlobalResource.getPxInt(62.0f));
    }

    public static float getGroupButtonScale() {
        return 1.0f;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region Member Vaues

    public Object item;
    /**
     * Read by ThumbnailBar.swipeGroupAndItem to decide whether to ask its listener to initialize
     * this group; nothing in this class sets it.
     */
    public boolean initialized = false;
    private View contentView;
    private View selectedContentView;

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region Initialize

    public ThumbnailGroupButton(Context context, AGSize measureSize) {

        super(context);

        this.setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(measureSize.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(measureSize.height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Both views must be non-null by the time refreshViews runs, because it measures them
     * directly; the selected view is added second and so is drawn on top.
     */
    public void setContentView(View contentView, View selectedContentView) {

        this.contentView = contentView;

        if (this.contentView != null) {
            this.addView(this.contentView);
        }

        this.selectedContentView = selectedContentView;

        if (this.selectedContentView != null) {
            this.addView(this.selectedContentView);
        }

        this.refreshViews();
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region Layout & Animate

    @Override
    public void setSelected(boolean selected) {

        // Comparing the state before and after means repeated calls with the same value do not
        // restart the fade or the event block.
        boolean beforeSelected = this.isSelected();

        super.setSelected(selected);

        if (beforeSelected != this.isSelected()) {
            this.refreshViews();
        }
    }

    public Animator getAnimateWithCompletion(View view, final Runnable completion) {

        Animator animator;

        // First step lifts the view by GlobalResource.getPx(12) upward over 150 ms; second step
        // returns it to 0 over 210 ms.
        animator = GlobalAnimator.getObjectAnimator(view, new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0, -GlobalResource.getPx(12))});
        animator.setDuration(150);

        Animator animatorInside;

        animatorInside = GlobalAnimator.getObjectAnimator(view, new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0)});
        animatorInside.setDuration(210);

        AnimatorSet animatorSet = new AnimatorSet();
        // Played one after the other for 360 ms in total; the completion runs only when the whole
        // set ends, and the caller must start the returned set.
        animatorSet.playSequentially(animator, animatorInside);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        return animatorSet;
    }

    public void refreshViews() {

        // Each content view is sized exactly to this button's measured size and placed at the
        // origin, so the two overlap fully.
        this.contentView.measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        this.contentView.layout(0, 0, this.contentView.getMeasuredWidth(), this.contentView.getMeasuredHeight());

        this.selectedContentView.measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        this.selectedContentView.layout(0, 0, this.selectedContentView.getMeasuredWidth(), this.selectedContentView.getMeasuredHeight());

        // Every begin here is matched by an end in the fade completion, so input stays blocked
        // only for the fade.
        GlobalInteraction.beginIgnoringAllEvents();

        if (this.isSelected()) {

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewsValues, List<Animator> animators) {
                        viewsValues.add(GlobalAnimator.getVVH(contentView, GlobalAnimator.getAlphaHolder(0.0f)));
                        viewsValues.add(GlobalAnimator.getVVH(selectedContentView, GlobalAnimator.getAlphaHolder(1.0f)));
                    }
                }, new Runnable() {
                @Override
                public void run() {
                    // The final alphas are set again on completion so the end state is fixed even
                    // if the fade leaves values short of the target.
                    contentView.setAlpha(0.0f);
                    selectedContentView.setAlpha(1.0f);
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

        } else {

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewsValues, List<Animator> animators) {
                    viewsValues.add(GlobalAnimator.getVVH(contentView, GlobalAnimator.getAlphaHolder(1.0f)));
                    viewsValues.add(GlobalAnimator.getVVH(selectedContentView, GlobalAnimator.getAlphaHolder(0.0f)));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    contentView.setAlpha(1.0f);
                    selectedContentView.setAlpha(0.0f);
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

        }
    }

    //endregion


}
