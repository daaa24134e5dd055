/*
 * Lays out a full-height sheet that slides up over a parent FrameLayout. It has a navigation bar
 * on top, a fixed-height category strip below it and a content area that fills the rest. Each init
 * step adds its child to a ConstraintLayout and records constraints in one shared ConstraintSet,
 * which the constructor applies once after init; constraints added later would need another
 * applyTo. onMeasure and onLayout place that ConstraintLayout below a top gap. presentLayout
 * attaches the sheet and animates it in, and dismissLayout, run by the bar's left button or called
 * directly, slides it out and detaches it.
 */
package com.privodex.ui.content;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.button.Button;

import java.util.ArrayList;
import java.util.List;

public class ContentListLayout extends ViewGroup implements ContentNavigationBarLayout.OnButtonClickListener {

    protected ViewGroup mParentLayout;
    protected AGSize    mParentSize;

    protected ConstraintSet     mBaseConstrainSet = new ConstraintSet();
    protected ConstraintLayout  mBaseLayout;

    protected ContentNavigationBarLayout    mNavigationBarLayout;
    protected FrameLayout                   mCategoryWrapLayout;
    protected FrameLayout                   mContentWrapLayout;

    protected Button mToTopButton;

    public ContentListLayout(Context context) {
        super(context);

        init(context);

        mBaseConstrainSet.applyTo(mBaseLayout);
    }

    /**
     * init ends by consuming every touch that reaches this view, so taps on empty parts of the
     * sheet do not fall through to views beneath it in the parent.
     */
    protected void init(Context context) {
        // Child view
        initBaseLayout(context);
        // The order matters: the category strip and the content area read the ids of the views
        // above them, so those views must already be built.
        initNavigationBarLayout(context);
        initBackgroundImageView(context);
        initCategoryWrapLayout(context);
        initContentWrapLayout(context);

        // action lock
        setOnTouchListener(((v, event) -> true));
    }

    protected void initBaseLayout(Context context) {

        // Base layout
        mBaseLayout = new ConstraintLayout(context);
        mBaseLayout.setId(generateViewId());

        // Add base layout
        addView(mBaseLayout);

    }

