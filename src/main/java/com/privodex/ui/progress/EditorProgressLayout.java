/*
 * Hosts a CircularProgressBar, status texts and a cancel button over the editor and relays their
 * events to one OnEventListener. After inflation, children are found by type and id, and the bar
 * is styled and wired so its finish callback becomes a FINISH event. The setProgressingValue
 * overloads forward to the bar, turning fractional values into a 0–100 count. All touches are
 * handled in dispatchTouchEvent, which turns a press and release on the visible cancel button into
 * a CANCEL event while progress is under 100 percent. showHideProgressLayout fades the layout in
 * or out and detaches it from its parent after an animated hide.
 */
package com.privodex.ui.progress;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;

import java.util.List;

public class EditorProgressLayout extends RefConstraintLayout {

    /**********************************************************************************************/
    // Interface
    /**********************************************************************************************/

    public interface OnEventListener {

        void onProgressLayoutCanceled(EditorProgressLayout progressLayout, Event event);

        void onProgressLayoutFinished(EditorProgressLayout progressLayout, Event event);

    }

    /**
     * In the shown code CANCEL is sent only with onProgressLayoutCanceled and FINISH only with
     * onProgressLayoutFinished.
     */
    public enum Event {
        CANCEL, FINISH
    }

    private CircularProgressBar mCircularProgressBar;

    private RefTextView mWarningTextView;

    private RefTextView mSaveTextView;

    private RefImageView mCancelButton;

    private OnEventListener mEventListener;

    /**********************************************************************************************/
    // Init & Finalize
    /**********************************************************************************************/

    public EditorProgressLayout(Context context) {
        super(context);
    }

    public EditorProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views are matched by type and resource id, and a field stays null if its child is
        // absent. The progress methods check for a missing bar, but touch handling expects the
        // cancel button to have been found here.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View view, int resId) {
                if (view instanceof CircularProgressBar) {
                    // Circular Progress Setting
                    mCircularProgressBar = (CircularProgressBar) view;
                    // Both strokes have the same width, so the progress arc covers the track
                    // exactly; rounded corners are turned off below, giving flat arc ends.
                    mCircularProgressBar.setProgressStrokeWidth(GR.pxInt(43.0F / 2.0F));
                    mCircularProgressBar.setProgressColor(Color.WHITE);
                    mCircularProgressBar.setBackgroundStrokeWidth(GR.pxInt(43.0F / 2.0F));
                    mCircularProgressBar.setBackgroundStrokeColor(GlobalResource.getColor("ui_save_progress_circular_progress_bar_background_color"));
                    mCircularProgressBar.useRoundedCorners(false);
                    mCircularProgressBar.showText(true);
                    mCircularProgressBar.drawBackground(true);
                    mCircularProgressBar.setTextColor(Color.WHITE);
                    mCircularProgressBar.setTextSize(38);

                    // Setting progress bar event.
                    mCircularProgressBar.setOnEventListener(mProgressEventListener);
                }

                if (view instanceof RefTextView) {
                    if (resId == R.id.ui_progress_warning_text_view) {
                        mWarningTextView = (RefTextView) view;
                    }
                    if (resId == R.id.ui_progress_processing_text_view) {
                        mSaveTextView = (RefTextView) view;
                    }
                }

