/*
 * Title bar with back and apply buttons, a title text and an UndoRedoLayout, all found by id among
 * its direct children after inflation. Back and apply clicks go to one listener, which receives
 * the clicked view, while the undo/redo group starts with both of its buttons disabled.
 * animateButtonShown fades or sets the alpha of the three controls together, and destroy drops
 * every reference, the listener included.
 */
package com.privodex.av.edit.ui.commander;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.av.edit.ui.UndoRedoLayout;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.ArrayList;

public class TitleLayout extends RefConstraintLayout {
    private static final String TAG = "TitleLayout";

    public interface OnEventListener {
        public void onTitleLayout(TitleLayout titleLayout, View view);
    }

    protected OnEventListener mEventListener;

    protected View mBackButton;
    protected ImageView mApplyButton;
    protected TextView mTitleView;
    protected UndoRedoLayout mUndoRedoLayout;

    public TitleLayout(@NonNull Context context) {
        super(context, null);
    }

    public TitleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views stay attached; only this layout's references are cleared. Because the listener is
     * cleared too, later clicks are dropped by mClickListener.
     */
    public void destroy() {
        mBackButton = null;
        mApplyButton = null;
        mTitleView = null;

        mUndoRedoLayout = null;

        mEventListener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are scanned, so these views must sit at the top level of this
        // layout.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            // The first child with each id wins, except for the undo/redo group, where a later
            // child with the same id replaces an earlier one.
            if (view.getId() == R.id.av_title_text_view && view instanceof TextView && mTitleView == null) {
                mTitleView = (TextView) view;

                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }
            else if (view.getId() == R.id.av_back_button && mBackButton == null) {
                mBackButton = view;
                mBackButton.setOnClickListener(mClickListener);
            }
            else if (view.getId() == R.id.av_apply_button && mApplyButton == null) {
                mApplyButton = (ImageView) view;
                mApplyButton.setOnClickListener(mClickListener);
            }
            else if (view.getId() == R.id.av_undoredo_layout) {
                mUndoRedoLayout = (UndoRedoLayout) view;
                // Both buttons start disabled at half opacity until a caller enables them through
                // getUndoRedoLayout.
                mUndoRedoLayout.setRedoButtonEnabled(false);
                mUndoRedoLayout.setUndoButtonEnabled(false);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Animate
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void animateButtonShown(boolean shown, boolean animate) {
        // Only alpha changes here; the visibility and enabled state of the controls stay as they
        // were.
        float alpha = shown ? 1 : 0;

        if (animate) {
            ArrayList<Animator> animators = new ArrayList<>();

            ObjectAnimator backAnimator = GlobalAnimator.getObjectAnimator(mBackButton, GlobalAnimator.Property.ALPHA, alpha);
            ObjectAnimator applyAnimator = GlobalAnimator.getObjectAnimator(mApplyButton, GlobalAnimator.Property.ALPHA, alpha);
            ObjectAnimator undoRedoAnimator = GlobalAnimator.getObjectAnimator(mUndoRedoLayout, GlobalAnimator.Property.ALPHA, alpha);

            animators.add(backAnimator);
            animators.add(applyAnimator);
            animators.add(undoRedoAnimator);

            AnimatorSet animatorSet = new AnimatorSet();
            // All three controls fade together over 280 ms.
            animatorSet.setDuration(280L);
            animatorSet.playTogether(animators);
            animatorSet.start();

        } else {
            // All three views must have been found during inflation and not cleared by destroy,
            // because they are used here without a null check.
            mBackButton.setAlpha(alpha);
            mApplyButton.setAlpha(alpha);
            mUndoRedoLayout.setAlpha(alpha);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setText(String text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    public void setUndoRedoVisibility(int visibility) {
        if (mUndoRedoLayout != null) {
            mUndoRedoLayout.setVisibility(visibility);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public UndoRedoLayout getUndoRedoLayout() {
        return mUndoRedoLayout;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mEventListener = onEventListener;
    }

    public TextView getTextView() {
        return mTitleView;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Listener
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected View.OnClickListener mClickListener = view -> {
        // Undo and redo clicks never arrive here, because UndoRedoLayout attaches its own listener
        // to its children.
        if (mEventListener != null) {
            mEventListener.onTitleLayout(TitleLayout.this, view);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setApplyButtonDrawable(Drawable drawable) {
        // The apply button must have been found during inflation, because unlike setText this
        // method has no null check.
        mApplyButton.setImageDrawable(drawable);
    }
}
