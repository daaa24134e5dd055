package com.privodex.ui.relay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.privodex.GlobalThread;
import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.extension.HorizontalScrollViewExtension;
import com.privodex.lang.time.Time;
import com.privodex.ui.HorizontalScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * @class RelayHorizontalScrollView
 * @brief Horizontal scroll observer class.
 * @ref HorizontalScrollView class
 *
 * <p>{@link HorizontalScrollView} can observing the state of the scroll</p>
 * 다음의 레이아웃 관련 함수들을 {@link RelayHelper.Callback} 구현으로 받을 수 있습니다:
 * <ul>
 * <li>{@link RelayHelper.Callback#onRelayLayoutFront(int, int, int, int, int, int, int, int)}</li>
 * <li>{@link RelayHelper.Callback#onRelayLayoutBack(int, int, int, int, int, int, int, int)}</li>
 * </ul>
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class RelayHorizontalScrollView extends HorizontalScrollView {

    // One single-thread executor serves every instance. Confirm loops from all views run one after
    // another, so a loop waiting on a held touch delays the others.
    private static ThreadMainFactory staticRelayThreadGroup = new ThreadMainFactory("com.privodex.ui.relay.RelayHorizonalScrollView");
    private static ExecutorService staticRelayExecutor = Executors.newSingleThreadExecutor(staticRelayThreadGroup);

    protected int mStopFlingCount;
    protected int mEventCount;

    protected int mEventingLeft;
    protected int mEventingTop;

    protected int mEventingOldLeft;
    protected int mEventingOldTop;

    // Up or cancel copies the down count into mTouchUpCount, so the two differ only while a touch
    // is in progress.
    private int mTouchDownCount;
    private int mTouchUpCount;
    // Allows at most one pending confirm loop. It is set on the caller's thread and cleared on the
    // executor thread.
    private boolean mFinalizing;
    // Uptime before which FINISHED is held back. Starts as Time.invalid() and is moved forward by
    // each delivered scroll event.
    private AtomicReference<Time> mFinalizingTime;
    // mEventingSet is true only inside setScrollX(int, boolean, boolean); while it is set,
    // mEventing decides delivery.
    private boolean mEventing;
    private boolean mEventingSet;

    private boolean mDestroy = false;

    protected int mLeft;
    private boolean mNeedsToRefresh;

    private OnScrollEventListener mOnScrollEventListener;
    private int mBeginIgnoringCount;

    private OverScroller mScroller = null;

    /**
     * @class EventState
     * @brief 스크롤 이벤트 상태
     */
    public enum EventState {

        /**
         * 스크롤 시작/진행 시 작동하는 이벤트 타입
         */
        NORMAL,
        /**
         * 스크롤 끝난 경우 작동하는 이벤트 타입
         */
        FINISHED,
        /**
         * Fling 동작을 막아 뷰 이동 없이 작동하는 이벤트 타입
         */
        CANCELED;

        /**
         * valid 여부를 리턴하는 getter
         * 유효한 이벤트 여부를 확인합니다
         *
         * @return NORMAL 또는 FINISHED 이면 true
         */
        public boolean isValid() {
            return (this == EventState.NORMAL || this == EventState.FINISHED);
        }

        /**
         * canceled 여부를 리턴하는 getter
         * Fling 동작이 멈춘 이벤트인지 확인합니다
         *
         * @return CANCELED 이면 true
         */
        public boolean isCanceled() {
            return (this == CANCELED);
        }

        /**
         * ended 여부를 리턴하는 getter
         * Normal 타입 이외의 이벤트(Finished OR Canceled)인지 확인합니다
         *
         * @return FINISHED 또는 CANCELED 이면 true
         */
        public boolean isEnded() {
            return (this == FINISHED || this == CANCELED);
        }
    }

    /**
     * @interface OnScrollEventListener
     * @brief 스크롤 이벤트 리스너
     */
    public interface OnScrollEventListener {

        /**
         * 스크롤 이동 중 또는 이동이 끝난 경우 호출되는 콜백 메소드
         *
         * @param eventing
         * @param leftFront
         * @param topFront
         * @param leftBack
         * @param topBack
         * @param state
         */
        void onScrollEvent(View eventing, int leftFront, int topFront,
                           int leftBack, int topBack, EventState state);
    }

    /**
     * Construct an {@code RelayHorizontalScrollView} object with one parameter.
     *
     * @param context Activity context of {@code RelayHorizontalScrollView} object.
     */
    public RelayHorizontalScrollView(Context context) {
        super(context);
        init(null);
    }

    /**
     * Construct an {@code RelayHorizontalScrollView} object with two parameter.
     *
     * @param context Activity context of {@code RelayHorizontalScrollView} object.
     * @param attrs attribute sets of xml for element.
     */
    public RelayHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Construct an {@code RelayHorizontalScrollView} object with three parameter.
     *
     * @param context Activity context of {@code RelayHorizontalScrollView} object.
     * @param attrs attribute sets of xml for element.
     * @param defStyleAttr attribute set of xml for style.
     */
    public RelayHorizontalScrollView(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * 초기 상태 설정
     *
     * @param attrs attribute sets of xml for element.
     */
    private void init(AttributeSet attrs) {
        // Forces one performRefresh on the first layout so children are placed before any scroll
        // happens.
        mNeedsToRefresh = true;
        mLeft = 0;
        mFinalizing = false;
        mFinalizingTime = new AtomicReference<>(Time.invalid());

        mScroller = HorizontalScrollViewExtension.getScroller(this);
    }

    public void destroy() {
        mDestroy = true;
    }

    /**
     * Call when the view transfer of the elements into the view.
     *
     * @param isChanged {@code boolean} indicating changed or not.
     * @param left {@code int} indicating left size of view.
     * @param top {@code int} indicating top size of view.
     * @param right {@code int} indicating rigth size of view.
     * @param bottom {@code int} indicating bottom size of view.
     */
    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);

        if (mNeedsToRefresh) {
            mNeedsToRefresh = false;
            // performRefresh touches child views; layouts on other threads post it to the main
            // thread instead.
            if (GlobalThread.isMainThread()) {
                performRefresh();
            }
            else {
                GlobalThread.runAsyncOnMain(() -> performRefresh());
            }
        }
    }

    /**
     * OnScrollEventListener 지정한다.
     *
     * set OnScrollListener using from outside
     * @param listener class implemented from OnScrollListener
     */
    public void setOnScrollEventListener(OnScrollEventListener listener) {
        mOnScrollEventListener = listener;
    }

    /**
     * {@link #setScrollX(int)} 를 대신하여 사용할 수 있는 public 메소드<br>
     * 이벤트 설정 상태에서 스크롤 값을 변경하며, eventing 값이 true인 경우에만 {@link #performScrollChanged(int, int, int, int)}에서 이벤트가 전달된다<br>
     * scrollX 변경을 무시하는 중이라도 force가 true인 경우 항상 변경된다
     *
     * @param scrollX setting horizontal scroll offset
     * @param eventing whether to deliver scroll events
     * @param force apply scrollX even while ignoring scrollX
     * @sa {@link #setScrollX(int)}
     */
    public void setScrollX(int scrollX, boolean eventing, boolean force) {
        // Set before super.setScrollX because that call reaches onScrollChanged synchronously on
        // the main thread, where performScrollChanged reads these flags. Cleared afterwards so
        // fling and drag moves always deliver events.
        mEventingSet = true;
        mEventing = eventing;

        // With force false the position stays unchanged while any beginIgnoringScrollX is still
        // open.
        if (force || !isIgnoringScrollX()) super.setScrollX(scrollX);

        mEventing = false;
        mEventingSet = false;
    }

    /**
     * Fling stop된 상태에서 setScrollX로 scrollX 값을 변경<br>
     * {@link #performEventCancel()} - 취소된 이벤트(EventState.CANCELED) 전송(진행 중이던 스크롤은 중단)
     */
    public void stopFling() {
        // A zero-velocity fling replaces the running one, then the position is set to where the
        // scroller currently is.
        fling(0);
        super.setScrollX(mScroller.getCurrX());

        performEventCancel();

        // Any confirm loop already waiting captured the old count, so it skips FINISHED and a
        // stopped fling reports only CANCELED.
        mStopFlingCount++;
        mEventCount++;
    }

    public void beginIgnoringScrollX() {
        mBeginIgnoringCount++;
    }

    public void endIgnoringScrollX() {
        // Unmatched end calls clamp at zero so they cannot cancel out a later begin.
        mBeginIgnoringCount--;
        if (mBeginIgnoringCount < 0) mBeginIgnoringCount = 0;
    }

    public boolean isIgnoringScrollX() {
        return (mBeginIgnoringCount > 0);
    }

    /**
     * Scrolls left coordinate<br>
     * {@link #setScrollX(int, boolean, boolean)} 에 eventing을 true, force를 false로 하여 호출하는 것으로 대신함
     *
     * @param scrollX setting horizontal scroll value
     */
    @Override
    public void setScrollX(int scrollX) {
        setScrollX(scrollX, true, false);
    }

    /**
     * @brief
     *
     * 스크롤 이벤트가 호출되면 이 콜백으로 들어옵니다.
     * 메인 스레드에서 performRefresh 와 performScrollChanged 를 호출합니다.
     *
     * 주요 변수 설명:
     * - l(new value horizontal): 새로운 스크롤 left 값이 됩니다.
     * - t(new value vertical): 새로운 스크롤 top 값이 됩니다.
     * - oldl(old value horizontal): 이전 스크롤 left 값이 됩니다.
     * - oldt(old value vertical): 이전 스크롤 top 값이 됩니다.
     *
     *  @param l
     *  @param t
     *  @param oldl
     *  @param oldt
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // After destroy(), scroll changes are dropped entirely, including the superclass handling.
        if (mDestroy) return;

        super.onScrollChanged(l, t, oldl, oldt);

        // Stored before the refresh runs because performRefresh lays children out from mLeft.
        mLeft = l;
        mEventCount++;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            performRefresh();
            performScrollChanged(l, t, oldl, oldt);
        }
        else {
            // Both steps are posted together, so refresh still precedes the event as on the
            // main-thread path.
            post(() -> {
                performRefresh();
                performScrollChanged(l, t, oldl, oldt);
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fling stop check
        int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownCount++;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Closes all outstanding downs at once and starts a confirm loop, so a touch that
                // ends without further scrolling still yields FINISHED.
                mTouchUpCount = mTouchDownCount;
                performScrollChangedConfirmThread();
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 이벤트 설정 상태가 아니거나 eventing 값이 true일 때 {@link #performEventNormal(int, int, int, int)} 호출<br>
     * 종료 예정 시간을 0.1초 뒤로 갱신한 뒤 {@link #performScrollChangedConfirmThread()} 호출<br>
     * 즉, 스크롤이 끝났을 때 {@link #performEventFinish()}을 한 번만 받을 수 있도록 관리
     *
     * @param l new value horizontal(new value of scroll left).
     * @param t new value vertical(new value of scroll top).
     * @param oldl old value horizontal(old value of scroll left).
     * @param oldt old value vertical(old value of scroll top).
     *
     * @sa {@link #performEventNormal(int, int, int, int)},
     *      {@link #performScrollChangedConfirmThread()},
     *      {@link #performEventFinish()}
     */
    public void performScrollChanged(int l, int t, int oldl, int oldt) {
        // Call handler.
        if (!(mEventingSet && !mEventing)) {
            // Reached unless the move came from setScrollX(..., false, ...). Such moves neither
            // notify the listener nor push the finish deadline.
            mEventCount++;

            performEventNormal(l, t, oldl, oldt);

            // Deadline for FINISHED is 0.1 s after this change. Example: a change at uptime 10.00
            // s sets 10.10 s; with the loop's 50 ms sleep, FINISHED arrives about 0.10–0.15 s
            // after the last change.
            mFinalizingTime.set(Time.nowUptime().add(Time.valueSecondsOf(0.1)));
            performScrollChangedConfirmThread();
        }
    }

    /**
     * mFinalizing 이 false일 때만 종료 확인 작업을 staticRelayExecutor 에 제출<br>
     * 터치가 끝나지 않았거나 종료 예정 시간 전인 동안 50ms씩 sleep 한 뒤 mFinalizing 변수를 false로<br>
     * mStopFlingCount 가 같다면, performEventFinish 이벤트 전달(EventState.FINISHED 상태 전송)<br>
     * {@link #performEventFinish()}
     */
    public void performScrollChangedConfirmThread() {
        // A loop is already waiting and will read the moved deadline, so a second one is not
        // needed.
        if (mFinalizing) return;
        mFinalizing = true;

        // Captured at submission so a stopFling during the wait can be detected when the loop
        // ends.
        final int stopFlingCount = mStopFlingCount;
        staticRelayExecutor.submit(() -> {
            Time lastTime = Time.nowUptime();

            // Waits while a finger is down or the deadline is still ahead. Each scroll event moves
            // the deadline, so the loop exits only after 0.1 s with no scrolling and no touch
            // held.
            while (mTouchUpCount != mTouchDownCount || lastTime.getValue() < mFinalizingTime.get().getValue()) {
                GlobalThread.sleepCurrentThreadUnException(0.05f);
                lastTime = Time.nowUptime();
            }

            // Cleared before FINISHED is posted, so a scroll that arrives next starts a fresh
            // loop.
            mFinalizing = false;

            if (stopFlingCount == mStopFlingCount) {
                // Call handler.
                GlobalThread.runAsyncOnMain(() -> performEventFinish());
            }
        });
    }

    /**
     * mEventingLeft, mEventingTop, mEventingOldLeft, mEventingOldTop 에 인자값을 넣어줍니다.<br>
     * OnScrollEventListener가 등록되어 있으면 {@link OnScrollEventListener#onScrollEvent(View, int, int, int, int, EventState)} 호출<br>
     * ({@link #performScrollChanged(int, int, int, int)} 으로 부터 호출
     *
     * @param l new value horizontal(new value of scroll left).
     * @param t new value vertical(new value of scroll top).
     * @param oldl old value horizontal(old value of scroll left).
     * @param oldt old value vertical(old value of scroll top).
     */
    public void performEventNormal(int l, int t, int oldl, int oldt) {
        // Stored for FINISHED and CANCELED, which report the last NORMAL positions rather than the
        // current one.
        mEventingLeft = l;
        mEventingTop = t;
        mEventingOldLeft = oldl;
        mEventingOldTop = oldt;

        if (mOnScrollEventListener != null) {
            mOnScrollEventListener.onScrollEvent(this, l, t, oldl, oldt, EventState.NORMAL);
        }
    }

    /**
     * 마지막으로 저장된 mEventingLeft, mEventingTop, mEventingOldLeft, mEventingOldTop 값으로<br>
     * OnScrollEventListener가 등록되어 있으면 {@link OnScrollEventListener#onScrollEvent(View, int, int, int, int, EventState)} 호출<br>
     * ({@link #performScrollChangedConfirmThread()} 으로 부터 호출
     */
    public void performEventFinish() {
        if (mOnScrollEventListener != null) {
            mOnScrollEventListener.onScrollEvent(this, mEventingLeft, mEventingTop, mEventingOldLeft, mEventingOldTop, EventState.FINISHED);
        }
    }

    /**
     * 마지막으로 저장된 mEventingLeft, mEventingTop, mEventingOldLeft, mEventingOldTop 값으로<br>
     * OnScrollEventListener가 등록되어 있으면 {@link OnScrollEventListener#onScrollEvent(View, int, int, int, int, EventState)} 호출<br>
     * ({@link #stopFling()} 으로 부터 호출
     */
    public void performEventCancel() {
        if (mOnScrollEventListener != null) {
            mOnScrollEventListener.onScrollEvent(this, mEventingLeft, mEventingTop, mEventingOldLeft, mEventingOldTop, EventState.CANCELED);
        }
    }

    /**
     * @brief 릴레이 스크롤 이벤트 갱신 메소드를 실행한다.
     *
     * 현재 스크롤 위치에 따라 자식뷰들을 갱신한다.
     * 릴레이 레이아웃 전/후 콜백 및 릴레이 레이아웃 스크롤 변경 처리.
     */
    public void performRefresh() {
        // Only the horizontal range is meaningful: left is the scroll offset and right is left
        // plus measured width. Example: mLeft 300 with width 1080 gives 300..1380, while top and
        // bottom stay 0.
        int l = mLeft;
        int t = 0;
        int r = l + getMeasuredWidth();
        int b = 0;

        // 릴레이 레이아웃 전 콜백.
        boolean isCallback = (this instanceof RelayHelper.Callback);
        // Front and back callbacks fire only when a subclass implements RelayHelper.Callback.
        if (isCallback) {
            ((RelayHelper.Callback) this).onRelayLayoutFront(l, t, r, b, 0, 0, 0, 0);
        }

        // 릴레이 스크롤 이벤트 핸들러 작동.
        RelayHelper.relayLayoutHorizontalScrollChanged(this, mLeft);

        // 릴레이 레이아웃 후 콜백.
        if (isCallback) {
            ((RelayHelper.Callback) this).onRelayLayoutBack(l, t, r, b, 0, 0, 0, 0);
        }
    }

    /**
     * Canvas의 clipRect 메소드로 클리핑 영역 설정(Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()))<br>
     * 따라서 clipRect안의 영역에만 그려지고 밖에 나가는 영역에는 그려지지 않음
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //Save it so we don't affect drawing the rest of the scrollview
        canvas.save();
        //Clip the canvas (drawing outside won't show), then proceed to draw rest of ScrollView normally
        canvas.clipRect(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * 사용하지 않음. 스크롤 이벤트는 {@link #setOnScrollEventListener(OnScrollEventListener)} 로 받는다.
     */
    @Deprecated
    @Override
    public void setOnScrollChangeListener(View.OnScrollChangeListener l) {

    }
}
