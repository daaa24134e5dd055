/*
 * Turns touches on an order content layout into taps, long presses and drag-to-reorder of its
 * items. onTouch feeds each event to a GestureDetector whose callbacks this class implements,
 * forwards events to the scroll view while no item is held, and on up or cancel stops auto scroll
 * and ends the drag in resetTouchEvent. Pressing an item hides it and floats a clone in the
 * layout's parent; onScroll moves that clone, reorders items under the finger and starts edge auto
 * scroll. Long press is timed by a delayed Handler message because the detector's own is disabled,
 * and several boolean flags carry state between events.
 */
package com.privodex.ui.order.gesture;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.util.PositionUtil;

import java.util.List;

public class OrderGesture implements GestureDetector.OnGestureListener {

    public static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Message code for the delayed long-press message, not a duration.
     */
    public static final int LONG_PRESS = 1000;

    /**
     * Fraction of the layout width at each edge that starts auto scroll, e.g. a 1000 px wide
     * layout gives a 100 px zone.
     */
    public static final float AUTO_SCROLL_AREA_RATIO = 0.10F;

    protected GestureDetector mGestureDetector;

    protected OrderContentLayout mOrderContentLayout;

    protected boolean isScrollViewTouch = false;
    protected boolean isShowPressed = false;
    protected boolean isSingleTapped = false;
    protected boolean isLongPressed = false;

    protected boolean mIsDragged = false;

    /**
     * Receives the LONG_PRESS message scheduled in onDown; onSingleTapUp and movement past the
     * slop remove it before it fires.
     */
    protected Handler mLongPressHandler = new Handler(msg -> {

        if (msg.what == LONG_PRESS) {
            setLongPressed();
        }

        return true;
    });

    /**
     * Original item in the list, hidden while its clone is dragged; set together with
     * mDragItemLayout and cleared in resetTouchEvent.
     */
    protected OrderItemLayout mCachedItemLayout;
    protected OrderItemLayout mDragItemLayout;

    protected int mTouchSlopSquare;

    public OrderGesture(Context context, OrderContentLayout orderContentLayout) {

        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(false);

        mOrderContentLayout = orderContentLayout;

        // 터치기준 설정
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Kept squared so onScroll can compare x*x+y*y without a square root, e.g. slop 8 gives
        // 64.
        mTouchSlopSquare = touchSlop * touchSlop;
    }

    protected void setLongPressed() {
        isLongPressed = true;
        mOrderContentLayout.setScrollViewItemLongPressed();
    }

    public void resetLongPressed() {
        if (isLongPressed) {
            isLongPressed = false;
        }
    }

