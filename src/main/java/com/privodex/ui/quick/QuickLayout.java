/*
 * Stacks a category bar above a horizontal guideline and, below it, either a scrolling item bar or
 * a content layout, chosen by the style's type string. Children are taken from the XML by id or
 * created, then constrained around the guideline. Category taps scroll the item bar to the group's
 * first item or set the content category; item taps center the item and its category; and manual
 * item scrolls select the category whose range of scroll offsets holds the current offset. In ITEM
 * mode both adapters must be set before onFinishInflate runs.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Listens to both bars and to the item bar's scroll events, and re-raises taps through its own
 * listener with group and total indexes added.
 */
public class QuickLayout<C, T> extends RefConstraintLayout
        implements QuickCategoryScrollView.OnEventListener, QuickItemScrollView.OnEventListener,
        RelayHorizontalScrollView.OnScrollEventListener {


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Type & OnEventListener Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public enum Type {

        CONTENT,
        ITEM;

        @NonNull
        @Override
        public String toString() {
            switch (this) {

                case ITEM:
                    return "item";
                default:
                    return "content";
            }
        }

        /**
         * Matches the lowercase names from toString exactly, case included; null or any other
         * string gives CONTENT.
         */
        public static Type from(String string) {

            if (string != null) {
                for (Type type : Type.values()) {
                    if (string.equals(type.toString())) return type;
                }
            }
            return Type.CONTENT;
        }

    }

    public interface OnEventListener<C, T> {

        /**
         * indexInTotal is the category's index in the category bar.
         */
        void onCategory(C category, int indexInTotal);
        /**
         * In CONTENT mode both item indexes are 0, because they are only looked up in ITEM mode.
         */
        void onItem(T item, int itemTotalIndex, int itemGroupIndex, C category, int categoryIndex);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Global Values..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected Type mType;

    protected Guideline mGuideline;
    protected QuickCategoryScrollView<C> mCategoryBar;
    protected QuickItemScrollView<C, T> mItemBar;
    protected QuickContentLayout<C> mContentLayout;

    protected QuickCategoryAdapter<C> mCategoryAdapter;
    protected QuickItemAdapter<T> mItemAdapter;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Global Values & Reflectional Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected WeakReference<QuickLayout.OnEventListener<C, T>> mEventListener;

    // 아이템이 스크롤될 때, 자동 카테고리 changed를 해야 할 때 사용
    protected int mSelectedCategoryIndex;
    // 각 그룹 마지막 아이템의 offsetX 값 저장 (작은 값 ~ 큰 값 순서)
    protected ArrayList<Integer> mEndItemOffsetXList;
    // 자동 카테고리 changed 활성화
    protected boolean mAutoChangeCategoryEnabled;


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Common Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public QuickLayout(Context context) {
        super(context, null);
    }

    public QuickLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // The style's type string sets mType, which onFinishInflate reads to choose between the
        // item bar and the content layout.
        initType(Type.from(refStyle.type), refStyle.resource.id);
    }

    /**
     * The resource id arrives with the type; this version keeps only the type.
     */
    protected void initType(Type type, int childResId) {
        mType = type;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Guideline 설정하기
        if ((mGuideline = findViewById(R.id.ui_quick_guideline)) == null) {

            // No guideline in the XML: a horizontal one is created at defaultGuidelineRatio of the
            // height, with a generated id so both children can be constrained to it.
            mGuideline = new Guideline(getContext());
            mGuideline.setId(generateViewId());
            ConstraintLayout.LayoutParams guideLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            guideLayoutParams.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
            guideLayoutParams.guidePercent = (float) defaultGuidelineRatio();
            mGuideline.setLayoutParams(guideLayoutParams);

            addView(mGuideline);
        }

        // 카테고리 설정하기
        if ((mCategoryBar = findViewById(R.id.ui_quick_category_bar)) == null) {

            // Each child is taken from the XML by id when present, or created with a fresh id;
            // either way the layout params below replace whatever the XML set.
            mCategoryBar = new QuickCategoryScrollView<>(getContext());
            mCategoryBar.setId(generateViewId());
            addView(mCategoryBar);
        }

        // 레이아웃 파라메터 설정하기
        LayoutParams categoryLayoutParams = new LayoutParams(0, 0);
        // Width and height 0 mean match-constraint in ConstraintLayout, so the bar spans the full
        // width from the parent's top down to the guideline.
        categoryLayoutParams.startToStart = LayoutParams.PARENT_ID;
        categoryLayoutParams.endToEnd = LayoutParams.PARENT_ID;
        categoryLayoutParams.topToTop = LayoutParams.PARENT_ID;
        categoryLayoutParams.bottomToTop = mGuideline.getId();
        mCategoryBar.setLayoutParams(categoryLayoutParams);

        // 카테고리 리스너 설정하기
        mCategoryBar.setOnEventListener(this);
        mCategoryBar.setHorizontalScrollBarEnabled(false);

        View contentTBar = null;
        // Type에 따라서 다른 구조
        // Item -> Item 구조 출력
        if (mType == Type.ITEM) {
            // Item 스크롤뷰 설정하기
            if ((mItemBar = findViewById(R.id.ui_quick_item_bar)) == null) {

                mItemBar = new QuickItemScrollView<>(getContext());
                mItemBar.setId(generateViewId());
                addView(mItemBar);
            }

            // Only the item bar reports scroll events here; the content layout gets its category
            // through onCategory.
            mItemBar.setOnEventListener(this);
            mItemBar.setOnScrollEventListener(this);
            mItemBar.setHorizontalScrollBarEnabled(false);
            contentTBar = mItemBar;

        // Content -> Item 구조 출력
        } else {

            // Content 설정하기
            if ((mContentLayout = findViewById(R.id.ui_quick_content_layout)) == null) {

                mContentLayout = new QuickContentLayout<>(getContext());
                mContentLayout.setId(generateViewId());
                addView(mContentLayout);
            }

            contentTBar = mContentLayout;
        }

        LayoutParams contentLayoutParams = new LayoutParams(0, 0);
        contentLayoutParams.startToStart = LayoutParams.PARENT_ID;
        contentLayoutParams.endToEnd = LayoutParams.PARENT_ID;
        contentLayoutParams.topToBottom = mGuideline.getId();
        contentLayoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        // The lower child spans the full width from the guideline down to the parent's bottom.
        contentTBar.setLayoutParams(contentLayoutParams);

        // In ITEM mode both adapters must already be non-null: the item bar sizes itself from its
        // adapter, and the offset list reads both counts.
        refreshCategoryAdapter();
        refreshItemAdapter();
        initEndItemOffsetXList();
    }

    protected void initEndItemOffsetXList() {
        if (mType != Type.ITEM) return;

        // Builds count + 1 boundaries, starting at 0. After adding group i, endItemIdx is the
        // total index of the next group's first item, and its x minus the category padding is the
        // offset scrollTo uses for it. Example: groups of 3 and 4, width 40, padding 8, margin 10,
        // primary gap 20: item 3 sits at 144 + 10 + 12 = 166, so the first boundary is 146 and
        // offsets 0 to 145 select category 0.
        mEndItemOffsetXList = new ArrayList<>();
        int count = mCategoryAdapter.getCount();
        int endItemIdx = 0;
        mEndItemOffsetXList.add(0);
        for (int i = 0; i < count; i++) {
            endItemIdx += mItemAdapter.getGroupItemCount(i);
            int endOffsetX = mItemBar.getPosition(endItemIdx) - mItemBar.getCategoryPadding();
            mEndItemOffsetXList.add(endOffsetX);
        }
    }

    public void destroy() {

        if (mCategoryBar != null) {
            // Both bars are destroyed, which releases the item bar's pool; the content layout is
            // only dereferenced.
            mCategoryBar.destroy();
            mCategoryBar = null;
        }

        mCategoryAdapter = null;

        mContentLayout = null;

        if (mItemBar != null) {
            mItemBar.destroy();
            mItemBar = null;
        }
    }

    public QuickCategoryScrollView<C> getCategoryBar() {
        return mCategoryBar;
    }

    public QuickItemScrollView<C, T> getItemBar() {
        return mItemBar;
    }

    public QuickContentLayout<C> getContentLayout() {
        return mContentLayout;
    }

    public C getContentCategory() {
        // Meaningful only in CONTENT mode; in ITEM mode mContentLayout is never created.
        return mContentLayout.getCategory();
    }

    /**
     * Only stores the adapter; it reaches the category bar through refreshCategoryAdapter, which
     * onFinishInflate calls.
     */
    public void setCategoryAdapter(QuickCategoryAdapter<C> adapter) {
        mCategoryAdapter = adapter;
    }

    public void setItemAdapter(QuickItemAdapter<T> adapter) {
        mItemAdapter = adapter;
    }

    /**
     * Held weakly, so the caller must keep its own reference; once the listener is collected,
     * events are dropped without error.
     */
    public void setOnEventListener(QuickLayout.OnEventListener<C, T> listener) {
        mEventListener = new WeakReference<>(listener);
    }

    protected void refreshEndItemOffsetXList() {
        if (mType != Type.ITEM) return;

        // Rewrites entries 1 to count in place, with the same math as initEndItemOffsetXList;
        // ArrayList.set does not grow the list, so the category count must not exceed the one used
        // when the list was built.
        int count = mCategoryAdapter.getCount();
        int endItemIdx = 0;
        for (int i = 0; i < count; i++) {
            endItemIdx += mItemAdapter.getGroupItemCount(i);
            int endOffsetX = mItemBar.getPosition(endItemIdx) - mItemBar.getCategoryPadding();
            mEndItemOffsetXList.set(i + 1, endOffsetX);
        }
    }

    protected void refreshCategoryAdapter() {
        if (mCategoryBar != null) {
            mCategoryBar.setAdapter(mCategoryAdapter);
        }
    }

    protected void refreshItemAdapter() {
        if (mItemBar != null) {
            mItemBar.setAdapter(mItemAdapter);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Event Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCategory(int indexInTotal, Object category) {
        if (mType == Type.ITEM) {
            // Sums the sizes of all groups before the tapped one to get the total index of its
            // first item. Example: with groups of 3 and 4, tapping category 1 gives 3.
            int positionIdx = 0;
            for (int i = 0; i < indexInTotal; i++) {
                positionIdx += mItemAdapter.getGroupItemCount(i);
            }

            // scrollTo leaves the category gap before that item, and because it animates, its flag
            // keeps onScrollEvent from reselecting categories during the move.
            scrollToItem(positionIdx, true);
        } else {
            mContentLayout.setCategory((C) category);
        }

        scrollToCenterCategory(indexInTotal, true);

        if (mEventListener != null && mEventListener.get() != null) {
            try {
                // A ClassCastException thrown while delivering is printed and not rethrown.
                mEventListener.get().onCategory((C) category, indexInTotal);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItem(Object category, Object item) {

        int itemTotalIndex = 0;
        int itemGroupIndex = 0;

        if (mType == Type.ITEM) {
            itemTotalIndex = mItemAdapter.totalItemIndexOf((T) item);
            itemGroupIndex = mItemAdapter.groupItemIndexOf((T) item);

            // Centers the item and moves the category bar to its group, both animated.
            scrollToCenterWithItemIndex(itemTotalIndex);
        }

        int categoryIndex = mCategoryAdapter.indexOf((C) category);

        if (mEventListener != null && mEventListener.get() != null) {
            try {
                mEventListener.get().onItem((T) item, itemTotalIndex, itemGroupIndex, (C) category, categoryIndex);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    public void scrollToCenterWithItemIndex(int itemTotalIndex) {
        scrollToCenterWithItemIndex(itemTotalIndex, true);
    }

    public void scrollToCenterWithItemIndex(int itemTotalIndex, boolean animated) {
        // The item's group index is used as the category index, so category i must correspond to
        // group i in the item adapter.
        int categoryIndex = mItemAdapter.getGroupIndex(itemTotalIndex);
        scrollToCenterCategory(categoryIndex, animated);

        scrollToCenterItem(itemTotalIndex, animated);
    }

    @Override
    public void onCategoryItemLongClick(Object category, Object item) {

    }

    @Override
    public void onScrollEvent(View view, int l, int t, int oldl, int oldt, RelayHorizontalScrollView.EventState state) {
        // There is nothing to track in CONTENT mode or after destroy, when the item bar is null.
        if (mItemBar == null) return;

        // Only user-driven scrolls in the NORMAL state reselect the category; animated moves from
        // scrollToItem or scrollToCenterItem already set it.
        if (mType == Type.ITEM && !mItemBar.getAnimationScrolling() &&
                state == RelayHorizontalScrollView.EventState.NORMAL) {
            onScrollAutoChangeCategory(l);
        }
    }

    protected void onScrollAutoChangeCategory(int l) {
        int categoryIndex = 0;
        // At the far right, the offset may never reach the last group's lower boundary if that
        // group is narrower than the view, so being at the end selects the last category directly.
        // Example: total width 1000 and own width 360 match at offset 640.
        if (mItemBar.getAdapterTotalWidth() - l == getMeasuredWidth()) {
            categoryIndex = mCategoryAdapter.getCount() - 1;
        } else {
            // Finds the half-open range from entry i up to entry i+1 that holds the offset; with
            // boundaries 0 and 146, offset 150 falls in category 1's range, and an offset in no
            // range leaves category 0.
            for (int i = 0; i < mEndItemOffsetXList.size() - 1; i++) {
                if (l >= mEndItemOffsetXList.get(i) && l < mEndItemOffsetXList.get(i + 1)) {
                    categoryIndex = i;
                    break;
                }
            }
        }

        // Checking first avoids restarting the category bar's scroll animation on every scroll
        // tick within one group.
        if (mSelectedCategoryIndex != categoryIndex) {
            scrollToCenterCategory(categoryIndex, true);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Layout Manage Methods..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected void scrollToCenterCategory(int indexInTotal, boolean animated) {
        // Recorded before scrolling, so onScrollAutoChangeCategory compares against the latest
        // choice, whether it came from a tap or from scrolling.
        mSelectedCategoryIndex = indexInTotal;
        mCategoryBar.scrollToCenter(indexInTotal, animated);
        mCategoryBar.setSelectedIndex(indexInTotal);
    }

    protected void scrollToItem(int indexInTotal, boolean animated) {
        mItemBar.scrollTo(indexInTotal, animated);
    }

    protected void scrollToCenterItem(int indexInTotal, boolean animated) {
        mItemBar.scrollToCenter(indexInTotal, animated);
    }

    /**
     * These return unstarted animators and, unlike scrollToCenterCategory, do not update the
     * selected index or the bar's selection.
     */
    protected Animator getAnimatorScrollToCenterItem(int indexInTotal, boolean animated) {
        return mItemBar.getAnimatorScrollToCenter(indexInTotal, animated);
    }

    protected Animator getAnimatorScrollToCenterCategory(int indexInTotal, boolean animated) {
        return mCategoryBar.getAnimatorScrollToCenter(indexInTotal, animated);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //  Default Properties..
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    protected double defaultGuidelineRatio() {
        // Used only when the XML has no guideline: the category bar takes the top 30% of the
        // height.
        return 0.3;
    }
}
