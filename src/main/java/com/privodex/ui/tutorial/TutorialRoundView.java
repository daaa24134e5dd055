/*
 * Shows a looping tutorial pointer made of two stacked images, an outer image underneath and an
 * inner one on top. Both are laid out at the view's top-left at their rect sizes. startAnimation
 * slides both images from a start offset back to rest while fading them out, and restarts the set
 * each time it ends unless it was cancelled. initDefaultPositionX jumps both images to an offset
 * at once. destroy cancels both animator sets and drops the image views.
 */
package com.privodex.ui.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.ArrayList;

/**
 *
 * round형태의 tutorial 전용 뷰
 */
public class TutorialRoundView extends ViewGroup {

    private ImageView mForegroundImageView;
    private ImageView mBackgroundImageView;

    /**
     * Default sizes come from getPxInt(56) and are replaced by an exact layout_width/height when
     * the view is inflated with attributes. The foreground rect's left also serves as that image's
     * resting X translation in the animations.
     */
    private Rect mForegroundRect = new Rect(0,0,GlobalResource.getPxInt(56.0f), GlobalResource.getPxInt(56.0f));
    private Rect mBackgroundRect = new Rect(0,0,GlobalResource.getPxInt(56.0f), GlobalResource.getPxInt(56.0f));

    private AnimatorSet mAnimatorSet;
    private AnimatorSet mInitializeAnimatorSet;


    public TutorialRoundView(Context context) {
        this(context, null);
    }

