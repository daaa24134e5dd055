/*
 * Cross-fades one editor screen into another using two overlays added to the fragment layout: a
 * full-size image of the previous screen and an image of the next screen placed over the starting
 * content area. The start and end captures each build an Item that finds the PlayLayout and
 * GLLayout in the scene's RootLayout and records the rectangle to animate between. createAnimator
 * runs a value from 0 to 1 that fades the background out while moving and resizing the image
 * overlay from the start rectangle to the end one. On end or cancel, the end PlayLayout is shown
 * and both overlays are removed.
 */
package com.privodex.av.edit;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.gl.GLLayout;
import com.privodex.lang.Log;
import com.privodex.ui.animating.AnimatingBackground;
import com.privodex.ui.animating.AnimatingImageLayout;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

public class EditorCrossTransition extends Transition {

    // Item --------------------------------------------------------------------------- //

    public enum ItemType {
        START,
        END
    }

    /**
     * Inner class because set reads mIsCrop, mMoveToCrop and mStartRect, which the transition's
     * constructor has assigned before any capture runs.
     */
    public class Item {

        RootLayout rootLayout;
        GLLayout renderingLayout;
        PlayLayout playLayout;

        AGRect contentRect;

        public Item(TransitionValues transitionValues, ItemType itemType) {
            // Starts as a zero rectangle, so an Item whose root holds no PlayLayout still has a
            // rect to interpolate.
            this.contentRect = AGRect.zero();
            set(transitionValues, itemType);
        }

        public void set(TransitionValues transitionValues, ItemType itemType) {

            View view = transitionValues.view;

            // A view that is not a RootLayout leaves every field as it was, so a reused Item keeps
            // its earlier values.
            if (view instanceof RootLayout) {
                rootLayout = (RootLayout) view;

                UIUtil.enumerateChild(rootLayout, new UIUtil.UIUtilViewEnumerable() {
                    @Override
                    public void enumerateView(View child, int index) {

                        if (child instanceof PlayLayout) {
                            playLayout = (PlayLayout) child;

                            if (mIsCrop) {
                                // Crop mode picks one shape per side. When moving to crop, START
                                // uses the edit preview's texture rect and END the padded crop
                                // rect. When moving back, START uses the crop rect (or mStartRect
                                // when given) and END the texture rect.
                                Item.this.contentRect = mMoveToCrop ?
                                        itemType == ItemType.START ?
                                                getEditPreviewAnimationRect(playLayout, rootLayout) :
                                                getCropPreviewAnimationRect(playLayout, rootLayout, null) :
                                        itemType == ItemType.START ?
                                                getCropPreviewAnimationRect(playLayout, rootLayout, mStartRect) :
                                                getEditPreviewAnimationRect(playLayout, rootLayout);
                            } else {
                                // Without crop, both sides use the whole content layout of the
                                // PlayLayout, measured against the root.
                                Item.this.contentRect = new AGRect(
                                        PositionUtil.getRawRectOnParent(playLayout.getContentLayout(), rootLayout));
                            }
                        }


                        if (child instanceof GLLayout) {
                            Item.this.renderingLayout = (GLLayout) child;
                        }
                    }
                });
            }
        }
    }

    // Variable -------------------------------------------------------------------- //

    ViewGroup mFragmentLayout;

    /**
     * Full-size image of the screen before the transition; during animation its alpha follows 1 -
     * value.
     */
    AnimatingBackground mAnimatingBackground;
    /**
     * Image of the screen after the transition, moved and resized from the start rect to the end
     * rect by the animator.
     */
    AnimatingImageLayout mAnimatingLayout;

    Item mStartItem;
    Item mEndItem;

    boolean mIsCrop;
    boolean mMoveToCrop;
    /**
     * Optional START rectangle used when leaving crop; when null, it is computed from the crop
     * padding instead.
     */
    AGRect mStartRect;

    // Constructor ----------------------------------------------------------------- //

    public EditorCrossTransition(ViewGroup fragmentLayout, Bitmap previousBitmap,
                                 PlayLayout startLayout, Bitmap afterBitmap) {

        this(fragmentLayout, previousBitmap, startLayout, afterBitmap,
                false, false);
    }

    public EditorCrossTransition(ViewGroup fragmentLayout, Bitmap previousBitmap,
                                 PlayLayout startLayout, Bitmap afterBitmap, boolean isCrop, boolean moveToCrop) {

        this(fragmentLayout, previousBitmap, startLayout, afterBitmap, isCrop, moveToCrop, null);
    }