    protected void initNavigationBarLayout(Context context) {

        // Navigation bar layout
        mNavigationBarLayout = new ContentNavigationBarLayout(context);
        mNavigationBarLayout.setBackgroundColor(Color.TRANSPARENT);
        // getTitleText is called from the constructor, before a subclass's own field initialisers
        // run, so an override must not depend on those fields.
        mNavigationBarLayout.setTitle(getTitleText());

        // Navigation bar id
        mNavigationBarLayout.setId(generateViewId());
        // This layout listens to its own bar so that the left button dismisses it.
        mNavigationBarLayout.setOnButtonClickListener(this);

        // Add navigation bar layout
        mBaseLayout.addView(mNavigationBarLayout);

        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.LEFT,     mBaseLayout.getId(), ConstraintSet.LEFT);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.RIGHT,    mBaseLayout.getId(), ConstraintSet.RIGHT);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.TOP,      mBaseLayout.getId(), ConstraintSet.TOP);
        // Only the height is fixed; the width comes from the left and right constraints.
        mBaseConstrainSet.constrainHeight(mNavigationBarLayout.getId(), defaultNavigationBarHeight());

    }

    protected void initBackgroundImageView(Context context) {

    }

    protected void initCategoryWrapLayout(Context context) {

        // Category wrap layout
        mCategoryWrapLayout = new FrameLayout(context);

        // Category wrap id
        mCategoryWrapLayout.setId(generateViewId());

        // Add category wrap layout
        mBaseLayout.addView(mCategoryWrapLayout);

        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.LEFT,   mBaseLayout.getId(), ConstraintSet.LEFT);
        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.RIGHT,  mBaseLayout.getId(), ConstraintSet.RIGHT);
        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.TOP,    mNavigationBarLayout.getId(), ConstraintSet.BOTTOM);
        mBaseConstrainSet.constrainHeight(mCategoryWrapLayout.getId(), defaultCategoryWrapHeight());

    }

    protected void initContentWrapLayout(Context context) {

        // Content wrap layout
        mContentWrapLayout = new FrameLayout(context);

        // Content wrap id
        mContentWrapLayout.setId(generateViewId());

        // Add content wrap layout
        mBaseLayout.addView(mContentWrapLayout);

        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.LEFT,   mBaseLayout.getId(), ConstraintSet.LEFT);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.RIGHT,  mBaseLayout.getId(), ConstraintSet.RIGHT);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.TOP,    mCategoryWrapLayout.getId(), ConstraintSet.BOTTOM);
        // The content area is tied to the strip above and to the base's bottom, so it takes the
        // height that remains. With a 42 dp bar and a 50 dp strip, it gets the base height minus
        // 92 dp.
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.BOTTOM, mBaseLayout.getId(), ConstraintSet.BOTTOM);

    }

    /**
     * Its constraints go into mBaseConstrainSet, so they take effect only if this runs before the
     * constructor's applyTo, for example from an init override.
     */
    protected void initToTopButton(Context context) {

        // To Top Button
        mToTopButton = new Button(context);

        // To top button id
        mToTopButton.setId(generateViewId());

        // Resource
        mToTopButton.setBackgroundResource(defaultToTopButtonResourceId());

        mToTopButton.setClickable(true);
        mToTopButton.setEnabled(true);

        mToTopButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();

                //  touch 상태
                final float x = event.getX();
                final float y = event.getY();
                final Rect rect = new Rect();
                // getLocalVisibleRect gives the visible part of the button in its own coordinates,
                // the same frame as getX and getY, so contains checks whether the finger is over
                // the button.
                view.getLocalVisibleRect(rect);

                if (action == MotionEvent.ACTION_DOWN) {
                    // 최초 press

                    // 버튼 이미지 효과
                    view.setAlpha(0.5f);
                    view.setPressed(true);

                } else if (action == MotionEvent.ACTION_MOVE) {
                    // press 이동

                    // button region
                    boolean isInRegion = rect.contains((int)x, (int)y);

                    if (isInRegion) {
                        // 버튼 리전

                        // 버튼 이미지 효과
                        view.setAlpha(1f);
                        view.setPressed(false);

                    } else {
                        // 버튼 외 리전

                        // 버튼 이미지 효과
                        view.setAlpha(0.5f);
                        view.setPressed(true);

                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    // 최종 unpress

                    // button region
                    boolean isInRegion = rect.contains((int)x, (int)y);
                    // scrollToTop runs only when the finger is lifted over the button; it is empty
                    // here, so a subclass supplies the scrolling.
                    if (isInRegion) { scrollToTop(); }

                    // 버튼 이미지 효과
                    view.setAlpha(1f);
                    view.setPressed(false);

                }

                // Returning true consumes DOWN, so the MOVE and UP events that follow keep
                // arriving here.
                return true;
            }
        });

        // Add to top button
        mBaseLayout.addView(mToTopButton);

        // The button is pinned getPxInt(14) in from the right and bottom edges and is square, with
        // sides of defaultButtonLength.
        mBaseConstrainSet.connect(mToTopButton.getId(), ConstraintSet.RIGHT,   mBaseLayout.getId(), ConstraintSet.RIGHT, GlobalResource.getPxInt(14));
        mBaseConstrainSet.connect(mToTopButton.getId(), ConstraintSet.BOTTOM,  mBaseLayout.getId(), ConstraintSet.BOTTOM, GlobalResource.getPxInt(14));
        mBaseConstrainSet.constrainHeight(mToTopButton.getId(), defaultButtonLength());
        mBaseConstrainSet.constrainWidth(mToTopButton.getId(), defaultButtonLength());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call records this view's own measured size; the base layout is then
        // measured separately with exact specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 최초 측정은 무시
        if (widthSize != 0 && heightSize != 0) {

            // The base gets the full width and the height minus the top gap. For example, a 1920
            // px height spec with a gap of 60 px gives a base height of 1860 px.
            mBaseLayout.measure(
                    MeasureSpec.makeMeasureSpec(widthSize,  MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightSize - defaultTopMargin(), MeasureSpec.EXACTLY));

        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base is placed at the top gap rather than at 0, so the parent shows through above
        // the sheet; its bottom sits at the gap plus its measured height.
        mBaseLayout.layout(0,
                defaultTopMargin(),
                mBaseLayout.getMeasuredWidth(),
                defaultTopMargin() + mBaseLayout.getMeasuredHeight());

    }

    protected void scrollToTop() {

    }

    public void onNavigationButtonClick(View view, ContentNavigationBarLayout.ButtonPosition position) {
        // Only the left button acts; a RIGHT click is ignored.
        if (position == ContentNavigationBarLayout.ButtonPosition.LEFT) {
            dismissLayout(true);
        }
    }

    public void presentLayout(FrameLayout parentLayout) {

        // Parent layout
        mParentLayout = parentLayout;
        // The parent's size is read at this moment, so the parent must already be laid out; an
        // unmeasured parent gives a height of 0 and therefore a sheet with no height.
        mParentSize = new AGSize(parentLayout.getWidth(), parentLayout.getHeight());

        // Layout params
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mParentSize.height);
        setLayoutParams(layoutParams);

        // Add layout
        parentLayout.addView(this);

        List<Animator> objectAnimators = new ArrayList<>();
        // mBaseLayout starts shifted down by the parent's height, which is off screen, and slides
        // to 0 over 280 ms.
        objectAnimators.add(GlobalAnimator.getObjectAnimator(mBaseLayout, GlobalAnimator.Property.TRANSLATION_Y, parentLayout.getHeight(), 0f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(280);
        animatorSet.playTogether(objectAnimators);

        animatorSet.start();

    }

    public void dismissLayout(boolean animation) {
        dismissLayout(animation, null);
    }

    /**
     * Needs an earlier presentLayout call, because both paths use mParentLayout and the animated
     * path also uses mParentSize.
     */
    public void dismissLayout(boolean animation, Runnable completion) {

        if (animation) {

            List<Animator> objectAnimators = new ArrayList<>();
            // Slides mBaseLayout down by the height saved in presentLayout.
            objectAnimators.add(GlobalAnimator.getObjectAnimator(mBaseLayout, GlobalAnimator.Property.TRANSLATION_Y, mParentSize.height));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(280);
            animatorSet.playTogether(objectAnimators);

            animatorSet.addListener(new GlobalAnimator.AnimationListener() {
                @Override
                public void onAnimationCompleted(Animator animation) {
                    // If an earlier dismiss has already detached the view, this one finds
                    // mParentLayout null and returns without removing the view again or running
                    // its completion.
                    if (mParentLayout == null) {
                        return;
                    }
                    // destroy runs before the view leaves its parent, and only on this animated
                    // path.
                    ContentListLayout.this.destroy();

                    mParentLayout.removeView(ContentListLayout.this);
                    mParentLayout = null;

                    if (completion != null) {
                        completion.run();
                    }

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });

            animatorSet.start();

        } else {
            mParentLayout.removeView(this);
            mParentLayout = null;

            if (completion != null) {
                completion.run();
            }
        }

    }

    protected void destroy() {

    }

    /**
     * Replaces this layout as the bar's listener, so the left button no longer dismisses the sheet
     * unless the new listener does so.
     */
    public void setOnNavigationClickListener(ContentNavigationBarLayout.OnButtonClickListener listener) {
        if (mNavigationBarLayout != null) {
            mNavigationBarLayout.setOnButtonClickListener(listener);
        }
    }

    protected int defaultTopMargin() {
        return GlobalResource.getPxInt(20);
    }

    protected int defaultNavigationBarHeight() {
        return GlobalResource.getPxInt(42);
    }

    protected int defaultCategoryWrapHeight() {
        return GlobalResource.getPxInt(50);
    }

    protected int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    protected Drawable getBaseLayoutBackgroundDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getBackgroundColor());
        // GradientDrawable takes x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners in that order, so only the top two corners are rounded.
        shape.setCornerRadii(new float[]{getCornerRadius(), getCornerRadius(), getCornerRadius(), getCornerRadius(), 0, 0, 0, 0});

        return shape;
    }

    protected float getCornerRadius() {
        return GlobalResource.getPxInt(10.f);
    }

    /**
     * Paints each region a fixed colour so its bounds are visible; enabled is only passed on to
     * the navigation bar.
     */
    protected void setTestBackground(boolean enabled) {
        mBaseLayout.setBackgroundColor(Color.BLUE);

        mNavigationBarLayout.setBackgroundColor(Color.GRAY);
        mNavigationBarLayout.setTestColorEnabled(enabled);

        mCategoryWrapLayout.setBackgroundColor(Color.RED);
        mContentWrapLayout.setBackgroundColor(Color.GREEN);
    }

    // resource
    protected int defaultToTopButtonResourceId() {
        // Looks up the drawable by its name at runtime through GlobalResource.
        return GlobalResource.getId("drawable", "list_to_top");
    }

    // button
    protected int defaultButtonLength() {
        return GlobalResource.getPxInt(50);
    }

    /**
     * Returns an empty title unless a subclass overrides it; it is read once, while the navigation
     * bar is built.
     */
    protected String getTitleText() {
        return "";
    }

}