                if (view instanceof RefImageView) {
                    if (resId == R.id.ui_progress_cancel_button) {
                        mCancelButton = (RefImageView) view;
                    }
                }
            }

        });
    }

    /**
     * Turns the bar's finish callback, which comes only from finalizeProgressingValue, into a
     * FINISH event for the layout's listener.
     */
    protected CircularProgressBar.OnEventListener mProgressEventListener = new CircularProgressBar.OnEventListener() {

        @Override
        public void onCircularProgressFinished(CircularProgressBar progressBar) {
            if (mEventListener != null) {
                mEventListener.onProgressLayoutFinished(EditorProgressLayout.this, Event.FINISH);
            }
        }

    };

    /**********************************************************************************************/
    // Motion
    /**********************************************************************************************/

    public void setProgressingValue(int val) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress(val);
        }
    }

    public void setProgressingValue(int val, int duration) {
        if (mCircularProgressBar != null) {
            // Non-animated, so the bar jumps at once and duration has no effect.
            mCircularProgressBar.setProgress(val, duration, false);
        }
    }

    public void setProgressingValue(int val, int duration, boolean anim) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress(val, duration, anim);
        }
    }

    public void setProgressingValue(int val, int duration, boolean anim, Runnable runnable) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress(val, duration, anim, runnable);
        }
    }

    public void setProgressingValue(float val) {
        if (mCircularProgressBar != null) {
            // Fractions are scaled and truncated: 0.5f gives 50 and 0.999f gives 99.
            mCircularProgressBar.setProgress((int) (val * 100));
        }
    }

    public void setProgressingValue(double val) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress((int) (val * 100));
        }
    }

    public void finalizeProgressingValue(long duration) {
        if (mCircularProgressBar != null) {
            // The bar animates to full and then ends in a FINISH event through
            // mProgressEventListener.
            mCircularProgressBar.finalizeProgressingValue(duration);
        }
    }

    public void clearProgressingValue() {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.clearProgress();
        }
    }

    public boolean isProgressing() {
        if (mCircularProgressBar != null) {
            return mCircularProgressBar.isProgressing();
        }

        return false;
    }

    /**********************************************************************************************/
    // Motion
    /**********************************************************************************************/

    public void showHideProgressLayout(boolean show, boolean animate) {
        final boolean shown = show;
        final float alpha = ((shown) ? 1.0f : 0.0f);
        final int visibility = ((shown) ? View.VISIBLE : View.GONE);

        // Nothing happens when the layout already has the target alpha and visibility, so repeated
        // calls with the same state are ignored.
        if (getAlpha() != alpha || getVisibility() != visibility) {
            if (animate) {
                // The layout is made visible before fading in, otherwise the fade would not be
                // seen.
                if (shown == true) {
                    // View shown. Show first (If hidden).
                    setVisibility(visibility);
                }

                // Alpha animation.
                GlobalAnimator.animateView(this, 0.28f, new GlobalAnimator.AnimatorCallback() {

                    @Override
                    public void animatorAnimateView(View target, List<PropertyValuesHolder> valuesHolders) {
                        valuesHolders.add(GlobalAnimator.getAlphaHolder(alpha));
                    }

                }, () -> {
                    // Visibility changes only after the fade-out ends, and the layout is then
                    // detached, so it must be added to a parent again before it can be shown. A
                    // non-animated hide only sets GONE and leaves it attached.
                    if (shown == false) {
                        // View hidden. Hide after the fade-out.
                        setVisibility(visibility);

                        // Remove it from Parent.
                        if (getParent() != null) {
                            ((ViewGroup) getParent()).removeView(EditorProgressLayout.this);
                        }
                    }
                });
            } else {
                // Set properties directly if not animate.
                setAlpha(alpha);
                setVisibility(visibility);
            }
        }
    }

    /**********************************************************************************************/
    // Event
    /**********************************************************************************************/

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
    }

    public void onCancelProcessButton() {
        if (mEventListener != null) {
            mEventListener.onProgressLayoutCanceled(this, Event.CANCEL);
        }
    }

    protected boolean containView(View view, int x, int y) {
        Rect rect = new Rect();
        // Both the rectangle and the point are in screen coordinates, so a partly clipped button
        // is tested only against its visible part.
        view.getGlobalVisibleRect(rect);

        return rect.contains(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Point offset = new Point();
        // offset receives this layout's top-left in global coordinates; adding it to the local
        // event position gives screen coordinates for containView, e.g. offset (0, 120) and touch
        // (40, 30) give (40, 150).
        getGlobalVisibleRect(new Rect(), offset);
        int x = (int) event.getX() + offset.x;
        int y = (int) event.getY() + offset.y;

        // on pressed event
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press counts only when the button is visible and progress is under 100 percent;
            // the pressed state plus alpha 0.5 marks it for the later events.
            if (containView(mCancelButton, x, y) == true) {
                if (mCancelButton.getVisibility() == View.VISIBLE) {
                    if (getProgressPercent() < 100) {
                        mCancelButton.setAlpha(0.5f);
                        mCancelButton.setPressed(true);
                    }
                }
            }
        }
        // on moving event
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Sliding off the button drops the press without sending a cancel.
            if (mCancelButton.isPressed() == true) {
                if (mCancelButton.getVisibility() == View.VISIBLE) {
                    if (containView(mCancelButton, x, y) == false) {
                        mCancelButton.setAlpha(1.0f);
                        mCancelButton.setPressed(false);
                    }
                }
            }
        }
        // on released or canceled event
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // on selected event
            if (mCancelButton.isPressed() == true) {
                // Both ACTION_UP and ACTION_CANCEL send a cancel when the button is still pressed
                // and progress is under 100 percent.
                if (mCancelButton.getVisibility() == View.VISIBLE) {
                    // Check completing process. If process is 100%, cancel button should not be pressed.
                    if (getProgressPercent() < 100) {
                        mCancelButton.setAlpha(1.0f);
                        mCancelButton.setPressed(false);

                        onCancelProcessButton();
                    }
                }
            }
        }

        // Returning true without calling super keeps every event here, so children never get
        // touches directly.
        return true;
    }

    /**
     * INVISIBLE keeps the button's layout space, and because touch handling requires VISIBLE, a
     * hidden button ignores presses.
     */
    public void showHideCancelButton(boolean show) {
        if (mCancelButton == null) {
            return;
        } else if (show == true) {
            mCancelButton.setVisibility(VISIBLE);
        } else {
            mCancelButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns 0 when there is no bar, so the cancel button can still be pressed in that case.
     */
    private float getProgressPercent() {
        if (mCircularProgressBar != null) {
            return mCircularProgressBar.getCurrentPercent();
        }
        return 0;
    }

}
