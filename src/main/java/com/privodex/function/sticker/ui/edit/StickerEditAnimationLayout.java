/*
 * Sticker animation editor panel that keeps an animation type and a duration for each direction,
 * in and out, and shows the pair for whichever direction the in/out buttons select. The item
 * scroll view and the dial picker send user changes back here: the stored state is updated and the
 * change is passed to one OnAnimationEventListener. The speed slider only converts its position to
 * a speed and forwards it. setAddon loads all state from a StickerAddon and must run after
 * onFinishInflate, because it uses the views looked up there.
 */
package com.privodex.function.sticker.ui.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.ui.DialPicker;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;

import java.util.ArrayList;

/**
 * Also acts as the item-click listener for its own scroll view. Every child view is looked up by
 * id in onFinishInflate, so the fields below stay null until inflation finishes.
 */
public class StickerEditAnimationLayout
        extends RefConstraintLayout
        implements StickerEditAnimationScrollView.OnAnimationItemClickListener {

    protected StickerEditAnimationScrollView mAnimationScrollView;
    protected StickerEditAnimationTypeButton mAnimationInButton;
    protected StickerEditAnimationTypeButton mAnimationOutButton;
    /**
     * Holds the dial picker, which is built in code rather than inflated.
     */
    protected FrameLayout mDialPickerWrapLayout;
    protected DialPicker mDialPicker;
    protected SeekBar mSpeedSeekBar;
    protected SingleLineTextView mSpeedTextView;
    /**
     * Overlay shown when the addon has animation disabled; see the touch listener in
     * onFinishInflate.
     */
    protected FrameLayout mDimmedLayout;

    /**
     * Set as soon as a show or hide starts, not when the fade ends, so checks made during a fade
     * already see the target state.
     */
    protected boolean mDialPickerShown;

    /**
     * Upper limit in seconds for the dial picker. It starts at 5 and setAddon lowers it to the
     * sticker's natural length.
     */
    protected float mMaxAnimationValue = MAXIMUM_ANIMATION_SECONDS;

    /**
     * Type and duration in seconds are stored separately for each direction, so switching
     * direction restores that direction's own choices.
     */
    protected Transform3DAnimation.AnimationType mInAnimationType = Transform3DAnimation.AnimationType.NONE;
    protected float mInAnimationDuration = DEFAULT_ANIMATION_SECONDS;
    protected Transform3DAnimation.AnimationType mOutAnimationType = Transform3DAnimation.AnimationType.NONE;
    protected float mOutAnimationDuration = DEFAULT_ANIMATION_SECONDS;

    /**
     * Selected direction. setDuration, the one-argument setAnimationType and every listener
     * callback that carries a direction read this field.
     */
    protected Transform3DAnimation.InOutType mInOutType;

    protected OnAnimationEventListener mEventListener;

    /**
     * Durations are in seconds. The picker cannot go below the minimum, and the maximum caps
     * mMaxAnimationValue.
     */
    protected static float DEFAULT_ANIMATION_SECONDS = 0.5f;
    protected static float MINIMUM_ANIMATION_SECONDS = 0.2f;
    protected static float MAXIMUM_ANIMATION_SECONDS = 5.0f;

    protected static Time DEFAULT_ANIMATION_DURATION = new Time(DEFAULT_ANIMATION_SECONDS);
    protected static Time MINIMUM_ANIMATION_DURATION = new Time(MINIMUM_ANIMATION_SECONDS);
    protected static Time MAXIMUM_ANIMATION_DURATION = new Time(MAXIMUM_ANIMATION_SECONDS);

    /**
     * Constants for the piecewise-linear map between slider position and speed in
     * sliderValueToSpeed and speedToSliderValue.
     */
    protected static double SPEED_SLIDER_DEFAULT_VALUE = 1;
    protected static double SPEED_SLIDER_MAX_MULTIPLIER = 4.0;
    protected static double SPEED_SLIDER_MINIMUM_MULTIPLIER = 0.8;

    public StickerEditAnimationLayout(Context context) {
        super(context);
        init(context, null);
    }

    public StickerEditAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickerEditAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called from every constructor, so each new instance starts on the in direction with the dial
     * picker marked hidden.
     */
    public void init(Context context, AttributeSet attrs) {
        mInOutType = Transform3DAnimation.InOutType.IN;
        mDialPickerShown = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Speed Seek Bar
        mSpeedSeekBar = findViewById(R.id.av_sticker_edit_animation_seekbar);
        if (mSpeedSeekBar != null) {
            // A slider value of 0 maps to normal speed 1 in sliderValueToSpeed.
            mSpeedSeekBar.updateSeekBarValue(-1, 1, 0);
            mSpeedSeekBar.setThumb(getSpeedSeekBarThumb());
            mSpeedSeekBar.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            mSpeedSeekBar.setOnEventListener(seekBarEventListener);
        }

        // Speed Text
        mSpeedTextView = findViewById(R.id.av_sticker_edit_animation_speed_text_layout);
        if (mSpeedTextView != null) {
            mSpeedTextView.setText(GlobalResource.getString("general_speed2"));
            mSpeedTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mSpeedTextView.setTextColor(Color.WHITE);
            mSpeedTextView.setGravity(Gravity.CENTER);
            mSpeedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            mSpeedTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        }

        // Animation Picker
        mDialPickerWrapLayout = findViewById(R.id.av_sticker_edit_animation_dialpicker_wrap);
        if (mDialPickerWrapLayout != null) {
            // The picker starts invisible and fully transparent to match mDialPickerShown being
            // false, so the first animateDialPickerShown(true) fades it in from zero.
            mDialPicker = new DialPicker(getContext());
            mDialPicker.setVisibility(INVISIBLE);
            mDialPicker.setAlpha(0.0f);
            mDialPicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialPicker.setTextPositionType(DialPicker.TextPositionType.TOP);
            mDialPicker.setLineMaxHeight(GlobalResource.getPx(8f));
            mDialPicker.setLineMinHeight(GlobalResource.getPx(5f));
            mDialPicker.setLineMarginTop(GlobalResource.getPx(20f));
            mDialPicker.setLineSpaceLength(GlobalResource.getPx(6.5f));
            mDialPicker.setCenterLineStrokeColor(Color.WHITE);
            mDialPicker.setCenterLineHeight(GlobalResource.getPx(15f));
            mDialPicker.setCenterLineStrokeWidth(GlobalResource.getPx(1f));
            mDialPicker.setLimitAreaColor(Color.GRAY);
            mDialPicker.setTextFormat("%.1f");

            // The usable range is set by the limit calls that follow and not by this call.
            // setAddon and setInOutType repeat the same three calls when they change the value.
            mDialPicker.setValue(1.0f, 0.0f, MAXIMUM_ANIMATION_SECONDS, 0.1f);
            mDialPicker.setLimitMaxValue(mMaxAnimationValue);
            mDialPicker.setLimitMinValue(MINIMUM_ANIMATION_SECONDS);

            mDialPicker.setOnValueChangeListener(mPickerChangeListener);

            mDialPickerWrapLayout.addView(mDialPicker);
        }

        // Animation Scroll View
        mAnimationScrollView = findViewById(R.id.av_sticker_edit_animation_scrollView);
        if (mAnimationScrollView != null) {
            mAnimationScrollView.setHorizontalScrollBarEnabled(false);
            mAnimationScrollView.setAnimationClickListener(this);
            // At inflation, before any addon is loaded, the first item is selected.
            mAnimationScrollView.setAnimationButtonSelected(0);
        }

        // In out type buttons
        mAnimationInButton = findViewById(R.id.av_sticker_edit_animation_type_in_layout);
        if (mAnimationInButton != null) {
            mAnimationInButton.setButtonText(GlobalResource.getString("stickers_animation_in"));
            // Only the in button is marked selected, which matches the IN direction set in init.
            mAnimationInButton.setSelected(true);
            mAnimationInButton.setOnClickListener(v -> setInOutType(Transform3DAnimation.InOutType.IN));
        }

        mAnimationOutButton = findViewById(R.id.av_sticker_edit_animation_type_out_layout);
        if (mAnimationOutButton != null) {
            mAnimationOutButton.setButtonText(GlobalResource.getString("stickers_animation_out"));
            mAnimationOutButton.setOnClickListener(v -> setInOutType(Transform3DAnimation.InOutType.OUT));
        }

        // Dimmed
        mDimmedLayout = findViewById(R.id.av_sticker_edit_animation_dimmed_layout);
        if (mDimmedLayout != null) {
            // Returning true while the overlay is visible consumes the touch, so views beneath it
            // get no input. Once it is hidden, touches pass through.
            mDimmedLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return view.getVisibility() == View.VISIBLE;
                }
            });
        }
    }

    /**
     * Switches with the scroll view's selection animated.
     */
    public void setInOutType(Transform3DAnimation.InOutType inOutType) {
        setInOutType(inOutType, true);
    }

    /**
     * Assumes onFinishInflate found both type buttons and the dial picker, because they are used
     * here without null checks.
     */
    public void setInOutType(Transform3DAnimation.InOutType inOutType, boolean animated) {
        mInOutType = inOutType;
        Transform3DAnimation.AnimationType currentType;
        float currentDuration;
        if (inOutType == Transform3DAnimation.InOutType.IN) {
            mAnimationInButton.setSelected(true);
            mAnimationOutButton.setSelected(false);
            currentType = mInAnimationType;
            currentDuration = mInAnimationDuration;
        } else {
            mAnimationOutButton.setSelected(true);
            mAnimationInButton.setSelected(false);
            currentType = mOutAnimationType;
            currentDuration = mOutAnimationDuration;
        }

        // The picker's visibility follows the newly selected direction's type. Switching from an
        // in animation to an out of NONE fades the picker out.
        if (currentType == Transform3DAnimation.AnimationType.NONE && mDialPickerShown) {
            animateDialPickerShown(false);
        }
        else if (currentType != Transform3DAnimation.AnimationType.NONE && !mDialPickerShown) {
            animateDialPickerShown(true);
        }

        if (mAnimationScrollView != null) {
            // The animated flag affects only the scroll view selection. Showing or hiding the
            // picker above is always animated.
            mAnimationScrollView.setAnimationButtonSelected(currentType.toInt(), true, animated);
        }

        // Loads the direction's own duration into the picker. For example, with in at 0.5 and out
        // at 1.2, switching to OUT moves the picker to 1.2. The limits are set again after the
        // value.
        mDialPicker.setValue(currentDuration, 0.0f, MAXIMUM_ANIMATION_SECONDS, 0.1f);
        mDialPicker.setLimitMaxValue(mMaxAnimationValue);
        mDialPicker.setLimitMinValue(MINIMUM_ANIMATION_SECONDS);
        mDialPicker.invalidate();
    }

    /**
     * Changes only the stored durations and does not update the dial picker.
     */
    public void setDefaultInOutAnimationDuration() {
        mInAnimationDuration = mOutAnimationDuration = DEFAULT_ANIMATION_SECONDS;
    }

    public void setAnimationType(Transform3DAnimation.AnimationType animationType) {
        setAnimationType(mInOutType, animationType);
    }

    /**
     * Stores the type for the given direction, shows that direction's button dot only for types
     * other than NONE, and shows the picker for any type other than NONE.
     */
    public void setAnimationType(Transform3DAnimation.InOutType inOutType, Transform3DAnimation.AnimationType animationType) {
        StickerEditAnimationTypeButton targetButton;
        if (inOutType == Transform3DAnimation.InOutType.IN) {
            targetButton = mAnimationInButton;
            mInAnimationType = animationType;
        } else {
            targetButton = mAnimationOutButton;
            mOutAnimationType = animationType;
        }

        if (targetButton != null) {
            if (animationType == Transform3DAnimation.AnimationType.NONE) {
                targetButton.setDotImageViewVisibility(INVISIBLE);
            } else {
                targetButton.setDotImageViewVisibility(VISIBLE);
            }
        }

        if (animationType == Transform3DAnimation.AnimationType.NONE) {
            if (mDialPickerShown) {
                animateDialPickerShown(false);
            }
        }
        else if (!mDialPickerShown) {
            animateDialPickerShown(true);
        }
    }

    /**
     * Writes to whichever direction is selected. It is called from the picker listener before
     * listeners are told of the change.
     */
    public void setDuration(float duration) {
        if (mInOutType == Transform3DAnimation.InOutType.IN) {
            mInAnimationDuration = duration;
        } else {
            mOutAnimationDuration = duration;
        }
    }

    public void setAddon(StickerAddon addon) {
        setAddon(addon, false);
    }

    /**
     * When defaultTimeRange is true, both stored durations are reset to 0.5 s, but the picker
     * still shows the addon's own in duration.
     */
    public void setAddon(StickerAddon addon, boolean defaultTimeRange) {
        // Seek bar
        float sliderValue = (float) speedToSliderValue(addon.getSpeed());
        mSpeedSeekBar.setValue(sliderValue);

        // Set in, out animation
        Transform3DAnimation animationIn = addon.getAnimationIn();
        Transform3DAnimation animationOut = addon.getAnimationOut();

        // The picker keeps the addon's in duration even when defaults are applied below
        float inDuration;
        if (animationIn != null) {
            mInAnimationType = animationIn.getAnimationType();
            inDuration = (float) animationIn.getTimeRange().getDuration().getSeconds();
        } else {
            TimeRange naturalTimeRange = addon.getNaturalTimeRange();
            // With no in animation, the duration is the smaller of the sticker's natural length
            // and 0.5 s. A 0.3 s sticker gives 0.3, and a 4 s sticker gives 0.5.
            inDuration = naturalTimeRange.getDuration().getSeconds() < DEFAULT_ANIMATION_SECONDS ? (float) naturalTimeRange.getDuration().getSeconds() : DEFAULT_ANIMATION_SECONDS;
            mInAnimationType = Transform3DAnimation.AnimationType.NONE;
        }
        mInAnimationDuration = inDuration;
        // With no out animation, only the type is reset to NONE and mOutAnimationDuration keeps
        // the value it held before.
        if (animationOut != null) {
            mOutAnimationType = animationOut.getAnimationType();
            mOutAnimationDuration = (float) animationOut.getTimeRange().getDuration().getSeconds();
        } else {
            mOutAnimationType = Transform3DAnimation.AnimationType.NONE;
        }

        if (defaultTimeRange) {
            setDefaultInOutAnimationDuration();
        }

        // Runs with the previous mMaxAnimationValue. The lines after it compute the new limit and
        // set the picker again, this time with the in duration.
        setInOutType(Transform3DAnimation.InOutType.IN, false);

        // Example: an 8 s sticker is capped to a 5 s limit, and a 2.5 s sticker keeps 2.5.
        mMaxAnimationValue = (float) addon.getNaturalTimeRange().getDuration().getSeconds();
        if (mMaxAnimationValue > MAXIMUM_ANIMATION_SECONDS) {
            mMaxAnimationValue = MAXIMUM_ANIMATION_SECONDS;
        }

        mDialPicker.setValue(inDuration, 0.0f, MAXIMUM_ANIMATION_SECONDS, 0.1f);
        mDialPicker.setLimitMaxValue(mMaxAnimationValue);
        mDialPicker.setLimitMinValue(MINIMUM_ANIMATION_SECONDS);
        mDialPicker.invalidate();

        // Updates both button dots and shows or hides the picker for the selected direction's
        // type.
        refreshAnimationType();

        // The dimmed overlay appears when the addon's animation is disabled and blocks the
        // controls through its touch listener.
        if (!addon.getAnimateEnabled()) {
            mDimmedLayout.setVisibility(VISIBLE);
        } else {
            mDimmedLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Both dots are refreshed from the stored types. Setting the current type again then lines up
     * the picker's visibility with it.
     */
    public void refreshAnimationType() {
        Transform3DAnimation.AnimationType currentType = (mInOutType == Transform3DAnimation.InOutType.IN ? mInAnimationType : mOutAnimationType);

        refreshInOutTypeButton(mAnimationInButton, mInAnimationType);
        refreshInOutTypeButton(mAnimationOutButton, mOutAnimationType);

        setAnimationType(currentType);
    }

    public void refreshInOutTypeButton(StickerEditAnimationTypeButton button, Transform3DAnimation.AnimationType animationType) {
        if (animationType == Transform3DAnimation.AnimationType.NONE) {
            button.setDotImageViewVisibility(INVISIBLE);
        } else {
            button.setDotImageViewVisibility(VISIBLE);
        }
    }

    @Override
    public void onAnimationItemClicked(SelectedImageView view, StickerAnimationItem item) {
        if (mEventListener != null) {
            // The duration sent is the dial picker's current value, not the stored field, although
            // the picker listener normally keeps the two equal.
            Time duration = new Time(mDialPicker.getValue());
            Transform3DAnimation.AnimationType animationType = Transform3DAnimation.AnimationType.fromInt(item.getIdentifier());

            mEventListener.onAnimationItemClicked(this, animationType, mInOutType, duration);

            setAnimationType(animationType);
        }
    }

    public void animateDialPickerShown(boolean shown) {
        animateDialPickerShown(shown, true);
    }

    /**
     * With animated set, the alpha fades over 180 ms. Without it, visibility and alpha change at
     * once.
     */
    public void animateDialPickerShown(boolean shown, boolean animated) {
        if (animated) {
            ArrayList<Animator> animators = new ArrayList<>();
            // The flag changes before the fade runs, so a second call with the same argument
            // during the fade is skipped by callers that check it.
            mDialPickerShown = shown;
            if (shown) {
                mDialPicker.setVisibility(VISIBLE);
                Animator animator = GlobalAnimator.getObjectAnimator(mDialPicker, GlobalAnimator.Property.ALPHA, 1.0f);
                animator.setDuration(180);
                animators.add(animator);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.start();
            } else {
                Animator animator = GlobalAnimator.getObjectAnimator(mDialPicker, GlobalAnimator.Property.ALPHA, 0.0f);
                animator.setDuration(180);
                animators.add(animator);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.start();

                // The picker becomes INVISIBLE 235 ms later, after the 180 ms fade has ended, so
                // it stays visible while it fades out.
                postDelayed(() -> mDialPicker.setVisibility(INVISIBLE),235);
            }
        } else {
            if (shown) {
                mDialPicker.setVisibility(VISIBLE);
                mDialPicker.setAlpha(1.0f);
            } else {
                mDialPicker.setVisibility(INVISIBLE);
                mDialPicker.setAlpha(0.0f);
            }
        }
    }

    /**
     * Each callback stores the value with setDuration before telling the listener, so the layout's
     * state is already current during the notification.
     */
    protected DialPicker.OnDialPickerChangeListener mPickerChangeListener = new DialPicker.OnDialPickerChangeListener() {
        @Override
        public void onValueChanged(DialPicker picker, float value, boolean isDrag) {
            Time duration = new Time(value);
            // The value goes to whichever direction is selected at this moment.
            setDuration(value);

            if (mEventListener != null) {
                mEventListener.onAnimationDurationChanging(getAnimationLayout(), mInOutType, duration, isDrag);
            }
        }

        @Override
        public void onStartTrackingTouch(DialPicker picker, boolean isDrag) {
            if (mEventListener != null) {
                mEventListener.onAnimationDurationChangeBegin(getAnimationLayout(), isDrag);
            }
        }

        @Override
        public void onStopTrackingTouch(DialPicker picker, float value, boolean isDrag) {
            Time duration = new Time(value);
            setDuration(value);

            if (mEventListener != null) {
                mEventListener.onAnimationDurationChangeEnded(getAnimationLayout(), mInOutType, duration, isDrag);
            }
        }
    };

    /**
     * Converts slider positions to speeds for the listener. The layout keeps no speed of its own.
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mEventListener != null) {
                mEventListener.onAnimationSpeedChangeBegin(getAnimationLayout());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isDrag) {
            if (mEventListener != null) {
                double speed = sliderValueToSpeed(seekBar.getValue());
                mEventListener.onAnimationSpeedChangeEnded(getAnimationLayout(), (float) speed);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean isByUser) {
            if (mEventListener != null) {
                double speed = sliderValueToSpeed(value);
                mEventListener.onAnimationSpeedChanging(getAnimationLayout(), (float) speed, isByUser);
            }
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {
            // Zero is normal speed, so the listener gets a reset speed of 1.
            seekBar.setValue(0f);

            if (mEventListener != null) {
                double speed = sliderValueToSpeed(seekBar.getValue());
                mEventListener.onAnimationSpeedReset(getAnimationLayout(), (float) speed);
            }
        }
    };

    /**
     * Positive positions scale by 4 and negative ones by 0.8 around a base of 1. So 1 gives 5, 0.5
     * gives 3, -0.5 gives 0.6 and -1 gives 0.2.
     */
    protected double sliderValueToSpeed(double sliderValue) {
        if (sliderValue == 0) {
            return SPEED_SLIDER_DEFAULT_VALUE;
        }
        else if (sliderValue > 0) {
            return SPEED_SLIDER_DEFAULT_VALUE + (SPEED_SLIDER_MAX_MULTIPLIER * sliderValue);
        } else {
            return SPEED_SLIDER_DEFAULT_VALUE + (SPEED_SLIDER_MINIMUM_MULTIPLIER * sliderValue);
        }
    }

    /**
     * Inverse of sliderValueToSpeed, using the same branch for each side of 1. Speed 5 gives 1,
     * and speed 0.6 gives (0.6 - 1) / 0.8 = -0.5.
     */
    protected double speedToSliderValue(double speed) {
        if (speed > 1.0) {
            return  (speed - SPEED_SLIDER_DEFAULT_VALUE) / SPEED_SLIDER_MAX_MULTIPLIER;
        } else if (speed < 1.0) {
            return  (speed - SPEED_SLIDER_DEFAULT_VALUE) / SPEED_SLIDER_MINIMUM_MULTIPLIER;
        } else {
            // Only reached at exactly 1.0, which gives 0.
            return speed - SPEED_SLIDER_DEFAULT_VALUE;
        }
    }

    /**
     * Single listener. A later call replaces the earlier one, and null turns notifications off.
     */
    public void setAnimationEventListener(OnAnimationEventListener listener) {
        mEventListener = listener;
    }

    // Customize

    protected Drawable getSpeedSeekBarThumb() {
        // Subclasses can override these hooks to change the slider's thumb and track drawables.
        // They are read once, in onFinishInflate.
        return GlobalResource.getDrawable("bar_but_speed");
    }

    protected Drawable getSeekBarProgressDrawable() {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable() {
        return GlobalResource.getDrawable("bar_off");
    }

    /**
     * Lets the anonymous listeners pass the layout itself, because inside them this refers to the
     * listener object.
     */
    private StickerEditAnimationLayout getAnimationLayout() {
        return this;
    }

    /**
     * Speed and duration changes each report a begin event, then changing events, then an ended
     * event. Duration events carry the direction that was selected when they fired.
     */
    public interface OnAnimationEventListener {
        void onAnimationSpeedChangeBegin(StickerEditAnimationLayout view);
        void onAnimationSpeedChangeEnded(StickerEditAnimationLayout view, float speed);
        void onAnimationSpeedChanging(StickerEditAnimationLayout view, float speed, boolean isByUser);
        void onAnimationSpeedReset(StickerEditAnimationLayout view, float speed);
        void onAnimationDurationChangeBegin(StickerEditAnimationLayout view, boolean isDrag);
        void onAnimationDurationChangeEnded(StickerEditAnimationLayout view, Transform3DAnimation.InOutType inOutType, Time value, boolean isDrag);
        void onAnimationDurationChanging(StickerEditAnimationLayout view, Transform3DAnimation.InOutType inOutType, Time value, boolean isDrag);
        void onAnimationItemClicked(StickerEditAnimationLayout view, Transform3DAnimation.AnimationType animationType, Transform3DAnimation.InOutType inOutType, Time duration);
    }
}
