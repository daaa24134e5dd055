/*
 * Stacks a ruler row, a main track row and, unless the layout type is a trim layout, a sub track
 * row inside one frame, and forwards ruler, track, refresh, scroll and measurement calls to each
 * row. A parent calls measureParams with widths and heights in pixels. It sizes this view, then
 * places the rows top to bottom (ruler, main, sub) by giving each its vertical offset. The sub row
 * can be null, so every path that forwards to it checks first. At init the rows' gesture listeners
 * are registered with the manager returned by TimelineGestureManager.manager().
 */
package com.privodex.ui.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.gesture.TimelineGesture;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.layout.RulerLayout;
import com.privodex.ui.timeline.layout.SubLayout;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * The lint suppression is needed because the only constructor takes a layout type, so the view
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class TimelineContent extends RefFrameLayout implements RelayHelper.Callback,
        TimelineInterface.RulerInterface,
        TimelineInterface.TrackInterface,
        TimelineInterface.RefreshLayoutInterface {

    private static final String TAG = "TimelineContent";

    private TimelineRuler mRuler;
    
    protected MainLayout mMainLayout;

    protected RulerLayout mRulerLayout;

    protected SubLayout mSubLayout;

    private TimelineGestureManager mGestureManager;

    /**
     * Scrollable width of the ruler and main rows; getScrollWidth returns it, and the scroll view
     * uses it for its scroll ratio.
     */
    private double mContentWidth;
    /**
     * Wider width given only to the sub row, computed by the caller as the content width plus half
     * the scroll view's width.
     */
    private double mSubContentWidth;

    /**
     * Sum of ruler, main and sub heights plus bottom spacing, set in measureParams.
     */
    private double mTotalHeight;
    private double mTotalWidth;

    private double mMainHeight;
    private double mSubHeight;
    private double mRulerHeight;

    /**
     * Left spacing becomes each row's horizontal offset in measureParams.
     */
    private double mLeftSpacing;
    private double mRightSpacing;

    private double mParentWidth;

    private MultiTrack mTrack;

    // region ------------------------------------------------------------------------------------------------------------

    public TimelineContent(Context context, @NonNull TimelineLayout.Type type) {
        super(context);
        init(null, type);
    }

    private void init(AttributeSet attrs, @NonNull TimelineLayout.Type type) {

        // Assigns a generated id only when none is set, so an existing id is kept.
        if (this.getId() == View.NO_ID) {
            this.setId(View.generateViewId());
        }

        // Children may draw outside this view's bounds.
        setClipChildren(false);

        // 1. Init default views.

        mRulerLayout = new RulerLayout(getContext());
        // The ruler row gets 0 for the third params argument, while the main and sub rows get the
        // trimmer handle width.
        mRulerLayout.setLayoutParams(new TimelineContentParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0)
        );
        addView(mRulerLayout);

        mMainLayout = new MainLayout(getContext());
        mMainLayout.setLayoutParams(new TimelineContentParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                TrimmerEdgeView.defaultHandleWidth().intValue())
        );
        addView(mMainLayout);

        // Sub layout.
        if (!type.isTrimLayout()) {
            mSubLayout = new SubLayout(getContext());
            mSubLayout.setLayoutParams(new TimelineContentParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    TrimmerEdgeView.defaultHandleWidth().intValue())
            );
            addView(mSubLayout);
        }

        // 2. Gesture.

        mGestureManager = TimelineGestureManager.manager();
        // The main row's listener is added before the sub row's.
        mGestureManager.addGestureListener(mMainLayout.getTimelineGestureListener());

        if (mSubLayout != null) {
            mGestureManager.addGestureListener(mSubLayout.getTimelineGestureListener());
        }
    }

    /**
     * Only the main and sub rows are destroyed and nulled; the ruler row is left alone. Methods
     * that use mMainLayout without a null check must not run after this.
     */
    public void destroy(@NonNull TimelineLayout.Type type) {

        if (mMainLayout != null) {
            mMainLayout.destroy();
            mMainLayout = null;
        }

        if (mSubLayout != null) {
            mSubLayout.destroy();
            mSubLayout = null;
        }
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the measured size to the layout params, which measureParams sets to the total
        // width and height; before that, the scroll view's initial params give 0 x 0.
        setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
    }

    @Override
    public void setRuler(TimelineRuler ruler) {

        mRuler = ruler;

        mMainLayout.setRuler(ruler);
        mRulerLayout.setRuler(ruler);

        if (mSubLayout != null) {
            mSubLayout.setRuler(ruler);
        }
    }

    @Override
    public void setTrack(MultiTrack track) {
        // The single-argument form always passes transform = false.
        setTrack(track, false);
    }

    public void setTrack(MultiTrack track, boolean transform) {

        mTrack = track;

        // Only the main row receives the transform flag.
        mMainLayout.setTrack(track, transform);
        mRulerLayout.setTrack(track);

        if (mSubLayout != null) {
            mSubLayout.setTrack(track);
        }
    }

    // endregion TimelineRuler & MultiTrack interface

    // region ------------------------------------------------------------------------------------------------------------

    public void setGestureListener(TimelineGesture.OnListener listener) {

        // If the manager has no gesture yet, the listener is dropped silently.
        TimelineGesture timelineGesture = mGestureManager.getTimelineGesture();
        if (timelineGesture != null) {
            timelineGesture.setListener(listener);
        }
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    public void measureParams(double contentWidth, double subContentWidth,
                              double totalWidth, double mainHeight, double rulerHeight,
                              double subHeight, double bottomSpacing,
                              double leftSpacing, double rightSpacing,
                              double parentWidth) {

        mContentWidth = contentWidth;
        mSubContentWidth = subContentWidth;

        mTotalWidth = totalWidth;
        // Example: ruler 40 + main 60 + sub 50 + bottom 10 gives a total height of 160.
        mTotalHeight = rulerHeight + mainHeight + subHeight + bottomSpacing;

        mMainHeight = mainHeight;
        mSubHeight = subHeight;
        mRulerHeight = rulerHeight;

        mLeftSpacing = leftSpacing;
        mRightSpacing = rightSpacing;

        mParentWidth = parentWidth;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // The casts truncate, so a width of 1234.9 becomes 1234.
        params.width = (int)mTotalWidth;
        params.height = (int)mTotalHeight;
        setLayoutParams(params);

        // Measures and lays out at once, so this view has its final size before the rows are
        // sized. An IllegalStateException is only printed, and the rows are still measured.
        try {
            measure(View.MeasureSpec.makeMeasureSpec((int)mTotalWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int)mTotalHeight, View.MeasureSpec.EXACTLY));
            layout(0, 0, params.width, params.height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Each row's fourth argument is its top. The ruler starts at 0, main at the ruler height,
        // and sub at ruler plus main; with heights 40 and 60 these are 0, 40 and 100.
        mRulerLayout.measureParams((int)mContentWidth, (int)mRulerHeight, (int)mLeftSpacing, 0, RulerLayout.defaultHandleWidth());
        mMainLayout.measureParams((int)mContentWidth, (int)mMainHeight, (int)mLeftSpacing,(int)mRulerHeight, MainLayout.defaultHandleWidth());

        if (mSubLayout != null) {
            mSubLayout.measureParams((int)mSubContentWidth, (int)mSubHeight, (int)mLeftSpacing,
                    (int)(mRulerHeight + mMainHeight), SubLayout.defaultHandleWidth());
        }

        // Runs only after every row has its size, because the clip and content layouts depend on
        // it.
        mMainLayout.measureClipLayouts(false);

        if (mSubLayout != null) {
            mSubLayout.measureContentLayout();
        }
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    public void changeMainLayoutSelectedType(MainLayout.SelectedType selectedType) {
        mMainLayout.setSelectedType(selectedType);
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    public double getTotalWidth() {
        return mTotalWidth;
    }

    public double getTotalHeight() {
        return mTotalHeight;
    }


    /**
     * This returns the content width, not the total width that includes spacing.
     */
    public double getScrollWidth() {
        return mContentWidth;
    }

    public double getLeftSpacing() {
        return mLeftSpacing;
    }
    public double getRightSpacing() {
        return mRightSpacing;
    }

    public MultiTrack getTrack() {
        return mTrack;
    }

    public MainLayout getMainLayout() {
        return mMainLayout;
    }

    public SubLayout getSubLayout() {
        return mSubLayout;
    }

    public TimelineGestureManager getGestureManager() {
        return mGestureManager;
    }

    // endregion

    @Override
    public void refreshLayout() {
        // The ruler row refreshes first, then main, then sub if present.
        mRulerLayout.refreshLayout();

        mMainLayout.refreshLayout();
        if (mSubLayout != null) {
            mSubLayout.refreshLayout();
        }
    }

    public void refreshScroll() {
        mMainLayout.refreshScroll();
        if (mSubLayout != null) {
            mSubLayout.refreshScroll();
        }
    }

    // region ------------------------------------------------------------------------------------------------------------

    public void showHideSubLayoutTrimmerContent(boolean animated) {
        if (mMainLayout != null) {
            mMainLayout.showHideClipLayoutChildTitle(animated);
        }
        if (mSubLayout != null) {
            mSubLayout.showHideTrimmerLayoutContent(animated);
        }
    }

    // endregion

    // region ------------------------------------------------------------------------------------------------------------

    @Override
    public void onRelayLayoutFront(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {

    }

    /**
     * Both relay layout callbacks do nothing in this class.
     */
    @Override
    public void onRelayLayoutBack(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {

    }

    // endregion
}
