/*
 * Base view for one category's edit page. It implements both LetterTextEdit interfaces with empty
 * hooks that subclasses override, and it tracks an editing lifecycle. setEditing counts every call
 * and fires the start or stop hook only when the state changes or after a confirm or cancel. It
 * then fires onCategoryEditing unless a confirm or cancel is still in effect. performConfirm and
 * performCancel end the session once and set mConfirmed, which suppresses the start, stop and
 * editing hooks until the next setEditing. The manager given to setManager restarts or resumes the
 * text animation.
 */
package com.privodex.function.letter.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefConstraintLayout;

public class LetterTextEditContentLayout extends RefConstraintLayout implements LetterTextEdit.OnCategoryEdit, LetterTextEdit.Callback {

    /**
     * TOP maps to 0 and BOTTOM to 1. Both the layout position and the content position default to
     * BOTTOM.
     */
    public enum Position {
        TOP     (0),
        BOTTOM  (1);

        private int value;

        Position(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }
    }

    protected LetterTextEditManager mManager;

    protected boolean mEditing;
    /**
     * Incremented on every setEditing call, including repeats with an unchanged value.
     */
    protected int mEditingEventCount;
    /**
     * True after a confirm or cancel until the next setEditing. While it is true,
     * performEditStart, performEditStop and performEditing do nothing.
     */
    protected boolean mConfirmed;
    /**
     * Set when editing first starts; this class never clears it.
     */
    protected boolean mStarted;

    protected Position mLayoutPosition;
    protected Position mContentPosition;

    //****************************************************************************************************
    // Override/Optional functions
    //----------------------------------------------------------------------------------------------------

    public int defaultTopHeight() {
        return 0;
    }

    public int defaultBottomHeight() {
        return GR.dimenInt(R.dimen.av_letter_text_edit_content_layout_default_height);
    }

    public Position defaultContentPosition() {
        return Position.BOTTOM;
    }

    public Position defaultLayoutPosition() {
        return Position.BOTTOM;
    }

    public LetterTextEditContentLayout(Context context) {
        super(context, null);
        init();
    }

    public LetterTextEditContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterTextEditContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setFocusable(true);

        mContentPosition = defaultContentPosition();
        mLayoutPosition = defaultLayoutPosition();
    }

    public void setManager(LetterTextEditManager manager) {
        mManager = manager;
    }

    public LetterTextEditManager getManager() {
        return mManager;
    }

    //****************************************************************************************************
    // Menu functions
    //----------------------------------------------------------------------------------------------------

    /**
     * Edit state
     */
    public void setEditing(boolean bool) {
        mEditingEventCount += 1;

        // Example: after performConfirm, setEditing(true) finds mConfirmed true and restarts
        // editing, firing onCategoryEditStart even if mEditing was already true. Two
        // setEditing(true) calls in a row without a confirm fire only onCategoryEditing(true) the
        // second time.
        if (mConfirmed || mEditing != bool) {
            mEditing = bool;
            mConfirmed = false;

            if (mEditing) {
                mStarted = true;
                performEditStart();
            } else {
                performEditStop();
            }
        }

        // Runs after any state change, so the hook sees the updated mEditing. It is suppressed
        // when mConfirmed was set by a cancel or confirm and this call did not clear it.
        performEditing(bool);
    }

    /**
     * Runs once. A second cancel, or a cancel after a confirm, does nothing until setEditing
     * clears mConfirmed.
     */
    public void performCancel() {
        if (!mConfirmed) {
            mConfirmed = true;
            mEditing = false;

            onCategoryEditCancel();
        }
    }

    /**
     * Runs once, like performCancel, and shares the same mConfirmed guard. Of a confirm and a
     * cancel, whichever comes first wins.
     */
    public void performConfirm() {
        if (!mConfirmed) {
            mConfirmed = true;
            mEditing = false;

            onCategoryEditConfirm();
        }
    }

    public void performEditStart() {
        if (!mConfirmed) {
            onCategoryEditStart();
        }
    }

    public  void performEditStop() {
        if (!mConfirmed) {
            onCategoryEditStop();
        }
    }

    public void performEditing(boolean editing) {
        if (!mConfirmed) {
            onCategoryEditing(editing);
        }
    }

    //****************************************************************************************************
    // Menu event functions
    //----------------------------------------------------------------------------------------------------

    @Override
    public void onCategoryEditInit(LetterText letterText, Time time) {
        // Override
    }

    @Override
    public void onCategoryEditStart() {
        // Override
    }

    @Override
    public void onCategoryEditStop() {
        // Override
    }

    @Override
    public void onCategoryEditing(boolean start) {
        // Override
    }

    @Override
    public void onTextPlayingCallback(LetterText letterText, Time currentTime, OptionMap option) {
        // Override
    }

    /**
     * With a reset, plays the options from Time.invalid() and turns off the editing text
     * animation; without one, turns the animation back on. setManager must have been called first.
     */
    public void refreshTextAnimation(boolean animationReset) {
        if (animationReset) {
            mManager.playOptionMap(Time.invalid());
            mManager.setEditingTextAnimationEnable(false);
        } else {
            mManager.setEditingTextAnimationEnable(true);
        }
    }

    @Override
    public void onTextEditCallback(LetterText letterText, OptionMap forParam, OptionMap nextParam) {
        // Override
    }

    @Override
    public void onTextNoticeCallback(OptionMap param) {
        // Override
    }

    @Override
    public void onCategoryEditCancel() {
        // Override
    }

    @Override
    public void onCategoryEditConfirm() {
        // Override
    }

}
