/*
 * A horizontal scroll container that holds one TimelineContent and sizes both itself and the
 * content through measureParams. beginCacheScrollRatioX records the scroll position as a fraction
 * of the content width. The next layout after a measure restores that fraction, so the view stays
 * on the same point when the content width changes. Scroll positions set from code are ignored
 * once an over-scroll happens during playback, until the touch ends. initContent must run before
 * measureParams, getTargetScrollX or the ratio methods, because they read mContent and mType.
 */
package com.privodex.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.privodex.av.edit.service.PlayerService;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.model.TimelineRuler;

public class TimelineScrollView extends RelayHorizontalScrollView {

    private static final String TAG = "TimelineScrollView";

    // region ------------------------------------------------------------------------------------------------------------

    private TimelineLayout.Type mType;

    private TimelineContent mContent;

    /**
     * While true, both setScrollX overrides do nothing. onOverScrolled sets it from the player
     * state, and touch up or cancel clears it.
     */
    private boolean mIgnoringOverlapScrollSet;

    /**
     * While true, each measure pass schedules one restore of mScrollRatioX.
     */
    private boolean mScrollRatioCached;
    private double mScrollRatioX;

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    public TimelineScrollView(Context context) {
        super(context);
        init(null);
    }

    public TimelineScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TimelineScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (this.getId() == View.NO_ID) {
            this.setId(View.generateViewId());
        }
        setClipChildren(false);
        setClipToPadding(false);

        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
    }

    public void initContent(TimelineRuler ruler, @NonNull TimelineLayout.Type type) {

        mType = type;

        mContent = new TimelineContent(getContext(), type);
        // The content starts at 0 x 0 and gets its real size only from measureParams.
        mContent.setLayoutParams(new FrameLayout.LayoutParams(0, 0));

        mContent.setRuler(ruler);

        addView(mContent);
    }

    public TimelineContent getContent() {
        return mContent;
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    // Non-zero only for trim cut layouts.
    public double getTargetScrollX() {
        if (mType.isTrimCut()) {
            // Half the width left after removing both spacings. Example: width 1080 with spacings
            // 100 and 100 gives 440.
            return (getMeasuredWidth() - mContent.getLeftSpacing() - mContent.getRightSpacing()) / 2.0;
        } else {
            return 0.0;
        }
    }

    public void beginCacheScrollRatioX() {
        mScrollRatioCached = true;

        // Example: scrollX 200 plus target 440, divided by a scroll width of 3200, gives 0.2. The
        // result is clamped to 0..1, and a zero scroll width gives Infinity, which becomes 1.
        double scrollRatioX = (getScrollX() + getTargetScrollX()) / mContent.getScrollWidth();
        if (scrollRatioX > 1) {
            mScrollRatioX = 1;
        } else if (scrollRatioX < 0) {
            mScrollRatioX = 0;
        } else {
            mScrollRatioX = scrollRatioX;
        }
    }

    /**
     * Stops new restores only; a listener already added still fires once.
     */
    public void endCacheScrollRatioX() {
        mScrollRatioCached = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Several measure passes before one layout add several listeners, but they all restore the
        // same ratio and each removes itself after firing.
        if (mScrollRatioCached) {

            // Restores the cached scroll ratio once after the next layout pass.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // Reverses the cached ratio against the new width. Example: 0.2 × 4000 − 440 =
                    // 360. This goes through the override below, so it is skipped while scroll
                    // sets are ignored.
                    int scrollX = (int) (mScrollRatioX * mContent.getScrollWidth() - getTargetScrollX());
                    setScrollX(scrollX, false, true);

                    removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    public void measureParams(double parentWidth, double contentWidth, double totalWidth, double mainHeight, double rulerHeight,
                              double subHeight, double bottomSpacing, double leftSpacing, double rightSpacing) {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = (int)parentWidth;
        // The scroll view's height equals the content's total height, so no vertical scrolling
        // happens.
        params.height = (int)(mainHeight + rulerHeight + subHeight + bottomSpacing);
        setLayoutParams(params);

        // Laid out first so getWidth returns the new width before the sub width is derived. If an
        // IllegalStateException is thrown, it is printed and the previous width is used.
        try {
            measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
            layout(0, 0, params.width, params.height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Example: a content width of 3200 and a view width of 1080 give a sub width of 3740.
        double subContentWidth = contentWidth + getWidth() / 2.0;
        mContent.measureParams(contentWidth, subContentWidth, totalWidth, mainHeight, rulerHeight, subHeight,
                bottomSpacing, leftSpacing, rightSpacing, parentWidth);
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    @Override
    public void setScrollX(int value) {

        // Both overloads are gated by the same flag, so no programmatic scroll gets through while
        // it is set.
        if (!isIgnoringOverlapScrollSet()) {
            super.setScrollX(value);
        }
    }

    @Override
    public void setScrollX(int value, boolean animation, boolean fling) {

        if (!isIgnoringOverlapScrollSet()) {
            super.setScrollX(value, animation, fling);
        }
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int action = ev.getActionMasked();
        // The end of a touch gesture always clears the flag before the default handling runs.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setIgnoringOverlapScrollSet(false);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        // While playing, scroll positions set from outside are ignored.
        if (PlayerService.service().stateIsPlaying()) {
            setIgnoringOverlapScrollSet(true);
        } else {
            setIgnoringOverlapScrollSet(false);
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    private boolean isIgnoringOverlapScrollSet() {
        return mIgnoringOverlapScrollSet;
    }

    private void setIgnoringOverlapScrollSet(boolean ignoring) {
        mIgnoringOverlapScrollSet = ignoring;
    }

    // endregion

}
