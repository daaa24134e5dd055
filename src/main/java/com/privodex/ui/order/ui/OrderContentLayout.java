package com.privodex.ui.order.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.gesture.OrderAutoScrollHelper;
import com.privodex.ui.order.gesture.OrderGesture;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * OrderScrollView와 나머지 요소들로 구성된 마스터 레이아웃 뷰
 *
 * 각 요소별 dragged, selected, normal... 결정하고 관리
 * 각 요소별 events... 결정하고 관리
 */

@SuppressWarnings({"UnusedReturnValue", "unused", "BooleanMethodIsAlwaysInverted"})
public class OrderContentLayout extends RefConstraintLayout implements OrderScrollView.OnOrderItemRemoveListener {

    // Root layout that hosts the OrderScrollView and any extra children, and sits between
    // OrderGesture and the scroll view. Touch events reach it only through onTouch().
    private static final String TAG = "OrderContentLayout";
    private final boolean TEST_BACKGROUND_COLOR = false;
    protected ConstraintSet mSet;
    public OrderScrollView mScrollView;
    protected OrderGesture mOrderGesture;
    protected String mExtendedClassKey = null;
    protected OrderScrollView.OnOrderItemRemoveListener mOnOrderItemRemoveListener;
    protected OnEventListener mEventListener;

    public enum EventType {
        CONFIRM,            // up event
        CANCEL;             // cancel event
    }

    public interface OnEventListener {
        void onOrderContentLayoutEvent(OrderContentLayout contentLayout, EventType eventType);
        void onOrderContentLayoutScrollViewStateChange(OrderScrollView.State state);
    }

    @SuppressWarnings("deprecation")
    public OrderContentLayout(Context context) {

        super(context);
        init();
    }

    @SuppressWarnings("deprecation")
    public OrderContentLayout(Context context, String extendedClassKey) {

        super(context);
        // Must be set before init(), because initScrollView() passes this key to the feature when
        // it creates the scroll view.
        mExtendedClassKey = extendedClassKey;
        init();
    }

    // Runs from the constructor, so subclass overrides of the init hooks run before the subclass's
    // own field initializers. The order matters. The set is cloned before the scroll view is
    // added, so the scroll view's constraints come only from initConstraintSet(). Content views
    // must exist before initConstraintSet() positions them, and applyTo() comes last.
    protected void init() {

        // 뷰에 아이디가 없으면 임의 값을 준다.
        if (getId() == NO_ID) {
            // ConstraintSet refers to views by id, so the layout needs a real id before clone().
            setId(View.generateViewId());
        }

        // 뷰 롱터치 콜백
        initOrderGesture();

        // constraint layout 동적 레이아웃 처리(배치)
        // clone set 생성
        mSet = new ConstraintSet();
        mSet.clone(this);

        // item이 들어갈 scroll view 처리
        initScrollView();

        // 각 항목들의 위치를 잡아준다(constraint set 에서 처리)
        initContentViews();

        initConstraintSet();
        // Nothing set on mSet takes effect until this call. Later changes to mSet need another
        // applyTo().
        mSet.applyTo(this);
    }

    /**
     * item 롱터치 시 드래그 인식 처리
     */
    protected void initOrderGesture() {

        mOrderGesture = new OrderGesture(getContext(), this);

    }

    /**
     * item이 들어갈 scroll view 처리
     * override 해서 쓰면 됨
     */
    protected void initScrollView() {

        // feature 의 getOrderScrollView에서 extended key 로 생성해서 전달
        mScrollView = OrderFeature.feature().getOrderScrollView(getContext(), mExtendedClassKey);
        // A generated id is required, because every connect/constrain call in initConstraintSet()
        // is keyed by this id.
        mScrollView.setId(View.generateViewId());
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setOrderItemRemoveListener(this);
        addView(mScrollView);

    }

    /**
     * 각 항목들의 위치를 잡아준다(constraint set 에서 처리)
     * 상속 받아서 쓰면 됨
     */
    protected void initContentViews() {}

    /**
     * initContentViews(); 에서 만들어진 각 항목들의 위치를 잡아준다(constraint set 에서 처리)
     */
    protected void initConstraintSet() {

        // top margin
        mSet.connect(mScrollView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getScrollViewTopMargin());
        // bottom margin
        mSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, getScrollViewBottomMargin());
        // start margin
        mSet.connect(mScrollView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getScrollViewLeftMargin());
        // end margin
        mSet.connect(mScrollView.getId(), ConstraintSet.END, 0, ConstraintSet.END, getScrollViewRightMargin());

