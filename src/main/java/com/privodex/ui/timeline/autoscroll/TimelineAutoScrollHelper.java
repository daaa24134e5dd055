/*
 * Drives frame-by-frame auto-scrolling of a horizontal scroll view, and optionally a vertical one,
 * while a trimmer edge or a dragged item is held near a border. The caller asks
 * checkEdgeAutoScrolling or checkDragAutoScrolling for a direction, then calls startAutoScroll
 * with it, or stopAutoScroll when the answer is IDLE. While scrolling, the caller keeps feeding
 * touch positions to autoScrolling, which sets the speed. startAutoScroll caches the starting
 * offsets and registers doFrameTime as a frame callback. Each frame moves the view by velocity ×
 * 10 pixels, reports the per-frame offset and the total distance to the listener, and reposts
 * itself until the state returns to IDLE.
 */
package com.privodex.ui.timeline.autoscroll;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.time.Time;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.ScrollView;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * 타임라인에서 사용되는 Auto-scroll Helper.
 *
 */
public class TimelineAutoScrollHelper implements GlobalThread.FrameCallback {

    private static final String TAG = "TimelineAutoScrollHelper";

    /**< 타임라인 Auto Scroll 세로축 마진 */
    protected static final int AUTO_SCROLL_MARGIN_VERTICAL = GlobalResource.getPxInt(15);

    /**< 타임라인 Auto Scroll 마진 */
    protected static final int AUTO_SCROLL_MARGIN = GlobalResource.getPxInt(40);

    /**
     * Auto-scroll 방향 enum
     */
    public enum State {
        IDLE, /**< Auto-scroll inactive. */
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        UNKNOWN
    }

    private HorizontalScrollView mHorizontalScrollView;  /**< Auto-scroll을 수행하는 horizontal scroll view */
    private ScrollView mVerticalScrollView;  /**< Auto-scroll을 수행하는 vertical scroll view */
    private TimelineAutoScrollHelper.State mState = TimelineAutoScrollHelper.State.IDLE; /**< Auto-scroll 상태 */

    /**
     * Total scroll since startAutoScroll (current scroll minus mCacheInitialOffset), recomputed
     * every frame and returned by getDistance; zeroed by resetOffsetValue.
     */
    private int mHorizontalDistance;
    private int mVerticalDistance;

    /**
     * Auto scroll velocity.
     */
    private double mVelocity = 0.1;

    /**< Auto-scroll 동작 전에 상태를 저장해둠 */
    private AGPoint mCacheInitialOffset = AGPoint.zero();

    /**< Auto-scroll 위해 cache해둔 이전 offset */
    private AGPoint mCacheScrollOffset = AGPoint.zero();

    /**< Auto-scroll 동작해서 변한 값 x,y */
    private AGPoint mChangingOffset = AGPoint.zero();

    /**< Auto-scroll 시에 horizontal moving margin 확보 여부 */
    private boolean mAutoScrollMarginEnabled = false;
    /**
     * Extra inward margin grown frame by frame in doFrameTime while LEFT is pinned at scrollX 0
     * with the margin option on; capped at mAutoScrollMaxMargin and returned by
     * getAutoScrollMargin.
     */
    private int mAutoScrollMargin = 0;
    /**
     * Cap for mAutoScrollMargin, set together with the enable flag in setAutoScrollMarginEnabled.
     */
    private int mAutoScrollMaxMargin;

    private TimelineAutoScrollHelperListener mListener; /**< Auto scroll 콜백 리스너 */


    /**
     * Auto-scroll helper 해제
     */
    public void destroy() {

        // Returning the state to IDLE means a callback that is already posted will not repost
        // itself.
        if (mState != TimelineAutoScrollHelper.State.IDLE) {
            stopAutoScroll();
        }

        // Once the horizontal view is null, any pending doFrameTime returns at its first check
        // without reposting, which ends the frame loop.
        mHorizontalScrollView = null;
        mVerticalScrollView = null;
        mListener = null;

    }


