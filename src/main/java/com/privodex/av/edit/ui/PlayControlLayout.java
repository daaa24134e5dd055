/*
 * Preview control strip holding a seek bar that fades in and out over the preview. It shows only
 * while enabled through setControlLayoutEnabled and hides with GONE; the caller supplies the seek
 * bar listener. refreshLayout sizes the strip and places it along the bottom of a GLLayout's
 * texture rect, then moves the seek bar to the player's current time ratio.
 */
package com.privodex.av.edit.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGRect;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.gl.GLLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;

public class PlayControlLayout extends RefConstraintLayout {

    protected SeekBar mSeekBar;

    /**
     * Gate for showing: false after construction, and while it is false every show request hides
     * the strip instead.
     */
    protected boolean mControlLayoutEnabled;
    protected AnimatorSet mControlAnimatorSet;

    public PlayControlLayout(Context context) {
        super(context);
        init();
    }

    public PlayControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        mControlLayoutEnabled = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up only while still null, so a subclass that assigns the seek bar before calling
        // super keeps its own.
        if (mSeekBar == null) {
            Drawable leftDrawable = GlobalResource.getDrawable("bar_on");
            Drawable rightDrawable = GlobalResource.getDrawable("bar2_off");

            mSeekBar = findViewById(R.id.av_editor_play_control_seek_Bar);
            mSeekBar.setThumb(getSeekBarThumbDrawable());
            mSeekBar.setProgressDrawable(leftDrawable , rightDrawable);
        }
    }

    /**
     * Works only after inflation, because mSeekBar is found in onFinishInflate.
     */
    public void setOnSeekBarEventListener(SeekBar.OnEventListener listener) {
        mSeekBar.setOnEventListener(listener);
    }

    public void setControlLayoutEnabled(boolean enabled) {
        mControlLayoutEnabled = enabled;
    }

    public void setPlaySeekBarValue(float value) {
        mSeekBar.setValue(value);
    }

    public boolean isControlLayoutEnabled() {
        return mControlLayoutEnabled;
    }

    protected int getControlLayoutHeight() {
        return GlobalResource.getPxInt(44);
    }

    protected int getPlaySeekBarHorizontalMargin() {
        return GlobalResource.getPxInt(10);
    }

    /**
     * Builds a one-element list holding an alpha animator from the view's current alpha to 1 when
     * showing or to 0 when hiding.
     */
    protected ArrayList<Animator> getShowHideAnimatorList(View view, boolean show) {
        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        float toValue = show ? 1.0f : 0.0f;
        animatorList.add(GlobalAnimator.createAlphaAnimator(view, view.getAlpha(), toValue, null));

        return animatorList;
    }

    protected Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("preview_slider_bt");
    }

    protected Drawable getSeekBarPressedThumbDrawable() {
        return GlobalResource.getDrawable("preview_slider_bt_touch");
    }

    /**
     * Shows or hides at once according to the enabled flag, with no fade.
     */
    public void showHideControlLayout() {
        showHideControlLayout(mControlLayoutEnabled, false);
    }

    /**
     * Cancels any running fade first. The fade-in starts from the current alpha, so a strip
     * already at alpha 1 just becomes visible with no visible change. Hiding fades only while the
     * view is shown, and GONE frees its layout space once the fade completes.
     */
    public void showHideControlLayout(boolean show, boolean animation) {
        if (mControlAnimatorSet != null) {
            mControlAnimatorSet.cancel();
            mControlAnimatorSet.removeAllListeners();
            mControlAnimatorSet = null;
        }

        if (show && mControlLayoutEnabled) {
            if (animation) {
                setVisibility(View.VISIBLE);

                Animator alphaAnimator = GlobalAnimator.createAlphaAnimator(this, getAlpha(), 1.0f, null);

                mControlAnimatorSet = new AnimatorSet();
                mControlAnimatorSet.setDuration(300);
                mControlAnimatorSet.play(alphaAnimator);
                mControlAnimatorSet.start();
            } else {
                setAlpha(1.0f);
                setVisibility(View.VISIBLE);
            }
        } else {
            if (animation && isShown()) {
                Animator alphaAnimator = GlobalAnimator.createAlphaAnimator(this, getAlpha(), 0.0f, null);

                mControlAnimatorSet = new AnimatorSet();
                mControlAnimatorSet.setDuration(300);
                mControlAnimatorSet.play(alphaAnimator);
                mControlAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationCompleted(Animator animator) {
                        setVisibility(View.GONE);
                    }
                });
                mControlAnimatorSet.start();
            } else {
                setAlpha(0.0f);
                setVisibility(View.GONE);
            }
        }
    }

    public void refreshLayout(GLLayout layout) {
        AGRect previewLayoutRect = layout.getTextureViewRect();

        int startXValue = previewLayoutRect.top() + ((previewLayoutRect.height() - previewLayoutRect.height()) / 2);

        // Casts the existing params, so this view must already sit in a ConstraintLayout, and
        // layout must be its parent or a sibling for the constraints to resolve.
        ConstraintLayout.LayoutParams params = (LayoutParams)getLayoutParams();
        params.width = previewLayoutRect.width();
        params.height = getControlLayoutHeight();
        // Bottom-aligns the strip with the texture rect: with top 100, height 600 and strip height
        // 44, the top margin is 100 + 600 - 44 = 656, measured from the top of layout.
        params.topMargin = startXValue + previewLayoutRect.height() - getControlLayoutHeight();
        params.startToStart = layout.getId();
        params.endToEnd = layout.getId();
        params.topToTop = layout.getId();

        setLayoutParams(params);

        float progressValue = (float)PlayerService.service().getTimeRatio();

        params = (LayoutParams)mSeekBar.getLayoutParams();
        // The seek bar fills the strip width minus a margin on each side; for example 720 - 2 × 10
        // = 700 if the margin helper returns 10.
        params.width = previewLayoutRect.width() - getPlaySeekBarHorizontalMargin() * 2;
        params.height = getControlLayoutHeight();

        mSeekBar.setLayoutParams(params);
        // Passes bounds 0 and 1 with the time ratio, which is read before the layout params
        // change.
        mSeekBar.updateSeekBarValue(0.0f, 1.0f, progressValue);
    }
}
