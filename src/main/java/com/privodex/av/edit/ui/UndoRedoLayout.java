/*
 * Top-bar group that finds its undo and redo buttons among its inflated children and gives them
 * their drawables. Clicks on each enumerated child go to one OnEventListener, which tells the
 * views apart by the view passed to it. Enabled state is shown on the buttons as alpha plus
 * enabled, and is also kept in two flags that can be read back even when a button is missing.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

public class UndoRedoLayout extends RefConstraintLayout {

    public interface OnEventListener {
        public void onUndoRedoLayout(UndoRedoLayout undoRedoLayout, View view);
    }

    private OnEventListener mEventListener;

    private SelectedImageView mUndoButton;
    private SelectedImageView mRedoButton;

    /**
     * Children that already have the click listener, so a child is registered only once.
     */
    private ArrayList<View> titleViews = new ArrayList<>();
    private boolean mUndoEnable;
    private boolean mRedoEnable;

    public UndoRedoLayout(@NonNull Context context) {
        super(context);
    }

    public UndoRedoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UndoRedoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, index, tag) -> {
            // Only the first child with each id is taken, and the cast assumes that child is a
            // SelectedImageView.
            if (child.getId() == R.id.av_undo_button && mUndoButton == null) {
                mUndoButton = (SelectedImageView) child;

                mUndoButton.setVisibility(View.VISIBLE);
                mUndoButton.setImageDrawable(GlobalResource.getDrawable("top_undo"));

            } else if (child.getId() == R.id.av_redo_button && mRedoButton == null) {
                mRedoButton = (SelectedImageView) child;

                mRedoButton.setVisibility(View.VISIBLE);
                mRedoButton.setImageDrawable(GlobalResource.getDrawable("top_redo"));

            }
        });

        // The buttons themselves are included here, so undo and redo clicks also reach the event
        // listener.
        UIUtil.enumerateChild(this, (child, index) -> {
            if (!titleViews.contains(child)) {
                child.setOnClickListener(mClickListener);

                titleViews.add(child);
            }
        });
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mEventListener = onEventListener;
    }

    /**
     * Initialised with the instance, so it exists before onFinishInflate attaches it; clicks that
     * arrive while no listener is set are dropped.
     */
    private View.OnClickListener mClickListener = view -> {
        if (mEventListener != null) {
            mEventListener.onUndoRedoLayout(UndoRedoLayout.this, view);
        }
    };

    public View getUndoButton() {
        return mUndoButton;
    }

    public View getRedoButton() {
        return mRedoButton;
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so neighbouring constrained views do
     * not shift.
     */
    public void showUndoRedo(boolean isShown) {
        if(isShown){
            if(mUndoButton != null)
                mUndoButton.setVisibility(View.VISIBLE);
            if(mRedoButton != null)
                mRedoButton.setVisibility(View.VISIBLE);
        }else{
            if(mUndoButton != null)
                mUndoButton.setVisibility(View.INVISIBLE);
            if(mRedoButton != null)
                mRedoButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setUndoButtonEnabled(boolean enabled) {
        // A disabled button is drawn at half opacity and also stops taking clicks.
        float alpha = enabled ? 1f : 0.5f;

        if (mUndoButton != null) {
            mUndoButton.setAlpha(alpha);
            mUndoButton.setEnabled(enabled);
        }

        // The flag is stored even when the button is null, so getUndoEnable reflects the last
        // request.
        mUndoEnable = enabled;
    }

    public void setRedoButtonEnabled(boolean enabled) {
        float alpha = enabled ? 1f : 0.5f;

        if (mRedoButton != null) {
            mRedoButton.setAlpha(alpha);
            mRedoButton.setEnabled(enabled);
        }

        mRedoEnable = enabled;
    }

    public boolean getUndoEnable() {
        return mUndoEnable;
    }

    public boolean getRedoEnable() {
        return mRedoEnable;
    }
}
