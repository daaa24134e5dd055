/*
 * Abstract base for tutorial overlays. It fades itself in or out with an alpha animator tracked in
 * mAnimator, and provides static helpers that record and query completion through the current
 * GuideManager. needsToShowTutorial is true under always-show, otherwise it is the negation of the
 * stored flag, and it is false when no manager exists. completeTutorial does nothing without a
 * manager.
 */
package com.privodex.ui.guide;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.List;

public abstract class GuideTutorialLayout extends RefConstraintLayout {

    protected Animator mAnimator;

    public GuideTutorialLayout(Context context) {
        this(context, null, 0);
    }

    public GuideTutorialLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideTutorialLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void destroy() {

        if (mAnimator != null) {
            // end jumps the fade to its final alpha instead of stopping it midway.
            mAnimator.end();
            mAnimator = null;
        }
    }

    public abstract int getTutorialLayoutId();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    // static method
    public static void completeTutorial(String aTutorialKey) {

        GuideManager manager = GuideManager.getManager();

        if (manager != null) {
            manager.setBoolValue(GlobalContext.context(), true, aTutorialKey);
        }
    }

    public static boolean needsToShowTutorial(String aTutorialKey) {

        // Always-show wins here. The pass flag makes getBoolValue return true, so this method
        // returns false.
        if (GuideManager.staticAlwaysShow) {
            return true;
        } else {

            GuideManager manager = GuideManager.getManager();

            if (manager != null) {
                return !manager.getBoolValue(GlobalContext.context(), aTutorialKey);
            }
        }

        // With no manager pushed, tutorials are not shown.
        return false;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    public void showHideLayout(boolean aShow, boolean aAnimated) {
        showHideLayout(aShow, aAnimated, false);
    }

    public void showHideLayout(boolean aShow, boolean aAnimated, boolean aRemoveWhenHidden) {
        // The default duration is 0.3.
        showHideLayout(aShow, aAnimated, aRemoveWhenHidden, 0.3f);
    }

    public void showHideLayout(boolean aShow, boolean aAnimated, boolean aRemoveWhenHidden, float aDuration) {

        int finalVisibility;
        float finalAlpha;

        if (aShow) {
            finalVisibility = View.VISIBLE;
            finalAlpha = 1f;
        } else {
            finalVisibility = View.GONE;
            finalAlpha = 0f;
        }

        // Already at the target state, so only a requested removal is carried out.
        if ((getAlpha() == finalAlpha) && (getVisibility() == finalVisibility)) {
            if (aRemoveWhenHidden && (getParent() != null)) {
                ((ViewGroup)getParent()).removeView(this);
            }
        } else {

            // The field is cleared before cancel, so the cancelled fade's completion sees a
            // mismatch and skips hiding.
            if (mAnimator != null) {
                Animator previous = mAnimator;
                mAnimator = null;
                previous.cancel();
            }

            // A one-element array lets the lambda read the animator that is assigned after
            // animateView returns.
            final Animator[] started = new Animator[1];

            if (aAnimated) {

                if (aShow) {
                    setVisibility(finalVisibility);
                }

                mAnimator = GlobalAnimator.animateView(this, aDuration,
                        new GlobalAnimator.AnimatorCallback() {

                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                                propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(finalAlpha));
                            }
                        },
                        () -> {

                            // Only the latest fade may apply GONE and removal. Hiding and then
                            // quickly showing therefore leaves the stale hide completion inactive,
                            // and the view stays visible.
                            if (!aShow && (started[0] == mAnimator)) {

                                setVisibility(finalVisibility);

                                if (aRemoveWhenHidden && (getParent() != null)) {
                                    ((ViewGroup) getParent()).removeView(GuideTutorialLayout.this);
                                }
                            }
                        }
                );
                started[0] = mAnimator;
            } else {

                // A non-animated call applies the final state at once, after any earlier fade has
                // been cancelled.
                setAlpha(finalAlpha);
                setVisibility(finalVisibility);

                if (aRemoveWhenHidden && (getParent() != null)) {
                    ((ViewGroup)getParent()).removeView(GuideTutorialLayout.this);
                }
            }
        }
    }
}
