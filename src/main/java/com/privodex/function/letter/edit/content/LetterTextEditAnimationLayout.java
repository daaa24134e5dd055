/*
 * Drives the animation panel of the letter text editor: it picks a preset from a quick item bar,
 * sets a speed on a seek bar, and replays a live preview of the edited text. onFinishInflate finds
 * the quick layout, seek bar and speed label and creates the frame lock and flag, so it must run
 * before any edit callback. The edit lifecycle turns a frame callback loop on and off. Each frame
 * replays the preview at the time elapsed since mStandardTime. Preset clicks and seek bar events
 * edit the option map and restart that clock at zero, guarded by mFrameSyncObject.
 */
package com.privodex.function.letter.edit.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextAnimator;
import com.privodex.function.letter.LetterTextValueAnimation;
import com.privodex.function.letter.edit.LetterTextEditContentLayout;
import com.privodex.function.letter.edit.content.animation.quick.LetterTextEditAnimationQuickItemScrollView;
import com.privodex.function.letter.edit.content.animation.quick.LetterTextEditAnimationQuickLayout;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.letter.LetterTextAnimationPresetGroup;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.ui.SeekBar;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class LetterTextEditAnimationLayout extends LetterTextEditContentLayout
        implements LetterTextEditAnimationQuickLayout.OnEventListener,
        GlobalThread.FrameCallback {

    /**
     * Set to true on stop, confirm, cancel and while the seek bar is dragged; doFrameTime skips
     * playback while it is true.
     */
    private boolean mAnimationPause;

    // 애니메이션 퀵패널 레이아웃.
    private LetterTextEditAnimationQuickLayout mQuickLayout;

    // 애니메이션 속도 SeekBar.
    private SeekBar mSeekBarAnimation;

    // 애니메이션 속도 TextView;
    private SingleLineTextView mSpeedTextView;

    /**
     * Moment the preview last restarted; doFrameTime subtracts it from now, and while it is null
     * frames play nothing.
     */
    private Time mStandardTime;
    /**
     * Preview length passed as the "duration" option; it is re-read from the editing text on every
     * frame and event.
     */
    private Time mDuration;
    /**
     * Lock that keeps mStandardTime, mDuration and playOptionMap consistent between the frame
     * callback and UI events.
     */
    private Object mFrameSyncObject;
    /**
     * Read at the end of each doFrameTime to decide whether to repost; clearing it ends the loop
     * after the current frame.
     */
    private AtomicBoolean mFrameCallbackEnabled;

    /**
     * The mapping below treats seek bar value -1 as 0.5x, 0 as 1x and 1 as 2x, with a different
     * scale on each side of zero.
     */
    private final float SPEED_MIN = 0.5f;
    private final float SPEED_MIDDLE = 1f;
    private final float SPEED_MAX = 2f;

    public LetterTextEditAnimationLayout(Context context) {
        super(context, null);
        init();
    }

    public LetterTextEditAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterTextEditAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this; it adds nothing beyond the parent's setup.
     */
    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 대표 효과 레이아웃 초기화.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int index) {
                if (view instanceof LetterTextEditAnimationQuickLayout) {
                    mQuickLayout = (LetterTextEditAnimationQuickLayout) view;
                    mQuickLayout.setEventListener(LetterTextEditAnimationLayout.this);
                }
            }
        });

        // seekbar
        mSeekBarAnimation = findViewById(GlobalResource.getId("id", "av_letter_text_edit_animation_speed_seek_bar"));
        if(mSeekBarAnimation != null)
        {
            mSeekBarAnimation.setThumb(getSpeedSeekBarThumb());
            mSeekBarAnimation.setProgressDrawable(getSeekBarProgressDrawable(), getSeekBarBackgroundDrawable());
            // Range and base come from the animator defaults, so the speed mapping below assumes
            // values around zero.
            mSeekBarAnimation.changeLimits(LetterTextAnimator.defaultAnimatorSpeedMinimum(), LetterTextAnimator.defaultAnimatorSpeedMaximum(), LetterTextAnimator.defaultAnimatorSpeedBase());
            mSeekBarAnimation.setOnEventListener(seekBarEventListener);
        }

        // text view
        mSpeedTextView = findViewById(GlobalResource.getId("id", "av_letter_text_edit_animation_speed_text_view"));
        if(mSpeedTextView != null)
        {
            mSpeedTextView.setText(GlobalResource.getString("general_speed2"));
        }

        // Created only here, so edit and frame callbacks depend on inflation having finished.
        mFrameSyncObject = new Object();
        mFrameCallbackEnabled = new AtomicBoolean(false);
    }

    // seekbar의 curValue로 return하는 함수.
    private float getSpeedValueFromSeekBarValue()
    {
        // Piecewise linear: value 0.5 gives 1 + 0.5 * 1 = 1.5, while value -0.5 gives 1 - 0.5 *
        // 0.5 = 0.75.
        if(mSeekBarAnimation.getValue() == 0)
        {
            return SPEED_MIDDLE;
        }
        else if(mSeekBarAnimation.getValue() > 0)
        {
            return SPEED_MIDDLE + mSeekBarAnimation.getValue() * (SPEED_MAX - SPEED_MIDDLE);
        }
        else
        {
            return SPEED_MIDDLE + mSeekBarAnimation.getValue() * (SPEED_MIDDLE - SPEED_MIN);
        }
    }

    // speed로 seekbar 값을 return하는 함수.
    private float getSeekBarValue(float speed)
    {
        float seekVal = 0;

        if(speed == SPEED_MIDDLE)
        {
            seekVal = 0;
        }
        else if(speed > SPEED_MIDDLE && speed <= SPEED_MAX)
        {
            seekVal = (speed - SPEED_MIDDLE) / (SPEED_MAX - SPEED_MIDDLE);
        }
        else if(speed >= SPEED_MIN && speed < SPEED_MIDDLE)
        {
            seekVal = (speed - SPEED_MIDDLE) / (SPEED_MIDDLE - SPEED_MIN);
        }
        else
        {
            try {
                seekVal = mSeekBarAnimation.getDefaultValue();
                // Thrown only to print a stack trace; it is caught at once and the default value
                // is still returned.
                throw new Throwable("seekBarValue is not valid.");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        return seekVal;
    }

    @Override
    public void onCategoryEditInit(LetterText text, Time atScaledTime) {
        super.onCategoryEditInit(text, atScaledTime);

        // Clears the quick bar selection first so that only the current item is selected
        // afterwards.
        refreshTextAnimation(true);

        // 현재 item의 category와 name을 가져옴.
        if (text.getValue() != null)
        {
            String categoryName = text.getValue().getAnimationItem().getGroup().getName();
            String itemName = text.getValue().getAnimationItem().getName();

            LetterTextEditAnimationQuickItemScrollView scrollView = (LetterTextEditAnimationQuickItemScrollView) mQuickLayout.getItemBar();
            scrollView.changedSelectedItem(categoryName, itemName);

            // 현재 appliledItem의 scroll index를 가져옴.
            final LetterTextAnimationPresetItem layerItem = text.getValue().getAnimationItem();
            final int index = scrollView.getAdapter().totalItemIndexOf(layerItem);

            // scroll
            this.post(new Runnable() {
                @Override
                public void run() {
                    mQuickLayout.scrollToCenterWithItemIndex(index, false);
                }
            });

            // NONE인 경우에는 seekbar가 비활성화
            if(text.getValue().getAnimationItem().getName().equalsIgnoreCase("None"))
            {
                toggleSeekBarAnimation(false);
            }
            else
            {
                toggleSeekBarAnimation(true);
            }

            // animation speed에 따른 seekbar curVal GET
            float seekVal = getSeekBarValue(text.getValue().getAnimationSpeed());

            mSeekBarAnimation.setValue(seekVal);

            // Restarts the preview at zero, taking the duration from the value's
            // getAnimationDuration rather than getDuration as the other paths do.
            synchronized (mFrameSyncObject)
            {
                mStandardTime = Time.now();

                mDuration = mManager.getEditingText().getValue().getAnimationDuration(text, LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);

                mManager.playOptionMap(Time.zero(), "duration", mDuration);
            }
        }
    }

    @Override
    public void onCategoryEditStart() {
        // Unpauses before the parent runs; the flag is set before the first post so that
        // doFrameTime keeps reposting itself.
        mAnimationPause = false;
        super.onCategoryEditStart();

        mStandardTime = Time.now();

        mManager.setEditingTextAnimationEnable(true);

        mManager.getEditingText().getValue().setAnimationEditing(true);
        mManager.getEditingText().getValue().setAnimationPause(false, true);

        mFrameCallbackEnabled.set(true);

        GlobalThread.postFrameCallback(this);
    }

    @Override
    public void onCategoryEditStop() {
        // Only this exit path checks for a missing editing text before clearing its editing state.
        mAnimationPause = true;
        super.onCategoryEditStop();

        mFrameCallbackEnabled.set(false);

        if (mManager.getEditingText() != null) {
            mManager.getEditingText().getValue().setAnimationEditing(false);
        }
    }

    @Override
    public void onCategoryEditConfirm() {
        mAnimationPause = true;
        super.onCategoryEditConfirm();

        mFrameCallbackEnabled.set(false);

        mManager.getEditingText().getValue().setAnimationEditing(false);
    }

    @Override
    public void onCategoryEditCancel() {
        mAnimationPause = true;
        super.onCategoryEditCancel();

        mFrameCallbackEnabled.set(false);

        mManager.getEditingText().getValue().setAnimationEditing(false);
    }

    /**
     * Plays the preview at now minus mStandardTime, so a restart elsewhere makes the next frame
     * start from zero.
     */
    @Override
    public void doFrameTime(Time time) {
        synchronized ( mFrameSyncObject ) {

            if ( mStandardTime != null ) {


                // Playback needs both this layout's flag and the text value's own pause state to
                // be false.
                if ( mAnimationPause == false && mManager.getEditingText().getValue().getAnimationPause() == false ) {

                    Time passedTime = Time.now().subtract(mStandardTime);

                    // Re-read each frame so that a speed or preset change shows up in the very
                    // next frame.
                    mDuration = mManager.getEditingText().getDuration(LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);

                    mManager.playOptionMap(passedTime, "duration", mDuration);

                }
            }
        }

        // Reposting happens outside the lock, and stops for good once the flag is cleared.
        if ( mFrameCallbackEnabled.get() ) {
            GlobalThread.postFrameCallback(this);
        }
    }

    /***********************************************************************************************
     *
     * LetterTextEditAnimationQuickLayout.OnEventListener
     *
     **********************************************************************************************/

    @Override
    public void onAnimationQuickCategoryClicked(LetterTextEditAnimationQuickLayout layout, LetterTextAnimationPresetGroup animationCategory) {
    }

    @Override
    public void onAnimationQuickItemLongClicked(LetterTextEditAnimationQuickLayout layout, LetterTextAnimationPresetItem animationItem) {

    }

    @Override
    public void onAnimationQuickItemClicked(LetterTextEditAnimationQuickLayout layout, LetterTextAnimationPresetItem animationItem) {

        // Applies the preset, then restarts the preview so the new animation plays from its
        // beginning.
        mManager.editOptionMap("animation-preset", animationItem);

        if(animationItem.getName().equalsIgnoreCase("none"))
        {
            toggleSeekBarAnimation(false);
        }
        else
        {
            toggleSeekBarAnimation(true);
        }

        synchronized (mFrameSyncObject)
        {
            mStandardTime = Time.now();

            mDuration = mManager.getEditingText().getDuration(LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);

            mManager.playOptionMap(Time.zero(), "duration", mDuration);
        }
    }

    /**
     * A false flag dims both views to half alpha and disables only the seek bar; the label stays
     * enabled.
     */
    private void toggleSeekBarAnimation(boolean flag)
    {
        if(flag == false)
        {
            mSeekBarAnimation.setAlpha(0.5f);
            mSeekBarAnimation.setEnabled(false);
            mSpeedTextView.setAlpha(0.5f);
        }
        else
        {
            mSeekBarAnimation.setAlpha(1.0f);
            mSeekBarAnimation.setEnabled(true);
            mSpeedTextView.setAlpha(1.0f);
        }
    }

    protected Drawable getSpeedSeekBarThumb()
    {
        return GlobalResource.getDrawable("bar_but_speed");
    }

    protected Drawable getSeekBarProgressDrawable()
    {
        return GlobalResource.getDrawable("bar_on");
    }

    protected Drawable getSeekBarBackgroundDrawable()
    {
        return GlobalResource.getDrawable("bar_off");
    }

    /**
     * Field initializer, so the listener exists before onFinishInflate registers it.
     */
    protected SeekBar.OnEventListener seekBarEventListener = new SeekBar.OnEventListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses frames while the thumb moves, so the preview does not replay at a speed that
            // is still changing.
            mAnimationPause = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float progress, int length, boolean fromUser) {

            mAnimationPause = true;

            // During a drag the speed is only announced through performNoticeCallback; it is
            // committed with editOptionMap in onStopTrackingTouch.
            OptionMap optionMap = OptionMap.getMap("animation-speed", getSpeedValueFromSeekBarValue(), "animation_speed_seek_bar_event_type", seekBar.getTouchEventType());

            mManager.performNoticeCallback(optionMap);

            // When enabledFirstTap is set, playback resumes right after the notice instead of
            // waiting for the touch to end.
            if ( seekBar.enabledFirstTap ) {
                mAnimationPause = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {

            // Commits the final speed, restarts the preview clock at zero, and only then unpauses.
            float animationSpeed = getSpeedValueFromSeekBarValue();

            mManager.editOptionMap("animation-speed", animationSpeed, "animation_speed_seek_bar_event_type", seekBar.getTouchEventType());

            synchronized (mFrameSyncObject)
            {
                mStandardTime = Time.now();

                mDuration = mManager.getEditingText().getDuration(LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);

                mManager.playOptionMap(Time.zero(), "duration", mDuration);
            }

            mAnimationPause = false;
        }

        @Override
        public void onSeekBarReset(SeekBar seekBar) {

            // After a reset the value should be 0, which maps to speed 1; any other result is
            // logged but still committed.
            mAnimationPause = false;

            seekBar.resetSeekBarValue();

            if(getSpeedValueFromSeekBarValue() != 1.f)
            {
                try {
                    throw new Throwable("resetValue not valid");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            mManager.editOptionMap("animation-speed", getSpeedValueFromSeekBarValue(), "animation_speed_seek_bar_event_type", SeekBar.TouchEventType.RESET);

            synchronized (mFrameSyncObject)
            {
                mStandardTime = Time.now();
                mDuration = mManager.getEditingText().getDuration(LetterTextValueAnimation.DurationType.LETTERTEXT_DEPENDENT);
                mManager.playOptionMap(Time.zero(), "duration", mDuration);
            }
        }
    };

    /**
     * removeSelected is not used; the item is always deselected and the preview animation
     * re-enabled.
     */
    @Override
    public void refreshTextAnimation(boolean removeSelected) {
        // item view의 selection을 deselect
        mQuickLayout.deselectItem();

        // preview update
        mManager.setEditingTextAnimationEnable(true);
    }
}
