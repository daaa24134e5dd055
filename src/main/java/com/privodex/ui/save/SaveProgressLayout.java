/*
 * Shows a save-progress overlay made of a circular progress bar, info text, a highlighted tag line
 * and a cancel button. onFinishInflate walks the child views, binds them by type and id, styles
 * the bar and creates a single-thread executor. Progress can be set directly or through
 * setProgressingQueue, which runs updates one at a time on that worker and applies each on the
 * main thread, so they land in submission order. dispatchTouchEvent takes every touch itself,
 * tracks the cancel button's pressed state by hand and reports CANCEL to the listener. Adding a
 * child makes the overlay fade in.
 */
package com.privodex.ui.save;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.R;
import com.privodex.lang.time.Time;
import com.privodex.ui.progress.CircularProgressBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ALL")
public class SaveProgressLayout extends RefConstraintLayout {

    //  enum  public Enumerations  ---------------------------------------------------------------------------------------------------

    /**
     * @enum    Event
     * @brief   Save Progress event types.
     */
    public enum Event {

        /**
         * The only event; it is sent when the cancel button is released while still pressed.
         */
        CANCEL;
    }


    // Interface  EventListener Interfaces  ---------------------------------------------------------------------------------------------------

    /**
     * @interface   OnEventListener
     * @brief   Called when a Save Progress event has been dispatched.
     * @details Set on SaveProgressLayout instances.
     */
    public interface OnEventListener {

        /**
         * OnEvent
         *
         * @param layout
         * @param event
         */
        public void onCancelProgressEvent(SaveProgressLayout layout, Event event);
    }


    // Widget  Components  ---------------------------------------------------------------------------------------------------

    private CircularProgressBar mCircularProgressBar;
    /**
     * These stay null until onFinishInflate binds them, so the setters below must not run before
     * inflation finishes.
     */
    private RefTextView mInfoTextView;
    private RefTextView mTagTextView;
    private RefTextView mWarningTextView;
    private RefTextView mSaveTextView;
    private RefImageView mCancelButton;


    // Property  Members  ---------------------------------------------------------------------------------------------------

    /** 저장 진행 퍼센트 리턴용(setProgressingValue 메소드에 의해 세팅)
     * getProgressingValue()에 의해 현재의 퍼센티지를 리턴하여 주기 위함 */
    private float mProgressingValue;


    // Property  EventListener  ---------------------------------------------------------------------------------------------------

    private OnEventListener mEventListener;