    public EditorCrossTransition(ViewGroup fragmentLayout, Bitmap previousBitmap,
                                 PlayLayout startLayout, Bitmap afterBitmap, boolean isCrop,
                                 boolean moveToCrop, AGRect startRect) {

        super();

        mFragmentLayout = fragmentLayout;

        mStartRect = startRect;

        fragmentLayout.setBackgroundColor(Color.RED);

        mAnimatingBackground = new AnimatingBackground(mFragmentLayout.getContext());
        mAnimatingBackground.setImageBitmap(previousBitmap);

        mAnimatingBackground.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The overlays are added to fragmentLayout here, before any capture, and are removed only
        // in createAnimator, either in its listener or on its exception path.
        mFragmentLayout.addView(mAnimatingBackground);

        mAnimatingLayout = new AnimatingImageLayout(mFragmentLayout.getContext());
        mAnimatingLayout.setImageBitmap(afterBitmap);


        // Initial placement mirrors the START cases in Item.set, but is measured against
        // fragmentLayout instead of the root layout.
        if (isCrop) {

            if (moveToCrop) {

                AGRect contentRect = getEditPreviewBitmapRect(startLayout);
                mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(contentRect));

            } else {

                if (mStartRect != null) {
                    mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(mStartRect));
                } else {

                    AGRect contentRect = getCropPreviewBitmapRect(startLayout);
                    mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(contentRect));
                }
            }

        } else {
            mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(
                    startLayout.getContentLayout(), mFragmentLayout));
        }

        // Kept invisible until createAnimator runs; the constructor that captures the current
        // screen shows it at once instead.
        mAnimatingLayout.setAlpha(0);

        mFragmentLayout.addView(mAnimatingLayout);

        mIsCrop = isCrop;
        mMoveToCrop = moveToCrop;
    }

    public EditorCrossTransition(ViewGroup fragmentLayout, PlayLayout startLayout,
                                 Bitmap afterBitmap, boolean isCrop, boolean moveToCrop, AGRect startRect) {

        // The bitmap is taken from fragmentLayout as it is now, before the delegated constructor
        // adds any overlay to it.
        this(fragmentLayout, BitmapEngine.createViewBitmap(fragmentLayout),
                startLayout, afterBitmap, isCrop, moveToCrop, startRect);

        mAnimatingLayout.setAlpha(1);
    }

    // Setting Function ------------------------------------------------------------ //

    private FrameLayout.LayoutParams getAnimatingLayoutParams(AGRect contentRect) {

        // A rect with left 10, top 20, width 300 and height 200 gives 300 x 200 params with left
        // and top margins 10 and 20, so the overlay is placed by its margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                contentRect.width(), contentRect.height());

        layoutParams.leftMargin = contentRect.left();
        layoutParams.topMargin = contentRect.top();

        return layoutParams;
    }

    private FrameLayout.LayoutParams getAnimatingLayoutParams(ViewGroup view, ViewGroup baseView) {

        return getAnimatingLayoutParams(new AGRect(PositionUtil.getRawRectOnParent(view, baseView)));
    }

    // Override Function ----------------------------------------------------------- //

    @Override
    public void captureStartValues(TransitionValues transitionValues) {

        if (mStartItem == null) {
            mStartItem = new Item(transitionValues, ItemType.START);
        } else {
            mStartItem.set(transitionValues, ItemType.START);
        }

        // The 0 and 1 stored here become the animator's start and end values; "base" holds the
        // scene's root layout.
        transitionValues.values.put("value", 0f);
        transitionValues.values.put("base", mStartItem.rootLayout);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {

        if (mEndItem == null) {
            mEndItem = new Item(transitionValues, ItemType.END);
        } else {
            mEndItem.set(transitionValues, ItemType.END);
        }

        transitionValues.values.put("value", 1f);
        transitionValues.values.put("base", mEndItem.rootLayout);
    }

    @Override
    public Animator createAnimator(final ViewGroup group, TransitionValues startValues, TransitionValues endValues) {

        // Returning null means this pair of scenes gets no animation.
        if (startValues == null || endValues == null) {
            return null;
        }

        try {

            float start = (Float) startValues.values.get("value");
            float end = (Float) endValues.values.get("value");

            ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), start, end);

            Log.logInfo("CREATE ANIMATOR");
            Log.logInfo("mStartItem > " + mStartItem.playLayout + " mEndItem > " + mEndItem.playLayout);

            // The start content stays visible under the overlay, and the end content is hidden
            // until the animation finishes.
            mStartItem.playLayout.setAlpha(1f);
            mEndItem.playLayout.setAlpha(0f);
            mAnimatingLayout.setAlpha(1);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // Each frame interpolates linearly: with value 0.25, a start left of 0 and an
                    // end left of 100 give a left of 25. Top, width and height follow the same
                    // rule, and the float rect is then converted to an int rect.
                    final float value = (float) animator.getAnimatedValue();
                    final float rValue = 1f - value;

                    // The background fades out as value rises, leaving only the overlay over the
                    // new screen.
                    mAnimatingBackground.setAlpha(rValue);

                    AGRect contentRect = new AGRectF(
                            mStartItem.contentRect.left() * rValue + mEndItem.contentRect.left() * value,
                            mStartItem.contentRect.top() * rValue + mEndItem.contentRect.top() * value,
                            mStartItem.contentRect.width() * rValue + mEndItem.contentRect.width() * value,
                            mStartItem.contentRect.height() * rValue + mEndItem.contentRect.height() * value
                    ).toIntRect();

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            contentRect.width(), contentRect.height());

                    layoutParams.leftMargin = contentRect.left();
                    layoutParams.topMargin = contentRect.top();

                    mAnimatingLayout.setLayoutParams(layoutParams);
                }
            });

            animator.addListener(new Animator.AnimatorListener() {

                // Runs on both end and cancel, so either way the end layout ends up visible and
                // both overlays are taken off fragmentLayout.
                protected void onAnimationFinalize() {

                    mStartItem.playLayout.setAlpha(0f);
                    mEndItem.playLayout.setAlpha(1f);

                    mFragmentLayout.removeView(mAnimatingLayout);
                    mFragmentLayout.removeView(mAnimatingBackground);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationFinalize();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationFinalize();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            return animator;

        } catch (Exception e) {

            // Any failure, such as an Item with no PlayLayout or a non-Float "value", restores the
            // start layout, removes the overlays and leaves the transition without an animator.
            e.printStackTrace();

            mStartItem.playLayout.setAlpha(1f);

            mFragmentLayout.removeView(mAnimatingLayout);
            mFragmentLayout.removeView(mAnimatingBackground);

            return null;
        }
    }

    // Function ---------------------------------------------------------------------- //

    private AGRect getEditPreviewBitmapRect(PlayLayout playLayout) {

        // The texture view rect's left and top are shifted by the PlayLayout's offset in
        // fragmentLayout; for example, a PlayLayout at (0, 120) and a texture rect at (16, 40)
        // give (16, 160).
        AGRect contentRect = new AGRect(PositionUtil.getRawRectFOnParent(playLayout, mFragmentLayout));

        AGRect rect = playLayout.getRenderingLayout().getTextureViewRect();
        rect.setLeft(rect.left() + contentRect.left());
        rect.setTop(rect.top() + contentRect.top());

        return rect;
    }

    private AGRect getCropPreviewBitmapRect(PlayLayout playLayout) {

        AGRect contentRect = new AGRect(PositionUtil.getRawRectOnParent(playLayout.getContentLayout(), mFragmentLayout));

        // Insets the content layout by the crop padding on every side: content at (0, 100) sized
        // 360 x 360 with padding 20 becomes (20, 120) sized 320 x 320.
        int padding = GR.dimenInt("av_crop_commander_play_wrap_layout_padding");

        contentRect.set(
                contentRect.origin.x + padding,
                contentRect.origin.y + padding,
                contentRect.width() - padding * 2,
                contentRect.height() - padding * 2);

        return contentRect;
    }

    private AGRect getEditPreviewAnimationRect(PlayLayout playLayout, RootLayout rootLayout) {

        // Same computation as getEditPreviewBitmapRect, but measured against the scene's root
        // layout, which is the space the Item rects are interpolated in.
        AGRect contentRect = new AGRect(PositionUtil.getRawRectFOnParent(playLayout, rootLayout));

        AGRect rect = playLayout.getRenderingLayout().getTextureViewRect();
        rect.setLeft(rect.left() + contentRect.left());
        rect.setTop(rect.top() + contentRect.top());

        return rect;
    }

    private AGRect getCropPreviewAnimationRect(PlayLayout playLayout, RootLayout rootLayout, AGRect startRect) {

        AGRect contentRect = null;

        // A given startRect is returned as it is, without the padding inset.
        if (startRect != null) {
            contentRect = startRect;
        } else {
            contentRect = new AGRect(PositionUtil.getRawRectOnParent(playLayout.getContentLayout(), rootLayout));
            int padding = GR.dimenInt("av_crop_commander_play_wrap_layout_padding");

            contentRect.set(
                    contentRect.origin.x + padding,
                    contentRect.origin.y + padding,
                    contentRect.width() - padding * 2,
                    contentRect.height() - padding * 2);
        }

        return contentRect;
    }
}
