/*
 * Full-screen playback overlay with a play/pause button, a seek bar, an exit button and a time
 * label, all inside a wrapper that fades in and out. After inflation the child views are looked up
 * and wired up: button clicks, single taps on empty space and seek bar tracking all go to one
 * OnEventListener, and dispatchTouchEvent routes touches that land on a control to the children.
 * presentFullScreen sizes the control strip from a PlayLayout's scaled texture rect, either
 * upright or rotated 90 degrees for landscape, then shows the overlay; dismissFullScreen hides it.
 * The playing flag and the play button's selected state always change together in setPlayPause.
 */
package com.privodex.av.edit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGRect;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;
import java.util.Objects;

public class FullScreenLayout extends RefConstraintLayout implements SeekBar.OnEventListener {

    /**
     * Receives every user action from the overlay; the three tracking methods mirror
     * SeekBar.OnEventListener, but a seek bar reset is not forwarded.
     */
    public interface OnEventListener {
        void onFullScreenControlButtonClicked(FullScreenLayout fullScreenLayout , View button);
        void onFullScreenLayoutClicked(FullScreenLayout fullScreenLayout , MotionEvent event);
        void onFullScreenStartTracking(SeekBar seekBar);
        void onFullScreenMoveTracking(SeekBar seekBar , float value, int progressVal, boolean userTracking);
        void onFullScreenStopTracking(SeekBar seekBar);
    }

    protected ViewGroup mWrapLayout;
    protected PlayTimeLayout mPlayTimeLayout;
    protected RefConstraintLayout mControlLayout;
    protected SelectedImageView mPlayButton;
    protected SelectedImageView mFullButton;
    protected SeekBar mSeekBar;

    /**
     * True from a DOWN that lands on a control until the matching UP or CANCEL, so the whole
     * gesture goes to the children instead of the tap detector.
     */
    protected boolean mControlTouchable;
    /**
     * The fade most recently started; each showHideControlLayout call cancels and replaces it, and
     * the delayed auto-hide compares against it by identity.
     */
    protected AnimatorSet mAnimatorSet;
    protected OnEventListener mEventListener;
    protected GestureDetector mGestureDetector;
    /**
     * Mirrors the play button's selected state and changes only through setPlayPause.
     */
    protected boolean mIsPlaying;

