/*
 * Builds and drives the on-screen trimmer for one timeline item. It nests a wrap ConstraintLayout,
 * then a base ConstraintLayout, inside this frame; the base holds the handle-drawing edge view, an
 * overlay layout and a content layout, both inset by the handle width. It also keeps the item,
 * ruler and interaction flags, plays a bounce animation, and snapshots layout rect and time range
 * for later comparison. init must build the views in its fixed order: each layout constrains to
 * the one before it, and the inset margins read the handle width from the edge view. Most model
 * accessors dereference mItem, so setItem must come first.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.layout.TrimmerContentLayout;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Several getters below return fixed defaults (null handle drawables, a zero transition margin,
 * default overlay params) that init reads while building views, so overriding them in a subclass
 * changes the hierarchy it creates.
 */
public class TrimmerLayout extends RefFrameLayout {

    private static final String TAG = TrimmerLayout.class.getSimpleName();

    // MARK: - View

    protected ConstraintLayout mWrapLayout;
    /**
     * Fills mWrapLayout through constraints on all four sides and is the parent of the edge view,
     * overlay and content layouts.
     */
    protected ConstraintLayout mBaseLayout;

    /**
     * Created in initEdgeView; getHandleWidth reads from it, so it must exist before the overlay
     * and content layouts are added.
     */
    protected TrimmerEdgeView mEdgeView;

    /**
     * The overlay is inset by one handle width on each side; the content layout below it is inset
     * by the handle width plus the transition margin.
     */
    protected TrimmerContentLayout mOverlayLayout;
    protected TrimmerContentLayout mContentLayout;
    /**
     * Nothing in this class assigns it; showHideChildTitleContentLayout does nothing while it is
     * null.
     */
    protected ViewGroup mTitleContentLayout;

    // MARK: - Model

    protected TimelineItem mItem;

    /**
     * Only stored and returned here.
     */
    protected TimelineRuler mRuler;

    /**
     * Mirrored by the edge view's visibility in setSelected.
     */
    protected boolean mSelected;
    /**
     * These two flags and mMoving are only stored and read back here; this class attaches no
     * behaviour to them.
     */
    protected boolean mPressedLeft;
    protected boolean mPressedRight;
    protected boolean mMoving;

    /**
     * Drives the view alpha in setOverlapped.
     */
    protected boolean mOverlapped;

    // MARK: - Cache

    protected AGRect mCacheRect;
    /**
     * Both cache fields are filled by cache() and set to null by resetCache(); mCacheTimeRange
     * starts null until cache() runs.
     */
    protected TimeRange mCacheTimeRange;

    // MARK: - Constructor

    public TrimmerLayout(Context context) {
        super(context);
        // With no handle width given, the edge view's default width is used.
        init(null, TrimmerEdgeView.defaultHandleWidth());
    }

    public TrimmerLayout(Context context, int handleWidth) {
        super(context);
        init(null, handleWidth);
    }

    public TrimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // refStyle is inherited from RefFrameLayout and read after the superclass constructor; a
        // nonzero width becomes the handle width, and zero falls back to the default.
        if (refStyle.width != 0) {
            init(null, refStyle.width);
            return;
        }

