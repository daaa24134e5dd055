/*
 * Shows a horizontal strip of same-size item views that are created on demand and recycled, each
 * placed by absolute left margin inside one relay child. Layout callbacks turn the visible x range
 * into decimal index keys, with two extra items on each side, and hand them to a reusable pool,
 * which reports back through the refresh callbacks to attach, detach and bind item views. Every
 * item's x comes from getPosition, which adds a wider gap at each group boundary, and the same
 * math gives the total width and all scroll targets. Animated scrolls raise a flag while they run,
 * and taps go to the listener with the current category.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.ref.RefRelayHorizontalScrollView;
import com.privodex.ui.relay.RelayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pool adapter (newValue builds item views) and pool callback (the refresh methods
 * attach, detach and bind them), so the pool itself never touches the view tree; C is an opaque
 * tag handed back in events and T is the adapter's item type.
 */
public class QuickItemScrollView<C, T> extends RefRelayHorizontalScrollView
        implements ReusablePool.Adapter<QuickItemLayout<C, T>>, ReusablePool.Callback<QuickItemLayout<C, T>>,
        RelayHelper.Callback, View.OnClickListener, View.OnLongClickListener {


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Listener Method..
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public interface OnEventListener<C, T> {
        /**
         * Receives the tag last passed to setCategory, not a value taken from the item, together
         * with the item bound to the tapped view.
         */
        void onItem(C category, T item);
        /**
         * Same arguments as onItem; the long press is consumed, so no tap event follows it.
         */
        void onCategoryItemLongClick(C category, T item);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Global Values..
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected OnEventListener<C, T> mEventListener;
    /**
     * Keyed by each item's total index as a decimal string; built in init and released in destroy,
     * after which layout callbacks request nothing.
     */
    protected ReusablePool<QuickItemLayout<C, T>> mItemLayoutPool;
    /**
     * Must be set before any layout pass or scroll call, because the geometry and binding methods
     * read counts, groups and items from it directly.
     */
    protected QuickItemAdapter<T> mAdapter;
    /**
     * Resolved in initStyle: the style's resource id, or defaultLayoutId when that id is -1.
     */
    protected int mLayoutId;
    /**
     * Every item shares this width, which is what lets index-to-x math use a fixed step of width
     * plus paddingWidth.
     */
    protected int mLayoutWidth;
    protected int mLayoutHeight;

    /**
     * Subclasses can override these fallbacks, used when the style leaves the layout id, width or
     * height unset.
     */
    protected int defaultLayoutId() { return R.layout.ui_quick_item; }
    protected int defaultLayoutWidth() { return GR.pxInt(40); }
    protected int defaultLayoutHeight() { return GR.pxInt(40); }

    /**
     * Single child holding every item view; its width is set from getAdapterTotalWidth and its
     * height from mLayoutHeight.
     */
    protected QuickItemRelayLayout mRelayLayout;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Global Values & Reflectional Methods..
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean isAnimationScrolling;

    /**
     * Opaque tag echoed back in click events; nothing here reads its contents.
     */
    protected C mCategory;


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Common...
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public QuickItemScrollView(Context context) {
        super(context);

        init();
    }

    public QuickItemScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public QuickItemScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    public void destroy() {

        // The pool is dropped and nulled, and onRelayLayoutFront checks it for null, so layout
        // callbacks that arrive after destroy request no items.
        if (mItemLayoutPool != null) {

            mItemLayoutPool.destroy();
            mItemLayoutPool = null;
        }

        mAdapter = null;

        mEventListener = null;

        mRelayLayout = null;

        mCategory = null;
    }

    /**
     * Runs from every constructor: creates the item container with clipChildren off so item
     * content may draw past its bounds, then the pool that calls back into this view.
     */
    private void init() {

        mRelayLayout = new QuickItemRelayLayout(getContext());
        mRelayLayout.setClipChildren(false);
        addView(mRelayLayout);

        mItemLayoutPool = new ReusablePool<>(this, this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Properties..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);


        // -1 marks an unset resource id and 0 an unset width or height; each unset value falls
        // back to its default method, and a set size is truncated to int.
        if (refStyle.resource.id != -1) {
            mLayoutId = refStyle.resource.id;
        } else {
            mLayoutId = defaultLayoutId();
        }
        if (refStyle.resource.width != 0) {
            mLayoutWidth = (int) refStyle.resource.width;
        } else {
            mLayoutWidth = defaultLayoutWidth();
        }
        if (refStyle.resource.height != 0) {
            mLayoutHeight = (int) refStyle.resource.height;
        } else {
            mLayoutHeight = defaultLayoutHeight();
        }

    }

    public void setCategory(C category) {
        mCategory = category;
    }

    public C getCategory() {
        return mCategory;
    }

    public int getAdapterTotalWidth() {

        int itemCount = mAdapter.getTotalItemCount();

        // The last item's position, which counts every earlier group's extra gap, plus its width
        // and the end margin. Example: 3 items in one group, width 40, padding 8, margins 10 and
        // 10 gives 106 + 40 + 10 = 156. An empty adapter gives 0.
        if(itemCount > 0)
            return getPosition(itemCount - 1) + mLayoutWidth + refStyle.marginEnd;
        else return 0;
    }

    /**
     * Expects a non-null adapter because the container is sized from it at once; if the adapter's
     * contents change later, call refreshLayoutTotalWidth.
     */
    public void setAdapter(QuickItemAdapter<T> adapter) {
        mAdapter = adapter;

        mRelayLayout.setMeasuredWidth(getAdapterTotalWidth());
        mRelayLayout.setMeasuredHeight(mLayoutHeight);
    }

    public QuickItemAdapter<T> getAdapter() {
        return mAdapter;
    }

    public void setOnEventListener(OnEventListener<C, T> listener) {
        mEventListener = listener;
    }

    public QuickItemScrollView.OnEventListener<C, T> getOnEventListener() {
        return mEventListener;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Calculation Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected int getFrontIndex(int left) {
        // Divides the distance past the start margin by the fixed step, rounds down and backs off
        // two items, clamped at 0. Example: left 500, margin 10, width 40, padding 8 gives
        // floor(490 / 48) = 10, minus 2 = 8. Extra group gaps are not counted in this estimate.
        int index = (int) Math.floor((double) (left - getMarginStart()) / (mLayoutWidth + refStyle.paddingWidth)) - 2;

        if (index < 0) return 0;

        return index;
    }

    private int getBackIndex(int right) {

        int totalCount = mAdapter.getTotalItemCount();
        // Rounds up and adds two items past the right edge, clamped to the last index. Example:
        // right 900 with the same sizes gives ceil(890 / 48) = 19, plus 2 = 21, or 14 with 15
        // items; with no items the result is -1 and the key list stays empty.
        int index = (int) Math.ceil((double) (right - getMarginStart()) / (mLayoutWidth + refStyle.paddingWidth)) + 2;

        if (index >= totalCount) return totalCount - 1;

        return index;
    }

    /**
     * Left edge of an item: fixed step times index, plus the start margin, plus one extra gap for
     * each group boundary before it. Example: width 40, padding 8, margin 10 and
     * paddingPrimaryWidth 20 give an extra 12, so item 5 in group 1 sits at 240 + 10 + 12 = 262.
     */
    protected int getPosition(int itemTotalIndex) {

        int categoryIndex = mAdapter.getGroupIndex(itemTotalIndex);
        int extraPadding = getExtraCategoryPadding();

        return (mLayoutWidth + refStyle.paddingWidth) * itemTotalIndex + getMarginStart()
                + categoryIndex * extraPadding;
    }

    protected int getExtraCategoryPadding() {
        // Only the difference is extra, since paddingWidth is already part of every step in
        // getPosition.
        return refStyle.paddingPrimaryWidth - refStyle.paddingWidth;
    }

    protected int getCategoryPadding() {
        // Full gap width, subtracted from an item's x by the scrollTo paths so that the gap stays
        // visible before the item.
        return refStyle.paddingPrimaryWidth;
    }

    protected int getCenterPosition(int itemTortalIndex) {

        int position = getPosition(itemTortalIndex);

        // Shifts the target left by half the free space. Example: view width 360 and item width 40
        // give 160, so an item at 262 centers at scroll 102. Before layout getWidth is 0, so the
        // result is 20 past the item's x for width 40.
        return position - (int) ((getWidth() - mLayoutWidth) * 0.5);
    }

    public int getMarginStart() {
        return refStyle.marginStart;
    }

    public int getLayoutWidth() {
        return mLayoutWidth;
    }

    public int getPaddingWidth() {
        return refStyle.paddingWidth;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Page Load Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRelayLayoutFront(int nowLeft, int nowTop, int nowRight, int nowBottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {


        // 왼쪽 index구하기
        int frontIndex = getFrontIndex(nowLeft);

        if (frontIndex >= 0) {

            // 오른쪽 index구하기
            int backIndex = getBackIndex(nowRight);


            // Each index from front to back becomes a decimal string key, and the pool answers
            // this list through the refresh callbacks below.
            List<String> requestKeys = new ArrayList<>();


            // 새로운 아이템 보여야 하는 리스트 구성하기
            for (int i = frontIndex; i <= backIndex; i++) {

                requestKeys.add(String.valueOf(i));
            }

            // 새로운 구성 요청하기
            if (mItemLayoutPool != null) mItemLayoutPool.refreshKeysUnException(requestKeys, null);
        }

    }

    @Override
    public void onRelayLayoutBack(int nowLeft, int nowTop, int nowRight, int nowBottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Layout Manage Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void scrollTo(T item, boolean animated) {

        int totalItemIndex = mAdapter.totalItemIndexOf(item);
        scrollTo(totalItemIndex, animated);
    }

    public void scrollTo(int indexInTotal, boolean animated) {
        // The short forms use 300 ms when animated and 0 otherwise; a 0 duration still goes
        // through an animator.
        scrollTo(indexInTotal, true, false, animated, animated ? 300 : 0);
    }

    public void scrollTo(int indexInTotal, boolean animated, long duration) {
        scrollTo(indexInTotal, true, false, animated, duration);
    }

    public void scrollToCenter(int indexInTotal, boolean animated) {
        scrollTo(indexInTotal, false, true, animated, animated ? 300 : 0);
    }

    public void scrollToCenter(int indexInTotal, boolean animated, long duration) {
        scrollTo(indexInTotal, false, true, animated, duration);
    }

    public void scrollTo(int indexInTotal, boolean isPosition, boolean isCenter, boolean animated, long duration) {

        // Both modes start from getPosition; isPosition wins if both flags are set, with neither
        // the raw item x is used, and duration alone sets how long the move takes.
        int offsetX  = getPosition(indexInTotal);

        if (isPosition) {
            offsetX -= getCategoryPadding();
        } else if (isCenter) {
            offsetX = getCenterPosition(indexInTotal);
        }

        scrollToOffsetX(offsetX, duration);
    }

    public void scrollToOffsetX(int offsetX, boolean animated) {
        scrollToOffsetX(offsetX, animated ? 300 : 0);
    }

    public void scrollToOffsetX(int offsetX, long duration) {

        // Animating scrollX with start and end listeners lets QuickLayout's scroll handler read
        // isAnimationScrolling and skip its automatic category change while this move runs.
        Animator scrollAnimator = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[] {
                GlobalAnimator.getScrollXHolder(offsetX)
        });

        scrollAnimator.setDuration(duration);

        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                isAnimationScrolling = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                isAnimationScrolling = false;
            }
        });

        scrollAnimator.start();
    }

    public Animator getAnimatorScrollToOffsetX(int offsetX, boolean animated) {
        return getAnimatorScrollToOffsetX(offsetX, animated ? 300 : 0);
    }

    public Animator getAnimatorScrollToCenter(int indexInTotal, boolean animated) {
        return getAnimatorScrollTo(indexInTotal, false, true, animated, animated ? 300 : 0);
    }

    /**
     * Uses the same offset choice as the five-argument scrollTo; keep the two in step when
     * changing either.
     */
    public Animator getAnimatorScrollTo(int indexInTotal, boolean isPosition, boolean isCenter, boolean animated, long duration) {

        int offsetX  = getPosition(indexInTotal);

        if (isPosition) {
            offsetX -= getCategoryPadding();
        } else if (isCenter) {
            offsetX = getCenterPosition(indexInTotal);
        }

        return getAnimatorScrollToOffsetX(offsetX, duration);
    }

    /**
     * Same target and flag handling as scrollToOffsetX, but the animator is returned unstarted, so
     * the flag only changes once the caller starts it.
     */
    public Animator getAnimatorScrollToOffsetX(int offsetX, long duration) {

        Animator scrollAnimator = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[] {
                GlobalAnimator.getScrollXHolder(offsetX)
        });

        scrollAnimator.setDuration(duration);

        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                isAnimationScrolling = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                isAnimationScrolling = false;
            }
        });

        return scrollAnimator;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Quick Item Pool Callback Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    @SuppressWarnings("unchecked")
    public QuickItemLayout<C, T> newValue() {

        QuickItemLayout<C, T> newView;

        // 레이아웃 설정하기
        View view = inflate(getContext(), mLayoutId, null);

        // If the layout's root is not a QuickItemLayout, the inflated view is dropped and a plain
        // QuickItemLayout is used, so the pool always gets the expected type.
        if (view instanceof QuickItemLayout) {
            newView = (QuickItemLayout<C, T>) view;
        } else {
            newView = new QuickItemLayout<>(getContext());
        }

        // 레이아웃 크기
        newView.setMeasuredWidth(mLayoutWidth);
        newView.setMeasuredHeight(mLayoutHeight);

        // 레이아웃 파라메터 설정하기
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mLayoutWidth, mLayoutHeight);
        // Must stay FrameLayout params: refreshValue casts to them and positions the view only
        // through leftMargin.
        newView.setLayoutParams(layoutParams);

        // 레이아웃 클릭 설정하기
        newView.setOnClickListener(this);
        // Both listeners point at this view, which maps the tapped layout back to its bound item.
        newView.setOnLongClickListener(this);

        newView.setClipChildren(false);

        return newView;
    }

    @Override
    public void refreshRemove(QuickItemLayout<C, T> value, OptionMap args) {
        // Detached first, so the item layout is already out of the tree when it is told it was
        // removed.
        mRelayLayout.removeView(value);
        value.onQuickItemLayoutRemoved();
    }

    @Override
    public void refreshAdd(String key, String addIndex, QuickItemLayout<C, T> newValue, OptionMap args) {
        // Index 0 puts the new view first in drawing order, under views already attached; its
        // position comes from leftMargin in refreshValue, not from child order.
        mRelayLayout.addView(newValue, 0);
        newValue.onQuickItemLayoutAdded();
    }

    @Override
    public void refreshNew(String key, String newIndex, QuickItemLayout<C, T> newValue, OptionMap args) {
        mRelayLayout.addView(newValue, 0);
        newValue.onQuickItemLayoutAdded();
    }

    @Override
    public void refreshValue(String key, String index, QuickItemLayout<C, T> value, OptionMap args) {

        // 해당 Position의 아이템으로 변경한다.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) value.getLayoutParams();
        // The pool's index string is parsed as the total item index, so it must be in the decimal
        // form used for the keys; a non-numeric string throws NumberFormatException.
        int position = Integer.parseInt(index);
        params.leftMargin = getPosition(position);
        value.setItem(mAdapter.getItem(position));
        // Setting the params again requests a new layout, so the changed leftMargin takes effect.
        value.setLayoutParams(params);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Refresh Methods..
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void refreshLayoutTotalWidth() {
        // Call after the adapter's item or group counts change; setAdapter sizes the container
        // only once.
        mRelayLayout.setMeasuredWidth(getAdapterTotalWidth());
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Event Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public boolean getAnimationScrolling() {
        // True from an animator's start to its end; QuickLayout reads it to skip auto category
        // changes during these scrolls.
        return isAnimationScrolling;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {

        // Only item layouts are handled; any other view passed in is ignored.
        if (v instanceof QuickItemLayout) {

            QuickItemLayout<C, T> clickedQuickItemLayout = (QuickItemLayout<C, T>) v;

            if (mEventListener != null)
                mEventListener.onItem(getCategory(), clickedQuickItemLayout.getItem());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onLongClick(View v) {

        if (v instanceof QuickItemLayout) {

            QuickItemLayout<C, T> longClickedQuickItemLayout = (QuickItemLayout<C, T>) v;

            if (mEventListener != null)
                mEventListener.onCategoryItemLongClick(getCategory(), longClickedQuickItemLayout.getItem());
        }

        // Returning true consumes the long press, so the same touch does not also fire onClick.
        return true;
    }

}
