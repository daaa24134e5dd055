/*
 * A navigation bar with back and confirm buttons and a content area, inflated from a layout that
 * supplies children with the three ids looked up in onFinishInflate. Each button's touch listener
 * reports the finger lifting to the OnNavigationItemClickListener. animateShown fades the whole
 * bar over 280 ms and makes it invisible just after a fade-out, using one shared runnable so a
 * later call can cancel a pending hide. The bar consumes every touch that reaches it, and destroy
 * drops its view and listener references.
 */
package com.privodex.ui.design;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;

import java.util.ArrayList;

public class DesignInstantNavigationBar extends ConstraintLayout {

    protected SelectedImageView mBackButton;
    protected SelectedImageView mConfirmButton;

    protected FrameLayout mContentLayout;

    protected OnNavigationItemClickListener mClickListener;

    protected final Runnable mHideRunnable = () -> setVisibility(INVISIBLE);

    /**
     * Only ACTION_UP fires the back callback. Returning true consumes every event, so the button's
     * own onTouchEvent, with its pressed state and click handling, never runs.
     */
    private OnTouchListener mBackButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:

                    if (mClickListener != null) {
                        mClickListener.onNavigationBackButtonClicked(view);
                    }

                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            return true;
        }
    };

    /**
     * Same pattern for confirm. View calls a touch listener only while the view is enabled, so
     * setConfirmButtonEnabled(false) also silences this callback.
     */
    private OnTouchListener mConfirmButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:

                    if (mClickListener != null) {
                        mClickListener.onNavigationConfirmButtonClicked(view);
                    }

                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            return true;
        }
    };

    public interface OnNavigationItemClickListener {

        void onNavigationBackButtonClicked(View view);
        void onNavigationConfirmButtonClicked(View view);

    }

    public DesignInstantNavigationBar(Context context) {
        super(context);
    }

    public DesignInstantNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesignInstantNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Global Inner Functions
     *
     */

    // Destruction
    public void destroy() {

        // Navigation
        mBackButton = null;
        // The button views keep their touch listeners, which then find mClickListener null and
        // report nothing.
        mConfirmButton = null;

        mContentLayout = null;

        // ItemClickListener
        mClickListener = null;

    }

    /**
     * Initialize
     *
     */

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation has finished, so the lookups happen here rather than
        // in the constructors. A missing id leaves that field null and its listener unattached.
        super.onFinishInflate();

        // Navigation Buttons
        mBackButton = findViewById(R.id.av_design_navigation_back_button);
        if (mBackButton != null) {
            mBackButton.setOnTouchListener(mBackButtonTouchListener);
        }

        mConfirmButton = findViewById(R.id.av_design_navigation_confirm_button);
        if (mConfirmButton != null) {
            mConfirmButton.setOnTouchListener(mConfirmButtonTouchListener);
        }

        // Content Layout
        mContentLayout = findViewById(R.id.av_design_navigation_content_layout);

    }

    /**
     * Public Functions
     *
     */

    // Enable or disable the confirmation button
    public void setConfirmButtonEnabled(boolean enable) {
        // Does nothing when the layout has no confirm button or destroy() has cleared it.
        if (mConfirmButton != null) {
            mConfirmButton.setEnabled(enable);
        }
    }

    // Animate the show and hide of navigation layout
    public void animateShown(boolean shown) {
        // Defaults the confirm button to enabled, so hiding through this overload also re-enables
        // it.
        animateShown(shown, true);
    }

    // Animate the show and hide of navigation layout
    public void animateShown(boolean shown, boolean isConfirmButtonEnable) {

        // A hide still pending from an earlier call is cancelled.
        removeCallbacks(mHideRunnable);

        float toAlpha = (shown ? 1f : 0f);

        setConfirmButtonEnabled(isConfirmButtonEnable);

        // Becoming visible first lets the fade-in be seen. On a hide the bar stays visible until
        // mHideRunnable runs.
        if (shown) {
            setVisibility(VISIBLE);


        }

        ArrayList<Animator> animatorArrayList = new ArrayList<>();

        animatorArrayList.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, toAlpha));

        AnimatorSet animatorSet = new AnimatorSet();
        // The duration set on the AnimatorSet overrides that of its child alpha animator.
        animatorSet.setDuration(280L);
        animatorSet.playTogether(animatorArrayList);
        animatorSet.start();

        // Hide once the fade-out has finished
        if (!shown) {
            // 285 ms is just past the 280 ms fade, so the bar turns invisible only after reaching
            // alpha 0. A show inside that window removes the callback first.
            postDelayed(mHideRunnable, 285L);
        }

    }

    // Add click event listener
    public void setItemClickListener(OnNavigationItemClickListener listener) {

        mClickListener = listener;

    }

    // Get content layout
    public FrameLayout getContentLayout() {
        return mContentLayout;
    }

    /**
     * Prohibit touch flow
     *
     */

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Consuming every touch keeps taps on the bar's own area from reaching views beneath it.
        return true;
    }

}