    /**
     * Auto scrolling update
     */
    @Override
    public void doFrameTime(Time time) {

        // This early return also skips the repost at the end, so clearing the view stops the loop.
        if (mHorizontalScrollView == null) {
            return;
        }
        // The scrollable extent comes from the first child, so the horizontal view must already
        // hold its content; this width bounds RIGHT scrolling below.
        int contentWidth = mHorizontalScrollView.getChildAt(0).getWidth();

        try {

            // Sleeping 1 ms is what makes the try necessary; on interruption, the rest of this
            // frame's work is skipped, but the repost after the try still runs.
            Thread.sleep(1);

            // Auto-scrolling 값 계산
            int scrollX = mHorizontalScrollView.getScrollX();
            int scrollY;
            if (mVerticalScrollView != null) {
                scrollY = mVerticalScrollView.getScrollY();
            } else {
                scrollY = 0;
            }
            AGSize screenSize = GlobalFeature.getScreenSize();

            // 속도값을 10배 규모로 키움
            int autoScrollVelocity = (int) (mVelocity * 10);

            if (mState == TimelineAutoScrollHelper.State.RIGHT || mState == TimelineAutoScrollHelper.State.LEFT) {

                // RIGHT advances only while screen width plus scrollX is short of the content
                // width; with a 1080 screen and 3000 content, it stops once scrollX reaches 1920.
                if (mState == TimelineAutoScrollHelper.State.RIGHT && screenSize.width + scrollX < contentWidth) {
                    scrollX += autoScrollVelocity;
                } else if (mState == TimelineAutoScrollHelper.State.LEFT && scrollX > 0) {
                    scrollX -= autoScrollVelocity;
                } else if (mState == TimelineAutoScrollHelper.State.LEFT && mAutoScrollMarginEnabled) {
                    if (isAutoScrolling()) {
                        mAutoScrollMargin += autoScrollVelocity;
                        if (mAutoScrollMargin > mAutoScrollMaxMargin) {
                            mAutoScrollMargin = mAutoScrollMaxMargin;
                            stopAutoScroll();
                        }
                    }
                } else {
                    // This covers RIGHT at the content end and LEFT at 0 with the margin option
                    // off; both end auto-scrolling.
                    stopAutoScroll();
                }

                // Skipped after a stop in this frame, so the view does not move on the frame that
                // ends scrolling.
                if (isAutoScrolling()) {
                    mHorizontalScrollView.scrollTo(scrollX, mHorizontalScrollView.getScrollY());
                }

            } else {

                // BOTTOM has no precomputed bound; the end is detected after scrollTo by comparing
                // the requested and the actual position.
                if (mState == TimelineAutoScrollHelper.State.BOTTOM) {
                    scrollY += autoScrollVelocity;
                } else if (mState == TimelineAutoScrollHelper.State.TOP && scrollY > 0) {
                    scrollY -= autoScrollVelocity;
                } else {
                    stopAutoScroll();
                }

                if (isAutoScrolling()) {
                    if (mVerticalScrollView != null) {
                        mVerticalScrollView.scrollTo(mVerticalScrollView.getScrollX(), scrollY);
                        // If the view clamped the request, scrollY adopts the real position. If
                        // that equals last frame's cached y, nothing moved, so scrolling stops.
                        // Example: cached 500, requested 505, view stays at 500.
                        if (mState == TimelineAutoScrollHelper.State.BOTTOM && mVerticalScrollView.getScrollY() < scrollY) {
                            scrollY = mVerticalScrollView.getScrollY();
                            if (scrollY == mCacheScrollOffset.y) {
                                stopAutoScroll();
                            }
                        }
                    }
                }

            }

            // Movement since the previous frame. Example: started at x=100, last frame at 120, now
            // 125 gives an offset of 5 and a horizontal distance of 25.
            AGPoint offset = new AGPoint(scrollX - mCacheScrollOffset.x, scrollY - mCacheScrollOffset.y);

            mHorizontalDistance = scrollX - mCacheInitialOffset.x;
            mVerticalDistance = scrollY - mCacheInitialOffset.y;

            // 콜백
            if (mListener != null && mState != TimelineAutoScrollHelper.State.IDLE) {
                // The listener is called only while still active, so a frame that just stopped
                // reports nothing.
                mListener.onAutoScrollingChanged(mState, offset, new AGPoint(mHorizontalDistance, mVerticalDistance));
            }

            // Offset 값 변경
            mChangingOffset = new AGPoint(offset);

            // Offset 값 기억
            if (mVerticalScrollView != null) {
                // The cache takes the views' actual positions rather than the requested values, so
                // the next offset is measured from where the view really is.
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
            } else {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), 0);
            }

        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }

        // Auto-scrolling 중이면 다음 프레임에 다시 호출
        if (mState != TimelineAutoScrollHelper.State.IDLE) {
            // One post per frame keeps the loop running; stopAutoScroll ends it only by changing
            // the state.
            GlobalThread.postFrameCallback(this);
        }

    }


    /**
     * 파라미터로 들어온 방향으로 Auto scroll 수행
     *   (아직 Auto-scroll을 시작하지 않은 최초 호출 시에만 동작)
     *
     * @param state TimelineAutoScrollHelper.State 방향 지정
     */
    public void startAutoScroll(TimelineAutoScrollHelper.State state) {

        // 아직 auto scrolling 시작되지 않음
        if (mState == TimelineAutoScrollHelper.State.IDLE) {

            // Auto scrolling state 저장
            mState = state;

            // Offset 값 기억
            if (mVerticalScrollView != null) {
                // Both caches start at the current position, so the first frame's offset and
                // distance are measured from here. The horizontal view must be set before this
                // call, because it is read without a null check. Calls made while already active
                // are ignored, even with another direction.
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
                mCacheInitialOffset.set(mHorizontalScrollView.getScrollX(), mVerticalScrollView.getScrollY());
            } else {
                mCacheScrollOffset.set(mHorizontalScrollView.getScrollX(), 0);
                mCacheInitialOffset.set(mHorizontalScrollView.getScrollX(), 0);
            }

            // 프레임 콜백 등록
            GlobalThread.postFrameCallback(this);
        }
    }


    /**
     * Auto scroling 멈춤
     */
    public void stopAutoScroll() {

        // The velocity goes back to 0.1, so the next start moves 1 px per frame until
        // autoScrolling sets a speed. The posted callback is not removed; it runs once more and
        // does not repost.
        mState = TimelineAutoScrollHelper.State.IDLE;
        mVelocity = 0.1;

        resetOffsetValue();
    }


    /**
     * 터치 위치에 따라 Auto-scroll 속도 설정
     *
     * @param touchPoints
     * @param viewPoint
     * @param timelineFrame
     */
    public void autoScrolling(TrimmerTouchPoints touchPoints, AGPointF viewPoint, AGRect timelineFrame) {

        // Auto scroll 중 아니면 즉시 리턴
        if (mState == TimelineAutoScrollHelper.State.IDLE) {
            // Speed is only tuned while active; calling this before startAutoScroll has no effect.
            return;
        }

        float distance = 0;

        // Distance 계산
        if (mState == TimelineAutoScrollHelper.State.RIGHT || mState == TimelineAutoScrollHelper.State.LEFT) {
            // Velocity is the margin divided by the distance to the edge, so it rises as the touch
            // nears the edge. Example: a touch at a quarter of the margin from the screen's right
            // edge gives velocity 4, or 40 px per frame; a touch at twice the margin gives 0.5, or
            // 5 px.
            if (mState == TimelineAutoScrollHelper.State.RIGHT) {
                distance = (int) (GlobalFeature.getScreenSize().width - touchPoints.getPoint().x);
            } else {
                distance = touchPoints.getPoint().x;
            }

            // A zero distance keeps the previous velocity rather than dividing by zero.
            if (distance != 0) {
                mVelocity = (float) AUTO_SCROLL_MARGIN / distance;
            }
        } else {
            // Vertical distances are taken from the timeline frame's top or bottom to the
            // view-space point, not from the screen edges, and use the smaller vertical margin.
            if (mState == TimelineAutoScrollHelper.State.TOP) {
                distance = Math.abs(timelineFrame.top() - viewPoint.y);
            } else {
                distance = Math.abs(timelineFrame.bottom() - viewPoint.y);
            }

            if (distance != 0) {
                mVelocity = (float) AUTO_SCROLL_MARGIN_VERTICAL / distance;
            }
        }

    }


    /**
     * "Trimmer Edge" Auto scrolling 조건 체크
     *
     * @param touchPoints
     * @param edgeRect
     * @param minEditRectWidth
     * @param maxEditRectWidth
     * @return
     */
    public TimelineAutoScrollHelper.State checkEdgeAutoScrolling(TrimmerTouchPoints touchPoints, AGRect edgeRect, int minEditRectWidth, int maxEditRectWidth, TrimmerEdgeView.Position position) {

        // Move distance 계산
        AGPointF moveDistance = touchPoints.getDistance();

        // 오른쪽 Edge 의 경우
        if (position == TrimmerEdgeView.Position.RIGHT) {

            // Returns RIGHT or LEFT to start, IDLE to stop, or UNKNOWN for no change. For the
            // right edge, moving right grows the edge rect. Since rightDistance is screenWidth −
            // 2M − x measured against M, RIGHT starts when x passes screenWidth − 2M (M being
            // AUTO_SCROLL_MARGIN) and the rect can still grow by more than M below the max.
            // Example: screen 1080 with M 120 starts past x 840.
            int screenWidth = GlobalFeature.getScreenSize().width;
            int leftDistance = (int) -touchPoints.getPoint().x;
            int rightDistance = (int) (screenWidth - AUTO_SCROLL_MARGIN - touchPoints.getPoint().x);

            // Auto-scroll 시작 조건
            if (!isAutoScrolling()) {

                // L/R auto scroll
                if (moveDistance.x > 0) {

                    // 오른쪽 Auto Scroll 필요한 조건
                    if (rightDistance < AUTO_SCROLL_MARGIN && edgeRect.width() < maxEditRectWidth && maxEditRectWidth - edgeRect.width() > AUTO_SCROLL_MARGIN) {
                        return TimelineAutoScrollHelper.State.RIGHT;
                    }

                } else {

                    // 왼쪽 Auto Scroll 필요한 조건
                    if (leftDistance > -AUTO_SCROLL_MARGIN && edgeRect.width() > minEditRectWidth && edgeRect.width() - minEditRectWidth > AUTO_SCROLL_MARGIN) {
                        // leftDistance is −x, so LEFT starts when x < M while moving left, and
                        // only if the rect can still shrink by more than M above the minimum.
                        return TimelineAutoScrollHelper.State.LEFT;
                    }

                }


            } else {

                // Auto-scroll 멈추는 조건
                if (mState == TimelineAutoScrollHelper.State.RIGHT) {

                    // Right margin
                    if (rightDistance > AUTO_SCROLL_MARGIN) {
                        // Stops when the touch moves back inside screenWidth − 2M, or once the
                        // rect has reached its maximum width.
                        return TimelineAutoScrollHelper.State.IDLE;
                    }

                    if (edgeRect.width() >= maxEditRectWidth) {
                        return TimelineAutoScrollHelper.State.IDLE;
                    }

                } else if (mState == TimelineAutoScrollHelper.State.LEFT) {

                    // Left margin
                    if (leftDistance < -AUTO_SCROLL_MARGIN) {
                        return TimelineAutoScrollHelper.State.IDLE;
                    }

                    if (edgeRect.width() <= minEditRectWidth) {
                        return TimelineAutoScrollHelper.State.IDLE;
                    }

                }

            }

        // 그 외 Edge 의 경우
        } else {

            // For any other edge, the roles flip: moving right shrinks the rect and moving left
            // grows it. rightDistance becomes x − (screenWidth − M), so RIGHT starts past
            // screenWidth − 2M. leftDistance is |M − x|, so LEFT starts for 0 < x < 2M.
            int rightDistance = GlobalFeature.getScreenSize().width - AUTO_SCROLL_MARGIN;

            int leftDistance = (int) Math.abs(AUTO_SCROLL_MARGIN - touchPoints.getPoint().x);
            rightDistance = (int) (touchPoints.getPoint().x - rightDistance);

            // Auto-scroll 시작 조건
            if (!isAutoScrolling()) {

                // L/R auto scroll
                if (moveDistance.x > 0) {

                    // 오른쪽 Auto Scroll 필요한 조건
                    if (rightDistance > -AUTO_SCROLL_MARGIN && edgeRect.width() > minEditRectWidth && edgeRect.width() - minEditRectWidth > AUTO_SCROLL_MARGIN) {
                        return TimelineAutoScrollHelper.State.RIGHT;
                    }

                } else {

                    // 왼쪽 Auto Scroll 필요한 조건
                    if (leftDistance < AUTO_SCROLL_MARGIN && edgeRect.width() < maxEditRectWidth && maxEditRectWidth - edgeRect.width() > AUTO_SCROLL_MARGIN) {
                        return TimelineAutoScrollHelper.State.LEFT;
                    }
                }

            } else {

                // Auto-scroll 멈추는 조건
                if (mState == TimelineAutoScrollHelper.State.RIGHT) {

                    // Right margin
                    if (rightDistance < -AUTO_SCROLL_MARGIN) {
                        // RIGHT stops once x falls back below screenWidth − 2M or the rect reaches
                        // its minimum. LEFT stops once x leaves 0..2M or the rect reaches its
                        // maximum.
                        return TimelineAutoScrollHelper.State.IDLE;
                    }

                    if (edgeRect.width() <= minEditRectWidth) {
                        return TimelineAutoScrollHelper.State.IDLE;
                    }

                } else if (mState == TimelineAutoScrollHelper.State.LEFT) {

                    // Left margin
                    if (leftDistance > AUTO_SCROLL_MARGIN) {
                        return TimelineAutoScrollHelper.State.IDLE;
                    }

                    if (edgeRect.width() >= maxEditRectWidth) {
                        return TimelineAutoScrollHelper.State.IDLE;
                    }
                }

            }

        }

        // UNKNOWN tells the caller to keep the current state.
        return TimelineAutoScrollHelper.State.UNKNOWN;
    }


    /**
     * "Trimmer Drag" Auto scrolling 조건 체크
     *
     * @param touchPoints
     * @param viewPoint
     * @param timelineFrame
     * @return
     */
    public TimelineAutoScrollHelper.State checkDragAutoScrolling(TrimmerTouchPoints touchPoints,
                                                                 AGPointF viewPoint, AGRect timelineFrame) {

        // 유효하지 않은 터치 영역에서는 스크롤 실행되지 않음
        if (viewPoint.y < 0) {
            // A touch above the view returns IDLE even mid-scroll, so the caller stops any running
            // auto-scroll.
            return TimelineAutoScrollHelper.State.IDLE;
        }

        // Move distance 계산
        AGPointF moveDistance = touchPoints.getDistance();

        // Distance 계산
        float rightDistance = timelineFrame.right() - viewPoint.x;
        // All four distances are measured from the timeline frame's sides to the view-space point.
        // Negative values mean the point lies right of or below that side.
        float leftDistance = timelineFrame.left() - viewPoint.x;

        float topDistance = timelineFrame.top() - viewPoint.y;
        float bottomDistance = timelineFrame.bottom() - viewPoint.y;

        // Auto-scroll 시작 조건
        if (!isAutoScrolling()) {

            // L/R auto scroll
            if (moveDistance.x > 0) {

                // 오른쪽 Auto Scroll 필요한 조건
                if (rightDistance < AUTO_SCROLL_MARGIN) {
                    // The horizontal checks run first. A zero horizontal move counts as leftward,
                    // and TOP or BOTTOM can only start when neither horizontal check fires.
                    return TimelineAutoScrollHelper.State.RIGHT;
                }

            } else {

                // 왼쪽 Auto Scroll 필요한 조건
                if (leftDistance > -AUTO_SCROLL_MARGIN) {
                    return TimelineAutoScrollHelper.State.LEFT;
                }
            }

            // Without a vertical view, TOP and BOTTOM never start, and their stop checks below are
            // skipped.
            if (mVerticalScrollView != null) {

                // T/B auto scroll
                if (moveDistance.y > 0) {

                    // 아래쪽 Auto Scroll 필요한 조건
                    if (bottomDistance < AUTO_SCROLL_MARGIN_VERTICAL) {
                        return TimelineAutoScrollHelper.State.BOTTOM;
                    }

                } else {

                    // 위쪽 Auto Scroll 필요한 조건
                    if (topDistance > -AUTO_SCROLL_MARGIN_VERTICAL) {
                        return TimelineAutoScrollHelper.State.TOP;
                    }

                }

            }

        } else {

            // Auto-scroll 멈추는 조건
            if (mState == TimelineAutoScrollHelper.State.RIGHT) {

                // RIGHT stops once the point is more than M inside the right side. LEFT stops once
                // it is more than M inside the left side. TOP and BOTTOM use the vertical margin
                // the same way.
                if (rightDistance > AUTO_SCROLL_MARGIN) {
                    return TimelineAutoScrollHelper.State.IDLE;
                }

            } else if (mState == TimelineAutoScrollHelper.State.TOP && mVerticalScrollView != null) {

                if (topDistance < -AUTO_SCROLL_MARGIN_VERTICAL) {
                    return TimelineAutoScrollHelper.State.IDLE;
                }

            } else if (mState == TimelineAutoScrollHelper.State.BOTTOM && mVerticalScrollView != null) {

                if (bottomDistance > AUTO_SCROLL_MARGIN_VERTICAL) {
                    return TimelineAutoScrollHelper.State.IDLE;
                }

            } else if (mState == TimelineAutoScrollHelper.State.LEFT) {

                if (leftDistance < -AUTO_SCROLL_MARGIN) {
                    return TimelineAutoScrollHelper.State.IDLE;
                }

            }

        }

        return TimelineAutoScrollHelper.State.UNKNOWN;
    }


    /**
     * 값 리셋
     */
    public void resetOffsetValue() {

        // Clears the per-frame and total offsets, so the next startAutoScroll and getDistance
        // begin from zero.
        mChangingOffset = AGPoint.zero();
        mCacheScrollOffset = AGPoint.zero();
        mCacheInitialOffset = AGPoint.zero();

        mHorizontalDistance = 0;
        mVerticalDistance = 0;

    }

    /**
     * Auto-scroll을 수행할 horizontal scroll view 지정
     *
     * @param horScrollView HorizontalScrollView
     */
    public void setHorizontalScrollView(HorizontalScrollView horScrollView) {
        mHorizontalScrollView = horScrollView;
    }


    /**
     * Auto-scroll을 수행할 vertical scroll view 지정
     *
     * @param verScrollView ScrollView
     */
    public void setVerticalScrollView(ScrollView verScrollView) {
        mVerticalScrollView = verScrollView;
    }


    /**
     * 리스너 setter
     *
     * @param listener TimelineAutoScrollHelperListener
     */
    public void setAutoScrollHelperListener(TimelineAutoScrollHelperListener listener) {
        mListener = listener;
    }


    /**
     * Auto-scroll margin 옵션 설정
     *
     * @param enabled margin 사용 여부
     */
    public void setAutoScrollMarginEnabled(boolean enabled, int maxMargin) {

        mAutoScrollMarginEnabled = enabled;
        mAutoScrollMaxMargin = maxMargin;

        // Auto-scrolling edge margin enabled 동작하고 있는 값 초기화
        if (mAutoScrollMarginEnabled) {
            // The margin is zeroed only on enable. Disabling keeps the stored value, but
            // getAutoScrollMargin returns 0 while the option is off.
            mAutoScrollMargin = 0;
        }

    }

    public TimelineAutoScrollHelper.State getState() {
        return mState;
    }

    public boolean isAutoScrolling() {
        return (mState != TimelineAutoScrollHelper.State.IDLE);
    }

    /**
     * Auto-scroll 진행에 따라 offset 변화량
     *
     * @return AGPoint
     */
    public AGPoint getChangingOffset() {
        return mChangingOffset;
    }


    public AGPoint getDistance() {
        // A new point on each call, holding the total scroll since start; it is zero after
        // stopAutoScroll.
        return new AGPoint(mHorizontalDistance, mVerticalDistance);
    }

    /**
     * Auto-scroll을 위해 edge를 안으로 확장시키는 값 반환
     *
     * @return int margin value
     */
    public int getAutoScrollMargin() {

        // Returns the margin grown in doFrameTime only while the option is on.
        if (mAutoScrollMarginEnabled) {
            return mAutoScrollMargin;
        }

        return 0;
    }

}