        // height
        mSet.constrainHeight(mScrollView.getId(), getScrollViewHeight());
    }

    public void setOnEventListener(OnEventListener listener) {

        mEventListener = listener;
    }

    @Override
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {

        // Forwards to the scroll view rather than registering on this layout. A call made before
        // initScrollView() has run is ignored.
        if (mScrollView != null) {

            mScrollView.setOnScrollChangeListener(listener);
        }
    }

    public void setOnOrderItemRemoveListener(OrderScrollView.OnOrderItemRemoveListener listener) {

        mOnOrderItemRemoveListener = listener;
    }

    /**
     * item이 dragged 될 때 호출된다. 상속 받아서 쓰면 됨
     */
    public void onDragItem(View dragLayout) {}

    /**
     * scroll view item이 선택 되엇을 떄 상태 처리
     */
    public void setScrollViewItemSelected(View itemLayout) {

        mScrollView.onItemClick(itemLayout);
    }

    /**
     * 아이템 싱글탭 드래그 모드 전환
     */
    public void setScrollViewItemSingleTapped(View itemLayout, MotionEvent event) {
        // The scroll view updates its state first, so the listener receives the state after the
        // tap.
        mScrollView.onItemSingleTapped(itemLayout, event);
        if (mEventListener != null) {
            mEventListener.onOrderContentLayoutScrollViewStateChange(getScrollViewState());
        }
    }

    /**
     * 아이템 롱터치 드래그 모드 내려옴
     */
    public void setScrollViewItemLongPressed() {
        mScrollView.onItemLongPressed();
        if (mEventListener != null) {
            mEventListener.onOrderContentLayoutScrollViewStateChange(getScrollViewState());
        }
    }

    /**
     * 오더 스크롤뷰 그래비티 변경
     */
    public void setOrderGravity(OrderScrollView.Gravity gravity) {

        mScrollView.setOrderGravity(gravity);
    }

    // ======================================================================================================
    // 컨텐츠 오더 레이아웃 뷰 위치 지정
    // ======================================================================================================

    // OrderContentLayout
    public int getScrollViewTopMargin() {
        // The margin and height getters are read once, in initConstraintSet() during construction.
        // Overriding them changes the initial layout only.
        return 0;
    }

    public int getScrollViewBottomMargin() {
        return 0;
    }

    public int getScrollViewLeftMargin() {
        return 0;
    }

    public int getScrollViewRightMargin() {
        return 0;
    }

    public int getScrollViewHeight() {
        // Default scroll view height, passed to constrainHeight().
        return GlobalResource.getPxInt(50.0f);
    }

    // ======================================================================================================
    // util
    // ======================================================================================================

    public OrderScrollView.State getScrollViewState() {

        return mScrollView.getScrollViewState();
    }

    public int getScrollLayoutWidth() {

        return mScrollView.getScrollLayoutWidth();
    }

    public float getScrollViewScrollX() {

        return mScrollView.getScrollX();
    }

    public float getScrollLayoutX() {

        // Reads the x of the scroll view's inner layout, which differs from the scroll view's own
        // x.
        return mScrollView.mScrollLayout.getX();
    }

    public boolean containsContentLayout(float x, float y) {

        return containsView(this, x, y);
    }

    public boolean containsScrollView(float x, float y) {

        return containsView(mScrollView, x, y);
    }

    // Compares against the view's rect in window coordinates, so x and y must also be window
    // coordinates. They are truncated to int before the test.
    public boolean containsView(View containedView, float x, float y) {

        Rect containedRect = PositionUtil.getRectInWindow(containedView);

        return containedRect.contains((int) x, (int) y);
    }

    /**
     * 현재 ContentLayout의 하위 child 중 특정 position에 포함되는 것을 찾아 제공합니다.
     *
     * @param fingerX 손가락의 x position 입니다.
     * @param fingerY 손가락의 y position 입니다.
     */
    public View getContainsContentChildView(float fingerX, float fingerY) {

        // Children are checked in index order and a later match replaces an earlier one. With
        // overlapping children, the last one added wins. Returns null when no child contains the
        // point. The scroll view is never returned.
        View containedChildView = null;

        for (int i = 0; i < getChildCount(); i++) {

            View childView = getChildAt(i);

            if (childView != mScrollView) {

                if (containsView(childView, fingerX, fingerY)) {

                    containedChildView = childView;
                }
            }
        }

        return containedChildView;
    }

    public int getSelectedItemIndex() {

        return mScrollView.getSelectedItemLayoutIndex();
    }

    public View getItemLayoutAt(int index) {

        return mScrollView.getItemLayoutAt(index);
    }

    public View getItemLayoutAt(float x) {

        return mScrollView.getItemLayoutAt(x);
    }

    public View getItemLayoutAt(float x, float y) {

        return mScrollView.getItemLayoutAt(x, y);
    }

    /**
     * 아이템의 인덱스를 안전하게 가져온다.
     *
     * 삭제되어 제거된다면 적당히 인덱스가 찾아진다. 잠시 뒤면 별로 의미가 없다.
     */
    public int getItemLayoutIndex(View itemLayoutView) {

        return mScrollView.getItemLayoutIndex(itemLayoutView);
    }

    public int getItemLayoutIndex(float x) {

        return mScrollView.getItemLayoutIndex(x);
    }

    /**
     * 지정 인덱스의 아이템의 오프셋 x를 가져온다.
     *
     * 삭제되어 제거된다면 적당히 오프셋 값이 가져와진다.
     */
    public int getItemLayoutFixedOffsetX(int itemLayoutIndex) {

        return mScrollView.getItemLayoutFixedOffsetX(itemLayoutIndex);
    }

    /**
     * 지정 인덱스의 아이템 고정 영역을 가져온다.
     *
     * 삭제되어 제거된다면 적당히 고정 영역이 제공된다.
     */
    public Rect getItemLayoutFixedRect(int itemLayoutIndex) {

        return mScrollView.getItemLayoutFixedRect(itemLayoutIndex);
    }

    public ArrayList<OrderItemLayout> getItems(String targetKey) {

        return mScrollView.getItemList(targetKey);
    }

    public boolean isItemDragged() {

        return mOrderGesture.isDragged();
    }

    public boolean isItemSelected() {

        // Any scroll view state other than NORMAL counts as selected.
        return (getScrollViewState() != OrderScrollView.State.NORMAL);
    }

    /**
     * 지정 아이템의 중심으로 스크롤을 이동한다.
     */
    public void scrollToCenter(View itemLayoutView, boolean animate) {

        // Does nothing if the scroll view has not been created yet.
        if (mScrollView != null)

            mScrollView.scrollToCenter(itemLayoutView, animate);
    }

    /**
     * itemData 를 이용해서 ItemLayout 을 하나 추가해 준다.
     */
    public void addItemLayout(String key, Object data) {

        mScrollView.addItemLayout(key, data);
    }

    public void addItemLayout(String key, Object data, boolean animate) {

        mScrollView.addItemLayout(key, data , animate);
    }

    public void addItemLayout(HashMap<String, Object> map) {

        mScrollView.addItemLayout(map);
    }

    public void addItemLayout(HashMap<String, Object> map, boolean animate) {

        mScrollView.addItemLayout(map, animate);
    }

    /**
     * 지정 인덱스의 아이템 레이아웃을 삭제처리한다.
     *
     * 삭제 동작의 완료 메서드 전달 없음. 제거 동작의 완료를 알수 필요가 있다면 removeItemLayout(int index, boolean animate, Runnable completion) 을 사용하면 된다.
     */
    public void removeItemLayout(int index) {

        // Passes whether a drag is in progress, so the removal runs without the completion
        // callback.
        mScrollView.removeItemLayout(index, mOrderGesture.isDragged());
    }

    /**
     * 지정 인덱스의 아이템 레이아웃을 삭제처리한다.
     *
     * completion 은 삭제 동작이 완료된 후에 실행 콜백이 전달된다.
     *
     */
    public void removeItemLayout(int index, boolean animate, Runnable completion) {

        mScrollView.removeItemLayout(index, animate, mOrderGesture.isDragged(), completion);
    }

    /**
     * 모든 아이템 레이아웃을 삭제 처리한다.
     */
    public void removeAllItemLayout() {

        mScrollView.removeAllItemLayout();
    }

    public void removeAllItemLayout(boolean animate, Runnable completion) {

        mScrollView.removeAllItemLayout(animate, completion);
    }

    /**
     * list 순서를 sort 처리 한다.
     */
    public void sortItemList(int fromIndex, int toIndex) {

        mScrollView.sortItemList(fromIndex, toIndex);
    }

    /**
     * 외부 요인에 의해 OrderItem 관련하여 리셋 처리 할 필요 헀을 때 호출..
     */
    public void resetScrollViewState() {

        // 롱프레스 상태 초기화
        mOrderGesture.resetLongPressed();


        mScrollView.resetScrollViewState();

        if (mEventListener != null) {

            mEventListener.onOrderContentLayoutScrollViewStateChange(getScrollViewState());
        }
    }

    public void startAutoScroll(OrderAutoScrollHelper.State autoScrollState) {

        mScrollView.startAutoScroll(autoScrollState);
    }

    public void stopAutoScroll() {

        mScrollView.stopAutoScroll();
    }

    /**
     * 컨텐츠 하위 뷰가 싱글탭 되었을 때 호출된다. 처리했다면 true 를 반환한다.
     */
    public boolean onContentChildViewSingleTapped(View contentChildView, MotionEvent event) {
        return false;
    }

    // ======================================================================================================
    // touch delegate
    // ======================================================================================================

    public void onTouch(MotionEvent event) {

        // The gesture only sees events that a caller forwards here.
        mOrderGesture.onTouch(event);
    }

    // ======================================================================================================
    // OrderItemRemoveListener
    // ======================================================================================================

    /**
     * 아이템이 삭제될 때 동작하며 아이템 인덱스와 마지막 여부가 전달된다.
     */
    @Override
    public void onOrderItemRemoving(int itemLayoutIndex, boolean isLast) {

        // Removal callbacks from the scroll view are forwarded. They are dropped when no listener
        // is set.
        if (mOnOrderItemRemoveListener != null)

            mOnOrderItemRemoveListener.onOrderItemRemoving(itemLayoutIndex, isLast);
    }

    @Override
    public void onOrderItemRemoved(OrderItemLayout itemLayout) {

        if (mOnOrderItemRemoveListener != null)

            mOnOrderItemRemoveListener.onOrderItemRemoved(itemLayout);
    }

}
