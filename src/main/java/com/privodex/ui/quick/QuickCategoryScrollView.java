/*
 * Horizontally scrolling strip of category entries. setAdapter inflates one QuickCategoryLayout
 * per adapter entry into an inner frame, places each at an absolute start margin computed from the
 * entries' measured widths, sizes the frame to the total and selects entry 0. Selection only
 * toggles the entries' selected state. Clicks are just reported through OnEventListener, so the
 * listener decides whether to select or scroll. Scrolling runs an animator on scrollX, either to
 * an entry's left edge or so the entry sits centered, and isAnimationScrolling is true while such
 * an animator runs.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.ref.RefHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class QuickCategoryScrollView<C> extends RefHorizontalScrollView implements View.OnClickListener {

    /**
     * Single child of this scroll view. setAdapter sets its width to the end of the last entry so
     * the content can scroll.
     */
    protected RefFrameLayout mScrollLayout;

    protected int mLayoutId;

    protected int mSelectedIndex;
    protected C mSelectedCategory;
    /**
     * Entry currently drawn as selected. setSelectedIndex deselects it before selecting the next.
     */
    protected QuickCategoryLayout<C> mSelectedLayout;

    protected boolean isAnimationScrolling;

    protected QuickCategoryAdapter<C> mAdapter;
    protected List<QuickCategoryLayout<C>> mCategoryLayouts;

    protected OnEventListener<C> mEventListener;

    public QuickCategoryScrollView(Context context) {
        super(context, null);
    }

    public QuickCategoryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickCategoryScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Releases references only. After this, setAdapter cannot run, because mScrollLayout and
     * mCategoryLayouts are null.
     */
    public void destroy() {
        mScrollLayout = null;
        mAdapter = null;
        mEventListener = null;
        if (mCategoryLayouts != null) {
            mCategoryLayouts.clear();
            mCategoryLayouts = null;
        }

        mSelectedCategory = null;
        mSelectedLayout = null;
    }

    /** Initializes the styleable attributes of this view. */
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Set layout id.
        if (refStyle.resource.id != -1) {
            // A style resource id of -1 means none was given, so the overridable defaultLayoutId
            // supplies the entry layout.
            mLayoutId = refStyle.resource.id;
        }
        else {
            mLayoutId = defaultLayoutId();
        }

        // Set scroll layout.
        mScrollLayout = new RefFrameLayout(context);
        // Width starts at 0 and is replaced in setAdapter. clipChildren false lets entries draw
        // past the frame's bounds.
        mScrollLayout.setLayoutParams(new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        mScrollLayout.setClipChildren(false);
        mCategoryLayouts = new ArrayList<>();
        addView(mScrollLayout);
    }

    protected int defaultLayoutId() {
        return R.layout.ui_quick_category;
    }

    // region Control

    public void setAdapter(QuickCategoryAdapter<C> adapter) {
        // Requires a non-null adapter, and requires that initStyle has created mScrollLayout and
        // mCategoryLayouts. Each call rebuilds every entry from scratch.
        mAdapter = adapter;

        mScrollLayout.removeAllViews();
        mCategoryLayouts.clear();
        mSelectedLayout = null;
        // position is the running start margin. Example: with marginStart 16, paddingWidth 24 and
        // entries measured 80 and 100 wide, the first starts at 16 and position becomes 120. The
        // second starts at 120 and position becomes 244, which becomes the frame width.
        int position = refStyle.marginStart;

        if (mAdapter.getCount() > 0) {
            for (int index = 0; index < mAdapter.getCount(); index++) {
                // Inflated views that are not QuickCategoryLayout are dropped, while the loop
                // index still advances.
                final View categoryView = inflate(getContext(), mLayoutId, null);

                if (categoryView instanceof QuickCategoryLayout) {
                    QuickCategoryLayout<C> categoryLayout = (QuickCategoryLayout<C>) categoryView;

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.setMarginStart(position);
                    params.setMarginEnd(refStyle.marginEnd);

                    categoryLayout.setLayoutParams(params);
                    categoryLayout.setIndex(index);
                    categoryLayout.setCategory(mAdapter.getCategory(index));
                    // Set explicitly so every entry starts in the normal style before entry 0 is
                    // selected.
                    categoryLayout.setSelected(false);
                    categoryLayout.setClipChildren(false);
                    categoryLayout.setOnClickListener(this);

                    mScrollLayout.addView(categoryLayout);
                    mCategoryLayouts.add(categoryLayout);

                    // getMeasuredWidth is read before any layout pass, so it is only meaningful if
                    // setCategory measured the entry, as QuickCategoryNameLayout does. marginEnd
                    // is applied to each entry but is not added to position.
                    position += categoryLayout.getMeasuredWidth() + refStyle.paddingWidth;
                }
            }
        }

        // With an empty adapter the frame is just marginStart wide and nothing is selected, while
        // mSelectedIndex and mSelectedCategory keep their previous values.
        mScrollLayout.setLayoutParams(new FrameLayout.LayoutParams(position, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first entry is selected when the adapter has one.
        if (mAdapter.getCount() > 0) {
            setSelectedIndex(0);
        }
    }

    public QuickCategoryAdapter<C> getAdapter() {
        return mAdapter;
    }

    public void setOnEventListener(OnEventListener<C> listener) {
        mEventListener = listener;
    }

    public OnEventListener<C> getOnEventListener() {
        return mEventListener;
    }

    // endregion

    // region Control - Layout

    private int getLeftPosition(int index) {
        QuickCategoryLayout<C> layout = mCategoryLayouts.get(index);
        // getLeft is relative to mScrollLayout and is 0 until a layout pass has placed the entry,
        // so scrolling before layout targets 0.
        return layout.getLeft();
    }

    private int getCenterPosition(int index) {
        QuickCategoryLayout<C> layout = mCategoryLayouts.get(index);
        // Half the space left beside the entry. Example: with a view 400 wide and an entry 100
        // wide this is 150. An entry whose left is 500 then gives scroll x 350, putting the entry
        // at 150 to 250 in the view, centered. Entries near the start give negative positions.
        int leftDirection = (int) ((getWidth() - layout.getWidth()) * 0.5);
        return layout.getLeft() - leftDirection;
    }

    // endregion

    // region Control - Scroll

    public void scrollTo(int index, boolean isAnimated) {
        // These overloads of View.scrollTo(int, int) take an entry index instead of pixel
        // coordinates.
        scrollTo(index, isAnimated, false);
    }

    public void scrollToCenter(int index, boolean isAnimated) {
        scrollTo(index, isAnimated, true);
    }

    public void scrollTo(int index, boolean isAnimated, boolean isAdjustCenter) {
        int position = getLeftPosition(index);
        if (isAdjustCenter) {
            position = getCenterPosition(index);
        }

        // A zero duration still goes through the animator, so the start and end callbacks still
        // toggle isAnimationScrolling.
        long duration = isAnimated ? 300L : 0L;

        // Start scroll!
        Animator animator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getScrollXHolder(position)});
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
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
        animator.start();
    }

    public void scrollTo(C category, boolean isAnimated) {
        int index = mAdapter.indexOf(category);
        scrollTo(index, isAnimated);
    }

    public Animator getAnimatorScrollTo(int index, boolean isAnimated) {
        return getAnimatorScrollTo(index, isAnimated, false);
    }
    
    public Animator getAnimatorScrollToCenter(int index, boolean isAnimated) {
        return getAnimatorScrollTo(index, isAnimated, true);
    }

    /**
     * Builds the same animator as scrollTo but does not start it, so callers can combine it with
     * others. isAnimationScrolling only changes once the caller starts it.
     */
    public Animator getAnimatorScrollTo(int index, boolean isAnimated, boolean isAdjustCenter) {
        int position = getLeftPosition(index);
        if (isAdjustCenter) {
            position = getCenterPosition(index);
        }

        long duration = isAnimated ? 300L : 0L;

        Animator animator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getScrollXHolder(position)});
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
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

        return animator;
    }

    public Animator getAnimatorScrollTo(C category, boolean isAnimated) {
        int index = mAdapter.indexOf(category);
        return getAnimatorScrollTo(index, isAnimated);
    }

    // endregion

    // region Control - Selected

    public void setSelectedIndex(int index) {
        // mSelectedIndex and mSelectedCategory are updated and the old entry deselected before the
        // list lookup. An index outside mCategoryLayouts therefore throws after that state has
        // already changed. No scrolling happens here.
        mSelectedIndex = index;
        mSelectedCategory = mAdapter.getCategory(index);

        if (mSelectedLayout != null) {
            mSelectedLayout.setSelected(false);
        }

        mSelectedLayout = mCategoryLayouts.get(mSelectedIndex);
        if (mSelectedLayout != null) {
            mSelectedLayout.setSelected(true);
        }
    }

    public boolean getAnimationScrolling() {
        return isAnimationScrolling;
    }

    public QuickCategoryLayout<C> getSelectedLayout() {
        return mSelectedLayout;
    }

    // endregion

    // region Event

    @Override
    public void onClick(View v) {
        if (v instanceof QuickCategoryLayout) {
            QuickCategoryLayout<C> layout = (QuickCategoryLayout<C>) v;
            // The index stored by setAdapter maps the click back to the adapter entry. Selection
            // is not changed here.
            int index = layout.getIndex();

            if (mEventListener != null) {
                mEventListener.onCategory(index, mAdapter.getCategory(index));
            }
        }
    }

    // endregion

    // region Interface

    public interface OnEventListener<C> {
        void onCategory(int index, C category);
    }

    // endregion
}
