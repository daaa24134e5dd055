/*
 * Builds a looping AnimationDrawable from drawable names and shows it in an ImageView that fills
 * the guide and scales each frame to fit. startAnimation starts the loop, and release stops it
 * after the base release has run.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalResource;

import java.util.HashMap;
import java.util.List;

/**
 * A tap-here guide that loops the drawables named in the "imageNames" option, each shown for
 * "frameDuration" ms (default 100).
 */
public class GuideImageSequenceTapHere extends GuideTapHereView {

    protected ImageView mImageView;
    protected AnimationDrawable mAnimationDrawable;

    public GuideImageSequenceTapHere(Context context, HashMap<String, Object> options) {
        super(context, options);
    }

    @Override
    protected void initSubviews() {
        // The value is unboxed as an Integer. With no key each frame lasts 100 ms, so ten frames
        // make a one-second loop.
        int frameDuration = detailOptions.containsKey("frameDuration") ? (int) detailOptions.get("frameDuration") : 100;

        mAnimationDrawable = new AnimationDrawable();
        mAnimationDrawable.setOneShot(false);
        // A missing or non-List value leaves the drawable with no frames, so nothing shows. Each
        // name is cast to String and looked up through GlobalResource.
        if (detailOptions.get("imageNames") instanceof List) {
            for (Object name : (List) detailOptions.get("imageNames")) {
                mAnimationDrawable.addFrame(GlobalResource.getDrawable((String) name), frameDuration);
            }
        }

        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mImageView.setImageDrawable(mAnimationDrawable);
        addView(mImageView);
    }

    @Override
    public void startAnimation() {
        mAnimationDrawable.start();
    }

    @Override
    public void release() {
        // The base release runs first, then the loop is stopped.
        super.release();
        mAnimationDrawable.stop();
    }
}
