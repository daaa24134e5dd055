/*
 * Drives a square subscription banner that fades in and out, shows a press overlay, plays a scale
 * pop and slides vertically. Inflation finds the contents and overlay children, applies their
 * drawables and leaves the banner transparent and GONE, which is the state showAnimation expects.
 * showAnimation and hideAnimation check the shown flag through isShown() and update it with
 * setShown. They share mHideHandler: hiding posts a delayed GONE, and showing cancels that pending
 * post first, so a quick hide followed by a show cannot end hidden. getTextWidth forwards to the
 * contents view found at inflation.
 */
package com.privodex.payment.subscription.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionSquareBannerLayout extends SubscriptionBannerLayout {

    /**
     * Set in onFinishInflate only when the child is this type and also carries the contents id;
     * getTextWidth reads it.
     */
    private SubscriptionSquareBannerContents mContents;
    /**
     * First child found with the overlay id; it is made visible only while the banner is pressed.
     */
    private View mOverlayView;
    /**
     * Carries the delayed GONE posted by hideAnimation, so that showAnimation can cancel it.
     */
    private final Handler mHideHandler = new Handler();

    // MARK: - Constructor

    public SubscriptionSquareBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionSquareBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, viewId, tag) -> {

            if (view instanceof SubscriptionSquareBannerContents &&
                    viewId == R.id.subscription_banner_contents_layout) {
                mContents = (SubscriptionSquareBannerContents) view;
            }

            // The null check keeps the first match if the overlay id appears more than once among
            // the children.
            if (mOverlayView == null && viewId == R.id.subscription_banner_overlay_view) {
                mOverlayView = view;
                mOverlayView.setBackground(GlobalResource.getDrawable("subscribe_square_banner_overlay"));
            }

        });

        setBackground(GlobalResource.getDrawable("subscribe_banner_gradation"));

        // Starting at alpha 0 and GONE puts the banner in its hidden state, so the first
        // showAnimation passes its guard and fades in from 0.
        setAlpha(0.f);
        setVisibility(View.GONE);

    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Expects the overlay to have been found during inflation; pressing shows it over the
        // banner, and releasing takes it out of layout.
        if (pressed) {
            mOverlayView.setVisibility(VISIBLE);
        } else {
            mOverlayView.setVisibility(GONE);
        }

    }

    @Override
    public void showAnimation() {

        boolean isShown = isShown();

        if (!isShown) {

            // Drops any delayed hideBanner left by an earlier hide; without this, a hide followed
            // quickly by a show would set the banner GONE after it had faded back in.
            mHideHandler.removeCallbacksAndMessages(null);
            setVisibility(View.VISIBLE);
            // Alpha is reset to 0 so the fade always starts from transparent, even if an
            // interrupted hide left the view part way.
            setAlpha(0.f);

            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                    propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(1.f));
                }
            });

            // The flag is set at once, before the fade ends, so a second call during the fade does
            // nothing.
            setShown(true);

        }

    }

    @Override
    public void hideAnimation() {

        boolean isShown = isShown();

        if (isShown) {

            GlobalAnimator.animateView(this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                    propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(0.f));
                }
            });

            // The flag is cleared at once, so a repeated hide does not post a second delayed GONE.
            setShown(false);

            // Waits 230 ms, the same figure as the 0.23 given to the fade, before taking the
            // banner out of layout with GONE.
            mHideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Hide banner
                    hideBanner();

                }
            }, 230L);

        }

    }

    @Override
    protected void hideBanner() {
        setVisibility(View.GONE);
    }

    @Override
    public int getTextWidth() {
        // Needs mContents to have been found during inflation.
        return mContents.getTextWidth();
    }

    @Override
    public void animatePopWithCompletion(Runnable completion) {

        // Builds five pairs of X and Y scale animators, all with the same 0.1 value and a third
        // argument that steps 0, 0.1, 0.2, 0.3, 0.4 from pair to pair. The targets go 21/20 =
        // 1.05, 19/20 = 0.95, 51/50 = 1.02, 49/50 = 0.98 and 50/50 = 1.0, a narrowing bounce that
        // ends at normal size.
        List<Animator> animators = new ArrayList<>();
        AnimatorSet animatorSet = new AnimatorSet();

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(21f/20f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(21f/20f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0.1f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(19f/20f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0.1f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(19f/20f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(51f/50f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(51f/50f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(49f/50f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(49f/50f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleXHolder(50f/50f));
            }
        }));

        animators.add(GlobalAnimator.animateView(this, 0.1f, 0.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getScaleYHolder(50f/50f));
            }
        }));

        // All ten animators go into one set, so a single end listener covers the whole pop.
        animatorSet.playTogether(animators);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // completion may be null; when it is given, it runs when the set ends.
                if (completion != null) {
                    completion.run();
                }
            }
        });

    }

    @Override
    public void animateTranslationY(boolean moveTop, int height, long duration) {

        // Moving up places the banner its full height plus GlobalResource.getPxInt(3f) above its
        // layout position; for example, a height of 120 with 9 returned gives -129. Moving back
        // uses 0, the untranslated position.
        float y = moveTop ? (-height - GlobalResource.getPxInt(3f)) : 0f;

        Animator animator = GlobalAnimator.getObjectAnimator(
                this,
                GlobalAnimator.getTranslationYHolder(y)
        );
        // duration is passed straight to the animator.
        animator.setDuration(duration);
        animator.start();

    }

}
