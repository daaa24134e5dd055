package com.privodex.ui.order.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.gesture.OrderAutoScrollHelper;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OrderScrollView extends HorizontalScrollView {

    private static final String TAG = "OrderScrollView";

    protected String mExtendedClassKey = null;

    /**
     * The Enum State.
     */
    public enum State {
        NORMAL,
        SELECTED,
        LONG_PRESSED
    }

    /**
     * The Enum Gravity.
     */
    public enum Gravity {
        LEFT,
        CENTER
    }

    /**
     * The Interface On Order Item Remove Listener.
     */
    public interface OnOrderItemRemoveListener {

        /**
         * Order item removing.
         *
         * @param index      the index
         * @param isDragged  whether the item was dragged
         */
        public void onOrderItemRemoving(int index, boolean isDragged);

        /**
         * On Order item removed.
         *
         * @param orderItemLayout   the order item removed
         */
        public void onOrderItemRemoved(OrderItemLayout orderItemLayout);

    }

    /**
     * The Scroll layout.
     */
    protected OrderScrollLayout mScrollLayout;

    /**
     * The Selected Item Layout.
     */
    protected OrderItemLayout mSelectedItemLayout;

    private OnOrderItemRemoveListener mOnOrderItemRemoveListener;

    /**
     * The Item list.
     */
    protected ArrayList<OrderItemLayout> mItemList;

    /**
     * The State
     */
    protected State mState;

    /**
     * The Order Gravity.
     */
    private Gravity mGravity = Gravity.LEFT;

    /**
     * The State : Delete Animation Processing.
     */
    private boolean mDeleteAnimationProcessing = false;

    /**
     * Animated removals requested while a delete animation is processing.
     */
    private final ArrayList<Runnable> mPendingRemovals = new ArrayList<>();

    /**
     * Auto scroll helper
     */
    private OrderAutoScrollHelper mAutoScrollHelper;

    /**
     * Instantiates a new order scroll view.
     *
     * @param context the context
     */
    public OrderScrollView(Context context) {
        super(context);
        init();
    }

    /**
     * Instantiates a new order scroll view.
     *
     * @param context the context
     * @param extendedClassKey the extended class key
     */
    public OrderScrollView(Context context, String extendedClassKey) {
        super(context);
        // The key must be set before init, because initScrollLayout and every addItemLayout pass
        // it to OrderFeature to create their layouts.
        mExtendedClassKey = extendedClassKey;
        init();
    }

    /**
     * Init.
     */
    protected void init() {

        // Keeps an id that was already set and generates one only when the view has none.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // Initialize item list.
        mItemList = new ArrayList<>();

        mState = State.NORMAL;

        // Initialize scrollable order layout.
        initScrollLayout();

        // Initialize auto scroll helper
        mAutoScrollHelper = new OrderAutoScrollHelper(this);
    }

    /**
     * Init scroll layout.
     */
    protected void initScrollLayout() {

        // Initialize scrollable layout parameters.
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(getScrollLeftMarginLength(), ViewGroup.LayoutParams.MATCH_PARENT);

        // Initialize scrollable order layout.
        mScrollLayout = OrderFeature.feature().getOrderScrollLayout(getContext(), mExtendedClassKey);
        mScrollLayout.setId(View.generateViewId());
        mScrollLayout.setLayoutParams(scrollLayoutParams);

        addView(mScrollLayout);
    }

    /**
     * Sets the state.
     *
     * @param state the new state
     */
    public void setState(State state) {
        mState = state;
    }

    /**
     * Sets the order gravity.
     *
     * @param gravity the new order gravity
     */
    public void setOrderGravity(Gravity gravity) {
        mGravity = gravity;
    }

    /**
     * Sets the selected state.
     *
     * @param itemLayout the new selected state
     */
    public void setSelectedState(View itemLayout) {
        setSelectedState(itemLayout, true);
    }

    public void setSelectedState(View itemLayout, boolean hasStateAnimation) {

        // Without the animation flag, earlier selections are not cleared and the state stays
        // unchanged, so several items can remain selected.
        if (hasStateAnimation) {
            resetScrollViewState();
        }

        // The view must be an OrderItemLayout; any other view fails this cast.
        mSelectedItemLayout = (OrderItemLayout) itemLayout;
        mSelectedItemLayout.setSelected(true);

        if (hasStateAnimation) {
            setState(State.SELECTED);
        }
    }

    /**
     * Sets the long pressed state.
     */
    public void setLongPressedState() {

        setState(State.LONG_PRESSED);

        // Marks every item selected but leaves mSelectedItemLayout as it was.
        for (int i=0; i< mItemList.size(); i++) {
            mItemList.get(i).setSelected(true);
        }
    }

    /**
     * Sets the order item remove listener.
     *
     * @param onOrderItemRemoveListener the order item remove listener
     */
    public void setOrderItemRemoveListener(OnOrderItemRemoveListener onOrderItemRemoveListener) {
        mOnOrderItemRemoveListener = onOrderItemRemoveListener;
    }


    /**
     * Gets the scroll view state.
     *
     * @return state State
     */
    public State getScrollViewState() {
        return mState;
    }

    /**
     * Gets the scroll layout width.
     *
     * @return the scroll layout width
     */
    public int getScrollLayoutWidth() {
        return mScrollLayout.getWidth();
    }

    /**
     * Gets the item spacing length.
     *
     * @return the item spacing length
     */
    public int getItemSpacingLength() {
        return GlobalResource.getPxInt(5f);
    }

    /**
     * Gets the scroll left margin length.
     *
     * @return the scroll left margin length
     */
    public int getScrollLeftMarginLength() {
        return GlobalResource.getPxInt(5f);
    }

    /**
     * Gets the order item layout width.
     *
     * @return the order item layout width
     */
    public int getItemLayoutWidth() {
        return GlobalResource.getPxInt(50f);
    }


    /**
     * Gets the order item layout height.
     *
     * @return the order item layout height
     */
    public int getItemLayoutHeight() {
        return GlobalResource.getPxInt(50f);
    }

    /**
     * Gets the order item layout at.
     *
     * @param index the index
     * @return the item layout at
     */
    public View getItemLayoutAt(int index) {

        ArrayList<OrderItemLayout>  itemList = mItemList;
        // Only the upper bound is checked; an index at or past the end returns null.
        if (itemList != null && !itemList.isEmpty() && index < itemList.size()) {
            return itemList.get(index);
        }

        return null;
    }


    /**
     * Gets the item layout at.
     *
     * @param xPosition the x position.
     * @return the item layout at
     */
    public View getItemLayoutAt(float xPosition) {
        return getItemLayoutAt(xPosition, getHeight() / 2f);
    }

    /**
     * Gets the item layout at.
     *
     * @param xPosition the x position
     * @param yPosition the y position
     * @return the item layout at
     */
    public View getItemLayoutAt(float xPosition, float yPosition) {
        for (int i=0; i<mItemList.size(); i++) {
            View item = mItemList.get(i);
            Rect itemRect = PositionUtil.getRectOnParent(item);
            // Item rects are shifted by the scroll layout's x, which is nonzero under CENTER
            // gravity, before testing. The first item that contains the point is returned.
            itemRect.offset((int) mScrollLayout.getX(), 0);

            if (itemRect.contains((int) xPosition, (int) yPosition)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Gets the item layout index.
     *
     * @param view the view
     * @return the item layout index
     */
    public int getItemLayoutIndex(View view) {
        return mItemList.indexOf(view);
    }


    /**
     * Gets the item layout index.
     *
     * @param xPosition the x position
     * @return the item layout index
     */
    public int getItemLayoutIndex(float xPosition) {
        for (int i=0; i<mItemList.size(); i++) {
            // Hit-tests fixed slots rather than live views, so an item still sliding to a new slot
            // is found at the slot it is heading for.
            Rect itemRect = getItemLayoutFixedRect(i);
            itemRect.offset((int) mScrollLayout.getX(), 0);

            // Only x decides the match, because y is pinned to the slot's own centre. An x that
            // falls in a spacing gap (55..60 with the values above and scroll layout x at 0) or
            // beyond the last slot returns -1.
            if (itemRect.contains((int) xPosition, itemRect.centerY())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Gets the item layout fixed offset x.
     *
     * @param index the index
     * @return the item layout fixed offset x
     */
    public int getItemLayoutFixedOffsetX(int index) {
        // Slot x for an item. With the left margin and the spacing both 5 and the item width 50,
        // index 0 gives 0 + 0 + 5 = 5 and index 2 gives 0 + 100 + 15 = 115. addItemLayout places
        // each new item at the scroll layout's old width, which works out to the same values.
        return (getScrollLeftMarginLength() - getItemSpacingLength()) + (index * getItemLayoutWidth()) + ((index+1) * getItemSpacingLength());
    }

    /**
     * Gets the item layout fixed rect.
     *
     * @param index the index
     * @return the item layout fixed rect
     */
    public Rect getItemLayoutFixedRect(int index) {
        // Repeats the formula of getItemLayoutFixedOffsetX, so both must change together. For
        // index 0 with the values above, the rect spans 5..55 horizontally and 0..50 vertically.
        // It describes the slot an item belongs to, not the view's current, possibly animating,
        // position.
        int itemLayoutFixedOffsetX = (getScrollLeftMarginLength() - getItemSpacingLength()) + (index * getItemLayoutWidth()) + ((index+1) * getItemSpacingLength());
        int itemLayoutFixedRight = itemLayoutFixedOffsetX + getItemLayoutWidth();
        int itemLayoutHeight = getItemLayoutHeight();

        return new Rect(itemLayoutFixedOffsetX, 0, itemLayoutFixedRight, itemLayoutHeight);
    }

    /**
     * Gets the selected item layout.
     *
     * @return the selected item layout
     */
    public OrderItemLayout getSelectedItemLayout() {
        return mSelectedItemLayout;
    }

    /**
     * Gets the selected item layout index.
     *
     * @return the selected item layout index
     */
    public int getSelectedItemLayoutIndex() {
        return getItemLayoutIndex(mSelectedItemLayout);
    }


    /**
     * Gets the item count.
     *
     * @return the item count
     */
    public int getItemCount() {
        return mItemList.size();
    }


    public ArrayList<OrderItemLayout> getItemList(String key) {
        return mItemList;
    }

    /**
     * Adds the item layout.
     *
     * @param key the key
     * @param item the item
     */
    public void addItemLayout(String key,Object item) {
        addItemLayout(key,item, true);
    }

    public void addItemLayout(String key, Object item, boolean hasAddAnimation) {

        HashMap<String, Object> itemData = new HashMap<>();
        itemData.put(key, item);

        addItemLayout(itemData);

    }

    /**
     * Adds the item layout.
     *
     * @param itemData the item data
     */
    public void addItemLayout(HashMap<String, Object> itemData) {
        addItemLayout(itemData, true);
    }


    /**
     * Adds the item layout.
     *
     * @param itemData the item data
     * @param hasAddAnimation the has add animation
     */
    public void addItemLayout(HashMap<String, Object> itemData, boolean hasAddAnimation) {

        int scrollViewWidth = getMeasuredWidth();

        ArrayList<Animator> animators = new ArrayList<>();

        FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams) mScrollLayout.getLayoutParams();
        int scrollLayoutWidth = scrollLayoutParams.width;
        // The params object is changed in place here. Each add widens the layout by one item plus
        // one spacing: starting at 5, one add gives 60 and two give 115.
        scrollLayoutParams.width = scrollLayoutWidth + getItemLayoutWidth() + getItemSpacingLength();

        int scrollLeft;
        if (mGravity == Gravity.CENTER && scrollLayoutParams.width < scrollViewWidth) {
            // Centres the content when it is narrower than the view. With a view 300 wide and a
            // new width of 60, the left edge is (300 - 60) / 2 = 120.
            scrollLeft = (scrollViewWidth - scrollLayoutParams.width) / 2;

            // The old width is below one item width only while the layout still has its initial
            // margin width, i.e. for the first item. That first placement is set directly instead
            // of being animated from x 0.
            if (scrollLayoutWidth < getItemLayoutWidth()) {
                mScrollLayout.setX(scrollLeft);
            } else {
                animators.add(
                        GlobalAnimator.getObjectAnimator(mScrollLayout, "x", scrollLeft)
                );
            }
        } else {
            scrollLeft = 0;
            animators.add(
                    GlobalAnimator.getObjectAnimator(mScrollLayout, "x", 0)
            );
        }

        // Initialize item layout parameters.
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(getItemLayoutWidth(), getItemLayoutHeight());;

        // Initialize order item.
        final OrderItemLayout itemLayout = OrderFeature.feature().getOrderItemLayout(getContext(), this.mExtendedClassKey);;
        itemLayout.setItemData(itemData);
        itemLayout.setId(View.generateViewId());
        itemLayout.setLayoutParams(itemLayoutParams);
        // The new item goes at the layout's old width, which is the next free slot (5 for the
        // first item, 60 for the second). It starts transparent and, when animated, also starts at
        // half scale.
        itemLayout.setX(scrollLayoutWidth);

        itemLayout.setAlpha(0);

        mScrollLayout.addView(itemLayout);

        mItemList.add(itemLayout);

        // Scroll target that brings the layout's right edge, and so the new item, to the view's
        // right edge. The value is negative when the content is narrower than the view.
        int scrollOffsetX = scrollLayoutParams.width - scrollViewWidth;

        if (hasAddAnimation) {

            final List<Animator> scrollAnimators = animators;
            GlobalAnimator.AnimatorsCallback animatorsCallback = new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                    animators.addAll(scrollAnimators);

                    viewValuesHolders.add(
                            GlobalAnimator.getVVH(OrderScrollView.this, GlobalAnimator.getScrollXHolder(getScrollX(), scrollOffsetX))
                    );

                    viewValuesHolders.add(
                            GlobalAnimator.getVVH(itemLayout, GlobalAnimator.getAlphaHolder(1))
                    );

                    viewValuesHolders.add(
                            GlobalAnimator.getVVH(itemLayout, GlobalAnimator.getScaleXYHolder(0.5f, 0.5f, 1f, 1f))
                    );
                }
            };

            GlobalAnimator.animateViews(0.15f, animatorsCallback, new Runnable() {
                @Override
                public void run() {
                    // The widened params are applied only once the add animation ends, so the
                    // layout is not re-measured while items fade in.
                    mScrollLayout.setLayoutParams(scrollLayoutParams);
                }
            });
        } else {

            // Without animation, position, scroll and item appearance jump straight to the end
            // values.
            mScrollLayout.setX(scrollLeft);
            setScrollX(scrollOffsetX);
            itemLayout.setAlpha(1f);
            itemLayout.setScaleX(1f);
            itemLayout.setScaleY(1f);

        }
    }

    /**
     * Removes the item layout.
     *
     * @param index the index
     * @param isDragged the is dragged
     */
    public void removeItemLayout(int index, boolean isDragged) {
        removeItemLayout(index, true, isDragged);
    }

    /**
     * Removes the item layout.
     *
     * @param index the index
     * @param hasRemoveAnimation the has remove animation
     * @param isDragged the is dragged
     */
    public void removeItemLayout(int index, boolean hasRemoveAnimation, boolean isDragged) {
        removeItemLayout(index, hasRemoveAnimation, isDragged, null);
    }


    /**
     * Removes the item layout.
     *
     * @param index the index
     * @param hasRemoveAnimation   the has remove animation
     * @param isDragged the is dragged
     * @param completion the completion runnable
     */
    public void removeItemLayout(final int index, boolean hasRemoveAnimation, final boolean isDragged, final Runnable completion) {

        if (hasRemoveAnimation && mDeleteAnimationProcessing) {
            final View pendingItem = mItemList.get(index);
            mPendingRemovals.add(new Runnable() {
                @Override
                public void run() {
                    int pendingIndex = mItemList.indexOf(pendingItem);
                    if (pendingIndex >= 0) {
                        removeItemLayout(pendingIndex, true, isDragged, completion);
                    } else if (completion != null) {
                        completion.run();
                    }
                }
            });
            return;
        }

        ArrayList<Animator> animators = new ArrayList<>();

        // Set items to view changes of the fixed position
        for (int i=index+1; i<mItemList.size(); i++) {
            View item = mItemList.get(i);

            // Calculate the offset of each item.
            int targetOffsetX = getItemLayoutFixedOffsetX(i - 1);

            // Moving item to they changes of the fixed location.
            if (hasRemoveAnimation) {
                animators.add(
                        GlobalAnimator.getObjectAnimator(item, "x", targetOffsetX)
                );
            } else {
                item.setX(targetOffsetX);
            }
        }

        // Get scroll view width and target width of scroll layout.
        int scrollViewWidth = getMeasuredWidth();
        // Uses the laid-out width rather than the params width. The result is one item plus one
        // spacing narrower, e.g. 115 becomes 60.
        final int afterScrollLayoutWidth = getScrollLayoutWidth() - (getItemLayoutWidth() + getItemSpacingLength());

        final FrameLayout.LayoutParams scrollLayoutParams = (FrameLayout.LayoutParams) mScrollLayout.getLayoutParams();
        scrollLayoutParams.width = afterScrollLayoutWidth;

        // The layout's left edge on screen after removal. It is above 0 only when the view is
        // scrolled to a negative x, and then it snaps back to 0.
        float afterScrollLeft = -getScrollX();
        float afterScrollRight = -getScrollX() + afterScrollLayoutWidth;

        if (afterScrollLeft > 0) {
            if (hasRemoveAnimation) {
                animators.add(
                    GlobalAnimator.getObjectAnimator(this,
                            GlobalAnimator.getScrollXHolder(0))
                );
            } else {
                setScrollX(0);
            }

        } else if (afterScrollRight < getWidth()) {

            // When the shrunk content would end short of the view's right edge, scrolls so its
            // right edge meets the view's right edge.
            int scrollOffsetX = afterScrollLayoutWidth - getWidth();

            if (hasRemoveAnimation) {
                animators.add(
                        GlobalAnimator.getObjectAnimator(this,
                                GlobalAnimator.getScrollXHolder(scrollOffsetX))
                );
            } else {
                setScrollX(scrollOffsetX);
            }
        }

        // Re-centres under CENTER gravity in the same way as addItemLayout, but using the width
        // after removal.
        if (mGravity == Gravity.CENTER && afterScrollLayoutWidth < scrollViewWidth) {
            int scrollLeft = (scrollViewWidth - afterScrollLayoutWidth) / 2;

            if (hasRemoveAnimation) {
                animators.add(
                        GlobalAnimator.getObjectAnimator(mScrollLayout, "x", scrollLeft)
                );
            } else {
                mScrollLayout.setX(scrollLeft);
            }
        }

        if (hasRemoveAnimation) {

            // Delete item animator set.
            final AnimatorSet scrollViewAnimatorSet = new AnimatorSet();
            // Second phase: shifting, scrolling and re-centring together over 250 ms. It starts
            // only after the 150 ms fade of the removed item has finished.
            scrollViewAnimatorSet.setDuration(250);
            scrollViewAnimatorSet.playTogether(animators);
            scrollViewAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mOnOrderItemRemoveListener != null) {
                        mOnOrderItemRemoveListener.onOrderItemRemoving(index, isDragged);
                    }
                }

                @Override
                public void onAnimationCompleted(Animator animator) {

                    // The order on completion is: apply the narrower params, drop the item from
                    // both the list and the layout, clear the busy flag, run completion, then
                    // notify onOrderItemRemoved. The index was captured when the call was made.
                    mScrollLayout.setLayoutParams(scrollLayoutParams);

                    OrderItemLayout deleteItemView = mItemList.remove(index);
                    mScrollLayout.removeView(deleteItemView);

                    // Cleared only here, after the second phase. So the busy window covers both
                    // phases.
                    mDeleteAnimationProcessing = false;

                    if (completion != null) {
                        completion.run();
                    }

                    if (mOnOrderItemRemoveListener != null) {
                        mOnOrderItemRemoveListener.onOrderItemRemoved(deleteItemView);
                    }

                    if (!mPendingRemovals.isEmpty()) {
                        mPendingRemovals.remove(0).run();
                    }

                }
            });

            // Get delete item,
            View deleteItem = mItemList.get(index);


            // Delay animation for smooth animation effect.
            AnimatorSet delayAnimatorSet = new AnimatorSet();
            ArrayList<Animator> delayAnimators = new ArrayList<>();

            // Delete item scale,alpha animation.
            delayAnimators.add(GlobalAnimator.createScaleXYAnimator(deleteItem, 0.5f));
            delayAnimators.add(GlobalAnimator.createAlphaAnimator(deleteItem, 1f, 0, null));

            delayAnimatorSet.setDuration(150);
            delayAnimatorSet.playTogether(delayAnimators);
            delayAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Set when the fade starts. From here until phase two completes, another
                    // animated removal is queued and runs after this one completes.
                    mDeleteAnimationProcessing = true;
                }

                @Override
                public void onAnimationCompleted(Animator animator) {
                    // Starts the specified scrollViewAnimatorSet after delete item animation completed.
                    scrollViewAnimatorSet.start();
                }
            });


            // Skipped while an earlier animated removal is still running.
            if (!mDeleteAnimationProcessing) {
                delayAnimatorSet.start();
            }

        // If not animator.
        } else {

            // The non-animated path keeps the same callback order: removing, then params and
            // detach, then completion, then removed.
            if (mOnOrderItemRemoveListener != null) {
                mOnOrderItemRemoveListener.onOrderItemRemoving(index, isDragged);
            }

            mScrollLayout.setLayoutParams(scrollLayoutParams);

            OrderItemLayout deleteItemView = mItemList.remove(index);
            mScrollLayout.removeView(deleteItemView);

            if (completion != null) {
                completion.run();
            }

            if (mOnOrderItemRemoveListener != null) {
                mOnOrderItemRemoveListener.onOrderItemRemoved(deleteItemView);
            }

        }
    }


    /**
     * Removes the all item layout.
     */
    public void removeAllItemLayout() {
        removeAllItemLayout(true, null);
    }

    /**
     * Removes the all item layout.
     *
     * @param hasRemoveAnimation the has remove animation
     * @param completion the completion runnable
     */
    public void removeAllItemLayout(boolean hasRemoveAnimation, final Runnable completion) {

        ArrayList<Animator> animators = new ArrayList<>();

        // Fades and half-scales every item together in one 150 ms set, even when
        // hasRemoveAnimation is false.
        for (int i=0; i<mItemList.size(); i++) {
            OrderItemLayout item = mItemList.get(i);

            animators.add(
                    GlobalAnimator.createScaleXYAnimator(item, 0.5f)
            );

            animators.add(
                    GlobalAnimator.createAlphaAnimator(item, 1f, 0, null)

            );
        }


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationCompleted(Animator animator) {
                // Initialize Scroll layout parameters.
                FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(getItemSpacingLength(), ViewGroup.LayoutParams.MATCH_PARENT);

                // Resets the width to the spacing length. That equals the left margin init uses
                // here, so the next add again lands at x 5.
                mScrollLayout.setLayoutParams(scrollLayoutParams);
                mScrollLayout.removeAllViews();

                // Clear item list.
                mItemList.clear();

                // Run completion.
                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Sort item list.
     *
     * @param startIndex the start index
     * @param endIndex   the end index
     */
    public void sortItemList(int startIndex, int endIndex) {

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();

        // Moves the item at startIndex to endIndex by adjacent swaps. For example, 3 to 1 swaps 3
        // with 2, then 2 with 1, so the items that were at 1 and 2 end at 2 and 3. Equal indices
        // do nothing.
        if (startIndex > endIndex) {

            int count = (startIndex - endIndex);

            while (0 < count--) {

                View beforeView = mItemList.get(startIndex - 1);
                View afterView = mItemList.get(startIndex);

                beforeView.clearAnimation();

                animators.add(
                        GlobalAnimator.getObjectAnimator(beforeView, "x", getItemLayoutFixedOffsetX(startIndex))
                );

                // Only the displaced neighbour animates toward its new slot. The moved item jumps
                // at once to that neighbour's previous x.
                afterView.setX(beforeView.getX());

                // The list order is updated swap by swap, so indices used by later steps already
                // reflect earlier swaps.
                Collections.swap(mItemList, startIndex, startIndex-1);

                startIndex--;
            }

        } else {

            int count = (endIndex - startIndex);

            while (0 < count--) {

                View beforeView = mItemList.get(startIndex + 1);
                View afterView = mItemList.get(startIndex);


                animators.add(
                        GlobalAnimator.getObjectAnimator(beforeView, "x", getItemLayoutFixedOffsetX(startIndex))
                );


                afterView.setX(beforeView.getX());

                Collections.swap(mItemList, startIndex, startIndex+1);

                startIndex++;
            }
        }

        // All neighbour moves play together over 200 ms.
        animatorSet.setDuration(200);
        animatorSet.playTogether(animators);
        animatorSet.start();

    }

    /**
     * Reset scroll view state.
     */
    public void resetScrollViewState() {

        mSelectedItemLayout = null;

        for (int i=0; i<mItemList.size(); i++) {
            mItemList.get(i).setSelected(false);
        }

        setState(State.NORMAL);
    }

    public void onItemClick(View view) {
        // Tapping an item that is already selected does nothing. Otherwise the tap selects it,
        // clearing the others, and scrolls over 0.3 s so it sits in the centre.
        if (!view.isSelected()) {
            setSelectedState(view);

            // Calculate the scroll amount of position for display in the center of the order selected item.
            Rect itemLayoutRect = PositionUtil.getRectOnParent(view);

            int scrollOffsetX = getScrollOffsetXToDisplayCenter(itemLayoutRect.left, view.getWidth());

            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {

                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorHolders) {
                    animatorHolders.add(GlobalAnimator.getScrollXHolder(scrollOffsetX));
                }
            });
        }
    }

    public void onItemSingleTapped(View view, MotionEvent event) {
        onItemClick(view);
    }

    public void onItemLongPressed() {
        setLongPressedState();
    }

    public void startAutoScroll(OrderAutoScrollHelper.State state) {
        mAutoScrollHelper.startAutoScroll(state);
    }

    public void stopAutoScroll() {
        mAutoScrollHelper.stopAutoScroll();
    }

}
