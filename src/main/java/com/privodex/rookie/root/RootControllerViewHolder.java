/*
 * Keeps references to the root layout, the main preview image and its attacher. It also owns a
 * full-size background view that it inserts behind the root layout's other children. The view can
 * be faded in or out through animators, or its alpha can be set directly. setMainViewHolder must
 * run first, because the other methods use backgroundView, which stays null until then.
 */
package com.privodex.rookie.root;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.rookie.zlegacy.ui.photoview.PhotoViewAttacher;

public class RootControllerViewHolder {


    public RelativeLayout rootLayout;
    public ImageView mainPreviewImage;
    public PhotoViewAttacher mainPreviewAttacher;


    private View backgroundView;


    public void setMainViewHolder(RelativeLayout rootLayout, ImageView mainPreviewImage, PhotoViewAttacher mainPreviewAttacher) {
        this.rootLayout = rootLayout;
        this.mainPreviewImage = mainPreviewImage;
        this.mainPreviewAttacher = mainPreviewAttacher;

        backgroundView = new View(rootLayout.getContext());
        backgroundView.setBackgroundColor(GlobalResource.getColor("adjust_imageview_background"));
        // Starts fully transparent, so the preview looks unchanged until the background is shown.
        backgroundView.setAlpha(0);
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(backgroundView, 0); // behind the other children
    }

    public Animator getShowBackgroundAnimator() {
        // Only builds the alpha animator toward 1; the caller starts it or combines it with other
        // animators.
        return GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, 1);
    }

    public Animator getHideBackgroundAnimator() {
        return GlobalAnimator.getObjectAnimator(backgroundView, GlobalAnimator.Property.ALPHA, 0);
    }

    public void showBackground() {
        backgroundView.setAlpha(1);
    }

    public void hideBackground() {
        backgroundView.setAlpha(0);
    }

}