        init(null, TrimmerEdgeView.defaultHandleWidth());
    }

    public TrimmerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (refStyle.width != 0) {
            init(null, refStyle.width);
            return;
        }

        init(null, TrimmerEdgeView.defaultHandleWidth());
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    protected void init(AttributeSet attrs, int handleWidth) {

        // set id
        if (this.getId() == View.NO_ID) {
            this.setId(generateViewId());
        }

        // Order matters: base constraints reference the wrap layout's id, and the overlay and
        // content margins call getHandleWidth, which needs mEdgeView.
        initWrapLayout();
        initBaseLayout();
        initEdgeView(handleWidth);
        initOverlayLayout();
        initContentLayout();

        // The edge view was added to mBaseLayout before the overlay and content, so it would
        // otherwise draw beneath them; moving it to the front keeps the handles on top.
        mEdgeView.bringToFront();

        setClipChildren(true);

        // initialize cache
        mCacheRect = new AGRect();

        // initialize flags
        setSelected(false);

        // setSelected(false) above has already hidden the edge view; the remaining interaction
        // flags all start false.
        mPressedLeft = false;
        mPressedRight = false;
        mMoving = false;

        mOverlapped = false;
    }

    protected void initWrapLayout() {

        mWrapLayout = new ConstraintLayout(getContext());
        // An id is required because mBaseLayout's constraints point at this view.
        mWrapLayout.setId(generateViewId());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWrapLayout.setLayoutParams(layoutParams);

        addView(mWrapLayout);
    }

    protected void initBaseLayout() {

        mBaseLayout = new ConstraintLayout(getContext());
        mBaseLayout.setId(generateViewId());

        // A 0 by 0 size in ConstraintLayout means match constraints, so the four constraints make
        // the base layout fill the wrap layout exactly.
        Constraints.LayoutParams constraintLayoutParams = new Constraints.LayoutParams(0, 0);
        constraintLayoutParams.startToStart = mWrapLayout.getId();
        constraintLayoutParams.endToEnd = mWrapLayout.getId();
        constraintLayoutParams.topToTop = mWrapLayout.getId();
        constraintLayoutParams.bottomToBottom = mWrapLayout.getId();
        mBaseLayout.setLayoutParams(constraintLayoutParams);

        mWrapLayout.addView(mBaseLayout);
    }

    protected void initEdgeView(int handleWidth) {

        Drawable leftEdgeDraw = getHandleLeftDrawable();
        Drawable rightEdgeDraw = getHandleRightDrawable();
        // Custom handle drawables are used only when both are non-null; if either is missing the
        // edge view draws its default handles.
        if (leftEdgeDraw != null && rightEdgeDraw != null) {
            mEdgeView = new TrimmerEdgeView(getContext(), handleWidth, leftEdgeDraw, rightEdgeDraw);
        }
        else {
            mEdgeView = new TrimmerEdgeView(getContext(), handleWidth);
        }

        if (mEdgeView.getId() == View.NO_ID) {
            mEdgeView.setId(generateViewId());
        }

        mBaseLayout.addView(mEdgeView);

        // Constrained on all four sides at 0 by 0, the edge view covers the whole base layout, so
        // its handles sit at the far left and right.
        Constraints.LayoutParams edgeViewParams = new Constraints.LayoutParams(0, 0);
        edgeViewParams.startToStart = mBaseLayout.getId();
        edgeViewParams.endToEnd = mBaseLayout.getId();
        edgeViewParams.topToTop = mBaseLayout.getId();
        edgeViewParams.bottomToBottom = mBaseLayout.getId();

        mEdgeView.setLayoutParams(edgeViewParams);
    }

    protected void initOverlayLayout() {
        // Inflates a fresh view on each call, so calling this twice would add a second overlay.
        mOverlayLayout = getTrimmerOverlayLayout();
        if (mOverlayLayout.getId() == View.NO_ID) {
            mOverlayLayout.setId(generateViewId());
        }
        mBaseLayout.addView(mOverlayLayout);

        // Equal margins of one handle width place the overlay between the handles; with handle 20
        // and a 200 wide base, the overlay is 160 wide.
        int leftMargin = getHandleWidth();
        int rightMargin = leftMargin;

        // Constraints are set on whatever params the overridable getter returns, so a subclass may
        // supply extra settings but these edges and margins always win.
        ConstraintLayout.LayoutParams constraintLayoutParams = getOverlayLayoutParams();
        constraintLayoutParams.leftToLeft = mBaseLayout.getId();
        constraintLayoutParams.leftMargin = leftMargin;
        constraintLayoutParams.rightToRight = mBaseLayout.getId();
        constraintLayoutParams.rightMargin = rightMargin;
        constraintLayoutParams.topToTop = mBaseLayout.getId();
        constraintLayoutParams.bottomToBottom = mBaseLayout.getId();
        mOverlayLayout.setLayoutParams(constraintLayoutParams);
    }

    protected void initContentLayout() {
        mContentLayout = getTrimmerContentLayout();
        if (mContentLayout.getId() == View.NO_ID) {
            mContentLayout.setId(generateViewId());
        }
        mBaseLayout.addView(mContentLayout);

        // With handle width 20 and transition margin 8, the content is inset 28 on each side,
        // leaving 144 of a 200 wide base.
        int transitionMargin = getHandleWidth() + getContentLayoutTransitionMargin();

        Constraints.LayoutParams constraintLayoutParams = new Constraints.LayoutParams(0, 0);
        constraintLayoutParams.leftToLeft = mBaseLayout.getId();
        constraintLayoutParams.leftMargin = transitionMargin;
        constraintLayoutParams.rightToRight = mBaseLayout.getId();
        constraintLayoutParams.rightMargin = transitionMargin;

        constraintLayoutParams.topToTop = mBaseLayout.getId();
        constraintLayoutParams.bottomToBottom = mBaseLayout.getId();

        mContentLayout.setLayoutParams(constraintLayoutParams);
    }

    // MARK: - layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After the frame's normal pass, the wrap layout is placed again at the origin with its
        // measured size.
        super.onLayout(changed, left, top, right, bottom);

        // lay out the wrap layout at its measured size from the origin
        mWrapLayout.layout(0, 0, mWrapLayout.getMeasuredWidth(), mWrapLayout.getMeasuredHeight());
    }

    // MARK: - Animation

    public void bounceAnimation(int duration, Runnable completion) {
        // The horizontal growth aims at 14 px, scaled down for views narrower than both handles
        // plus 28. With left edge 20 wide, the threshold is 68; a 34 wide view grows 34/68*14 = 7,
        // scale 41/34 ≈ 1.21, while a 300 wide view scales 314/300 ≈ 1.047.
        int width = getWidth();
        int edgeWidth = (int) (mEdgeView.getLeftEdgeLocalRect().width() * 2 + 28f);
        float increaseWidth = 14f;

        if (width < edgeWidth) {
            increaseWidth = (float) width / edgeWidth * increaseWidth;
        }

        // A zero width already gives zero growth above; using 1 as the divisor avoids dividing by
        // zero and yields scale 1.
        float baseWidth = width == 0 ? 1f : width;
        float scale = (increaseWidth + baseWidth) / baseWidth;

        // create animator list
        List<Animator> animators = new ArrayList<>();
        animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, scale));
        animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.02f));
        animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1f));
        animators.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1f));

        animators.get(0).setDuration(duration);
        animators.get(1).setDuration(duration);
        animators.get(2).setDuration(duration);
        animators.get(2).setStartDelay(duration);
        animators.get(3).setDuration(duration);
        animators.get(3).setStartDelay(duration);

        // play animations
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // The completion, when given, runs from the listener's onAnimationCompleted callback.
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationCompleted(Animator animator) {
                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {}
        });

        animatorSet.start();
    }

    /**
     * 135 ms per phase, so the whole bounce takes 270 ms.
     */
    public void bounceAnimation() { bounceAnimation(135, null); }

    // MARK: - Add

    public void addOverlayLayout(ViewGroup overlayLayout) {
        // The overlay child always fills its container, whatever params it arrived with.
        overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOverlayLayout.addOverlayLayout(overlayLayout);
    }

    public void addContentLayout(ViewGroup contentLayout, boolean transitionEffect) {

        FrameLayout.LayoutParams ruleLayoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // With the effect on, the child is shifted right by the transition margin inside the
        // content container.
        if (transitionEffect) ruleLayoutParam.setMarginStart(getContentLayoutTransitionMargin());

        contentLayout.setLayoutParams(ruleLayoutParam);

        mContentLayout.addContentLayout(contentLayout);
    }

    public void removeContentLayout() {
        mContentLayout.removeContentLayout();
    }

    public void removeOverlayLayout() {
        mOverlayLayout.removeOverlayLayout();
    }

    @Override
    public void setSelected(boolean isSelected) {

        mSelected = isSelected;

        // The null check covers calls made before initEdgeView has created the edge view.
        if (mEdgeView != null) {
            mEdgeView.setVisibility(isSelected == true ? VISIBLE : INVISIBLE);
        }
    }

    public void setTimeRange(TimeRange timeRange) {
        // Writes through to the item, so setItem must have been called; a null item throws here
        // and in setTrackIndex, getTrackIndex and getTimeRange.
        mItem.setTimeRange(timeRange);
    }

    public void setTrackIndex(int trackIndex) {
        mItem.setTrackIndex(trackIndex);
    }

    public void setItem(TimelineItem item) {
        mItem = item;
    }

    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    public void setPressedLeft(boolean isPressedLeft) {
        mPressedLeft = isPressedLeft;
    }

    public void setPressedRight(boolean isPressedRight) {
        mPressedRight = isPressedRight;
    }

    public void setMoving(boolean isMoving) {
        mMoving = isMoving;
    }

    public void setOverlapped(boolean isOverlapped) {

        mOverlapped = isOverlapped;

        // Overlapped trimmers are drawn at 40 percent opacity; clearing the flag restores full
        // opacity.
        if (isOverlapped) setAlpha(0.4f);
        else setAlpha(1f);
    }

    public void setBorderLength(int length) {
        mEdgeView.setBoxLineWidth(length);
    }

    @Override
    public boolean isSelected() { return mSelected; }

    public boolean isPressedLeft() { return mPressedLeft; }

    public boolean isPressedRight() { return mPressedRight; }

    public boolean isMoving() { return mMoving; }

    public boolean isOverlapped() { return mOverlapped; }

    public boolean isEnableEdgeHandle() { return mEdgeView.isEnableEdgeHandle(); }

    public int getIdentifier() {
        // Returns -1 when no item has been set, unlike the other item accessors, which require
        // one.
        return mItem != null ? mItem.getIdentifier() : -1;
    }

    public int getTrackIndex() {
        return mItem.getTrackIndex();
    }

    public int getTrimmerOverlayLayoutId() {
        // Resolved by name at runtime through GlobalResource; getTrimmerOverlayLayout inflates
        // whatever id this returns.
        return GlobalResource.getId("layout", "av_editor_trimmer_overlay_layout");
    }

    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_trimmer_content_layout");
    }

    // MARK: - Getter

    public TimelineRuler getRuler() { return mRuler; };

    public TrimmerContentLayout getTrimmerOverlayLayout() {
        // Inflated with no parent, so the XML root's layout params are dropped and
        // initOverlayLayout sets them; a root that is not a TrimmerContentLayout fails the cast.
        return (TrimmerContentLayout) LayoutInflater.from(getContext()).inflate(getTrimmerOverlayLayoutId(), null);
    }

    public TrimmerContentLayout getTrimmerContentLayout() {
        return (TrimmerContentLayout) LayoutInflater.from(getContext()).inflate(getTrimmerContentLayoutId(), null);
    }

    public TimeRange getTimeRange() { return mItem.getTimeRange(); }

    public TimeRange getCacheTimeRange() { return mCacheTimeRange; }

    public TimelineItem getItem() { return mItem; }

    public TrimmerEdgeView getEdgeView() { return mEdgeView; }

    public int getHandleWidth() {
        return mEdgeView.getHandleWidth();
    }

    public AGRect getNaturalRect() {
        int left = getLeft() + getHandleWidth();
        int right = mContentLayout.getRight() - getHandleWidth();
        return new AGRect(left, getTop(), right, getBottom());
    }

    /**
     * Strips one handle width from each side of the window rect; a window rect at left 100 and 300
     * wide, with handle 20, gives left 120 and width 260.
     */
    public AGRect getNaturalRectInWindow() {
        AGRect rect = new AGRect(PositionUtil.getRectInWindow(this));
        int left = rect.left() + getHandleWidth();
        int right = rect.right() - getHandleWidth();
        return new AGRect(left, rect.top(), right - left, rect.height());
    }

    /**
     * Returns null after resetCache until cache() runs again.
     */
    public AGRect getCacheRect() { return mCacheRect; }

    public AGRect getLeftEdgeRect() { return getLeftEdgeRect(1f); }

    public AGRect getRightEdgeRect() { return getRightEdgeRect(1f); }

    /**
     * Both scaled variants pass 1f, so they return the same rects as the unscaled getters.
     */
    public AGRect getScaledLeftEdgeRect() { return getLeftEdgeRect(1f); }

    public AGRect getScaledRightEdgeRect() { return getRightEdgeRect(1f); }

    public AGRect getLeftEdgeRect(float widthScale) {
        AGRect outRect = mEdgeView.getLeftEdgeLocalRect();
        return getScaledEdgeRect(widthScale, outRect);
    }

    public AGRect getRightEdgeRect(float widthScale) {
        AGRect outRect = mEdgeView.getRightEdgeLocalRect();
        return getScaledEdgeRect(widthScale, outRect);
    }

    public AGRect getScaledEdgeRect(float widthScale, AGRect edgeRect) {

        // A scale of exactly 1 returns the edge view's own rect instead of a new one.
        if (widthScale == 1f) return edgeRect;

        // The rect is scaled about its center, and widthScale is applied to the height too; a 20
        // by 60 rect centered at (10, 30) with scale 1.5 becomes 30 by 90 at origin (-5, -15).
        AGPoint center = edgeRect.center();
        int width = (int) (edgeRect.width() * widthScale);
        int height = (int) (edgeRect.height() * widthScale);

        return new AGRect(
                center.x - width / 2, center.y - height / 2,
                width, height
        );
    }

    public ConstraintLayout.LayoutParams getOverlayLayoutParams() {
        // 0 by 0 means match constraints once initOverlayLayout adds its edge constraints.
        return new Constraints.LayoutParams(0, 0);
    }

    /**
     * Returning null from either handle getter makes initEdgeView use the default edge drawing.
     */
    public Drawable getHandleLeftDrawable() {
        return null;
    }

    public Drawable getHandleRightDrawable() {
        return null;
    }

    public int getPlayBarWidth() {
        return GlobalResource.getPxInt(2f);
    }

    public Drawable getPlayBarDrawable() {
        return GlobalResource.getDrawable("trimmer_play_bar_rounded");
    }

    /**
     * The width between the handles; a 300 wide trimmer with 20 wide handles gives 260.
     */
    public float getNaturalWidth() {
        return getWidth() - (getHandleWidth() * 2);
    }

    public ViewGroup getOverlayLayout() {
        return mOverlayLayout;
    }

    /**
     * Read by initContentLayout, addContentLayout and refreshScroll, so overriding it shifts the
     * content in all three.
     */
    public int getContentLayoutTransitionMargin() {
        return 0;
    }

    // MARK: - Getter for override

    public double getTrimmerMinimumLimitSeconds() {
        // Fixed defaults for subclasses to override; this class itself never calls them.
        return 0;
    }

    public int getLimitedPointX(TimeRange editingTimeRange, AGPoint localDrawPoint, TrimmerEdgeView.Position editingPosition) {
        return -99999;
    }

    public void refreshLayout() {

    }

    // MARK: - Public

    public void cache() {
        // Requires FrameLayout params from the parent, or the cast throws; the rect takes the
        // margins as origin and the params' width and height as size.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        mCacheRect = new AGRect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
        // A new TimeRange built from the item's range, so the snapshot is meant to be compared
        // after the item's range is edited.
        mCacheTimeRange = new TimeRange(mItem.getTimeRange());
    }

    public void resetCache() {
        mCacheRect = null;
        mCacheTimeRange = null;
    }

    public void refreshItem() {
        // The item is refreshed first so the content layout redraws from its updated state.
        mItem.refresh();
        mContentLayout.refresh(mItem);
    }

    public void refreshEdgeView() {
        mEdgeView.invalidate();
    }

    public void refreshScroll() {

        // UIUtil.getParentView looks for an ancestor by the name TimelineScrollView and writes a
        // point into this reference, which the offset below uses.
        AtomicReference<AGPointF> parentScrollPoint = new AtomicReference<>(AGPointF.zero());
        View scrollView = UIUtil.getParentView(this, "TimelineScrollView", parentScrollPoint);

        if (scrollView != null) {

            int handleWidth = getHandleWidth();
            float parentScrolled = scrollView.getScrollX();

            // A negative value means this view starts left of the visible area. With handle 20, x
            // 100 and scrollX 250, leftToScroll is -150 and scrollViewX 150; with scrollX 110 it
            // is -10, not below -20, so scrollViewX stays 20.
            float leftToScroll = parentScrollPoint.get().x - parentScrolled;
            int scrollViewX = (leftToScroll < -handleWidth) ? (int) Math.abs(leftToScroll) : handleWidth;

            int transitionMargin = getContentLayoutTransitionMargin();
            // The offset never falls below handle width plus transition margin, so content is not
            // pushed under the left handle.
            scrollViewX = (scrollViewX < (handleWidth + transitionMargin)) ? (handleWidth + transitionMargin) : scrollViewX;

            mContentLayout.refreshScroll(scrollViewX, handleWidth, getHandleWidth());
        }
    }

    public void showHideContentLayout(boolean isShow) {
        mContentLayout.showHideContentLayout(isShow);
    }

    public void showHideChildTitleContentLayout(boolean isShow) {
        if (mTitleContentLayout != null) {
            if (isShow) {
                // Fades the title in with 0.3f and out with the shorter 0.1f, through
                // GlobalAnimator.
                GlobalAnimator.animateView(mTitleContentLayout, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> valueList) {
                        valueList.add(GlobalAnimator.getAlphaHolder(1f));
                    }
                });
            }
            else {
                GlobalAnimator.animateView(mTitleContentLayout, 0.1f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> valueList) {
                        valueList.add(GlobalAnimator.getAlphaHolder(0f));
                    }
                });
            }
        }
    }

}
