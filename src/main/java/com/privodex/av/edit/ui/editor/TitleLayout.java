/*
 * Editor title bar that finds its back button, title text, save button and undo/redo layout among
 * its children after inflation. It reports taps to one OnEventListener as a pair of layout and
 * view. Every child visited gets the same click listener, and undo/redo taps are relayed through
 * the same callback, so the listener tells controls apart by the view passed. It also fades itself
 * in or out and swaps the title text with the undo/redo controls.
 */
package com.privodex.av.edit.ui.editor;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.av.edit.ui.UndoRedoLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class TitleLayout extends RefConstraintLayout implements UndoRedoLayout.OnEventListener {


    // Back button

    private View mBackButton;


    // Title label

    private TextView mTitleView;


    // Save button

    private View mSaveButton;


    // UndoRedo layout

    private UndoRedoLayout mUndoRedoLayout;


    // Listener

    private OnEventListener mEventListener;


    // State

    private ArrayList<View> titleViews = new ArrayList<>();
    /**
     * Only records state for getSaveEnable; taps on the save button are forwarded either way.
     */
    private boolean mSaveEnable;


    // Click, Touch Listener

    private OnClickListener mClickListener = (view) -> {

        if (mEventListener != null) {
            mEventListener.onTitleLayout(this, view);
        }

    };


    // Initialization

    public TitleLayout(Context context) {
        super(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // Event

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, index, state) -> {

            // Each slot keeps the first matching view; the title is restyled to 18 dip with the
            // REGULAR_300 typeface.
            if (view.getId() == R.id.av_title_text_view && view instanceof TextView && mTitleView == null) {

                mTitleView = (TextView) view;
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

            } else if (view.getId() == R.id.av_back_button && mBackButton == null) {

                mBackButton = view;

            } else if (view.getId() == R.id.av_save_button && mSaveButton == null) {

                mSaveButton = view;

            } else if (view.getId() == R.id.av_undoredo_layout && mUndoRedoLayout == null) {

                // The view with this id must be an UndoRedoLayout or the cast throws; its taps
                // come back through onUndoRedoLayout.
                mUndoRedoLayout = (UndoRedoLayout) view;
                mUndoRedoLayout.setOnEventListener(this);

            }

        });

        // This second pass sets the shared click listener on every child it visits, not just the
        // four found above; titleViews records which views are already wired.
        UIUtil.enumerateChild(this, (view, index) -> {

            if (!titleViews.contains(view)) {

                view.setOnClickListener(mClickListener);
                titleViews.add(view);

            }

        });

        // Starts with save shown at full alpha.
        setSaveButtonEnabled(true);

    }


    // Listener

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void onUndoRedoLayout(UndoRedoLayout undoRedoLayout, View view) {

        if (mEventListener != null) {
            mEventListener.onTitleLayout(this, view);
        }

    }


    // UI

    public void showHideLayout(boolean showing, Runnable completion) {
        showHideLayout(showing, true, completion);
    }

    /**
     * Only alpha changes, never visibility; completion runs after the fade when animated, or at
     * once otherwise.
     */
    public void showHideLayout(boolean showing, boolean animated, Runnable completion) {

        if (animated) {

            final boolean shown = showing;

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {

                    if (shown) {
                        vvhs.add(GlobalAnimator.getVVH(TitleLayout.this, GlobalAnimator.getAlphaHolder(1.0f)));
                    } else {
                        vvhs.add(GlobalAnimator.getVVH(TitleLayout.this, GlobalAnimator.getAlphaHolder(0.0f)));
                    }

                }
            }, new Runnable() {

                @Override
                public void run() {

                    if (completion != null) completion.run();

                }

            });

        } else {

            if (showing) {
                setAlpha(1.0f);
            } else {
                setAlpha(0.0f);
            }

            if (completion != null) completion.run();

        }

    }

    /**
     * Only dims the save button to 0.5 alpha and records the flag; it does not stop clicks.
     */
    public void setSaveButtonEnabled(boolean enabled) {

        float alpha = 1.0f;
        if (!enabled) {
            alpha = 0.5f;
        }

        if (mSaveButton != null) {
            mSaveButton.setAlpha(alpha);
        }

        mSaveEnable = enabled;

    }

    public UndoRedoLayout getUndoRedoLayout() {
        return mUndoRedoLayout;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * Uses INVISIBLE rather than GONE, so both views keep their space and the bar's layout does
     * not shift.
     */
    public void showUndoRedo(boolean show) {
        if (show) {
            if (mTitleView != null)
                mTitleView.setVisibility(View.INVISIBLE);

            if (mUndoRedoLayout != null) {

                mUndoRedoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTitleView != null)
                mTitleView.setVisibility(View.VISIBLE);

            if (mUndoRedoLayout != null) {
                mUndoRedoLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    // State

    public boolean getSaveEnable() {
        return mSaveEnable;
    }


    // Interface

    public interface OnEventListener {

        /**
         * Receives taps on any wired child or undo/redo control; the view passed tells them apart.
         */
        void onTitleLayout(TitleLayout titleLayout, View button);

    }

}