    protected void setShowPressed(MotionEvent e) {

        // Adding the scroll offset turns the touch x into content coordinates, e.g. touch 100 with
        // scroll 300 looks up the item at 400.
        OrderItemLayout cacheItmeLayout = (OrderItemLayout) mOrderContentLayout.getItemLayoutAt(e.getX() + mOrderContentLayout.getScrollViewScrollX());
        if (cacheItmeLayout != null) {

            // 아이템을 눌렀을 당시에 선택 상태가 아니면 터치를 무시한다
            if (mOrderContentLayout.getScrollViewState() == OrderScrollView.State.SELECTED && !cacheItmeLayout.isSelected()) {
                // While the list is SELECTED only already selected items can be picked up.
                isShowPressed = false;
            }
            else {
                mCachedItemLayout = cacheItmeLayout;

                isShowPressed = true;

                // The clone is placed at the original's window position so it covers it exactly
                // before it grows.
                mDragItemLayout = mCachedItemLayout.clone();

                // 복제한 아이템을 붙이고 원본 아이템은 보이지 않도록 한다
                Rect targetItemRect = PositionUtil.getRectInWindow(mCachedItemLayout);
                mDragItemLayout.setX(targetItemRect.left);
                mDragItemLayout.setY(targetItemRect.top);

                mDragItemLayout.setSelected(true);

                ((ViewGroup) mOrderContentLayout.getParent()).addView(mDragItemLayout);
                mCachedItemLayout.setVisibility(View.INVISIBLE);

                // 드레그 아이템은 커지면서 표시
                GlobalAnimator.animateView(mDragItemLayout, 0.2F, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(final View view, List<PropertyValuesHolder> propertyValuesHolderList) {
                        propertyValuesHolderList.addAll(GlobalAnimator.getScaleXYHolder(1.2F, 1.2F));
                    }
                });
            }

        } else {
            isShowPressed = false;
        }

    }

    public boolean isDragged() {
        return mIsDragged;
    }

    protected void resetTouchEvent() {

        isScrollViewTouch = false;
        isShowPressed = false;

        if (mDragItemLayout != null) {
            // isSingleTapped is set by onSingleTapUp and cleared by onScroll past the slop, so a
            // tap just restores the original without animation.
            if (isSingleTapped) {
                mCachedItemLayout.setVisibility(View.VISIBLE);

                mCachedItemLayout = null;
                ((ViewGroup) mDragItemLayout.getParent()).removeView(mDragItemLayout);
                mDragItemLayout = null;

                isSingleTapped = false;
            }
            else {
                Rect dragRect = PositionUtil.getRectInWindow(mDragItemLayout);
                // A drop whose clone center is inside the content layout returns the clone to the
                // item's slot; any other drop removes the item.
                if (mOrderContentLayout.containsContentLayout(dragRect.centerX(), dragRect.centerY())) {
                    int dragItemIndex = mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout);
                    // The slot uses the item's current index, which sortItemList may have changed,
                    // and is turned into window x by subtracting scroll and adding the layout's x,
                    // e.g. 600 - 200 + 20 = 420.
                    float dragItemX = mOrderContentLayout.getItemLayoutFixedOffsetX(dragItemIndex);
                    float dragItemY = PositionUtil.getRectInWindow(mCachedItemLayout).top;
                    final float x = (dragItemX - mOrderContentLayout.getScrollViewScrollX() + mOrderContentLayout.getScrollLayoutX());

                    // Fields are cleared before the animation so a new press can start meanwhile;
                    // the locals keep the views for the end callback.
                    final View backupDragItem = mDragItemLayout;
                    final View backupCacheItem = mCachedItemLayout;
                    backupCacheItem.setX(dragItemX);

                    mDragItemLayout = null;
                    mCachedItemLayout = null;

                    GlobalAnimator.animateView(backupDragItem, 0.3F,
                            new GlobalAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(final View animatorTarget, List<PropertyValuesHolder> propertyValuesHolderList) {

                                    propertyValuesHolderList.addAll(GlobalAnimator.getTranslationXYHolder(x, dragItemY));

                                    propertyValuesHolderList.addAll(GlobalAnimator.getScaleXYHolder(1.0F, 1.0F));
                                }
                            },
                            () -> {
                                // The original stays hidden until the clone has landed on it.
                                backupCacheItem.setVisibility(View.VISIBLE);
                                ((ViewGroup) backupDragItem.getParent()).removeView(backupDragItem);
                            });
                } else {
                    int dragItemIndex = mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout);
                    // The index is read before the fields are cleared because removal needs it.
                    mOrderContentLayout.removeItemLayout(dragItemIndex);

                    // A removed item cannot stay selected, so the SELECTED state is reset.
                    if (mOrderContentLayout.getScrollViewState() == OrderScrollView.State.SELECTED) {
                        mOrderContentLayout.resetScrollViewState();
                    }

                    // Here too the fields are cleared now; a local keeps the view for the end
                    // callback.
                    final View backupDragItem = mDragItemLayout;
                    mDragItemLayout = null;
                    mCachedItemLayout = null;
                    GlobalAnimator.animateView(backupDragItem, 0.25F,
                            new GlobalAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(final View animatorTarget, List<PropertyValuesHolder> propertyValuesHolderList) {
                                    propertyValuesHolderList.add(GlobalAnimator.getAlphaHolder(0));
                                    propertyValuesHolderList.addAll(GlobalAnimator.getScaleXYHolder(0, 0));
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    ((ViewGroup) backupDragItem.getParent()).removeView(backupDragItem);
                                }
                            });
                }
            }
        }
    }

    /**
     * Moves the held item to the index found under the given content x; both branches call the
     * same sort, so only an x exactly on the target's center, e.g. 450 for a center of 450, leaves
     * the order unchanged.
     */
    protected void sortItemList(float dragItemRectCenterX) {

        // 다음 위치할 위치를 index로 계산한다
        int nextItemLayoutIndex = mOrderContentLayout.getItemLayoutIndex(dragItemRectCenterX);
        // -1 means no item lies under that x, and nothing moves.
        if (nextItemLayoutIndex != -1) {

            // 현재 위치할 위치를 index로 계산한다
            int currentItemLayoutIndex = mOrderContentLayout.getItemLayoutIndex(mCachedItemLayout);

            // 현재 가리키고 있는 아이템이 중심을 넘어설 때만 정렬할 수 있도록 한다
            Rect nextItemLayoutRect = mOrderContentLayout.getItemLayoutFixedRect(nextItemLayoutIndex);
            if (dragItemRectCenterX < nextItemLayoutRect.centerX()) {
                mOrderContentLayout.sortItemList(currentItemLayoutIndex, nextItemLayoutIndex);
            } else if (dragItemRectCenterX > nextItemLayoutRect.centerX()) {
                mOrderContentLayout.sortItemList(currentItemLayoutIndex, nextItemLayoutIndex);
            }

        }
    }

    public boolean onTouch(MotionEvent e) {

        // The detector runs first so its callbacks can set isShowPressed before the forwarding
        // check below.
        boolean result = mGestureDetector.onTouchEvent(e);

        // 선택된 상태에서 리스트 형태로 표시되는 뷰를 컨트롤
        if (e.getAction() == MotionEvent.ACTION_DOWN && mOrderContentLayout.containsScrollView(e.getX(), e.getY())) {
            // Set only on a down inside the scroll view and cleared in resetTouchEvent.
            isScrollViewTouch = true;
        }

        // 아이템을 누르고 있지 않을 때는 스크롤 뷰에 터치를 전달한다
        if (isScrollViewTouch && !isShowPressed) {
            // Once an item is held the scroll view gets no more events and does not scroll under
            // the drag.
            mOrderContentLayout.mScrollView.onTouchEvent(e);
        }

        // 제스쳐가 끝났을때
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            mOrderContentLayout.stopAutoScroll();

            if (!isScrollViewTouch && mOrderContentLayout.getScrollViewState() != OrderScrollView.State.NORMAL) {
                // 뷰 밖을 터치했다면 무조건 선택 해제
                if (mOrderContentLayout.containsContentLayout(e.getX(), e.getY()) == false) {
                    resetLongPressed();
                    mOrderContentLayout.resetScrollViewState();
                }
            }

            // Runs after the selection checks so they still see isScrollViewTouch for this
            // gesture.
            resetTouchEvent();

        }

        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Any move, even within the slop, marks a drag; it is cleared only by the next down or
            // by a single tap.
            mIsDragged = true;
        } else {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mIsDragged = false;
            }
        }

        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // 터치 동작 시작할 경우 롱프레스 핸들러를 시작시킨다
        if (mOrderContentLayout.containsScrollView(e.getX(), e.getY()) && !isLongPressed) {
            mLongPressHandler.removeMessages(LONG_PRESS);
            // Down time and Handler time share the uptime clock, so the message is due a tap
            // timeout plus a long-press timeout after the finger went down.
            mLongPressHandler.sendEmptyMessageAtTime(LONG_PRESS, e.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
        }

        // 현재 선택 중인 아이템을 다시 롱프레스 하는 경우 현재 선택이 해제되지 않도록 복사본을 추가한다
        if (!isShowPressed && mOrderContentLayout.getScrollViewState() == OrderScrollView.State.SELECTED && mOrderContentLayout.containsScrollView(e.getX(), e.getY())) {
            // In SELECTED state an item is picked up at once on down instead of waiting for
            // onShowPress.
            setShowPressed(e);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // The detector calls this after the tap timeout when the finger has not moved away.
        if (!isShowPressed && mOrderContentLayout.containsScrollView(e.getX(), e.getY()) ) {
            setShowPressed(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Only ups before the long-press time count as taps; later ups leave the long press in
        // effect.
        if (e.getEventTime() < e.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT) {

            isSingleTapped = true;
            mIsDragged = false;
            mLongPressHandler.removeMessages(LONG_PRESS);

            if (mOrderContentLayout.containsScrollView(e.getX(), e.getY())) {
                float itemInnerContentLayoutX = e.getX() + mOrderContentLayout.getScrollViewScrollX();
                View targetItemLayout = mOrderContentLayout.getItemLayoutAt(itemInnerContentLayoutX);
                if (targetItemLayout != null) {
                    mOrderContentLayout.setScrollViewItemSingleTapped(targetItemLayout, e);
                }
            }
            else {
                // A tap outside the scroll view goes first to the content child under it; if there
                // is none or it declines, selection is cleared only when the tap is outside the
                // content layout.
                View targetContentChildView = mOrderContentLayout.getContainsContentChildView(e.getX(), e.getY());
                if (targetContentChildView == null || mOrderContentLayout.onContentChildViewSingleTapped(targetContentChildView, e) == false) {
                    // 뷰 밖을 터치했다면 무조건 선택 해제
                    if (mOrderContentLayout.containsContentLayout(e.getX(), e.getY()) == false) {
                        mOrderContentLayout.resetScrollViewState();
                    }
                }
                resetLongPressed();
            }
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Measured from the down event, so slow movement still passes the slop in total.
        final int x = (int) (e2.getX() - e1.getX());
        final int y = (int) (e2.getY() - e1.getY());
        int sliceDistance = x * x + y * y;
        // 터치 기준 이상 움직이면 LongPress가 시작되지 않도록 한다
        if (sliceDistance > mTouchSlopSquare) {
            mLongPressHandler.removeMessages(LONG_PRESS);
            isSingleTapped = false;
        }

        if (mDragItemLayout != null) {

            // 드레그 아이템을 스크롤 거리만큼 이동한다
            float alphaX = mDragItemLayout.getX();
            float alphaY = mDragItemLayout.getY();

            // distanceX is the previous x minus the current x, so subtracting it moves the clone
            // with the finger.
            mDragItemLayout.setX(alphaX - distanceX);
            mDragItemLayout.setY(alphaY - distanceY);

            float itemInnerContentLayoutX = e2.getX() + mOrderContentLayout.getScrollViewScrollX();
            // Sorting follows the finger in content coordinates, not the clone's center.
            sortItemList(itemInnerContentLayoutX);

            float threshold = mOrderContentLayout.getWidth() * AUTO_SCROLL_AREA_RATIO;
            // The left zone is measured against the layout width but the right zone against the
            // screen width, e.g. threshold 100 on a 1080 px screen starts right scroll past x 980.
            if (threshold > e2.getX()) {
                mOrderContentLayout.startAutoScroll(OrderAutoScrollHelper.State.LEFT);
            } else if (GlobalFeature.getScreenSize().width - threshold < e2.getX()) {
                mOrderContentLayout.startAutoScroll(OrderAutoScrollHelper.State.RIGHT);
            } else {
                mOrderContentLayout.stopAutoScroll();
            }

            mOrderContentLayout.onDragItem(mDragItemLayout);

            return true;
        }

        // True while an item is held, so the drag consumes the scroll.
        return isShowPressed;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are consumed and ignored.
        return true;
    }

}