    /**
     * OnEventListener 셋터
     *
     * @param listener aListener object.
     */
    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }


    // Constructor  Constructor  ---------------------------------------------------------------------------------------------------

    public SaveProgressLayout(Context context) {
        super(context);
    }

    public SaveProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // Override  Override  ---------------------------------------------------------------------------------------------------

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The callback gets each view with its id, and each type check is independent, so one view
        // can match more than one branch.
        UIUtil.enumerateChild(this, (view, viewId, viewGroup) -> {
            if(view instanceof CircularProgressBar) {
                mCircularProgressBar = (CircularProgressBar) view;
                // The stroke and background widths match, so the progress arc exactly covers the
                // background ring.
                mCircularProgressBar.setProgressStrokeWidth(GR.pxInt(21.5f));
                mCircularProgressBar.setProgressColor(Color.WHITE);
                mCircularProgressBar.setBackgroundStrokeWidth(GR.pxInt(21.5f));
                mCircularProgressBar.setBackgroundStrokeColor(GlobalResource.getColor("ui_save_progress_circular_progress_bar_background_color"));
                mCircularProgressBar.useRoundedCorners(false);
                mCircularProgressBar.showText(true);
                mCircularProgressBar.drawBackground(true);
                mCircularProgressBar.setTextColor(Color.WHITE);
                mCircularProgressBar.setTextSize(38.f);
            }

            if(view instanceof RefTextView) {
                if(viewId == R.id.ui_progress_info_text_view) {
                    mInfoTextView = (RefTextView) view;
                }
                if(viewId == R.id.ui_progress_warning_text_view) {
                    mWarningTextView = (RefTextView) view;
                }
                if(viewId == R.id.ui_progress_processing_text_view) {
                    mSaveTextView = (RefTextView) view;
                }
                if(viewId == R.id.ui_progress_tag_text_view) {
                    mTagTextView = (RefTextView) view;

                    // The highlighted range starts at the earlier of the first "#" and the last
                    // occurrence of the tag name and spans "#" plus the tag; e.g. "Share with
                    // #Tag" gives begin min(11, 12) = 11 and end 11 + 4 = 15, coloring "#Tag".
                    String text = GlobalResource.getString("processing_instagram");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    String tagName = GlobalFeature.getAppTagName();
                    String argument = String.format("%s%s", "#", tagName);
                    int begin = Math.min(text.indexOf("#"), text.lastIndexOf(tagName));
                    int end = begin + argument.length();
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#1dbcfe")), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mTagTextView.setText(ssb);
                }
            }

            if(view instanceof RefImageView) {
                if(viewId == R.id.ui_progress_cancel_button) {
                    mCancelButton = (RefImageView) view;
                }
            }
        });

        // 진행 값을 순차적으로 처리하기 위한 큐를 생성한다
        resetProgressingQueue();
    }

    /**
     * Unlike the other overloads, this one stores the int unscaled, e.g. 50 for half, so
     * getProgressingValue returns whatever scale was set last.
     */
    public void setProgressingValue(int progress) {
        mProgressingValue = progress;
        mCircularProgressBar.setProgress(progress);
    }

    public void setProgressingValue(double progress) {
        mProgressingValue = (float) progress;
        // A fraction is scaled to a whole percent and truncated, e.g. 0.427 becomes 42.
        mCircularProgressBar.setProgress((int) (progress * 100.0));
    }

    public void setProgressingValue(float progress, final String info) {
        mProgressingValue = progress;

        mCircularProgressBar.setProgress((int) (progress * 100.f));

        // Only the text update goes through runSyncOnMain; the progress-bar call above runs on the
        // caller's thread.
        GlobalThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                mInfoTextView.setText(info);
            }
        });
    }

    public void setProgressingValue(float progress, final String info, int duration, Runnable when) {
        mProgressingValue = progress;

        // duration and the completion runnable are passed to the bar's animated setProgress;
        // finalizeProgress uses 500 here.
        mCircularProgressBar.setProgress((int) (progress * 100.f), duration, true, when);

        GlobalThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                mInfoTextView.setText(info);
            }
        });
    }

    public void setProgressingQueue(final float progress, final String info) {

        // The task runs on the single worker thread, so queued updates apply one after another; if
        // the queue has been released, the update is dropped.
        runAsyncOnProgressingQueue(() -> {
            mProgressingValue = progress;

            GlobalThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {
                    // Each queued step animates from the bar's current value to the new percent,
                    // with 100 passed as the animator duration.
                    mCircularProgressBar.getProgressAnimator((int) (progress * 100.f), 100).start();
                    mInfoTextView.setText(info);
                }
            });
        });
    }

    public void runAsyncOnProgressingQueue(Runnable code) {
        // The executor is null after releaseProgressingAnimationQueue, so later submissions are
        // ignored. A full 100-slot queue or a shut-down executor makes ThreadPoolExecutor reject
        // the task by throwing.
        if(mProgressingQueue != null) {
            mProgressingQueue.execute(code);
        }
    }

    public float getProgressingValue() {
        return (mProgressingValue);
    }

    /**
     * 레이아웃 보이거나 가리기
     *
     * @param aShow
     * @param aAnimated
     */
    public void showHideProgressLayout(final boolean aShow, boolean aAnimated) {

        // init
        final float endAlpha = (aShow? 1.0f : 0.0f);
        final int endVisibility = (aShow? VISIBLE : GONE);

        // Nothing happens when alpha and visibility already match the target, so repeated calls do
        // not restart the animation.
        if (getAlpha() != endAlpha || getVisibility() != endVisibility) {

            if (aAnimated) {
                if (aShow) {
                    // When showing, the view becomes visible before the fade-in starts; when
                    // hiding, it becomes GONE only in the completion callback, so the fade-out
                    // stays visible.
                    setVisibility(endVisibility);
                }

                GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View aView, List<PropertyValuesHolder> aPropertyValueHolders) {
                        aPropertyValueHolders.add(GlobalAnimator.getAlphaHolder(endAlpha));
                    }
                }, () -> {
                    if (!aShow) {
                        setVisibility(endVisibility);
                    }
                });
            } else {

                // Without animation, alpha and visibility change immediately.
                setAlpha(endAlpha);
                setVisibility(endVisibility);
            }
        }
    }

    /**
     * {@link android.view.ViewGroup#onViewAdded(View)}
     *
     * @param child
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // Every added child resets the overlay to transparent and invisible, then fades it in over
        // 0.3 seconds.
        setAlpha(0.f);
        setVisibility(View.INVISIBLE);

        showHideProgressLayout(true, true);
    }

    /**
     * 취소 이벤트를 리스너에 전달한다.
     * */
    public void onCancelProcessButton() {

        if (mEventListener != null) {
            mEventListener.onCancelProgressEvent(this, Event.CANCEL);
        }
    }

    /**
     * Compares in screen coordinates, so the caller must pass x and y already offset to global
     * space.
     */
    protected boolean containView(View v, int x, int y) {
        Rect refRect = new Rect();
        v.getGlobalVisibleRect(refRect);
        return refRect.contains(x,y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event's local coordinates are shifted by this view's global offset; e.g. offset (0,
        // 120) and touch (50, 30) give (50, 150), which is then compared with the button's global
        // rectangle.
        Point offset = new Point();
        getGlobalVisibleRect(new Rect(), offset);
        int x = (int)event.getX() + offset.x;
        int y = (int)event.getY() + offset.y;

        if( event.getAction() == MotionEvent.ACTION_DOWN ) {
            if(containView(mCancelButton, x, y)) {
                mCancelButton.setAlpha(0.5F);
                mCancelButton.setPressed(true);
            }
        }
        else if( event.getAction() == MotionEvent.ACTION_MOVE ) {
            if(mCancelButton.isPressed() && !containView(mCancelButton, x, y)) {
                mCancelButton.setAlpha(1.0F);
                mCancelButton.setPressed(false);
            }
        }
        else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
            // Either release or cancel ends a press that is still active, and both report the
            // cancel event.
            if(mCancelButton.isPressed()) {
                mCancelButton.setAlpha(1.0f);
                mCancelButton.setPressed(false);
                onCancelProcessButton();
            }
        }

        // Returning true without calling super means children never receive touches, so the cancel
        // button is driven only by the code above.
        return true;
    }

    public void finalizeProgress(long delay, final Runnable finish) {
        // After delay milliseconds, the bar animates to 100% over 500, the info text shows a zero
        // time, and finish runs when the animation ends.
        postDelayed(() -> setProgressingValue(1.0f, Time.zero().toTimeString("%d:%02d:%02d", "%01d:%02d"), 500, finish), delay);
    }


    // Private  Private  ---------------------------------------------------------------------------------------------------

    // 진행 값 갱신 작업을 하나의 스레드에서 순차적으로 처리하기 위한 executor
    private ThreadPoolExecutor mProgressingQueue;

    /**
     * mProgressingQueue 상태 초기화
     */
    private void resetProgressingQueue() {

        // shutdown 처리
        if (mProgressingQueue != null) {
            // shutdown lets tasks already queued finish but accepts no new ones.
            mProgressingQueue.shutdown();
        }

        // rebase queue
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(100);
        // One core and one maximum thread keep execution strictly sequential; the work queue holds
        // at most 100 pending updates.
        mProgressingQueue = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, workQueue);
    }

    /**
     * 저장중 애니메이션 queue 사용 완료 후 해제 및 저장 스레드 취소할 때 호출
     */
    public void releaseProgressingAnimationQueue() {

        if(mProgressingQueue == null) {
            return;
        }

        // Nulling the field makes runAsyncOnProgressingQueue skip any later work, and makes
        // repeated release calls return early.
        mProgressingQueue.shutdown();
        mProgressingQueue = null;
    }
}