    /**
     * One listener is shared by the play and exit buttons, so the receiver tells them apart by the
     * view argument.
     */
    protected View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mEventListener != null) {
                mEventListener.onFullScreenControlButtonClicked(FullScreenLayout.this , view);
            }
        }
    };

    /**
     * Reports only confirmed single taps, so a double tap does not count as a tap; returning true
     * marks the tap as handled.
     */
    protected GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (mEventListener != null) {
                mEventListener.onFullScreenLayoutClicked(FullScreenLayout.this ,event);
            }

            return true;
        }
    };

    public FullScreenLayout(Context context) {
        super(context);
        init();
    }

    public FullScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this after the field initializers have run, so mGestureListener
     * already exists when the detector is built; a view created without an XML id gets a generated
     * one.
     */
    protected void init() {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mIsPlaying = false;

        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
    }

    /**
     * Call only when the overlay is finished with, because isShown, refreshLayout,
     * showHideControlLayout and touch dispatch all dereference these fields.
     */
    public void destroy() {
        mWrapLayout = null;
        mPlayTimeLayout = null;
        mControlLayout = null;
        mPlayButton = null;
        mFullButton = null;
        mSeekBar = null;
        mAnimatorSet = null;
        mEventListener = null;
        mGestureDetector = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup runs only while its field is still null, so a subclass that assigns a view
        // before calling super keeps its own view and its own wiring.
        if (mWrapLayout == null) {
            mWrapLayout = findViewById(R.id.av_full_screen_layout_wrap_layout);
        }

        if (mControlLayout == null) {
            mControlLayout = findViewById(R.id.av_editor_play_control_layout);
        }

        if (mPlayTimeLayout == null) {
            mPlayTimeLayout = findViewById(R.id.av_full_screen_layout_time_layout);
        }

        if (mPlayButton == null) {
            mPlayButton = findViewById(R.id.av_full_screen_layout_play_button);
            // The button gets both the play and pause images; which one shows follows the selected
            // state that setPlayPause sets.
            mPlayButton.setImageDrawable(getPlayDrawable(), getPauseDrawable());
            mPlayButton.setOnClickListener(mButtonClickListener);
        }

        if (mSeekBar == null) {
            Drawable leftDrawable = GlobalResource.getDrawable("bar_on");
            Drawable rightDrawable = GlobalResource.getDrawable("bar2_off");

            mSeekBar = findViewById(R.id.av_full_screen_layout_seek_Bar);
            mSeekBar.setThumb(getSeekBarThumbDrawable());
            mSeekBar.setProgressDrawable(leftDrawable , rightDrawable);
            mSeekBar.setDoubleTapEnabled(false);
            // Registers this class for the tracking callbacks, which it then relays to
            // mEventListener.
            mSeekBar.setOnEventListener(this);
        }

        if (mFullButton == null) {
            mFullButton = findViewById(R.id.av_full_screen_layout_full_button);
            mFullButton.setImageDrawable(getFullDrawable());
            mFullButton.setOnClickListener(mButtonClickListener);
        }
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mEventListener = onEventListener;
    }

    public void setPlaySeekBarValue(float value) {
        mSeekBar.setValue(value);
    }

    public void setPlayPause(boolean isPremiumPalette) {
        setPlayPause(isPremiumPalette, false);
    }

    /**
     * While the wrapper is not shown and force is false, both the flag and the button keep their
     * old state; presentFullScreen and dismissFullScreen pass force because the wrapper may be
     * hidden at that moment.
     */
    public void setPlayPause(boolean isPremiumPalette, boolean force) {
        if (isShown() || force) {
            mIsPlaying = isPremiumPalette;

            if (mPlayButton != null) {
                mPlayButton.setSelected(isPremiumPalette);
            }
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Overrides View.isShown to report the wrapper rather than this view, so a visible overlay
     * whose controls are INVISIBLE counts as not shown.
     */
    public boolean isShown() {
        return mWrapLayout.isShown();
    }

    protected int getTimeLayoutTopMargin() {
        return GlobalResource.getPxInt(13);
    }

    protected int getTimeLayoutHeight() {
        return GlobalResource.getPxInt(17);
    }

    protected int getControlLayoutLength() {
        return GlobalResource.getDimensionInt(R.dimen.av_editor_full_screen_layout_length);
    }

    protected int getControlButtonLength() {
        return GlobalResource.getDimensionInt(R.dimen.av_editor_full_screen_button_length);
    }

    protected int getPlayButtonMargin() {
        return GlobalResource.getDimensionInt(R.dimen.av_editor_full_screen_play_button_margin);
    }

    protected int getPlaySeekBarStartMargin() {
        return GlobalResource.getPxInt(10);
    }

    protected int getPlaySeekBarEndMargin() {
        return GlobalResource.getPxInt(20);
    }

    protected Drawable getPlayDrawable() {
        return GlobalResource.getDrawable("preview_play");
    }

    protected Drawable getPauseDrawable() {
        return GlobalResource.getDrawable("preview_pause");
    }

    protected Drawable getFullDrawable() {
        return GlobalResource.getDrawable("preview_contract");
    }

    protected Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("preview_slider_bt");
    }

    protected Drawable getSeekBarPressedThumbDrawable() {
        return GlobalResource.getDrawable("preview_slider_bt_touch");
    }

    /**
     * getGlobalVisibleRect gives the view's visible area in screen coordinates, so x and y must be
     * screen coordinates too.
     */
    public boolean containView(View view, int x, int y) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        return rect.contains(x, y);
    }

    /**
     * Any running fade is cancelled first so two fades never compete over alpha. With anim,
     * showing starts at alpha 0 and fades to 1 over 300 ms; if checkShow is set, a fade-out
     * follows 1800 ms later, so the controls are fully visible for about 1.8 s after a 0.3 s
     * fade-in. Hiding fades only while the wrapper is shown; otherwise alpha and visibility are
     * set at once.
     */
    public void showHideControlLayout(boolean shown, boolean anim, boolean checkShow) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
            mAnimatorSet = null;
        }

        if (shown) {
            if (anim) {
                mWrapLayout.setAlpha(0.0f);
                mWrapLayout.setVisibility(View.VISIBLE);

                ArrayList<Animator> animatorList = new ArrayList<Animator>();
                animatorList.add(GlobalAnimator.createAlphaAnimator(mWrapLayout, mWrapLayout.getAlpha(), 1f, null));

                mAnimatorSet = new AnimatorSet();
                mAnimatorSet.setDuration(300);
                mAnimatorSet.playTogether(animatorList);
                mAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCompleted(final Animator animator) {
                        if (checkShow) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The auto-hide runs only if no later call replaced or cleared
                                    // mAnimatorSet during the 1800 ms wait; otherwise the newer
                                    // request wins.
                                    if (animator == mAnimatorSet) {
                                        showHideControlLayout(false, true, false);
                                    }
                                }
                            }, 1800);
                        }
                    }
                });
                mAnimatorSet.start();
            } else {
                mWrapLayout.setAlpha(1f);
                mWrapLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // A wrapper that is already hidden skips the fade and is made invisible directly.
            if (anim && isShown()) {
                ArrayList<Animator> animatorList = new ArrayList<Animator>();
                animatorList.add(GlobalAnimator.createAlphaAnimator(mWrapLayout, mWrapLayout.getAlpha(), 0f, null));

                mAnimatorSet = new AnimatorSet();
                mAnimatorSet.setDuration(300);
                mAnimatorSet.playTogether(animatorList);
                mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // INVISIBLE rather than GONE keeps the wrapper's space in the layout.
                        mWrapLayout.setVisibility(View.INVISIBLE);
                    }
                });
                mAnimatorSet.start();
            } else {
                mWrapLayout.setAlpha(0f);
                mWrapLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void presentFullScreen(PlayLayout playLayout, boolean landscape) {
        presentFullScreen(playLayout, landscape, true);
    }

    /**
     * isPremiumScene only decides whether the time label and seek bar are refreshed from
     * PlayerService first. The layout is sized before the overlay becomes visible. The state is
     * then forced to not playing, because the wrapper may still be hidden, and the controls fade
     * in without auto-hide.
     */
    public void presentFullScreen(PlayLayout playLayout, boolean landscape, boolean isPremiumScene) {
        if (isPremiumScene) {
            refreshTimeText();
        }

        refreshLayout(playLayout, landscape);
        setPlayPause(false, true);
        setVisibility(View.VISIBLE);
        showHideControlLayout(true, true, false);
    }

    /**
     * Forces the playing state to true whether or not the wrapper is shown, then hides the
     * controls immediately, with no fade, before hiding the whole view.
     */
    public void dismissFullScreen() {
        setPlayPause(true, true);
        showHideControlLayout(false, false, false);
        setVisibility(View.INVISIBLE);
    }

    public void refreshTimeText() {
        refreshTimeText(PlayerService.service().getTimeSeconds(),
                PlayerService.service().getTotalDurationSeconds());
    }

    /**
     * Each view is updated only if it is non-null, and independently of the other. The seek bar
     * gets current/total as a fraction: 30 s of 120 s gives 0.25. A total of 0 gives Infinity or
     * NaN in double arithmetic, which is passed on as is.
     */
    public void refreshTimeText(double current, double total) {
        if (Objects.nonNull(mPlayTimeLayout)) {
            mPlayTimeLayout.setTime(current, total);
        }

        if (Objects.nonNull(mSeekBar)) {
            mSeekBar.setValue((float) (current / total));
        }
    }

    /**
     * Each call builds fresh constraint params for the strip, both buttons, the seek bar and the
     * time label, sized from the texture rect times the play layout's full-screen scale. For
     * example, a 720x405 rect at scale 1.5 gives 1080x607, because the int cast truncates 607.5.
     */
    public void refreshLayout(PlayLayout playLayout, boolean isLand) {
        ConstraintLayout.LayoutParams paramsTimeLayout = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT, getTimeLayoutHeight());
        ConstraintLayout.LayoutParams paramsPlayButton = new Constraints.LayoutParams(getControlButtonLength(), getControlButtonLength());
        ConstraintLayout.LayoutParams paramsFullButton = new Constraints.LayoutParams(getControlButtonLength(), getControlButtonLength());

        AGRect frameLayoutRect = playLayout.getRenderingLayout().getTextureViewRect();
        float scale = playLayout.getFullScreenScaleValue();

        int playLayoutWidth = (int)(frameLayoutRect.width() * scale);
        int playLayoutHeight = (int)(frameLayoutRect.height() * scale);

        ConstraintLayout.LayoutParams params;
        ConstraintLayout.LayoutParams seekBarParams;

        // In landscape the controls are rotated 90 degrees, so the strip is laid out tall: its
        // width is the control length and its height is the scaled video width.
        if (isLand) {
            mPlayButton.setRotation(90.0f);
            mSeekBar.setRotation(90.0f);
            mFullButton.setRotation(90.0f);

            params = new Constraints.LayoutParams(getControlLayoutLength(), playLayoutWidth);
            // Puts the strip at the left edge of the horizontally centred video: with a display
            // width of 1080 and a scaled height of 900, the gap is (1080 - 900) / 2 = 90.
            params.leftMargin = (GlobalFeature.getDisplaySize().width - playLayoutHeight) / 2;
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            paramsPlayButton.topMargin = getPlayButtonMargin();
            paramsPlayButton.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsPlayButton.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsPlayButton.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

            paramsFullButton.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsFullButton.bottomToBottom = mControlLayout.getId();

            // The seek bar length is the scaled width minus both seek bar margins, one button
            // length and the play button margin. If those helpers return 10, 40, 20 and 16, a
            // width of 1000 gives 1000 - 10 - 40 - 20 - 16 = 914.
            int seekBarLength = playLayoutWidth - getPlaySeekBarStartMargin() - getControlButtonLength()
                    - getPlaySeekBarEndMargin() - getPlayButtonMargin();
            seekBarParams = new Constraints.LayoutParams(seekBarLength, getControlButtonLength());
            seekBarParams.topMargin = getPlaySeekBarStartMargin();
            seekBarParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            seekBarParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            seekBarParams.topToBottom = mPlayButton.getId();
            seekBarParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            mPlayTimeLayout.setRotation(90.0f);
            // A 90-degree rotation turns about the view's centre, so its visual right edge lies at
            // left + (width + height) / 2. Subtracting that, and the top margin, from the video's
            // right edge (display width minus the left gap) puts the rotated label that margin
            // inside the video's right edge.
            paramsTimeLayout.leftMargin = GlobalFeature.getDisplaySize().width
                    - ((GlobalFeature.getDisplaySize().width - playLayoutHeight) / 2)
                    - ((mPlayTimeLayout.getLayoutMeasuredWidth() + getTimeLayoutHeight()) / 2)
                    - getTimeLayoutTopMargin();
            paramsTimeLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsTimeLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsTimeLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            mPlayButton.setRotation(0.0f);
            mSeekBar.setRotation(0.0f);
            mFullButton.setRotation(0.0f);

            // Upright layout: a horizontal strip as wide as the scaled video, anchored to the
            // bottom centre of this layout.
            params = new Constraints.LayoutParams(playLayoutWidth, getControlLayoutLength());
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            paramsPlayButton.leftMargin = getPlayButtonMargin();
            paramsPlayButton.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsPlayButton.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsPlayButton.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            int seekBarLength = playLayoutWidth - getPlaySeekBarStartMargin() - getControlButtonLength()
                    - getPlaySeekBarEndMargin() - getPlayButtonMargin();
            seekBarParams = new Constraints.LayoutParams(seekBarLength, getControlButtonLength());
            seekBarParams.leftMargin = getPlaySeekBarStartMargin();
            // The seek bar is constrained between the play and exit buttons; its explicit width
            // comes from the same subtraction as in landscape.
            seekBarParams.startToEnd = mPlayButton.getId();
            seekBarParams.endToStart = mFullButton.getId();
            seekBarParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            seekBarParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            paramsFullButton.endToEnd = mControlLayout.getId();
            paramsFullButton.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

            mPlayTimeLayout.setRotation(0.0f);
            paramsTimeLayout.topMargin = getTimeLayoutTopMargin();
            paramsTimeLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsTimeLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsTimeLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }

        // The params are applied only after all of them are built, and setLayoutParams requests a
        // new layout pass for each child.
        mControlLayout.setLayoutParams(params);
        mPlayButton.setLayoutParams(paramsPlayButton);
        mSeekBar.setLayoutParams(seekBarParams);
        mFullButton.setLayoutParams(paramsFullButton);

        mPlayTimeLayout.setLayoutParams(paramsTimeLayout);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBar.setThumb(getSeekBarPressedThumbDrawable());

        setPlayPause(false);

        if (mEventListener != null) {
            mEventListener.onFullScreenStartTracking(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean onDoubleTap) {
        // Restores the normal thumb; onSeekBarReset does the same without notifying the listener.
        seekBar.setThumb(getSeekBarThumbDrawable());

        if (mEventListener != null) {
            mEventListener.onFullScreenStopTracking(seekBar);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean fromUser) {
        if (mEventListener != null) {
            mEventListener.onFullScreenMoveTracking(seekBar, value, progress, fromUser);
        }
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        seekBar.setThumb(getSeekBarThumbDrawable());
    }

    // Touches starting on a control are passed to the children; all others go to the tap detector.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Point offset = new Point();
            // The offset receives this view's screen origin, which turns the event's local x and y
            // into the screen coordinates that containView compares against.
            getGlobalVisibleRect(new Rect(), offset);
            int x = (int)event.getX() + offset.x;
            int y = (int)event.getY() + offset.y;

            if (containView(mSeekBar, x, y) || containView(mFullButton, x, y) || containView(mPlayButton ,x , y)) {
                mControlTouchable = true;
                // Only a DOWN decides the route; every later event in the gesture follows
                // mControlTouchable.
                return super.dispatchTouchEvent(event);
            }
        }

        if (mControlTouchable) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mControlTouchable = false;
            }
            return super.dispatchTouchEvent(event);
        } else {
            mGestureDetector.onTouchEvent(event);
        }

        // Returning true consumes every event not sent to the children, so the gesture detector
        // keeps receiving the rest of a tap gesture.
        return true;
    }

}
