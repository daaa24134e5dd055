package com.privodex.ui;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager over a (near) endless adapter that moves on by itself. Positions given to the callback
 * are real positions: the page index modulo the real item count set with setAdapterItemCount.
 * The first automatic move comes after the first-page duration, the later ones after the page
 * duration (seconds); a drag restarts the wait.
 */
public class AutoViewPager extends ViewPager {

    public interface Callback {

        /**
         * The user starts dragging away from this page.
         */
        void pageWillChange(int realPosition);

        /**
         * This page became the current one.
         */
        void pageChanged(int realPosition);

        /**
         * The pager is about to move to this page by itself.
         */
        void pageWillAutoChange(int realPosition);
    }

    protected Callback mCallback;

    protected int mAdapterItemCount = 1;

    protected float mPageScrollingDuration = 3.0f;
    protected float mFirstPageScrollingDuration = 3.0f;

    protected boolean mAutoPageScrolling;

    private final Runnable mAutoPageScrollRunnable = new Runnable() {
        @Override
        public void run() {
            performAutoPageScroll();
        }
    };

    public AutoViewPager(Context context) {
        super(context);

        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mCallback != null) mCallback.pageChanged(getRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    if (mCallback != null) mCallback.pageWillChange(getRealPosition(getCurrentItem()));

                    // The wait starts again after the user's move.
                    if (mAutoPageScrolling) {
                        removeCallbacks(mAutoPageScrollRunnable);
                        postDelayed(mAutoPageScrollRunnable, (long) (mPageScrollingDuration * 1000));
                    }
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * The number of distinct items; a count below 1 is taken as 1.
     */
    public void setAdapterItemCount(int count) {
        mAdapterItemCount = Math.max(1, count);
    }

    /**
     * Moves to the start page without calling back: the caller marks its first page itself.
     */
    public void setStartPageIndex(int index) {
        Callback callback = mCallback;
        mCallback = null;
        setCurrentItem(index, false);
        mCallback = callback;
    }

    public void setPageScrollingDuration(float seconds) {
        mPageScrollingDuration = seconds;
    }

    public void setFirstPageScrollingDuration(float seconds) {
        mFirstPageScrollingDuration = seconds;
    }

    public void startAutoPageScroll() {
        mAutoPageScrolling = true;

        removeCallbacks(mAutoPageScrollRunnable);
        postDelayed(mAutoPageScrollRunnable, (long) (mFirstPageScrollingDuration * 1000));
    }

    public void stopAutoPageScroll() {
        mAutoPageScrolling = false;

        removeCallbacks(mAutoPageScrollRunnable);
    }

    protected int getRealPosition(int position) {
        return position % mAdapterItemCount;
    }

    protected void performAutoPageScroll() {
        PagerAdapter adapter = getAdapter();
        if (!mAutoPageScrolling || adapter == null || adapter.getCount() == 0) return;

        // After the last page the pager goes back to the first.
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) next = 0;

        if (mCallback != null) mCallback.pageWillAutoChange(getRealPosition(next));
        setCurrentItem(next, true);

        postDelayed(mAutoPageScrollRunnable, (long) (mPageScrollingDuration * 1000));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mAutoPageScrolling) {
            removeCallbacks(mAutoPageScrollRunnable);
            postDelayed(mAutoPageScrollRunnable, (long) (mPageScrollingDuration * 1000));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPageScrollRunnable);
        super.onDetachedFromWindow();
    }
}
