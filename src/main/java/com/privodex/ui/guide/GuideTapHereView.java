/*
 * Base view for a tap-here hint that fades in, can pulse its alpha in a loop, and fades out before
 * running a completion. The constructor copies the options map and reads the key before calling
 * initSubviews, which subclasses override to build their content. animatorSet holds the looping
 * pulse, and release, hideWithCompletion and startAnimation each clear it first, so at most one
 * pulse runs.
 */
package com.privodex.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

import java.util.HashMap;
import java.util.List;

public class GuideTapHereView extends ControlViewGroup {

    public String getKey() {
        return key;
    }

    protected static final String TAG = "JBTapHereView";

    protected String key;
    protected HashMap<String,Object> detailOptions;

    protected AnimatorSet animatorSet;

    public GuideTapHereView(Context context, HashMap<String,Object> options) {
        super(context);

        if (options == null) {
            this.detailOptions = new HashMap<>();
        }
        else {
            // A shallow copy: later changes to the caller's map do not reach this view, but the
            // stored values are shared.
            this.detailOptions = (HashMap<String,Object>)options.clone();
        }

        // The key stays null when the options carry no "key".
        if (options != null && options.containsKey("key")) {
            this.key = (String)options.get("key");
        }

        // Runs during construction, before any subclass constructor body.
        initSubviews();
    }

    public void release() {
        if (animatorSet != null) {
            // Listeners are removed before cancel, so the restart-on-end listener cannot start the
            // loop again.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    protected void initSubviews() {

    }

    public void setTapHereContentOffset(float posOffsetX, float posOffsetY, float scaleOffset) {

    }

    public void show() {
        show(true);
    }

    public void show(final boolean alphaAnimation) {

        // Each show starts from fully transparent.
        setAlpha(0f);

        Animator animator = GlobalAnimator.animateView(GuideTapHereView.this, 0.5f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getAlphaHolder(1f));
                    }
                }
        );

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The pulse starts only after the fade-in ends.
                if (alphaAnimation) {
                    startAnimation();
                }
            }
        });

        animator.start();
    }

    public void hideWithCompletion(final Runnable completion) {

        // Stops the pulse so that it does not fight the fade-out.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }

        Animator animator = GlobalAnimator.animateView(GuideTapHereView.this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getAlphaHolder(0f));
                    }
                }
        );

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // The completion runs only after the fade-out ends.
                if (completion != null) {
                    completion.run();
                }
            }
        });

        animator.start();
    }

    public void startAnimation() {

        ObjectAnimator animator1 = GlobalAnimator.getObjectAnimator(GuideTapHereView.this, GlobalAnimator.Property.ALPHA, 1f, 0.5f);
        animator1.setDuration(1000);
        ObjectAnimator animator2 = GlobalAnimator.getObjectAnimator(GuideTapHereView.this, GlobalAnimator.Property.ALPHA, 1f, 1f);
        animator2.setDuration(100);
        ObjectAnimator animator3 = GlobalAnimator.getObjectAnimator(GuideTapHereView.this, GlobalAnimator.Property.ALPHA, 0.5f, 1f);
        animator3.setDuration(1000);

        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }

        animatorSet = new AnimatorSet();
        // Each cycle takes 2100 ms: alpha goes 1 to 0.5 over 1000 ms, back to 1 over 1000 ms, then
        // holds at 1 for 100 ms.
        animatorSet.playSequentially(animator1, animator3, animator2);

        // restart on end to loop the pulse
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting on end makes the loop run until a caller clears the listeners and
                // cancels it.
                animatorSet.start();
            }
        });

        animatorSet.start();
    }

}