    public TutorialRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialRoundView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        if(attrs != null) {

            // The two layout attributes are read back at indexes 0 and 1 of this array, in the
            // order listed.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.layout_width,
                    android.R.attr.layout_height
            });

            // A missing attribute yields -2. Only exact dimensions give a usable size, because
            // match_parent and wrap_content come back as -1 and -2, so those keep the default size.
            int width = array.getLayoutDimension(0, -2);
            int height = array.getLayoutDimension(1, -2);
            if(width < 0) width = mForegroundRect.width();
            if(height < 0) height = mForegroundRect.height();

            array.recycle();

            // Both images get the same size.
            mForegroundRect = new Rect(0,0,width, height);
            mBackgroundRect = new Rect(0,0,width, height);
        }

        initDetails();
    }

    private void initDetails(){

        // The background is added first, so the foreground, added later, draws over it.
        LayoutParams backgroundParam = new LayoutParams(getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());
        mBackgroundImageView = new ImageView(getContext());
        mBackgroundImageView.setLayoutParams(backgroundParam);
        mBackgroundImageView.setImageDrawable( GlobalResource.getDrawable("tutorial_pointer_out"));
        addView(mBackgroundImageView);

        LayoutParams foregroundParam = new LayoutParams(getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
        mForegroundImageView = new ImageView(getContext());
        mForegroundImageView.setLayoutParams(foregroundParam);
        mForegroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_in"));
        addView(mForegroundImageView);

    }

    /**
     * Image views are dropped first, and onLayout skips null views, so a later layout pass still
     * works. Cancelling fires onAnimationCancel, which stops the looping listener from restarting
     * the set.
     */
    public void destroy(){

        mBackgroundImageView = null;
        mForegroundImageView = null;

        if(mInitializeAnimatorSet != null) {
            mInitializeAnimatorSet.cancel();
            mInitializeAnimatorSet.removeAllListeners();
            mInitializeAnimatorSet = null;
        }

        if(mAnimatorSet != null){
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
            mAnimatorSet = null;
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Both children sit at 0,0. Only the rects' width and height are used here, and any
        // horizontal offset comes from translationX.
        if(mBackgroundImageView != null)
            mBackgroundImageView.layout(0,0, getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());

        if(mForegroundImageView != null)
            mForegroundImageView.layout(0,0, getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
    }


    protected Rect getDefaultBackgroundRect(){
        return mBackgroundRect;
    }

    protected Rect getDefaultForeGroundRect(){
        return mForegroundRect;
    }


    /**
     * Builds a new set on each call and replaces mAnimatorSet. This must run before
     * restartAnimation.
     */
    public void startAnimation(float startPositionX){
        mAnimatorSet = new AnimatorSet();

        GlobalAnimator.Interpolator.EaseType easeType = GlobalAnimator.Interpolator.EaseType.EaseInOut;
        GlobalAnimator.Interpolator.CurveType curveType = GlobalAnimator.Interpolator.CurveType.Sine;

        ArrayList<Animator> animatorCollection = new ArrayList<>();

        // background alpha
        Animator backgroundAlphaAnimator =  GlobalAnimator.getObjectAnimator(mBackgroundImageView, GlobalAnimator.getAlphaHolder(0));
        // The fade lasts 1300 ms while the slide lasts 1100 ms, so the images stop moving before
        // they fully vanish.
        backgroundAlphaAnimator.setDuration(1300);
        backgroundAlphaAnimator = GlobalAnimator.setAnimatorInterpolator(backgroundAlphaAnimator, easeType, curveType);

        // forground alpha
        Animator forgroundAlphaAnimator =  GlobalAnimator.getObjectAnimator(mForegroundImageView, GlobalAnimator.getAlphaHolder(0));
        forgroundAlphaAnimator.setDuration(1300);
        forgroundAlphaAnimator = GlobalAnimator.setAnimatorInterpolator(forgroundAlphaAnimator, easeType,curveType);

        Animator backgroundTranslationAnimator = GlobalAnimator.getObjectAnimator(mBackgroundImageView,
                                                                                  GlobalAnimator.getTranslationXHolder(startPositionX, 0));
        backgroundTranslationAnimator.setDuration(1100);
        backgroundTranslationAnimator = GlobalAnimator.setAnimatorInterpolator(backgroundTranslationAnimator, easeType,curveType);

        // The foreground moves the same distance but comes to rest at its rect's left. With
        // startPositionX 100 and a left of 8 it runs from 108 to 8, while the background runs from
        // 100 to 0.
        Animator forgroundTranslationAnimator = GlobalAnimator.getObjectAnimator(mForegroundImageView,
                                                                                 GlobalAnimator.getTranslationXHolder(startPositionX + getDefaultForeGroundRect().left, getDefaultForeGroundRect().left));
        forgroundTranslationAnimator.setDuration(1100);
        forgroundTranslationAnimator = GlobalAnimator.setAnimatorInterpolator(forgroundTranslationAnimator, easeType, curveType);


        animatorCollection.add(backgroundAlphaAnimator);
        animatorCollection.add(backgroundTranslationAnimator);
        animatorCollection.add(forgroundAlphaAnimator);
        animatorCollection.add(forgroundTranslationAnimator);

        mAnimatorSet.playTogether(animatorCollection);
        // Loops the set. onAnimationEnd restarts it unless a cancel came first: cancel() calls
        // onAnimationCancel before onAnimationEnd, and onAnimationStart clears the flag for the
        // next run.
        mAnimatorSet.addListener(new AnimatorListenerAdapter(){

            private boolean mCanceled;
            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
                super.onAnimationStart(animation);
            }

            public void onAnimationCancel(Animator animation){
                mCanceled = true;
                super.onAnimationCancel(animation);
            }

            public void onAnimationEnd(Animator animation){
                if(!mCanceled) {
                    animation.start();
                }

                super.onAnimationEnd(animation);
            }
        });


        // The 200 ms delay applies on every start, including each restart from the listener, so
        // there is a pause between loops.
        mAnimatorSet.setStartDelay(200);
        mAnimatorSet.start();

    }

    /**
     * Rewinds to the beginning and plays again. This throws if startAnimation has not run, because
     * mAnimatorSet is still null.
     */
    public void restartAnimation(){

        mAnimatorSet.setCurrentPlayTime(0);
        mAnimatorSet.start();

    }

    /**
     * Zero-duration animators set translationX at once: the background to index, and the
     * foreground to index plus its rect's left. The set is created once and reused on later calls.
     */
    public void initDefaultPositionX(float index){


        if(mInitializeAnimatorSet == null)
            mInitializeAnimatorSet = new AnimatorSet();

        ArrayList<Animator> animatorCollection = new ArrayList<>();

        Animator backgroundTranslationAnimator = GlobalAnimator.getObjectAnimator(mBackgroundImageView, GlobalAnimator.getTranslationXHolder(index));
        backgroundTranslationAnimator.setDuration(0);

        Animator forgroundTranslationAnimator = GlobalAnimator.getObjectAnimator(mForegroundImageView,
                                                                                 GlobalAnimator.getTranslationXHolder(index + getDefaultForeGroundRect().left));
        forgroundTranslationAnimator.setDuration(0);

        animatorCollection.add(backgroundTranslationAnimator);
        animatorCollection.add(forgroundTranslationAnimator);
        mInitializeAnimatorSet.playTogether(animatorCollection);
        mInitializeAnimatorSet.start();

    }

    /**
     * Stores the rect as given and requests layout, so onLayout resizes the child to match.
     */
    public void setBackgroundRect(Rect rect){
        mBackgroundRect = rect;
        requestLayout();
    }

    /**
     * Besides resizing, the new rect's left shifts the foreground's resting X in later animations.
     */
    public void setForegroundRect(Rect rect){
        mForegroundRect = rect;
        requestLayout();
    }



}
